/*
 * Lists only series-type XingBook items, with a loading-more footer, each as a series block view
 * drawn slightly larger than the shared uiScale. Non-series XingBook items and all other types get
 * null, and created views are registered weakly for download updates.
 */
package com.qm.xingbook.adapter;

import android.app.Activity;

import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.ui.BlockXingBookItemUI_Series;

import java.lang.ref.WeakReference;

public class XingBookXLAdapter extends BaseAllAdapter {

    public XingBookXLAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCallback) {
        super(act, loadingMoreCallback);
    }

    @Override
    public IXbResUI getXbResUI(int xbType, boolean hasPaddingH) {
        IXbResUI ui = null;
        // 判断是否是XingBook Block
        if(XbResourceType.getBaseType(xbType) == XbResourceType.XBRESTYPE_XINGBOOK) {
            if(XbResourceType.isSeriesType(xbType)) { // 是系列
                // The scale is enlarged relative to the shared one; for example, a uiScale of 1.0
                // gives 1.06, and the final argument is true, unlike the block adapter.
                ui = new BlockXingBookItemUI_Series(act, uiScale * 1.06f, hasPaddingH, true);
            }
        }
        // 使下载状态可以实时更新UI
        if(ui != null && ui instanceof ViewDownloadListener) {
            downViewRefs.add(new WeakReference<>((ViewDownloadListener) ui));
        }
        return ui;
    }
}
