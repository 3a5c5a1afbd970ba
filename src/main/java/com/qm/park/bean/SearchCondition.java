/*
 * Search request state: keyword, type, page offset and size, the reported total, and filter
 * parameter ids. setFilterParams takes those ids from each item of a FilterBean and then resets
 * paging, so the next load starts at offset 0.
 */
package com.qm.park.bean;

import java.util.HashMap;

public class SearchCondition {

	public static final int TYPE_ALL = 0;
	private String key;
	private int start;
	private int type = TYPE_ALL;
	private int limit = 20;
	private int total;
	private boolean isintel = false;
	private String uuidTagLast = null;
	private final HashMap<String, Integer> filterParams;
	
	public SearchCondition() {
		this.filterParams = new HashMap<String, Integer>();
	}
	
	public String getKey() {
		// An empty key is stored back as null, so callers see a single form for "no keyword".
		if ("".equals(key)) {
			key = null;
		}
		 return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getStart() {
		return start;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		// Integer.MAX_VALUE is taken as a request for all types.
		if (type == Integer.MAX_VALUE) {
			this.type = TYPE_ALL;
		}else {
			this.type = type;
		}
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isIsintel() {
		return isintel;
	}

	public void setIsintel(boolean isintel) {
		this.isintel = isintel;
	}

	public String getUuidTagLast() {
		return uuidTagLast;
	}
	public void setUuidTagLast(String uuidTagLast) {
		this.uuidTagLast = uuidTagLast;
	}

	public HashMap<String, Integer> getFilterParams() {
		return filterParams;
	}
	
	public void changeParams(String paramsName,int selectedId){
		this.filterParams.remove(paramsName);
		this.filterParams.put(paramsName, selectedId);
	}
	
	public void setFilterParams(FilterBean filter){
		this.filterParams.clear();
		if (filter != null) {
			for (FilterItemBean item :filter.getFilterItems()) {
				this.filterParams.put(item.getParamsName(), item.getSelectedId());
			}
		}
		reset();
	}

	public void reset() {
		this.total = 0;
		this.start = 0;
	}

	/**
	 * Paging stops only once a positive total is known and start has passed it, e.g. total 45 with
	 * start 60; while total is 0 it always returns true.
	 */
	public boolean canLoadMore() {
		boolean result = true;

		if (this.total > 0 && this.start > this.total) {
			result = false;
		}
		return result;
	}
}
