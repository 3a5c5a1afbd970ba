/*
 * Sets up the picture-book (huiben) main screen on top of the shared base activity. It has three
 * tabs: ranking at index 0, featured at index 1 and all at index 2. The index getters and the
 * is*Tag checks all come from the same three constants, and each tab gets its own adapter. Loading
 * more data is wired only into the all-tab adapter.
 */
package com.qm.huiben.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qm.common.XbResourceType;
import com.qm.huiben.adapter.HuibenAllAdapter;
import com.qm.huiben.adapter.HuibenJXAdapter;
import com.qm.huiben.adapter.HuibenPHAdapter;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.BaseFragmentActivity;
import com.qm.park.activity.BaseXbMainActivity;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.LoadingMoreUI;

public class HuibenMainActivity extends BaseXbMainActivity {
	private final int resType= XbResourceType.XBRESTYPE_HUIBEN;
	private static final int TAG_INDEX_JX=1;
	private static final int TAG_INDEX_PH=0;
	private static final int TAG_INDEX_ALL=2;
	
	
	public HuibenMainActivity(){
		super();
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android requires a
	 * new task in that case. The app's two base activity types get their two-argument
	 * startActivity with 6, and any other context uses the plain call.
	 */
	public static void startCurActivity(Context context){
		Intent intent=new Intent(context,HuibenMainActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (context instanceof BaseActivity) {
			((BaseActivity) context).startActivity(intent,
					6);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).startActivity(intent,
					6);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public void dealIntent(Intent intent) {
	}

	@Override
	public int getResType() {
		return resType;
	}

	@Override
	public void setupTitleUI() {
		// The three tab labels are passed in the same order as the index constants 0, 1 and 2.
		titleUI.setData("绘本推荐"
				, TAG_INDEX_PH, "排行"
				, "精选"
				, "全部");
	}

	@Override
	public boolean isAllTag(int tagIndex) {
		return tagIndex==TAG_INDEX_ALL;
	}

	@Override
	public boolean isPHTag(int tagIndex) {
		return tagIndex==TAG_INDEX_PH;
	}

	@Override
	public boolean isJXTag(int tagIndex) {
		return tagIndex==TAG_INDEX_JX;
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
		return new HuibenPHAdapter(this);
	}

	@Override
	public BaseJXAdapter createJXAdapter() {
		return new HuibenJXAdapter(this,blockTitleCallback);
	}

	@Override
	public BaseAllAdapter createAllAdapter() {
		return new HuibenAllAdapter(this, new LoadingMoreUI.Callback() {
			@Override
			public void loadMore() {
				// The callback checks the selected tab, so load-more requests coming from the all
				// list only fetch data while the all tab is showing.
				int index=titleUI.getSelectedIndex();
				if (isAllTag(index)) {
					getMoreAllData();
				}
			}
		});
	}

	@Override
	public String getBasePageName() {
		return "米妈绘本推荐-主页";
	}
	

}
