/*
 * Holds one resource type's filter dimensions as FilterItemBean entries parsed by setData from a
 * '|'-separated string. onSelectedChange and setFilterInfo hand a parameter and id to each item's
 * onFilterChange. Because one item's new selection can change another item's options, both repeat
 * the pass until no item resets its selection or RECURSION_LIMIT is reached.
 */
package com.qm.park.bean;

import com.qm.common.XbResourceType;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterBean{

	public int RECURSION_LIMIT = 100;
	
	private int resType = -1;
	
	private final ArrayList<FilterItemBean> filterItems;
	
	private boolean useDefault = false;
	
	public FilterBean(int resType) {
		this.filterItems = new ArrayList<FilterItemBean>();
		this.resType = XbResourceType.checkOldType(resType);
	}
	
	/**
	 * Feeds each item's selection to every item. The result stays true only if every call reports
	 * Integer.MIN_VALUE, meaning no selection was reset; otherwise it recurses, running at most
	 * RECURSION_LIMIT + 1 passes.
	 */
	private boolean refresh(int count){
		boolean result = true;
		for(FilterItemBean item1:this.filterItems){
			for(FilterItemBean item2:this.filterItems){
				if(!String.valueOf(Integer.MIN_VALUE).equals(item2.onFilterChange(item1.getParamsName(),item1.getSelectedId()).split(",")[1])){
					result = false;
				}
			}
		}
		if(!result && count < RECURSION_LIMIT){
			result = refresh(count + 1);
		}
		return result;
	}
	
	public boolean onSelectedChange(String paramsName,int id){
		boolean result = false;
		boolean needRefresh = false;
		for(FilterItemBean item:this.filterItems){
			String changeInfo = item.onFilterChange(paramsName,id);
			// A reply such as "1,7" means the item's options changed and its selection was reset
			// to 7; any reset here triggers a refresh.
			if(!String.valueOf(Integer.MIN_VALUE).equals(changeInfo.split(",")[1])){
				needRefresh = true;
			}
			if("1".equals(changeInfo.split(",")[0])){
				result = true;
			}
		}
		if(needRefresh){
			boolean success = refresh(0);
			if(!success){
				
			}
		}
		return result;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public boolean isUseDefault() {
		return useDefault;
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}
	
	/**
	 * Null or empty data gives false, "-" only sets useDefault, and chunks that fail to parse are
	 * skipped.
	 */
	public boolean setData(String data){
		boolean result = true;
		if (data == null || "".equals(data)) {
			result = false;
		}else {
			if (data.equals("-")) {
				this.useDefault = true;
			}else {
				String[] items = data.split("\\|");
				for (String item:items) {
					FilterItemBean bean = new FilterItemBean();
					if (bean.parserData(item)) {
						this.filterItems.add(bean);
					}
				}
			}
			boolean success = refresh(0);
			if(!success){
				
			}
		}
		return result;
	}
	
	public ArrayList<FilterItemBean> getFilterItems() {
		return filterItems;
	}

	public boolean setFilterInfo(HashMap<String,Integer> infos,int count){
		if (count == 0) {
			for (FilterItemBean item:this.filterItems) {
				if (!infos.containsKey(item.getParamsName())) {
					infos.put(item.getParamsName(), item.getDefaultId());
				}
			}
		}
		boolean result = true;
		if (infos!=null && infos.size()!=0) {
			for(String name:infos.keySet()){
				for(FilterItemBean item:this.filterItems){
					if(!String.valueOf(Integer.MIN_VALUE).equals(item.onFilterChange(name,infos.get(name)).split(",")[1])){
						result = false;
					}
				}
			}
			// Only the last call copies infos into each item's selectedId, using 0 when a name is
			// missing.
			if(!result && count < RECURSION_LIMIT){
				result = setFilterInfo(infos,count + 1);
			}else {
				for (FilterItemBean filterItemBean : filterItems) {
					Integer id = infos.get(filterItemBean.getParamsName());
					filterItemBean.setSelectedId(id == null ? 0 : id);
				}
			}
		}
		return result;
	}
	
	public int getItemSize() {
		return this.filterItems.size();
	}

	/**
	 * Joins the selections with '/', using the alias when an item's name is null or equals the
	 * literal below; two items give, e.g., "A/B".
	 */
	public String getString(){
		StringBuilder s = new StringBuilder();
		for (FilterItemBean item:this.filterItems) {
			String name = item.getSelectedName();
			if (name == null || "全部".equals(name)) {
				name = item.getAlias();
			}
			s.append(name);
			s.append("/");
		}
		s.delete(s.length()-1,s.length());
		return s.toString();
	}
	
}
