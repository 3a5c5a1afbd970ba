/*
 * Holds a book's layout and playback settings: screen orientation, design width and height, cover
 * switches, background and sleep-mode media, text zip and encryption flags, list style, hidden
 * directory levels and a game group id. Every value comes from a field initializer and stays there
 * until a setter changes it. Setters store their argument unchecked. Image and music settings are
 * ints where 0 means none, and each has* method for them reports whether the value is non-zero.
 */
package cn.tallenix.xbook;

public class Setup {
	
	/**
	 * Each size is a distinct single bit so sizes can be ORed into a mask; bit order does not
	 * follow the order of the constants, for example 1280x720 takes bit 13 and 1280x752 bit 7.
	 */
	public static final int DISPLAY_SIZE_320x240 = 1 << 0;
	public static final int DISPLAY_SIZE_640x480 = 1 << 1;
	public static final int DISPLAY_SIZE_800x480 = 1 << 2;
	public static final int DISPLAY_SIZE_854x480 = 1 << 3;
	public static final int DISPLAY_SIZE_800x600 = 1 << 4;
	public static final int DISPLAY_SIZE_1024x600 = 1 << 5;
	public static final int DISPLAY_SIZE_1024x768 = 1 << 6;
	public static final int DISPLAY_SIZE_1280x720 = 1 << 13;
	public static final int DISPLAY_SIZE_1280x736 = 1 << 8;
	public static final int DISPLAY_SIZE_1280x752 = 1 << 7;
	public static final int DISPLAY_SIZE_1280x800 = 1 << 9;
	public static final int DISPLAY_SIZE_960x640 = 1 << 10;
	public static final int DISPLAY_SIZE_960x540 = 1 << 11;
	public static final int DISPLAY_SIZE_1366x540 = 1 << 12;
	public static final int DISPLAY_SIZE_1280x768 = 1 << 14;
	public static final int DISPLAY_SIZE_1920x1080 = 1 << 15;
	public static final int DISPLAY_SIZE_1366x768 = 1 << 16;
	/**
	 * Sets bits 0 to 15, giving 65535; of the sizes above, only DISPLAY_SIZE_1366x768 at bit 16
	 * lies outside this mask.
	 */
	public static final int DISPLAY_SIZE_UNKNOWN = (1 << 16) - 1;

	public static final int SCREEN_ORIENT_LANDSCAPE = 0;
	public static final int SCREEN_ORIENT_PORTRAIT = 1;
	public static final int SCREEN_ORIENT_BOTH = 2;

	/**
	 * Takes one of the SCREEN_ORIENT_ codes 0 to 2; setScreenOrient does not check the range.
	 */
	private int screenOrient = SCREEN_ORIENT_PORTRAIT;
	
	private final int screenSize = DISPLAY_SIZE_UNKNOWN;

	//屏幕宽度
	public  int bookWidth;
	
	//屏幕高度
	public  int bookHeigth;
	
	private int pause = 0;
	/**
	 * Both covers are shown unless switched off.
	 */
	private boolean frontCover = true;
	private boolean backCover = true;
	/**
	 * For these four media ints, 0 stands for none, so hasBgImage, hasBgMusic, hasSleepModeImage
	 * and hasSleepModeMusic all start out false.
	 */
	private int bgImage = 0;
	private int bgMusic = 0;
	private boolean pageThumb = true;
	private boolean sleepMode = false;
	private int sleepModeMusic = 0;
	private int sleepModeImage = 0;
	private int listStyle = 0;
	private boolean userDefinedCover = false;
	/**
	 * 隐藏目录级别
	 */
	private int hideLevels;
	/**
	 * 文本是否压缩过
	 */
	private boolean isTextZip = false;
	
	/**
	 * 文本是否加密过
	 */
	private boolean isTextEnc = false;
	/**
	 * 弹框背景的页码
	 */
	private int bgDirPage;

	/**
	 * 屏幕方向横版/竖版
	 */
	public int getScreenOrient() {
		return screenOrient;
	}
	public void setScreenOrient(int screenOrient) {
		this.screenOrient = screenOrient;
	}
	
	/**
	 * 获取图书设计的分辨率
	 */
	public int getScreenSize() {
		// screenSize is final, so this always returns DISPLAY_SIZE_UNKNOWN; the size given to
		// setScreenSize is read through getScreenWidth and getScreenHeigth instead.
		return screenSize;
	}
	
	/**
	 * 设置图书设计的长和宽
	 * @param gridWidth
	 * @param gridHeight
	 */
	public void setScreenSize(int gridWidth, int gridHeight){
		// These fields are public, so callers can also write them directly without this method.
		bookWidth = gridWidth;
		bookHeigth = gridHeight;
	}
	
