/*
 * Web address resource that records whether it opens in the app shelf or a browser. It takes the
 * open type from resource info text, ignores the other info and supplies no download bean.
 */
package com.qm.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.service.download.DownloadResouceBean;

/**
 * @description 网址实体类
 * 
 */
public class WebBean extends XbResource {

	public static final int OPEN_TYPE_APPSHELF = 0;

	public static final int OPEN_TYPE_BROWSER = 1;

	private static final long serialVersionUID = -5856712670492272415L;

	private int openType = OPEN_TYPE_APPSHELF;

	public WebBean(int resType) {
		super(resType);
	}

	/**
	 * @return the openType
	 */
	public int getOpenType() {
		return openType;
	}

	/**
	 * @param openType
	 *            the openType to set
	 */
	public void setOpenType(int openType) {
		this.openType = openType;
	}

	@Override
	public void parserList13Data(String info) {
		// Only the first comma-separated field is read, converted with StringUtil.toInt using 0 as
		// the fallback value.
		if (info != null) {
			String[] infos = info.split(",");
			if (infos.length > 0) {
				setOpenType(StringUtil.toInt(infos[0], 0));
			}
		}
	}

	@Override
	public void parserQita(String qInfo) {

	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

}
