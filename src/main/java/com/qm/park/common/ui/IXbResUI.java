package com.qm.park.common.ui;

import com.qm.bean.XbResource;

/**
 * Item view inside a block line. A line reuses a child only while its getResType equals the item's
 * type.
 */
public interface IXbResUI {

	public int getResType();
	
	public void setData(XbResource res, int blockResType, boolean needTopPadding);
	
}
