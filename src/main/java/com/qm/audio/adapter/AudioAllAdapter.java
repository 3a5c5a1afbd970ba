/*
 * Adapter for the All tab that picks an item view for each resource type and, after each data
 * change, gathers the loaded AudioBean rows into an AudioAlbum that the activity hands to the
 * player. getXbResUI builds the rows and registers the ones that listen for downloads;
 * onDataChange rebuilds album, which getAlbum returns.
 */
package com.qm.audio.adapter;

import android.app.Activity;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.ui.BlockAudioItemUI_Donghua;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.audio.ui.BlockAudioItemUI_Series;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AudioAllAdapter extends BaseAllAdapter {

	/**
	 * Rebuilt on every onDataChange; null while the block type is not one of the three audio
	 * types.
	 */
	private AudioAlbum album;
	private BlockAudioItemUI_Normal.Callback audioItemCallback;

	/**
	 * This constructor leaves audioItemCallback null, so Normal rows are created without a
	 * callback.
	 */
	public AudioAllAdapter(Activity act, LoadingMoreUI.Callback callback) {
		super(act, callback);
	}

	public AudioAllAdapter(Activity act,
			BlockAudioItemUI_Normal.Callback audioItemCallback) {
		super(act, null);
		this.audioItemCallback = audioItemCallback;
	}

	public AudioAllAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCall,
			BlockAudioItemUI_Normal.Callback audioItemCallback) {
		super(act, loadingMoreCall);
		this.audioItemCallback = audioItemCallback;
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isAllBlock) {
		// Base types other than TINGTING and ERGE leave ui null, and null is returned.
		IXbResUI ui = null;
		int baseType = XbResourceType.getBaseType(resType);
		boolean isSeries = XbResourceType.isSeriesType(resType);
		if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
			if (isSeries) {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock);
			} else {
				ui = new BlockAudioItemUI_Normal(act, uiScale, audioItemCallback, null, false);
			}
		} else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
			if (isSeries) {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock);
			} else if (resType == XbResourceType.XBRESTYPE_ERGE_NORMAL) {
				ui = new BlockAudioItemUI_Normal(act, uiScale, audioItemCallback, null, false);
			} else if (resType == XbResourceType.XBRESTYPE_ERGE_DONGHUA) {
				ui = new BlockAudioItemUI_Donghua(act, uiScale);
			} else {
				ui = new BlockAudioItemUI_Normal(act, uiScale, audioItemCallback, null, false);
			}
		}
		// Download-aware rows are held through weak references, so keeping them here does not stop
		// the views from being garbage collected.
		if (ui != null && ui instanceof ViewDownloadListener) {
			downViewRefs.add(new WeakReference<ViewDownloadListener>(
					(ViewDownloadListener) ui));
		}
		return ui;
	}

	@Override
	public void onDataChange() {
		// Cleared first, so a non-audio block type leaves no stale album behind.
		album = null;
		int type = getBlockType();
		if (type == XbResourceType.XBRESTYPE_ERGE
				|| type == XbResourceType.XBRESTYPE_ERGE_NORMAL
				|| type == XbResourceType.XBRESTYPE_TINGTING) {
			album = new AudioAlbum(XbResourceType.getSeriesType(type));
			if (type == XbResourceType.XBRESTYPE_ERGE
					|| type == XbResourceType.XBRESTYPE_ERGE_NORMAL) {
				album.setName("儿歌全部");
			} else {
				album.setName("听听全部");
			}
			// The album id is derived from the current data tag and the album's series type.
			album.setOrid(AudioAlbum.getPHAlbumId(getCurDataTag(),
					album.getResType()));

			ArrayList<Object> datas = getData();
			// Only AudioBean entries are added, in list order; every other row is skipped.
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

}
