/*
 * Supplies list-item UIs for an adapter whose base class handles everything else: a
 * BaikeListItemUI for the XBRESTYPE_BAIKE type.
 */
package com.qm.baike.adapter;

import android.app.Activity;

import com.qm.baike.ui.BaikeListItemUI;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;

public class BaikeAdapter extends BaseAllAdapter {

    public BaikeAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCallback) {
        super(act, loadingMoreCallback);
    }

    /**
     * Any other type yields null. needPaddingH is not used, and act and uiScale come from the base
     * class.
     */
    @Override
    public IXbResUI getXbResUI(int resType, boolean needPaddingH) {
        IXbResUI ui = null;
        if (resType == XbResourceType.XBRESTYPE_BAIKE) {
            ui = new BaikeListItemUI(act, uiScale);
        }
        return ui;
    }
}
