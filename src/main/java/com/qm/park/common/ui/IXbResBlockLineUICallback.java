package com.qm.park.common.ui;

/**
 * Supplies an item view for a resource type. Line views treat null as having no view for that
 * type.
 */
public interface IXbResBlockLineUICallback {

	IXbResUI getXbResUI(int resType);
	
}
