/*
 * Base adapter for a list whose rows are resource blocks or single resources, followed by one
 * loading-more row that is always last. setData and addData replace or extend the row list, run it
 * through CommonFun.removeSame and notify the list view. Subclasses supply the per-type item views
 * through getXbResUI and may react to changes in onDataChange. Download events received as a
 * ViewDownloadListener are forwarded to each still-reachable listener in downViewRefs, and entries
 * whose listeners were collected are pruned.
 */
package com.qm.park.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.park.bean.XbResourceBlock;
import com.qm.park.common.ui.IXbResBlockLineUICallback;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.common.ui.XbResBlockSingleLineUI;
import com.qm.service.download.ViewDownloadListener;
import com.fennovo.qmpark.common.CommonFun;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 	全部表适配器基类
 */
public abstract class BaseAllAdapter extends BaseAdapter implements ViewDownloadListener {
	protected Activity act;
	/** UI缩放比 */
	protected final float uiScale;
	/**
	 * Held weakly so the adapter does not keep row views alive; this class never adds entries, it
	 * only forwards to them and prunes them.
	 */
	protected final ArrayList<WeakReference<ViewDownloadListener>> downViewRefs;
	protected ArrayList<Object> data;
	protected final LoadingMoreUI moreUI;
	
	/** 块的类型 */
	private int blockType = -1;
	/**
	 * blockType, blockName and the data tag are set only by the four-argument setData; the plain
	 * setData leaves the previous values in place.
	 */
	private String blockName = null;
	/** 当前的数据集标记 */
	private String curDataTag = null;

	public BaseAllAdapter(Activity act, LoadingMoreUI.Callback moreCallback) {
		this.act = act;
		this.uiScale = Manager.getUiScaleX(act);
		
		this.downViewRefs = new ArrayList<WeakReference<ViewDownloadListener>>();
		
		this.data = new ArrayList<Object>();
		
		// Created once and returned for the last position on every getView call.
		this.moreUI = new LoadingMoreUI(act, uiScale, moreCallback);
		this.moreUI.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
	}
	
	public int getBlockType() {
		return blockType;
	}
	
	public String getBlockName() {
		return blockName;
	}
	
	public String getCurDataTag() {
		return this.curDataTag;
	}

	@Override
	public int getCount() {
		// One more than the data size because of the loading-more row, so an empty list still
		// reports a count of 1.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, including the loading-more position data.size(), return null
		// instead of throwing.
		return (position < data.size() && position >= 0) ? data.get(position) : null;
	}
	
	public ArrayList<Object> getData() {
		return this.data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object itemData = getItem(position);

		// Checked first because getItem returns null here; with 5 items, position 5 gets moreUI.
		if(position == getCount()-1) {  //更多UI
			convertView = moreUI;
		} else if(null != itemData && itemData instanceof XbResourceBlock) { //块UI
			XbResourceBlock data =  (XbResourceBlock)itemData;
			// A recycled single-line view is refilled; the second setData argument is true only
			// for the first row.
			if(null != convertView && convertView instanceof XbResBlockSingleLineUI) {
				((XbResBlockSingleLineUI)convertView).setData(data, position==0?true:false);
			} else {
				XbResBlockSingleLineUI xbResblockUI = new XbResBlockSingleLineUI(act, uiScale, lineUICallback);
				xbResblockUI.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				xbResblockUI.setData(data, position==0?true:false);
				convertView = xbResblockUI;
			}
		} else  if(null != itemData && itemData instanceof XbResource) { //资源UI
			XbResource data = (XbResource)itemData;
			IXbResUI iXbResUI = null;
			if(null != convertView && convertView instanceof IXbResUI) {
				iXbResUI = (IXbResUI)convertView;
				// A recycled resource view is reused only when it already shows the same resource
				// type; otherwise a new large-picture view is built.
				if(iXbResUI.getResType()==data.getResType()) {  //修改属性
					iXbResUI.setData((XbResource)itemData, data.getResType(), position==0?true:false);
					return convertView;
				}
			}
			iXbResUI = getXbResUI(data.getResType(), true);
			// If the subclass returns null for this type, convertView is returned as it was passed
			// in.
			if(null != iXbResUI) {
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
				((View)iXbResUI).setLayoutParams(layoutParams);
				iXbResUI.setData((XbResource)itemData, data.getResType(), position==0?true:false);
				convertView = (View)iXbResUI;
			}
		} else { //其他
			// Null items and rows of any other kind yield a null view.
			convertView =  null;
		}
		
		return convertView;
	}
	
	/**
	 * 是否有数据
	 */
	public boolean hasData() {
		if(this.data.size() > 0) {
			return true;
		}
		return false;
	}
	
	public void setData(ArrayList<Object> datas) {
		data.clear();
		if(null != datas) {
			data.addAll(datas);
			// The list is replaced by removeSame's result, so a reference obtained earlier from
			// getData may no longer be the adapter's list.
			data = CommonFun.removeSame(data);
		}
		onDataChange();
		notifyDataSetChanged();
	}
	
	/**
	 * 	数据发生变化
	 */
	public void onDataChange() {
		
	}
	
