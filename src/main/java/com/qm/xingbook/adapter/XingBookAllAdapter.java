/*
 * Lists all XingBook items with a loading-more footer, building one row view per XingBook item and
 * registering it weakly so download state can update it live.
 */
package com.qm.xingbook.adapter;

import android.app.Activity;

import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.ui.XingBookListItemUI;

import java.lang.ref.WeakReference;

public class XingBookAllAdapter extends BaseAllAdapter {

    private final XingBookListItemUI.Callback xingBookListItemCallback;

    public XingBookAllAdapter(Activity act, XingBookListItemUI.Callback xbListCallback, LoadingMoreUI.Callback loadingMoreCallback) {
        super(act, loadingMoreCallback);
        xingBookListItemCallback = xbListCallback;
    }

    @Override
    public IXbResUI getXbResUI(int xbType, boolean hasPaddingH) {
        IXbResUI ui = null;
        if (xbType == XbResourceType.XBRESTYPE_XINGBOOK) {
            // A null select interface gives these rows no selection support, unlike the
            // downloaded-books list.
            ui = new XingBookListItemUI(act, uiScale, xingBookListItemCallback, null);
        }
        // 使下载状态可以实时更新UI
        if(ui != null && ui instanceof ViewDownloadListener) {
            downViewRefs.add(new WeakReference<>((ViewDownloadListener) ui));
        }
        return ui;
    }
}
