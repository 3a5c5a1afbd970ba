/*
 * Pairs a selected flag with a list of ids to check and their names, keeping the given list
 * references as they are.
 */
package com.qm.park.bean;

import java.util.List;

public class SelecterItemBean{
	
	/**
	 * False unless a constructor or setter sets it.
	 */
	private boolean isSelecter = false;
    /**
     * 被选择要勾选的idlist
     */
    private List<String> idList;
    /**
     * 选中的content
     */
    private List<String> nameList;

	public SelecterItemBean(boolean isSelecter,List<String> idStringList,
			List<String> nameStringList) {
		this.isSelecter = isSelecter;
		this.idList = idStringList;
		this.nameList = nameStringList;
	}


	/**
	 * Leaves both lists null until setData or the setters run.
	 */
	public SelecterItemBean(){

	}
	public SelecterItemBean(boolean isSelecter){
		this.isSelecter = isSelecter;
	}

	public void setData(boolean isSelecter,List<String> idList,List<String> nameList){
		this.isSelecter = isSelecter;
		this.idList = idList;
		this.nameList = nameList;
	}

	/**
	 * Leaves isSelecter unchanged, unlike the three-argument form.
	 */
	public void setData(List<String> idList,List<String> nameList){
		this.idList = idList;
		this.nameList = nameList;

	}
	public boolean isSelecter() {
		return isSelecter;
	}

	public void setSelecter(boolean selecter) {
		isSelecter = selecter;
	}

	public List<String> getIdList() {
		return idList;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

	public List<String> getNameList() {
		return nameList;
	}

	public void setNameList(List<String> nameList) {
		this.nameList = nameList;
	}
}
