/*
 * A home-page block: type, name, image settings and an ordered list of XbResource items. parseData
 * fills the header from a backtick-separated server string. addContent stamps each item with the
 * block's type, quality flag and thumbnail size. checkTellStoryDownState refreshes the download
 * state of XingBookBean items from the database. mi comes from parseData or from the first added
 * item while it is still negative.
 */
package com.qm.park.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.MultIntelUtil;
import com.qm.common.XbResourceType;
import com.qm.park.activity.HomeActivity;
import com.qm.park.helper.DatabaseHelper;
import com.qm.xingbook.bean.XingBookBean;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("rawtypes")
public class TodayBlock {
	
	/**  资源类型 ，参考{@link XbResourceType}*/
	private int resType = Integer.MIN_VALUE;
	/**  总数量 */
	private int total = 0;
	/**  block 标签 */
	private String id;
	/**  实际存储的时间 */
	private long ptime = 0;
	/**  当前显示位置 */
	private int curIndex = 0;
	/** 名称 */
	private String name;
	/**  当前根据索引显示的intel */
	private long mi = 0;
	/**  列表缩略图基本路径 */
	private String thumb;
	/** 是否是高清图片 */
	private boolean isQuality;
	/** 图片size*/
	private String imgSize;
	/** 一个summary 包含多个data数据 */
	ArrayList<XbResource> contents;

	private String subName;
	private Boolean hasMore = false;

	public TodayBlock(int total, long ptime, int curIndex,String name,String thumbUrl) {
		super();
		this.total = total;
		this.ptime = ptime;
		this.curIndex = curIndex;
		this.name = name;
		this.thumb = thumbUrl;
	}

	/**
	 * Unlike the other constructor, this one leaves thumb null and sets subName and hasMore.
	 */
	public TodayBlock(int total, long ptime, int curIndex,String name,String subname,Boolean hasMore) {
		super();
		this.total = total;
		this.ptime = ptime;
		this.curIndex = curIndex;
		this.name = name;
		this.subName = subname;
		this.hasMore = hasMore;
	}
		
	/**
	 *  根据服务器返回参数设置{@link TodayBlock}
	 * @param data 
	 */
	public void parseData(String data){
		if (data!=null) {
			try {
				// Fields used: 0 type, 1 name, 3 quality (1 means true), 4 image size, and 6 intel
				// value or "-". Fields 7 and 8 are read only when exactly nine fields arrive;
				// fields 2 and 5 are skipped.
				String[] params = data.split("`");
				setResType(StringUtil.toInt(params[0], 0));
				setName(params[1]);
				setQuality(StringUtil.toInt(params[3], 0)==1);
				setImgSize(params[4]);
				// With "-", the first existing item's mi is used, or -1 so that the next
				// addContent supplies it.
				if ("-".equals(params[6])) {
					if (contents!=null && contents.size()>0) {
						setMi(contents.get(0).getMi());
					}else {
						setMi(-1L);
					}
				}else {
					setMi(StringUtil.toLong(params[6],0L));
				}
				if (params.length==9) {
					setSubName(params[7]);
					setHasMore(StringUtil.toBoolean(params[8],false));
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
	}
	
	public int getResType() {
		return resType;
	}

	/**
	 * 设置Resource 资源类型,接受新的资源类型和旧的资源类型参数
	 * 如果旧的话会转换为新的类型
	 */
	public void setResType(int resType) {
		this.resType = XbResourceType.checkOldType(resType);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public long getPtime() {
		return ptime;
	}

	public void setPtime(long ptime) {
		this.ptime = ptime;
	}

	public int getCurIndex() {
		return curIndex;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstIntelName() {
		return MultIntelUtil.getFirstIntelName(mi);
	}

	public void setMi(long mi) {
		this.mi = mi;
	}

	public String getThumbUrl() {
		return thumb;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumb = thumbUrl;
	}

	public boolean isQuality() {
		return isQuality;
	}

	public void setQuality(boolean isQuality) {
		this.isQuality = isQuality;
	}

	public String getImgSize() {
		return imgSize;
	}

	public void setImgSize(String imgSize) {
		this.imgSize = imgSize;
	}

	public ArrayList<XbResource> getContents() {
		return contents;
	}

	public void clearContents() {
		this.contents = new ArrayList<XbResource>();
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public Boolean getHasMore() {
		return hasMore;
	}

	public void setHasMore(Boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void addContent(XbResource content) {
		if (content!=null) {
			if (contents == null) {
				contents = new ArrayList<XbResource>();
			}
			// Items without their own type (-1) inherit the block's type.
			if (content.getResType() == -1) {
				content.setResType(getResType());
			}
			content.setQualityThumb(isQuality);
			// Size text such as "120x90" splits at the first 'x' into width 120 and height 90,
			// with -1 passed as the fallback for a part that is not a number.
			if (imgSize!=null && imgSize.indexOf("x")>-1) {
				String[] wh = imgSize.split("x",2);
				content.setThumbWidth(StringUtil.toInt(wh[0],-1));
				content.setThumbHeight(StringUtil.toInt(wh[1],-1));
			}
			// Only the first item can fill mi, and only while mi is negative, e.g. after parseData
			// got "-".
			if (contents.size() == 0 && mi < 0) {
				mi = content.getMi();
			}
			contents.add(content);
		}
	}

	public void checkTellStoryDownState() {
		// Runs only for XingBook blocks that have items, and only while HomeActivity.getContext()
		// is non-null and a database helper exists; items of other classes are skipped.
		if (resType == XbResourceType.XBRESTYPE_XINGBOOK && contents != null && contents.size() > 0) {
			if (HomeActivity.getContext() != null) {
				DatabaseHelper helper = Manager.getInstance(HomeActivity.getContext()).getDatabaseHelper();
				if (helper != null) {
					for (Iterator iterator = contents.iterator(); iterator.hasNext(); ) {
						Object o = iterator.next();
						if (o instanceof XingBookBean) {
							((XingBookBean) o).setDownstate(helper.getShelfBookDownState(((XingBookBean) o).getOrid()));
						}
					}
				}
			}

		}
	}
}