	/**
	 * All defaults come from the field initializers; hideLevels, bgDirPage and gameGroupId start
	 * at 0.
	 */
	public Setup() {
	}
	
	public int getPause() {
		return pause;
	}

	public void setPause(int pause) {
		this.pause = pause;
	}
	public boolean hasBgImage() {
		// For example, setBgImage(0) makes this false again even after an earlier non-zero image.
		return bgImage != 0;
	}
	public int getBgImage() {
		return bgImage;
	}
	public void setBgImage(int bgImage) {
		this.bgImage = bgImage;
	}
	public boolean hasBgMusic() {
		return bgMusic != 0;
	}
	public int getBgMusic() {
		return bgMusic;
	}

	public void setBgMusic(int bgMusic) {
		this.bgMusic = bgMusic;
	}
	
	/**
	 * @return the pageThumb
	 */
	public boolean hasPageThumb() {
		return pageThumb;
	}
	/**
	 * @param pageThumb the pageThumb to set
	 */
	public void setPageThumb(boolean pageThumb) {
		this.pageThumb = pageThumb;
	}
	
	/**
	 * @param sleepMode the sleepMode to set
	 */
	public void setSleepMode(boolean sleepMode) {
		this.sleepMode = sleepMode;
	}
	
	/**
	 * @return the sleepMode
	 */
	public boolean hasSleepMode() {
		// Reports only the switch; image and music are checked apart, so sleep mode can be on with
		// neither set.
		return sleepMode;
	}
	/**
	 * @return the sleepModeImage
	 */
	public boolean hasSleepModeImage() {
		// Independent of hasSleepMode, so this can be true while sleep mode is off.
		return sleepModeImage != 0;
	}
	/**
	 * @return the sleepModeImage
	 */
	public int getSleepModeImage() {
		return sleepModeImage;
	}
	
	/**
	 * @param sleepModeBg the sleepModeImage to set
	 */
	public void setSleepModeImage(int sleepModeBg) {
		this.sleepModeImage = sleepModeBg;
	}
	
	/**
	 * @param sleepModeMusic the sleepModeMusic to set
	 */
	public void setSleepModeMusic(int sleepModeMusic) {
		this.sleepModeMusic = sleepModeMusic;
	}
	
	/**
	 * @return the sleepModeMusic
	 */
	public int getSleepModeMusic() {
		return sleepModeMusic;
	}
	
	/**
	 * @return the sleepModeMusic
	 */
	public boolean hasSleepModeMusic() {
		return sleepModeMusic != 0;
	}
	
	/**
	 * @return the frontCover
	 */
	public boolean hasFrontCover() {
		return frontCover;
	}
	/**
	 * @param frontCover the frontCover to set
	 */
	public void setFrontCover(boolean frontCover) {
		this.frontCover = frontCover;
	}
	/**
	 * @return the backCover
	 */
	public boolean hasBackCover() {
		return backCover;
	}
	/**
	 * @param backCover the backCover to set
	 */
	public void setBackCover(boolean backCover) {
		this.backCover = backCover;
	}
	
	public boolean isUserDefinedCover() {
		return userDefinedCover;
	}
	public void setUserDefinedCover(boolean userDefinedCover) {
		this.userDefinedCover = userDefinedCover;
	}
	
	public boolean isTextZip() {
		// Both text flags default to false and are independent; a book can be zipped, encrypted,
		// both or neither.
		return this.isTextZip;
	}

	public void setTextZip(boolean isZip) {
		this.isTextZip = isZip;
	}
	
	public boolean isTextEnc() {
		return this.isTextEnc;
	}

	public void setTextEnc(boolean isEnc) {
		this.isTextEnc = isEnc;
	}
	/**
	 * @return the listStyle
	 */
	public int getListStyle() {
		return listStyle;
	}
	/**
	 * @param listStyle the listStyle to set
	 */
	public void setListStyle(int listStyle) {
		this.listStyle = listStyle;
	}
	
	/**
	 * Book.getGamePages matches a game group id against each Game's getType, returning the pages
	 * of the last match or null when none matches.
	 */
	private int gameGroupId;

	public int getGameGroupId() {
		return gameGroupId;
	}

	public void setGameGroupId(int gameGroupId) {
		this.gameGroupId = gameGroupId;
	}
	
	public int getScreenWidth() {
		return bookWidth;
	}
	
	public int getScreenHeigth() {
		return bookHeigth;
	}
	
	public int getHideLevels(){
		return hideLevels;
	}
	
	public void setHideLevels(int hideLevels){
		this.hideLevels = hideLevels;
	}

	public int getBgDirPage() {
		return bgDirPage;
	}

	public void setBgDirPage(int bgDirPage) {
		this.bgDirPage = bgDirPage;
	}

}
