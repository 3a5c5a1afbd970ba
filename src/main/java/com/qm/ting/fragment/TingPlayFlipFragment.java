/*
 * Base for the player screen's flip pages. Through checkLeftFlip and checkRightFlip, each subclass
 * tells the screen whether a swipe goes nowhere, to the player, or to the list, using the three
 * CHECK_RESULT codes.
 */
package com.qm.ting.fragment;

import com.qm.park.fragment.BaseFragment;

import java.io.Serializable;

public abstract class TingPlayFlipFragment extends BaseFragment implements
		Serializable {
	private static final long serialVersionUID = 8425545179707139931L;
	
	public final static int CHECK_RESULT_NOTHING = 0;
	public final static int CHECK_RESULT_PLAY = 1;
	public final static int CHECK_RESULT_LIST = 2;
	
	
	/**
	 * 告知播放页是否该向左滑屏
	 * @return 0：什么也不处理（向左滑屏无效）,1：向左滑屏到播放器,2：向左滑屏到列表
	 */
	public abstract int checkLeftFlip();
	
	/**
	 * 告知播放页是否该向右滑屏
	 * @return 0：什么也不处理（向右滑屏无效）,1：向右滑屏到播放器,2：向右滑屏到列表
	 */
	public abstract int checkRightFlip();

	
	
}
