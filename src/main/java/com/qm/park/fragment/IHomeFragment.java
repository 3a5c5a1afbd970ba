/*
 * Lets the host reload a home fragment and hand it a callback.
 */
package com.qm.park.fragment;

public interface IHomeFragment {
	public void relaod();

	public void setCallback(Object callback);
}
