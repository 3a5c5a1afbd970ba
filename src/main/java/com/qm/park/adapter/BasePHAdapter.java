/*
 * Feeds a list view with a mix of resource blocks and single resources, followed by one
 * loading-more row at the end. Callers load rows through setData, which copies the rows and
 * removes repeats, records the block type, name and tag, calls the subclass hook onDataChange and
 * then refreshes the list. getView picks a row view by item type. It reuses the recycled view when
 * it fits and otherwise asks the subclass's getXbResUI for a new one. Download events that reach
 * the adapter are passed on to every live listener in downViewRefs, and listeners that have been
 * collected are dropped.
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
 * 作用 : 列表 Adapter 基类
 */
public abstract class BasePHAdapter extends BaseAdapter implements ViewDownloadListener {

    /**
     * Host activity, used to build the row views and the loading row.
     */
    protected final Activity act;
    /**
     * Horizontal UI scale from Manager for this activity, handed to every row view built here.
     */
    protected final float uiScale;
    /**
     * Rows in display order, each expected to be an XbResourceBlock or an XbResource; setData
     * rebuilds it.
     */
    private ArrayList<Object> data;
    /**
     * The single loading-more row, built once in the constructor and always shown at the last
     * position.
     */
    protected final LoadingMoreUI moreUI;
    /**
     * Held as weak references so registered listener views can be garbage collected; each download
     * event prunes the dead entries.
     */
    protected final ArrayList<WeakReference<ViewDownloadListener>> downViewRefs;

    /**
     * Block type, name and tag of the current data set, taken from the last setData call; -1 and
     * null until then.
     */
    private int blockType = -1;
    private String blockName = null;
    private String curDataTag = null;


    //block 控制
    protected final IXbResBlockLineUICallback lineUICallback = new IXbResBlockLineUICallback() {
        // Lets each block line fetch per-type item views from the subclass, passing false for
        // newInstance, while getView passes true when it builds a row of its own.
        @Override
        public IXbResUI getXbResUI(int resType) {
            return BasePHAdapter.this.getXbResUI(resType, false);
        }
    };


