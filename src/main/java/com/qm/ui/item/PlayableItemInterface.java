package com.qm.ui.item;

/**
 * 可播放的项（音频、视频、幻灯片、帧动画）。参数 byEvent 为 true 表示由页面事件触发，false 表示由页面/界面生命周期触发。
 */
public interface PlayableItemInterface {
	void itemMediaPlay(boolean byEvent);

	void itemMediaPause(boolean byEvent);

	/** 恢复被生命周期（byEvent 为 false）暂停的播放 */
	void itemMediaResume();

	void itemMediaStop(boolean byEvent);

	void itemMediaPlayPause();
}
