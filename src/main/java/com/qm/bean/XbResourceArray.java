/*
 * Groups XbResource items in a list that callers fill through addItem and read through getArray,
 * which returns the live list. The download bean is null, and the parse hooks change no state.
 */
package com.qm.bean;

import com.qm.service.download.DownloadResouceBean;

import java.util.ArrayList;

public class XbResourceArray extends XbResource {
	private final ArrayList<XbResource> array = new ArrayList<XbResource>();

	public XbResourceArray(int resType) {
		super(resType);
	}

	public void addItem(XbResource item) {
		array.add(item);
	}

	public ArrayList<XbResource> getArray() {
		return array;
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		return null;
	}

	@Override
	public void parserList13Data(String data) {

	}

	@Override
	public void parserQita(String qInfo) {
		super.filterParserData(qInfo);
	}
}