    /**
     * The loading row built by this constructor has no callback.
     */
    public BasePHAdapter(Activity act) {
        this.act = act;
        uiScale = Manager.getUiScaleX(act);

        data = new ArrayList<Object>();

        downViewRefs = new ArrayList<>();

        moreUI = new LoadingMoreUI(act, uiScale, null);
        moreUI.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));


    }

	/**
	 * Same setup as the other constructor, but the loading row reports to the given callback.
	 */
	public BasePHAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCallback) {
        this.act = act;
        uiScale = Manager.getUiScaleX(act);

        data = new ArrayList<>();

        downViewRefs = new ArrayList<>();

        moreUI = new LoadingMoreUI(act, uiScale, loadingMoreCallback);
        moreUI.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));


    }

    @Override
    public int getCount() {
        // One extra slot for the loading row: 3 data items give a count of 4, with positions 0 to
        // 2 for data and 3 for the loading row; with no data the count is 1.
        return data.size() + 1;
    }

    public Object getItem(int position) {
        // Out-of-range positions, including the loading row's, give null.
        if (position < data.size() && position >= 0) {
            return data.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);
        View rowView = null;

        // isTop is passed to each row view's setData and is true only for position 0.
        boolean isTop = false;
        if (position == 0) {
            isTop = true;
        }

        // The last position always shows moreUI, whatever view was recycled.
        if (position == getCount() - 1) {
            rowView = moreUI;
        } else {
            if (item != null) {
                if (item instanceof XbResourceBlock) {
                    XbResourceBlock block = (XbResourceBlock) item;

                    // A recycled block line is reused; any other kind of view gets a fresh block
                    // line.
                    if (view != null && view instanceof XbResBlockSingleLineUI) {
                        rowView = view;
                        ((XbResBlockSingleLineUI) rowView).setData(block, isTop);
                    } else {
                        rowView = new XbResBlockSingleLineUI(act, uiScale, lineUICallback);
                        // Block lines take their height from their content.
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                        rowView.setLayoutParams(lp);
                        ((XbResBlockSingleLineUI) rowView).setData(block, isTop);
                    }

                } else if (item instanceof XbResource) {
                    XbResource res = (XbResource) item;

                    // The recycled view is reused only if it shows the same resource type; a view
                    // for type 2 recycled for a type 3 item is replaced.
                    if (view != null && view instanceof IXbResUI && ((IXbResUI) view).getResType() == res.getResType()) {
                        rowView = view;
                        ((IXbResUI) rowView).setData(res, res.getResType(), isTop);
                    } else {
                        // true asks the subclass for a new instance, since this view will belong
                        // to this row.
                        IXbResUI ui = getXbResUI(res.getResType(), true);
                        if (ui != null) {
                            rowView = (View) ui;
                            // Resource rows fill the parent in height as well, unlike block lines.
                            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                            rowView.setLayoutParams(lp);
                            ui.setData(res, res.getResType(), isTop);
                        } else {
                            // When the subclass has no view for this type, the recycled view,
                            // which may be null, is returned unchanged.
                            rowView = view;
                        }
                    }

                }
            }
        }
        // Stays null when the item is null or is neither a block nor a resource.
        return rowView;
    }

    public boolean hasData() {
        return data.size() > 0;
    }

    /**
     * Null or empty input just clears the rows, leaving only the loading row.
     */
    public void setData(ArrayList<Object> data, int curBlockType, String curBlockName, String dataTag) {
        this.data.clear();
        if (data != null && data.size() > 0) {
            this.data.addAll(data);

            // The list becomes whatever CommonFun.removeSame returns for the copied rows.
            this.data = CommonFun.removeSame(this.data);
        }

        // These are stored before onDataChange so the subclass hook sees the new block type, name
        // and tag.
        this.blockType = curBlockType;
        this.blockName = curBlockName;
        this.curDataTag = dataTag;

        onDataChange();

        // The refresh comes last so the list redraws after the subclass has reacted.
        this.notifyDataSetChanged();
    }

    /**
     * Returns the list held by the adapter, not a copy.
     */
    public ArrayList<Object> getData() {
        return data;
    }

    public int getBlockType() {
        return blockType;
    }

    public String getBlockName() {
        return blockName;
    }

    public String getCurDataTag() {
        return curDataTag;
    }


    public LoadingMoreUI getMoreUI() {
        return moreUI;
    }

    public abstract void onDataChange();

    /**
     * newInstance is true when getView needs a view for its own row and false when a block line
     * asks through lineUICallback; a null result means there is no view for that type.
     */
    public abstract IXbResUI getXbResUI(int resType, boolean newInstance);

    @Override
    public void onState(String taskId, int state) {
        // Dead references are gathered first and removed after the loop, because removing from an
        // ArrayList during a for-each over it throws ConcurrentModificationException.
        ArrayList<WeakReference<ViewDownloadListener>> invalids = new ArrayList<>();
        for (WeakReference<ViewDownloadListener> ref : downViewRefs) {
            ViewDownloadListener v = ref.get();
            if (v != null) {
                v.onState(taskId, state);
            } else {
                invalids.add(ref);
            }
        }

        for (WeakReference<ViewDownloadListener> ref : invalids) {
            downViewRefs.remove(ref);
        }

    }

    /**
     * Same fan-out and pruning as onState, for progress updates.
     */
    @Override
    public void onProgress(String taskId, int progress) {
        ArrayList<WeakReference<ViewDownloadListener>> invalids = new ArrayList<>();
        for (WeakReference<ViewDownloadListener> ref : downViewRefs) {
            ViewDownloadListener v = ref.get();
            if (v != null) {
                v.onProgress(taskId, progress);
            } else {
                invalids.add(ref);
            }
        }

        for (WeakReference<ViewDownloadListener> ref : invalids) {
            downViewRefs.remove(ref);
        }

    }

    /**
     * Same fan-out and pruning, for error codes.
     */
    @Override
    public void onError(String taskId, int errorCode) {
        ArrayList<WeakReference<ViewDownloadListener>> invalids = new ArrayList<>();
        for (WeakReference<ViewDownloadListener> ref : downViewRefs) {
            ViewDownloadListener v = ref.get();
            if (v != null) {
                v.onError(taskId, errorCode);
            } else {
                invalids.add(ref);
            }
        }

        for (WeakReference<ViewDownloadListener> ref : invalids) {
            downViewRefs.remove(ref);
        }

    }

    /**
     * Same fan-out and pruning, for the list event.
     */
    @Override
    public void onList() {
        ArrayList<WeakReference<ViewDownloadListener>> invalids = new ArrayList<>();
        for (WeakReference<ViewDownloadListener> ref : downViewRefs) {
            ViewDownloadListener v = ref.get();
            if (v != null) {
                v.onList();
            } else {
                invalids.add(ref);
            }
        }

        for (WeakReference<ViewDownloadListener> ref : invalids) {
            downViewRefs.remove(ref);
        }

    }

    /**
     * Same fan-out and pruning, for deleted tasks.
     */
    @Override
    public void onDelete(String taskId) {
        ArrayList<WeakReference<ViewDownloadListener>> invalids = new ArrayList<>();
        for (WeakReference<ViewDownloadListener> ref : downViewRefs) {
            ViewDownloadListener v = ref.get();
            if (v != null) {
                v.onDelete(taskId);
            } else {
                invalids.add(ref);
            }
        }

        for (WeakReference<ViewDownloadListener> ref : invalids) {
            downViewRefs.remove(ref);
        }

    }

    /**
     * Same fan-out and pruning, for newly created tasks.
     */
    @Override
    public void onCreateDownloadTask(String taskId) {
        ArrayList<WeakReference<ViewDownloadListener>> invalids = new ArrayList<>();
        for (WeakReference<ViewDownloadListener> ref : downViewRefs) {
            ViewDownloadListener v = ref.get();
            if (v != null) {
                v.onCreateDownloadTask(taskId);
            } else {
                invalids.add(ref);
            }
        }

        for (WeakReference<ViewDownloadListener> ref : invalids) {
            downViewRefs.remove(ref);
        }

    }

	
}
