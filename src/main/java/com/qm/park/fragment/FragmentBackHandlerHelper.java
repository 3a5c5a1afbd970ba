/*
 * Routes a back press through a fragment manager until a fragment that is added, visible and a
 * FragmentBackHandler consumes it, and otherwise pops the back stack. The activity overload checks
 * top-level fragments and the fragment overload checks that fragment's children.
 */
package com.qm.park.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 把返回键交给可见的 fragment（实现 FragmentBackHandler）处理，都不处理时弹出回退栈
 */
public class FragmentBackHandlerHelper {

	/** @return 是否已处理返回键 */
	public static boolean handleBackPress(FragmentActivity activity) {
		return handleBackPress(activity.getSupportFragmentManager());
	}

	public static boolean handleBackPress(Fragment fragment) {
		return handleBackPress(fragment.getChildFragmentManager());
	}

	private static boolean handleBackPress(FragmentManager fm) {
		List<Fragment> fragments = fm.getFragments();
		// Walks from the end of the list so the most recently added fragment gets the first
		// chance.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment child = fragments.get(i);
			if (child != null && child.isAdded() && child.isVisible() && child instanceof FragmentBackHandler
					&& ((FragmentBackHandler) child).onBackPressed()) {
				return true;
			}
		}
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}
}
