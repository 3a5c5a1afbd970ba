/*
 * Callback for reading-menu clicks; the event is one of these constants.
 */
package com.qm.reader;

/**
 * 阅读主菜单的监听：0 返回封面，1 目录
 */
public interface MainMenuListener {
	int MENU_BACK = 0;
	int MENU_CATALOG = 1;

	void onMainMenuClicked(int event);
}
