/*
 * Adapter for a collection list built on the ranking-adapter base. It chooses an item view for
 * each resource type and, on each data change, wraps the AudioBean rows into an AudioAlbum named
 * after the block, which getAlbum returns for playback. Rows that listen for downloads are tracked
 * through weak references.
 */
package com.qm.audio.adapter;

import android.app.Activity;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.ui.BlockAudioItemUI_Donghua;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.audio.ui.BlockAudioItemUI_Series;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BasePHAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AudioCollectAdapter extends BasePHAdapter {
	private AudioAlbum album;
	private final BlockAudioItemUI_Normal.Callback audioItem_NormalCallback;

	public AudioCollectAdapter(Activity act,
			LoadingMoreUI.Callback loadingMoreCall,
			BlockAudioItemUI_Normal.Callback audioItem_NormalCallback) {
		super(act, loadingMoreCall);
		this.audioItem_NormalCallback = audioItem_NormalCallback;
	}

	@Override
	public void onDataChange() {
		// Reset first; only the three audio block types produce an album, so any other type leaves
		// it null.
		album = null;
		int type = getBlockType();
		if (type == XbResourceType.XBRESTYPE_ERGE
				|| type == XbResourceType.XBRESTYPE_ERGE_NORMAL
				|| type == XbResourceType.XBRESTYPE_TINGTING) {
			album = new AudioAlbum(XbResourceType.getSeriesType(getBlockType()));
			// Unlike the All adapter, the name comes from the block itself; the id still comes
			// from getPHAlbumId.
			album.setName(getBlockName());
			album.setOrid(AudioAlbum.getPHAlbumId(getCurDataTag(),
					album.getResType()));

			ArrayList<Object> datas = getData();
			if (datas != null && datas.size() > 0) {
				for (Object obj : datas) {
					if (obj instanceof AudioBean) {
						album.addItem(obj);
					}
				}
			}
		}
	}

	public AudioAlbum getAlbum() {
		return album;
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isAllBlock) {
		IXbResUI ui = null;
		int baseType = XbResourceType.getBaseType(resType);
		boolean isSeries = XbResourceType.isSeriesType(resType);
		if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
			if (isSeries) {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock);
			} else {
				ui = new BlockAudioItemUI_Normal(act, uiScale,
						audioItem_NormalCallback, null, false);
			}
		} else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
			if (isSeries) {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock);
			} else if (resType == XbResourceType.XBRESTYPE_ERGE_DONGHUA) {
				ui = new BlockAudioItemUI_Donghua(act, uiScale);
			} else {
				ui = new BlockAudioItemUI_Normal(act, uiScale,
						audioItem_NormalCallback, null, false);
			}
		}
		if (ui != null && ui instanceof ViewDownloadListener) {
			downViewRefs.add(new WeakReference<ViewDownloadListener>(
					(ViewDownloadListener) ui));
		}
		return ui;
	}

}
