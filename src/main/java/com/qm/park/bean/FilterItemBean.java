/*
 * One filter dimension whose options (id to name) depend on the values chosen in other dimensions.
 * parserData reads "paramsName/alias:body" and hands each option block, with the bracketed
 * conditions before it, to addData, which stores it in datas and picks the first active block.
 * onFilterChange updates filter, and regetCurData then picks the matching block. The selection
 * resets to that block's first id when it is no longer offered.
 */
package com.qm.park.bean;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class FilterItemBean {

	private String paramsName;
	
	private String alias;
	
	/**
	 * Keys map each condition parameter to its comma-separated accepted values; an empty key is
	 * the fallback block.
	 */
	private final LinkedHashMap<HashMap<String,String>,LinkedHashMap<Integer,String>> datas;
	
	private LinkedHashMap<String,Integer> filter;
	
	private LinkedHashMap<Integer,String> curData;
	
	/**
	 * Integer.MIN_VALUE until a block loads, the same value onFilterChange reports when no reset
	 * happened.
	 */
	private int selectedId = Integer.MIN_VALUE;
	
	public FilterItemBean() {
		this.datas = new LinkedHashMap<HashMap<String,String>,LinkedHashMap<Integer,String>>();
	}

	public boolean parserData(String data){
		boolean result = true;
		
		try {
			String[] items = data.split(":",2);
			String item = items[0];
			String[] names = item.split("/", 2);
			this.setParamsName(names[0]);
			this.setAlias(names[1]);
			String s = items[1];
			HashMap<String,String> _filter = new HashMap<String, String>();
			
			boolean isTag = false;
			int len = s.length();
			StringBuilder text = new StringBuilder();
			StringBuilder temp = new StringBuilder();
			// Example body "0,All,1,A[k=1]2,B,3,C": at '[' the pending text "0,All,1,A" moves to
			// text and is added at ']' under the empty starting map. Then [k=1] becomes the
			// condition of "2,B,3,C", which is added at the last character.
			for (int i= 0; i < len; i++) {
				if (s.charAt(i) == '[') {
					if (isTag) {
						text.append(temp);
						temp.delete(0, temp.length());
					}else {
						text.append(temp);
						temp.delete(0, temp.length());
						isTag = true;
					}
					temp.append(s.charAt(i));
				}else if (s.charAt(i) == ']' && isTag) {
					if (text.length()>0) {
						addData(_filter,text.toString());
						_filter = null;
						text.delete(0, text.length());
					}
					temp.append(s.charAt(i));
					String filterStr = temp.toString();
					temp.delete(0, temp.length());
					String[] infos = filterStr.replace("[", "").replace("]", "").split("=",2);//[0]==paramsname,[1]==value,language
					if (_filter == null) {
						_filter = new HashMap<String, String>();
					}
					_filter.put(infos[0],infos[1]);
					isTag = false;
				}else {
					if (i == len-1 ) {
						text.append(temp).append(s.charAt(i));
						temp.delete(0, temp.length());
						addData(_filter,text.toString());
						_filter = null;
						text.delete(0, text.length());
					}else {
						temp.append(s.charAt(i));
					}
				}
			}
			// Adds a fallback block with no conditions that holds every block's options, unless
			// one already exists or some block's conditions all accept 0; for repeated ids, later
			// blocks win.
			boolean needAdd = true;
			for (HashMap<String,String> obj : datas.keySet()) {
				if (obj.size()!=0) {
					boolean all0 = true;
					for (String name:obj.keySet()) {
						all0 = containsValue(0, obj.get(name));
						if (!all0) {
							break;
						}
					}
					if (all0) {
						needAdd = false;
					}
				}else {
					needAdd =false;
				}
				if (!needAdd) {
					break;
				}
			}
			if (needAdd) {
				LinkedHashMap<Integer, String> addData = new LinkedHashMap<Integer, String>();
				for (HashMap<Integer,String>value : datas.values()) {
					for (Integer i : value.keySet()) {
						addData.put(i, value.get(i));
					}
				}
				datas.put(new HashMap<String, String>(), addData);
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private void addData(HashMap<String, String> _filter,String data) {
		// Text with no comma or an odd token count, e.g. "1,A,2", is ignored.
		if (data!=null && data.indexOf(",")>=0) {
			if (_filter==null) {
				_filter = new HashMap<String, String>();
			}
			LinkedHashMap<Integer,String> _data = new LinkedHashMap<Integer,String>();
			String[] idnames = data.split(",");
			int len = idnames.length;
			if ((len%2) ==0) {
				for(int i = 0;i < len;i=i+2 ){
					_data.put(Integer.valueOf(idnames[i]), idnames[i+1]);
				}
				// The first block, or the first conditioned block while filter is empty, becomes
				// curData with its first id selected. filter takes each condition's first value,
				// so "1,2" gives 1.
				if (datas.size()==0) {
					curData = _data;
					setSelectedId(curData.keySet().iterator().next());

					if (filter == null) {
						filter = new LinkedHashMap<String, Integer>();
					}else {
						filter.clear();
					}
					for (String key : _filter.keySet()) {
						filter.put(key, Integer.valueOf(_filter.get(key).split(",")[0]));
					}
				}else if ((filter == null||filter.size()==0)&& _filter.size()>0) {
					curData = _data;
					setSelectedId(curData.keySet().iterator().next());
					if (filter == null) {
						filter = new LinkedHashMap<String, Integer>();
					}else {
						filter.clear();
					}
					for (String key : _filter.keySet()) {
						filter.put(key, Integer.valueOf(_filter.get(key).split(",")[0]));
					}
				}
				datas.put(_filter, _data);
			}
		}
	}
	
	public String onFilterChange(String paramsName,int id){
		StringBuilder result = new StringBuilder();
		int select = Integer.MIN_VALUE;
		boolean dataChange = false;
		// Only a parameter this item depends on, given a new value, causes work; the stored
		// Integer is unboxed, so values compare numerically.
		if (filter !=null && filter.containsKey(paramsName)&&filter.get(paramsName)!= id) {
			filter.remove(paramsName);
			filter.put(paramsName, id);
			if (regetCurData()){
				dataChange = true;
				if (curData != null && curData.size() > 0 && !curData.containsKey(selectedId)) {
					setSelectedId(curData.keySet().iterator().next());
					select = selectedId;
				}
			}
		}
		// Gives e.g. "1,3" when the options changed and the selection moved to 3, and "0,"
		// followed by Integer.MIN_VALUE when nothing moved.
		result.append(dataChange?1:0).append(",").append(select);
		return result.toString();
	}

	/**
	 * 重新得到当前items
	 * @return true 发生变化，false无变化
	 */
	private boolean regetCurData(){
		// A block matches when it has as many conditions as filter and accepts every filter value.
		// The first match wins, otherwise the empty-key block is used if there is one, and true
		// comes only when curData gets different contents.
		if (filter!=null && filter.size()!=0){
			LinkedHashMap<Integer,String> _curData = null;
			for(HashMap<String, String> _filter : datas.keySet()){
				int size = filter.size();
				if (_filter.size()==0) {
					_curData = datas.get(_filter);
				}
				if (_filter.size()==size) {
					boolean match = true;
					for(String key : filter.keySet()){
						if (!_filter.containsKey(key)) {
							match = false;
							break;
						}else{
							if (containsValue(filter.get(key), _filter.get(key))) {
								continue;
							}else {
								match = false;
								break;
							}
						}
					}
					if (match) {
						_curData = datas.get(_filter);
						break;
					}
				}
			}
			if (_curData !=null && curData == null) {
				curData = _curData;
				return true;
			}
			if (_curData != null && !_curData.equals(curData)){
				curData = _curData;
				return true;
			}
		}
		return false;
	}
	
	public String getParamsName() {
		return paramsName;
	}

	public void setParamsName(String paramsName) {
		this.paramsName = paramsName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public HashMap<Integer, String> getCurData() {
		return curData;
	}

	public void setCurData(
			LinkedHashMap<Integer, String> curData) {
		this.curData = curData;
	}


	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	/**
	 * Null or empty text contains nothing; otherwise each comma-separated entry is compared with
	 * the value as text.
	 */
	private boolean containsValue(int value,String values){
		boolean result = false;
		if (values == null || "".equals(values)) {
		} else {
			String[] array = values.split(",");
			for(String s : array){
				if (s.equals(String.valueOf(value))) {
					return true;
				}
			}
		}
		return result;
	}
	
	public String getSelectedName() {
		return curData!=null?curData.get(selectedId):null;
	}
	
	/**
	 * Constant 0, which setFilterInfo uses for parameters it was not given.
	 */
	public int getDefaultId(){
		return 0;
	}
	
}
