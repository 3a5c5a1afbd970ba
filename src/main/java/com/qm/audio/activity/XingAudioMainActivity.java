/*
 * Hosts a three-tab audio browser (ranking, featured, all) on top of BaseXbMainActivity, supplying
 * the tab indexes, one adapter per tab and a title chosen by resource type. The resource type
 * comes from the launch intent in dealIntent and decides both the title and the page name. Item
 * taps flow from the item views through audioItem_NormalCallback, which takes the album from the
 * current tab's adapter and starts playback. Download taps go through AudioPurchase, with this
 * activity as the DownloadRequestInterface whose requestDownload passes requests to the shared
 * download client.
 */
package com.qm.audio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qm.audio.adapter.AudioAllAdapter;
import com.qm.audio.adapter.AudioJXAdapter;
import com.qm.audio.adapter.AudioPHAdapter;
import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.helper.AudioPurchase;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.BaseFragmentActivity;
import com.qm.park.activity.BaseXbMainActivity;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.ting.activity.TingPlayAct;
import com.alrevel.client.third.Third_UM;

public class XingAudioMainActivity extends BaseXbMainActivity implements
		DownloadRequestInterface {
	/**
	 * Intent key for the resource type; startCurActivity writes it and dealIntent reads it.
	 */
	public static final String EXTRA_RESTYPE = "com.qm.audio.activity.XingAudioMainActivity.EXTRA_RESTYPE";

	/**
	 * Starts as TINGTING and is replaced from the intent; it selects between the two title strings
	 * and the two page-name strings.
	 */
	private int resType = XbResourceType.XBRESTYPE_TINGTING;

	/**
	 * Tab positions; they must match the label order passed to titleUI.setData in setupTitleUI,
	 * where the three labels take indexes 0, 1 and 2.
	 */
	private final static int TAG_INDEX_PH = 0;
	private final static int TAG_INDEX_JX = 1;
	private final static int TAG_INDEX_ALL = 2;

	private final LoadingMoreUI.Callback loadingMoreCallback = new LoadingMoreUI.Callback() {

		@Override
		public void loadMore() {
			int curIndex = titleUI.getSelectedIndex();
			// Only the All tab pages its data; a load-more request on any other tab is ignored.
			if (isAllTag(curIndex)) {
				getMoreAllData();
			}
		}
	};

	private final BlockAudioItemUI_Normal.Callback audioItem_NormalCallback = new BlockAudioItemUI_Normal.Callback() {

		@Override
		public void playAudio(AudioBean data) {
			int curIndex = titleUI.getSelectedIndex();
			if (isPHTag(curIndex)) {
				AudioAlbum album = ((AudioPHAdapter) getPhAdapter())
						.getAlbum();
				// The album is the one the PH adapter rebuilt in its onDataChange; getOd() is
				// shifted down by one, so an item whose getOd() is 3 is passed as 2.
				TingPlayAct.startPlay(album, data.getOd() - 1,
						XingAudioMainActivity.this, false, false);

			} else if (isAllTag(curIndex)) {
				// Same as the PH branch but with the All adapter's album; a tap while the JX tab
				// is selected matches neither branch and starts nothing.
				AudioAlbum album = ((AudioAllAdapter) getAllAdapter())
						.getAlbum();
				TingPlayAct.startPlay(album, data.getOd() - 1,
						XingAudioMainActivity.this, false, false);
			}
		}

		@Override
		public void downAudio(AudioBean data) {
			// The activity is passed both as the context and as the DownloadRequestInterface,
			// whose requestDownload below forwards to the download client.
			AudioPurchase audioPurchase = new AudioPurchase(
					XingAudioMainActivity.this, data,
					XingAudioMainActivity.this);
			audioPurchase.transact();
		}
	};

	@Override
	public void dealIntent(Intent intent) {
		// A null intent keeps the current type; an intent without the extra falls back to
		// TINGTING.
		if (intent != null) {
			resType = intent.getIntExtra(EXTRA_RESTYPE, XbResourceType.XBRESTYPE_TINGTING);
		}
	}

	@Override
	public int getResType() {
		return resType;
	}

	@Override
	public void setupTitleUI() {
		String titleStr = "奇米听听";
		if (getResType() == XbResourceType.XBRESTYPE_ERGE) {
			titleStr = "奇米儿歌";
		}
		// The three labels land at indexes 0, 1 and 2, which the constants map to PH, JX and All.
		titleUI.setData(titleStr, 0, "排行", "精选", "全部");
	}

	@Override
	public boolean isAllTag(int index) {
		return index == TAG_INDEX_ALL;
	}

	@Override
	public boolean isPHTag(int index) {
		return index == TAG_INDEX_PH;
	}

	@Override
	public boolean isJXTag(int index) {
		return index == TAG_INDEX_JX;
	}

	@Override
	public int getAllTagIndex() {
		return TAG_INDEX_ALL;
	}

	@Override
	public int getJXTagIndex() {
		return TAG_INDEX_JX;
	}

	@Override
	public int getPHTagIndex() {
		return TAG_INDEX_PH;
	}

	@Override
	public BasePHAdapter createPHAdapter() {
		return new AudioPHAdapter(this, audioItem_NormalCallback);
	}

	@Override
	public BaseJXAdapter createJXAdapter() {
		return new AudioJXAdapter(this, blockTitleCallback);
	}

	@Override
	public BaseAllAdapter createAllAdapter() {
		return new AudioAllAdapter(this, loadingMoreCallback,
				audioItem_NormalCallback);
	}

	@Override
	public String getBasePageName() {
		String pageName = "奇米听听-主页";
		if (getResType() == XbResourceType.XBRESTYPE_ERGE) {
			pageName = "奇米儿歌-主页";
		}
		return pageName;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports entry to the page under its simple page name; onPause makes the same call with
		// the last flag set to true.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
				this, getSimplePageName(), false);
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT,
				this, getSimplePageName(), true);
	}

	@Override
	public void requestDownload(String orid, String id, String downloadUrl,
			int index) {
		Manager.getInstance(XingAudioMainActivity.this).getDownloadClient()
				.requestDownload(orid, id, downloadUrl, index);
	}

	public static void startCurActivity(Context context, int resType) {
		Intent mIntent = new Intent(context, XingAudioMainActivity.class);
		// A negative type leaves the extra out, so the new activity's dealIntent falls back to
		// TINGTING.
		if (resType >= 0) {
			mIntent.putExtra(XingAudioMainActivity.EXTRA_RESTYPE, resType);
		}
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// The project's base activity classes get their own two-argument startActivity; any other
		// context uses the plain Android call.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).startActivity(mIntent, 6);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).startActivity(mIntent, 6);
		} else {
			context.startActivity(mIntent);
		}
	}
}
