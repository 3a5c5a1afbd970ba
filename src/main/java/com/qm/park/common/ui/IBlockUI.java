package com.qm.park.common.ui;

import com.qm.park.bean.XbResourceBlock;

/**
 * Common contract for views that render a whole XbResourceBlock.
 */
public interface IBlockUI {

	public int getResType();
	
	public void setData(XbResourceBlock block);

	public void setData(XbResourceBlock block, boolean needTopPadding);
	
}
