/*
 * Adapter for the featured tab: every TINGTING or ERGE resource, series or not, is shown with the
 * series-style item view, and views that listen for downloads are kept through weak references.
 * Block title taps reach the callback handed to the base class.
 */
package com.qm.audio.adapter;

import android.app.Activity;

import com.qm.audio.ui.BlockAudioItemUI_Series;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.XbResBlockTitleUI;
import com.qm.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;

public class AudioJXAdapter extends BaseJXAdapter {

	public AudioJXAdapter(Activity act, XbResBlockTitleUI.Callback callback) {
		super(act, callback);
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean isAllBlock) {
		IXbResUI ui = null;
		// Any other base type leaves ui null, and null is returned.
		int baseType = XbResourceType.getBaseType(resType);
		boolean isSeries = XbResourceType.isSeriesType(resType);
		if (baseType == XbResourceType.XBRESTYPE_TINGTING) {
			if (isSeries) {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock);
			} else {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock);
			}
		} else if (baseType == XbResourceType.XBRESTYPE_ERGE) {
			if (isSeries) {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock);
			} else {
				ui = new BlockAudioItemUI_Series(act, uiScale, isAllBlock);
			}
		}
		// Weak references let the views be collected once the list no longer holds them.
		if (ui != null && ui instanceof ViewDownloadListener) {
			downViewRefs.add(new WeakReference<ViewDownloadListener>(
					(ViewDownloadListener) ui));
		}
		return ui;
	}

}
