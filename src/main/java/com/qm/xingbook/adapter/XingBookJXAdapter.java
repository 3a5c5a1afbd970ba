/*
 * Builds block item views for XingBook sections. An item whose base type is XingBook gets a series
 * block view when its type is a series type, and an icon view otherwise; other types get null.
 * Each created view is registered weakly so download state can update it live.
 */
package com.qm.xingbook.adapter;

import android.app.Activity;

import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseJXAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.XbResBlockTitleUI;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.ui.BlockXingBookItemUI_Icon;
import com.qm.xingbook.ui.BlockXingBookItemUI_Series;

import java.lang.ref.WeakReference;

public class XingBookJXAdapter extends BaseJXAdapter {


    public XingBookJXAdapter(Activity act, XbResBlockTitleUI.Callback xbResBlockTitleCallback) {
        super(act, xbResBlockTitleCallback);
    }

    @Override
    public IXbResUI getXbResUI(int xbType, boolean hasPaddingH) {
        IXbResUI ui = null;
        // The series flag is computed up front but is only used once the base type is confirmed as
        // XingBook.
        boolean isSeries = XbResourceType.isSeriesType(xbType);
        // 判断是否是XingBook Block
        if(XbResourceType.getBaseType(xbType) == XbResourceType.XBRESTYPE_XINGBOOK) {
            if(isSeries) {
                // The final false differs from the ranking list adapter, which builds the same
                // series view with true.
                ui = new BlockXingBookItemUI_Series(act, uiScale, hasPaddingH, false);
            }else {
                ui = new BlockXingBookItemUI_Icon(act, uiScale);
            }
        }
        // 使下载状态可以实时更新UI
        if(ui != null && ui instanceof ViewDownloadListener) {
            downViewRefs.add(new WeakReference<>((ViewDownloadListener) ui));
        }
        return ui;
    }

}
