/*
 * Stores per-game page marks as a jagged boolean array and converts them to and from text. Each
 * game is a run of '1'/'0' characters, and games are separated by commas.
 */
package com.qm.bean;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.Game;

public class GameBookMark extends BookMark {

	private static final long serialVersionUID = 6839355099231319489L;
	private boolean[][] mark;
	private int selected = -1;

	/**
	 * Null or empty text leaves mark null. "10,011," gives {{true,false},{false,true,true}}, since
	 * split drops the trailing empty part.
	 */
	public GameBookMark(String value) {
		if (value != null && !"".equals(value)) {
			String[] ms = value.split(String.valueOf(','));
			mark = new boolean[ms.length][];
			for (int i = 0; i < ms.length; i++) {
				mark[i] = new boolean[ms[i].length()];
				for (int j = 0; j < ms[i].length(); j++) {
					mark[i][j] = ms[i].charAt(j) == '1';
				}
			}
		} else {
			mark = null;
		}
	}

	/**
	 * Sizes one all-false row per game from its page count; a book with no games leaves mark
	 * unchanged.
	 */
	public void initMark(Book book) {
		Game[] games = book.getGames();
		if (games != null) {
			mark = new boolean[games.length][];
			for (int i = 0; i < mark.length; i++) {
				mark[i] = new boolean[games[i].getPages().length];
			}
		}
	}

	public void updateValue(int game, boolean[] value) {
		// Out-of-range indexes are ignored, and so is any call made before a mark array exists.
		if (mark != null && game >= 0 && game < mark.length) {
			mark[game] = value;
		}
	}

	public boolean[][] getMark() {
		return mark;
	}

	public boolean[] getSelectedMark() {
		return selected > -1 && selected < mark.length ? mark[selected] : null;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public boolean hasMark() {
		return mark != null;
	}

	@Override
	public String toString() {
		// Writes a comma after every game, the last one included, which the constructor accepts.
		if (mark != null) {
			StringBuilder sb = new StringBuilder();
			for (boolean[] ms : mark) {
				for (boolean m : ms) {
					sb.append(m ? '1' : '0');
				}
				sb.append(',');
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	@Override
	public void clear() {
		mark = null;
	}
}
