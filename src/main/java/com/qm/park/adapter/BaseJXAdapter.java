/*
 * Base adapter for a recommendation list of block-title rows and resource blocks, each block drawn
 * in one of three layouts chosen by its style. getItemViewType maps each item to a view-type
 * constant. getView builds or refills the matching view, reusing convertView only when it is
 * already of that view class. Subclasses provide item views through getXbResUI, which the
 * single-line and scroll-line rows reach through lineUICallback, and can hook onDataChange after
 * setData. Download events are fanned out to the weakly held listeners in downViewRefs, and any
 * that have been collected are dropped.
 */
package com.qm.park.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.qm.common.Manager;
import com.qm.park.bean.XbResourceBlock;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.park.common.ui.IXbResBlockLineUICallback;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.XbResBlockBannerUI;
import com.qm.park.common.ui.XbResBlockScrollLineUI;
import com.qm.park.common.ui.XbResBlockSingleLineUI;
import com.qm.park.common.ui.XbResBlockTitleUI;
import com.qm.service.download.ViewDownloadListener;
import com.fennovo.qmpark.common.CommonFun;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 	基础推荐列表适配器
 */
public abstract class BaseJXAdapter extends BaseAdapter implements ViewDownloadListener {
	/**
	 * Row kinds returned by getItemViewType and tested in getView; each maps to one view class:
	 * title, single-line, scroll-line or banner.
	 */
	private static final int VIEW_TYPE_TITLE = 1;
	private static final int VIEW_TYPE_SINGLINE = 2; //一行到底列表 单一块列表
	private static final int VIEW_TYPE_SCROLLLINE = 3; //水平滚动 单一块列表
	private static final int VIEW_TYPE_BANNER = 4; //横幅 单一块列表

	
	protected final Activity act;
	/**
	 * Passed only to title rows; banner rows get no callback and the two line layouts get
	 * lineUICallback.
	 */
	protected final XbResBlockTitleUI.Callback blockTitleCallback;
	/** UI缩放比 */
	protected final float uiScale;
	protected final ArrayList<WeakReference<ViewDownloadListener>> downViewRefs;
	/**
	 * Private here, so subclasses change it only through setData.
	 */
	private ArrayList<Object> data;
	
	public BaseJXAdapter(Activity act, XbResBlockTitleUI.Callback blockTitleCallback) {
		this.act = act;
		this.blockTitleCallback = blockTitleCallback;
		this.uiScale = Manager.getUiScaleX(act);
		
		this.downViewRefs = new ArrayList<WeakReference<ViewDownloadListener>>();
		
		this.data = new ArrayList<Object>();
	}
	
	@Override
	public int getCount() {
		// There is no footer row here, so the count is exactly the number of stored items.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < data.size() && position >= 0) ? data.get(position) : null;
	}

	@Override
	/**
	 * 	获取每一项的id，这里默认为位置
	 */
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is recomputed from the item on each call, so getView and getItemViewType agree
		// for the same position and data.
		int viewType = getItemViewType(position);
		
