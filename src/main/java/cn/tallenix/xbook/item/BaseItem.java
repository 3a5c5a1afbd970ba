/*
 * Common data of every page item: a type code from the TYPE_ constants and a per-page itemId, both
 * fixed at construction, plus layout and behaviour that setters change afterwards. Each subclass
 * passes its own type code to this constructor, and items that only need a position use this class
 * directly.
 */
package cn.tallenix.xbook.item;

import cn.tallenix.xbook.util.Bound;
import cn.tallenix.xbook.util.ItemEvent;
import cn.tallenix.xbook.util.PreinstallAnima;

/**
 * 页面中的项。itemId 为项在页面中的序号（从1开始）；热区(4)和摄像头(12)项只有位置，直接用本类。
 */
public class BaseItem {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_HOTLINK = 4;
	public static final int TYPE_SLIDE = 5;
	public static final int TYPE_FRAME = 6;
	public static final int TYPE_BUTTON = 7;
	public static final int TYPE_WEB = 9;
	public static final int TYPE_PASTERGROUP = 11;
	public static final int TYPE_CAMERA = 12;
	public static final int TYPE_NETVIDEO = 14;

	private final int type;
	private final int itemId;
	/**
	 * Starts as new Bound(0, 0), so getBound stays non-null until setBound is called with null.
	 */
	private Bound bound = new Bound(0, 0);
	/** 互斥/音频分组，0 为不分组 */
	private int group;
	/** 隐藏级别（按位），DisplayHelper.needHideItem 据此隐藏 */
	private int hideLevel;
	/**
	 * Default options: not mutex, visible, no auto play, in the ItemOption constructor's argument
	 * order.
	 */
	private ItemOption itemOption = new ItemOption(false, true, false);
	/**
	 * Events and preset animations stay null until set, so callers must handle null rather than
	 * expect an empty array.
	 */
	private ItemEvent[] itemEvents;
	private PreinstallAnima[] pAnimas;

	public BaseItem(int type, int itemId) {
		this.type = type;
		this.itemId = itemId;
	}

	public int getType() {
		return type;
	}

	public int getItemId() {
		return itemId;
	}

	public Bound getBound() {
		return bound;
	}

	public void setBound(Bound bound) {
		this.bound = bound;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getHideLevel() {
		return hideLevel;
	}

	public void setHideLevel(int hideLevel) {
		this.hideLevel = hideLevel;
	}

	public ItemOption getItemOption() {
		return itemOption;
	}

	public void setItemOption(ItemOption itemOption) {
		this.itemOption = itemOption;
	}

	public ItemEvent[] getItemEvents() {
		return itemEvents;
	}

	public void setItemEvents(ItemEvent[] itemEvents) {
		this.itemEvents = itemEvents;
	}

	public PreinstallAnima[] getpAnimas() {
		return pAnimas;
	}

	public void setpAnimas(PreinstallAnima[] pAnimas) {
		this.pAnimas = pAnimas;
	}
}
