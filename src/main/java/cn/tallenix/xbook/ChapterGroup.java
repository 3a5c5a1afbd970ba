package cn.tallenix.xbook;

import cn.tallenix.xbook.page.BasePage;

import java.util.ArrayList;

public class ChapterGroup {
	private String chapterGroupName;
	private int chapterGroupId;
	
	/**
	 * Counts the pages in the list. addPage, setPages and reset keep it in step with the list,
	 * so keep it in step with the list when changing either one.
	 */
	private int pageCount;

	private ArrayList<BasePage> pages = new ArrayList<BasePage>();

	public void addPage(BasePage page) {
		pages.add(page);
		pageCount++;
	}
	
	public int getPageCount() {
		return pageCount;
	}

	public BasePage[] getPages() {
		return pages.toArray(new BasePage[pageCount]);
	}
	
	public void setPages(ArrayList<BasePage> pages) {
		this.pages = pages;
		pageCount = pages.size();
	}

	public void reset() {
		pages.clear();
		pageCount = 0;
	}
	
	public String getChapterGroupName() {
		return chapterGroupName;
	}

	public void setChapterGroupName(String chapterGroupName) {
		this.chapterGroupName = chapterGroupName;
	}
	public int getChapterGroupId() {
		return chapterGroupId;
	}

	public void setChapterGroupId(int chapterGroupId) {
		this.chapterGroupId = chapterGroupId;
	}

	public static final int CHAPTERGROUP_ID_MAIN = 1;
	/**
	 * Covers take negative ids, set apart from the main group's id of 1.
	 */
	public static final int CHAPTERGROUP_ID_FRONTCOVER = -1;
	public static final int CHAPTERGROUP_ID_BACKCOVER = -2;
	
	
}
