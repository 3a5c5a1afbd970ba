/*
 * Holds a series resource whose child items are resources or resource blocks, plus a total episode
 * count read from a comma-separated info string. addItems appends a batch and then orders it by
 * episode number through sortItems. checkItemDownstate walks the items and refreshes each
 * resource's download state from the database, going into blocks to reach their contents.
 */
package com.qm.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.XbResourceType;
import com.qm.park.bean.XbResourceBlock;
import com.qm.park.helper.DatabaseHelper;
import com.qm.service.download.DownloadResouceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class XbResourceSeries extends XbResource{
	private static final long serialVersionUID = -6866786485289473039L;
	
	private int total=0;
	private final ArrayList<Object> items = new ArrayList<Object>();
	
	public XbResourceSeries(int resType) {
		// The series mark is OR'd into the caller's type, so the stored type carries both the
		// series bit and the given base type.
		super(XbResourceType.XBRESTYPE_MARK_SERIES|resType);
	}
	public int getTotal(){
		// A total of zero means none was set, so the item count is used instead; e.g. no parsed
		// total with 3 items gives 3.
		return (total==0)?items.size():total;
	}
	public void setTotal(int total){
		this.total = total;
	}
	public ArrayList<Object> getItems(){
		return items;
	}
	public void addItem(Object item){
		items.add(item);
	}
	public void addItems(ArrayList<Object> items){
		for(Object item:items){
			addItem(item);
		}
		// Only the batch add sorts; addItem alone leaves the new item at the end.
		sortItems();
	}
	
	//不需要下载
	@Override
	public DownloadResouceBean getDownloadResouceBean(){
		return null;
	}
	
	@Override
	public void parserList13Data(String info) {
		if(info!=null){
			String[] infos = info.split(",");
			if(infos.length>0){
				// An unparsable first field gives 0, which makes getTotal fall back to the item
				// count.
				setTotal(StringUtil.toInt(infos[0],0));//总集数 
			}
		}
	}
	public void sortItems(){
		try{
			//对子集按集号排序
			Collections.sort(items, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					// Ascending by getOd; every item must be an XbResource, and any exception from
					// casting or comparing is only logged by the catch below.
					return ((XbResource)o1).getOd()-((XbResource)o2).getOd();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void parserQita(String qInfo) {
		super.filterParserData(qInfo);//过滤qita 
	}
	
	
	public void checkItemDownstate(DatabaseHelper databaseHelper) {
		if(getItems().size()>0){//循环查看已下载
			
			for(Object item:getItems()){
				if(item instanceof XbResource){
					((XbResource)item)
						.setDownstate(	
							XbResourceType.getDownstate(
									databaseHelper,
									((XbResource)item).getResType(),
									((XbResource)item).getOrid()
							)
						);
				}else if(item instanceof XbResourceBlock){
					// A block contributes no state of its own; each resource inside it is updated
					// instead.
					for(XbResource res:((XbResourceBlock)item).getContents()){
						res.setDownstate(
								XbResourceType.getDownstate(
											databaseHelper,
										res.getResType(),
										res.getOrid()
									)
								);
					}
				}
			}
		}
	}
}
