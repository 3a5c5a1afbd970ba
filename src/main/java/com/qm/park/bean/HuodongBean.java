/*
 * XbResource subtype that takes its type from the constructor, ignores list and extra info text,
 * and returns null for its download bean.
 */
package com.qm.park.bean;

import com.qm.bean.XbResource;
import com.qm.service.download.DownloadResouceBean;

public class HuodongBean extends XbResource {


	private static final long serialVersionUID = -1438844196881914583L;

	public HuodongBean(int resType) {
		super(resType);
	}

	@Override
	public void parserList13Data(String info) {

	}

	@Override
	public void parserQita(String qInfo) {

	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

}