	public void setData(ArrayList<Object> datas, int blockType, String blockName, String dataTag) {
		data.clear();
		if(null != datas) {
			data.addAll(datas);
			data = CommonFun.removeSame(data);
		}
		this.blockType = blockType;
		this.blockName = blockName;
		this.curDataTag = dataTag;
		onDataChange();
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<Object> datas) {
		// Unlike setData, a null argument is not checked here, and addAll would throw
		// NullPointerException.
		data.addAll(datas);
		data = CommonFun.removeSame(data);
		onDataChange();
		notifyDataSetChanged();
	}
	
	public LoadingMoreUI getMoreUI() {
		return this.moreUI;
	}

	/////////////////////////////////////////
	// 块行UI回调
	////////////////////////////////////////
	private final IXbResBlockLineUICallback lineUICallback = new IXbResBlockLineUICallback() {
		// Items inside a block row are requested with isLargePic false, while standalone resource
		// rows in getView request true.
		@Override
		public IXbResUI getXbResUI(int resType) {
			return BaseAllAdapter.this.getXbResUI(resType, false);
		}
	};
	
	/**
	 * 	获取课程UI
	 * @param resType
	 */
	public abstract IXbResUI getXbResUI(int resType, boolean isLargePic);

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// 	下载进度相关接口
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onState(String taskId, int state) {
		// Cleared references are gathered and removed after the loop, because removing from
		// downViewRefs while iterating over it would throw ConcurrentModificationException.
		ArrayList<WeakReference<ViewDownloadListener>> remove = new ArrayList<WeakReference<ViewDownloadListener>>(); 
		for(WeakReference<ViewDownloadListener> cell : downViewRefs) {
			ViewDownloadListener listen = cell.get();
			if(null == listen) {
				remove.add(cell);
			} else {
				listen.onState(taskId, state);
			}
		}
		
		for(WeakReference<ViewDownloadListener> cell : remove) {
			downViewRefs.remove(cell);
		}
	}

	@Override
	public void onProgress(String taskId, int totalSize) {
		// Progress is passed on unchanged to each live listener. A listener that throws stops the
		// loop before any pruning happens.
		ArrayList<WeakReference<ViewDownloadListener>> remove = new ArrayList<WeakReference<ViewDownloadListener>>(); 
		for(WeakReference<ViewDownloadListener> cell : downViewRefs) {
			ViewDownloadListener listen = cell.get();
			if(null == listen) {
				remove.add(cell);
			} else {
				listen.onProgress(taskId, totalSize);
			}
		}
		
		for(WeakReference<ViewDownloadListener> cell : remove) {
			downViewRefs.remove(cell);
		}
	}

	@Override
	public void onError(String taskId, int state) {
		// Errors follow the same forward-then-prune order as state changes.
		ArrayList<WeakReference<ViewDownloadListener>> remove = new ArrayList<WeakReference<ViewDownloadListener>>(); 
		for(WeakReference<ViewDownloadListener> cell : downViewRefs) {
			ViewDownloadListener listen = cell.get();
			if(null == listen) {
				remove.add(cell);
			} else {
				listen.onError(taskId, state);
			}
		}
		
		for(WeakReference<ViewDownloadListener> cell : remove) {
			downViewRefs.remove(cell);
		}
	}

	@Override
	public void onList() {
		// onList carries no arguments and is forwarded as is.
		ArrayList<WeakReference<ViewDownloadListener>> remove = new ArrayList<WeakReference<ViewDownloadListener>>(); 
		for(WeakReference<ViewDownloadListener> cell : downViewRefs) {
			ViewDownloadListener listen = cell.get();
			if(null == listen) {
				remove.add(cell);
			} else {
				listen.onList();
			}
		}
		
		for(WeakReference<ViewDownloadListener> cell : remove) {
			downViewRefs.remove(cell);
		}
	}

	@Override
	public void onDelete(String taskId) {
		// Deletion is forwarded with the task id only; dead references are dropped afterwards.
		ArrayList<WeakReference<ViewDownloadListener>> remove = new ArrayList<WeakReference<ViewDownloadListener>>(); 
		for(WeakReference<ViewDownloadListener> cell : downViewRefs) {
			ViewDownloadListener listen = cell.get();
			if(null == listen) {
				remove.add(cell);
			} else {
				listen.onDelete(taskId);
			}
		}
		
		for(WeakReference<ViewDownloadListener> cell : remove) {
			downViewRefs.remove(cell);
		}
	}

	@Override
	public void onCreateDownloadTask(String taskId) {
		// New download tasks are announced the same way; the prune pass runs only after every live
		// listener has been called.
		ArrayList<WeakReference<ViewDownloadListener>> remove = new ArrayList<WeakReference<ViewDownloadListener>>(); 
		for(WeakReference<ViewDownloadListener> cell : downViewRefs) {
			ViewDownloadListener listen = cell.get();
			if(null == listen) {
				remove.add(cell);
			} else {
				listen.onCreateDownloadTask(taskId);
			}
		}
		
		for(WeakReference<ViewDownloadListener> cell : remove) {
			downViewRefs.remove(cell);
		}
	}
}
