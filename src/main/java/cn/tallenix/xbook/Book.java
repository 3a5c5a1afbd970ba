package cn.tallenix.xbook;

import cn.tallenix.xbook.page.BasePage;

public class Book {
	private String name = "";
	private String serialName = "";//连载类图书的系列名
	private String subName = "";//连载类图书的子系列名
	private String brief = "";
	private CopyInfo copyInfo = new CopyInfo();
	private final MakeInfo makeInfo = new MakeInfo();
	private final Setup setup = new Setup();
	private Person[] authors;
	/**
	 * 文本页面和多媒体信息
	 */
	private BasePage[] pages;
	/**
	 * Tag: String
	 */
	private String[] tags;
	
	// 封面
	private BasePage frontCover;
	private BasePage backCover;
	
	// 游戏章节
	private Game[] games;
	/**
	 * 
	 * @return 图书目录名称
	 */
	public String getName() {
		return name;
	}
	/**
	 * 
	 * @return 前封面
	 */
	public BasePage getFrontPage() {
		// Reads the same field as getFrontCover, and getBackPage likewise mirrors getBackCover.
		return frontCover;
	}
	/**
	 * 
	 * @return 后封面
	 */
	public BasePage getBackPage() {
		return backCover;
	}
	/**
	 * 
	 * @param i 目录序号
	 * @return 目录
	 */
	public BasePage getPage(int i) {
		return pages[i];
	}
	/**
	 * 
	 * @param name 图书目录名称
	 */
	public void setName(String name) {
		// Splits on "|" into at most three parts, in the order name|subName|serialName. "A|B|C"
		// gives name A, subName B and serialName C. Because of the limit, "A|B|C|D" leaves
		// serialName as "C|D". A null name throws.
		String[] names = name.split("\\|", 3);
		this.name = names[0];
		if(names.length==3){
			subName = names[1];
			serialName = names[2];
		}else if(names.length==2){
			// With only two parts, only subName is set and serialName keeps whatever it held
			// before.
			subName = names[1];
		}
	}
	/**
	 * 
	 * @return 图书系列名称（连载类图书）
	 */
	public String getSerialName() {
		return serialName;
	}
	/**
	 * 
	 * @return 图书子系列名称（系列下连载类图书）
	 */
	public String getSubName() {
		return subName;
	}
	/**
	 * 
	 * @return 图书简介
	 */
	public String getBrief() {
		return brief;
	}
	/**
	 * 
	 * @param brief 图书简介
	 */
	public void setBrief(String brief) {
		this.brief = brief;
	}
	/**
	 * 
	 * @return 版权信息
	 */
	public CopyInfo getCopyInfo() {
		return copyInfo;
	}
	/**
	 * 
	 * @param copyInfo 版权信息
	 */
	public void setCopyInfo(CopyInfo copyInfo) {
		this.copyInfo = copyInfo;
	}
	/**
	 * 
	 * @return 作者信息
	 */
	public Person[] getAuthors() {
		return authors;
	}
	/**
	 * 
	 * @param authers 作者信息
	 */
	public void setAuthors(Person[] authers) {
		this.authors = authers;
	}
	/**
	 * 
	 * @return 页面信息
	 */
	public BasePage[] getPages() {
		return pages;
	}
	/**
	 * 
	 * @param pages 页面信息
	 */
	public void setPages(BasePage[] pages) {
		this.pages = pages;
	}
	/**
	 * 
	 * @return 图书标签
	 */
	public String[] getTags() {
		return tags;
	}
	/**
	 * 
	 * @param tags 图书标签
	 */
	public void setTags(String[] tags) {
		this.tags = tags;
	}
	/**
	 * 
	 * @return 制作信息
	 */
	public MakeInfo getMakeInfo(){
		return makeInfo;
	}
	/**
	 * 
	 * @return 设置信息
	 */
	public Setup getSetup() {
		return this.setup;
	}
	/**
	 * 
	 * @return 章节总数
	 */
	public int getChapterSize() {
		// Counts every entry in pages and throws if setPages was never called.
		return pages.length;
	}
	/**
	 * 
	 * @return 流程游戏
	 */
	public Game[] getGames() {
		return games;
	}
	
	/**
	 * 
	 * @param games 流程游戏
	 */
	public void setGames(Game[] games) {
		this.games = games;
	}
	/**
	 * 
	 * @return 获得前封面
	 */
	public BasePage getFrontCover() {
		return frontCover;
	}
	/**
	 * 
	 * @param frontCover 前封面
	 */
	public void setFrontCover(BasePage frontCover) {
		this.frontCover = frontCover;
	}
	/**
	 * 
	 * @return 获得后封面
	 */
	public BasePage getBackCover() {
		return backCover;
	}
	/**
	 * 
	 * @param backCover 后封面
	 */
	public void setBackCover(BasePage backCover) {
		this.backCover = backCover;
	}
	/**
	 * Returns the pages of the last game whose type equals gameGroupId, or null when no game
	 * matches. Throws if setGames was never called.
	 */
	public BasePage[] getGamePages(int gameGroupId) {
		BasePage[] basePage = null;
		for(Game page:games){
			if(gameGroupId == page.getType()){
				basePage = page.getPages();
			}
		}
		return basePage;
	}

}
