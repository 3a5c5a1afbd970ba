/*
 * Holds the display settings of one book page together with the items placed on it, and defines
 * the integer codes those settings take. The settings are type, thumbnail and background indexes,
 * orientation, animations, flip mode, and the group and page ids. The class is abstract, so
 * concrete page kinds subclass it. All state is set through the constructors or setters and read
 * back through getters.
 */
package cn.tallenix.xbook.page;

import cn.tallenix.xbook.item.BaseItem;

import java.util.ArrayList;

public abstract class BasePage {
	/** 封面页ID*/
	public static final int PAGE_ID_FRONTCOVER = 0;
	/** 封底页ID*/
	public static final int PAGE_ID_BACKCOVER = 0;
	
	public static final int PAGE_TYPE_IMAGE = 1;
	public static final int PAGE_TYPE_XING = 2;
	public static final int PAGE_TYPE_MUSIC = 3;
	public static final int PAGE_TYPE_LISTEN = 4;
	public static final int PAGE_TYPE_GAME_DRAW = 5;
	public static final int PAGE_TYPE_GAME_DIFF = 6;
	public static final int PAGE_TYPE_GAME_PIN = 7;
	public static final int PAGE_TYPE_CARD = 8;
	public static final int PAGE_TYPE_PASTER = 9;
	
	/** 跟随书籍设置的屏幕方向*/
	public static final int SCREEN_ORIENTATION_WITHBOOK = 0;
	/** 强行设置横屏*/
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
	/** 强行设置竖屏*/
	public static final int SCREEN_ORIENTATION_PORTRAIT = 2;
	/** 用户设置的屏幕方向*/
	public static final int SCREEN_ORIENTATION_USER = 3;
	
	/** 内容页*/
	public static final int PAGE_FORM_CONTENT = 0;
	public static final int PAGE_FORM_FC = 1;
	public static final int PAGE_FORM_BC = 2;
	
	/** 同时一起播放物品*/
	public static final int FLIP_MODE_SAMETIME = 0;
	/** 一个一个播放物品*/
	public static final int FLIP_MODE_ONEBYONE = 1;
	
	/** 无阅读配音*/
	public static final int NO_READAUDIOID = -1;
	/** 页面类型*/
	private int type;
	/** 页面名称*/
	private String name;
	/** 缩略图索引*/
	private int thumbIndex = 0;
	/** 页面背景图、颜色索引*/
	private int bgImgIndex = 0;
	/** 背景图选项*/
	private int bgImgOption = 0;
	/** 屏幕方向*/
	private int scrDirection = 0;
	/** 进入动画*/
	private int animaIn;
	/** 退出动画*/
	private int animaOut;
	/** 物品播放模式*/
	private int flipMode;
	private int groupId;
	/** 页码的id*/
	private int pageId;
	/**
	 * This field is protected and has no setter here, so only subclasses change it. NO_READAUDIOID
	 * (-1) marks a page with no read-aloud audio.
	 */
	protected int readAudioItemId = NO_READAUDIOID;
	/** 页面中的物品*/
	private final ArrayList<BaseItem> items = new ArrayList<>();
	
	/**
	 * Leaves every setting at its field default: type, indexes, orientation, animations and ids
	 * are 0, the name is null and readAudioItemId is -1.
	 */
	public BasePage(){}

	/**
	 * The argument order differs from the field order: name comes fourth, after the two image
	 * indexes, and flipModo is seventh, before the two animation codes.
	 */
	public BasePage(int type,int thumbIndex,int bgImgIndex,String name,int bgImgOption,int scrDirection,int flipModo
			,int animaIn,int animaOut){
		this.type = type;
		this.name = name;
		
		this.thumbIndex = thumbIndex;
		this.bgImgIndex = bgImgIndex;
		this.bgImgOption = bgImgOption;
		this.scrDirection = scrDirection;
		this.animaIn = animaIn;
		this.animaOut = animaOut;
		this.flipMode = flipModo;
	}
	
	public int getType(){
		return type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getThumbIndex() {
		return thumbIndex;
	}
	
	public void setThumbIndex(int thumbIndex) {
		this.thumbIndex = thumbIndex;
	}
	
	public int getBgImgIndex() {
		return bgImgIndex;
	}
	
	public void setBgImgIndex(int bgImgIndex) {
		this.bgImgIndex = bgImgIndex;
	}
	
	public int getBgImgOption() {
		return bgImgOption;
	}
	
	public void setBgImgOption(int bgImgOption) {
		this.bgImgOption = bgImgOption;
	}
	
	public int getAnimaIn() {
		return animaIn;
	}
	
	public void setAnimaIn(int animaIn) {
		this.animaIn = animaIn;
	}
	
	public int getAnimaOut() {
		return animaOut;
	}
	
	public void setAnimaOut(int animaOut) {
		this.animaOut = animaOut;
	}

	public int getFlipMode() {
		return flipMode;
	}

	public void setFlipModo(int flipModo) {
		this.flipMode = flipModo;
	}

	/**
	 * Returns the page's own list, so a caller that changes it changes the page's items directly.
	 */
	public ArrayList<BaseItem> getItems() {
		return items;
	}
	
	/**
	 * Items keep insertion order, and duplicate or null items are accepted as given.
	 */
	public void addItem(BaseItem item){
		items.add(item);
	}
	
	public int getScrDirection() {
		return scrDirection;
	}
	
	public void setScrDirection(int scrDirection) {
		this.scrDirection = scrDirection;
	}
	
	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public int getReadAudioItemId() {
		return readAudioItemId;
	}
	
	@Override
	public String toString() {
		// Covers type, name, both indexes, the background option, the orientation and both
		// animations. Flip mode, ids, the audio item and the items are left out.
		return "页面类型"+type+"页面名称"+name+"缩略图索引"+thumbIndex+"背景图索引"+bgImgIndex+"背景图选项"+bgImgOption+"屏幕方向"+scrDirection+"进入动画"+animaIn+"退出动画"+animaOut;
	}
	

}
