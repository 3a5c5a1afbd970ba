/*
 * Holds a game type code together with the pages that make up that game; both are set once in the
 * constructor.
 */
package cn.tallenix.xbook;

import cn.tallenix.xbook.page.BasePage;

/**
 * 流程游戏：类型(5 涂画，6 找不同，7 拼图)和它的页面
 */
public class Game {
	private final int type;
	private final BasePage[] pages;

	public Game(int type, BasePage[] pages) {
		this.type = type;
		this.pages = pages;
	}

	public int getType() {
		return type;
	}

	public BasePage[] getPages() {
		return pages;
	}
}
