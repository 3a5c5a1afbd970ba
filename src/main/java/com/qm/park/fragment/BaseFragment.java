/*
 * A fragment base that requires a page name and hands back presses to FragmentBackHandlerHelper,
 * returning whether the press was handled.
 */
package com.qm.park.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment implements FragmentBackHandler {
    public abstract String getBasePageName();

    public String getSimplePageName(){
        return getBasePageName();
    }
    @Override
    public boolean onBackPressed() {
        return FragmentBackHandlerHelper.handleBackPress(this);
    }
}