		if(viewType == VIEW_TYPE_TITLE) {
			// A recycled title view is refilled; otherwise a new one is created with full width
			// and wrapped height, then filled.
			if(null != convertView && convertView instanceof XbResBlockTitleUI) {
				((XbResBlockTitleUI) convertView).setData((XbResourceBlockTitle) getItem(position));
			} else {
				convertView = new XbResBlockTitleUI(act, uiScale, blockTitleCallback);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				((XbResBlockTitleUI) convertView).setData((XbResourceBlockTitle) getItem(position));
			}
		} else if(viewType == VIEW_TYPE_BANNER) {
			// Same reuse rule as titles: only a view that is already an XbResBlockBannerUI is
			// refilled.
			if(null != convertView && convertView instanceof XbResBlockBannerUI) {
				((XbResBlockBannerUI) convertView).setData((XbResourceBlock) getItem(position));
			} else {
				XbResBlockBannerUI bannerUI = new XbResBlockBannerUI(act, uiScale);
				bannerUI.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				bannerUI.setData((XbResourceBlock) getItem(position));
				convertView = bannerUI;
			}
		} else if(viewType == VIEW_TYPE_SINGLINE) {
			if(null != convertView && convertView instanceof XbResBlockSingleLineUI) {
				((XbResBlockSingleLineUI) convertView).setData((XbResourceBlock) getItem(position));
			} else {
				// A new single-line row gets lineUICallback so it can request small-picture item
				// views from the subclass.
				XbResBlockSingleLineUI singleLineUI = new XbResBlockSingleLineUI(act, uiScale, lineUICallback);
				singleLineUI.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				singleLineUI.setData((XbResourceBlock) getItem(position));
				convertView = singleLineUI;
			}
		} else if(viewType == VIEW_TYPE_SCROLLLINE) {
			// Scroll-line rows follow the same reuse rule and share the same callback as
			// single-line rows.
			if(null != convertView && convertView instanceof XbResBlockScrollLineUI) {
				((XbResBlockScrollLineUI) convertView).setData((XbResourceBlock) getItem(position));
			} else {
				XbResBlockScrollLineUI scrollLineUI = new XbResBlockScrollLineUI(act, uiScale, lineUICallback);
				scrollLineUI.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				scrollLineUI.setData((XbResourceBlock) getItem(position));
				convertView = scrollLineUI;
			}
		} else {
			// Items that match no type produce an empty view. This includes blocks with a style
			// other than 0, 1 or 3.
			convertView = new View(act);
		}
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object itemData = getItem(position);

		if(null != itemData) {
			// Titles are recognised by class alone, while blocks are split further by getStyle; a
			// block with style 1 returns VIEW_TYPE_SCROLLLINE (3) and is drawn as a scroll line.
			if(itemData instanceof XbResourceBlockTitle) { //标题栏
				return VIEW_TYPE_TITLE;
			} else if(itemData instanceof XbResourceBlock){
				XbResourceBlock itemBlockData = (XbResourceBlock)itemData;
				//定制样式
				//单行到底  0,
				//滚动型	1,
				//横幅	3,
				if(itemBlockData.getStyle() == 0) {
					return VIEW_TYPE_SINGLINE; 
				} else if(itemBlockData.getStyle() == 1) {
					return VIEW_TYPE_SCROLLLINE; 
				} else if(itemBlockData.getStyle() == 3) {
					return VIEW_TYPE_BANNER; 
				}
			}

		}
		// BaseAdapter's default here is 0, which matches none of the constants above, so getView
		// returns an empty view for these items.
		return super.getItemViewType(position);
	}
	
	public void setData(ArrayList<Object> datas) {
		// A null argument leaves the adapter empty and still notifies the list; otherwise the list
		// is replaced by removeSame's output.
		data.clear();
		if(null != datas) {
			data.addAll(datas);
			data = CommonFun.removeSame(data);
		}
		onDataChange();
		notifyDataSetChanged();
	}
	
	/**
	 * Called after the data is replaced and before notifyDataSetChanged, so an override sees the
	 * new list before the list view redraws.
	 */
	public void onDataChange(){
		
	}

	/**
	 * 是否有数据
	 */
	public boolean hasData() {
		// There is no loading-more row here, so this matches getCount() > 0.
		if(this.data.size() > 0) {
			return true;
		}
		return false;
	}
	
	//////////////////////////////////////////
	// 块行UI回调
	/////////////////////////////////////////
	private final IXbResBlockLineUICallback lineUICallback = new IXbResBlockLineUICallback() {
		@Override
		public IXbResUI getXbResUI(int resType) {
			// Block rows request item views with isLargePic false.
			return BaseJXAdapter.this.getXbResUI(resType, false);
		}
	};
	
	/**
	 * 	获取课程UI
	 * @param resType
	 */
	public abstract IXbResUI getXbResUI(int resType, boolean isLargePic);
	
//////////////////////////////////////////////////////////////////////////////////////////////////////
// 下载相关
/////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onState(String taskId, int state) {
		// Listeners that have been collected are noted in a side list and removed after the loop,
		// which avoids ConcurrentModificationException on downViewRefs.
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
		// onList carries no arguments and is forwarded as is to each live listener.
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
		// Deletion is forwarded with the task id only; cleared references are pruned afterwards.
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
