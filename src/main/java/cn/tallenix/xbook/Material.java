/*
 * A language or voice version of the book's material: a numeric id, its locale, an icon media
 * index and a display name, all fixed at construction and read only through getters.
 */
package cn.tallenix.xbook;

import java.util.Locale;

/**
 * 素材（语言/配音版本），id 从1开始
 */
public class Material {
	private final int id;
	private final Locale locale;
	private final int icon;
	private final String name;

	public Material(int id, Locale locale, int icon, String name) {
		this.id = id;
		this.locale = locale;
		this.icon = icon;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public Locale getLocale() {
		return locale;
	}

	/** 图标的媒体序号，0 表示无 */
	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
