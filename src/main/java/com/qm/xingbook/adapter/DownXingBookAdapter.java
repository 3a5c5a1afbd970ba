/*
 * Lists downloaded shelf books and adds a selection mode on top of the shared list adapter.
 * Selected items are tracked by orid in selectIds, and the cached isAllSelected and hasSelected
 * flags let the host screen's edit buttons refresh only when one of them flips. When the host is
 * MyDownXingBookActivity, every data refresh also refreshes its edit UI and picks the loading-more
 * footer text by whether any data exists. Deletion removes the selected orids through the database
 * helper first, and only on success drops the matching items from data and resets the selection.
 */
package com.qm.xingbook.adapter;

import android.app.Activity;
import android.widget.Toast;

import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.BaseAllAdapter;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.ui.ISelectInterface;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.activity.MyDownXingBookActivity;
import com.qm.xingbook.bean.XingBookShelfBean;
import com.qm.xingbook.ui.XingBookListItemUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 已下载的XingBook Adapter
 */
public class DownXingBookAdapter extends BaseAllAdapter implements ISelectInterface {

    /**
     * Holds the orids of the selected rows; changeSelected adds an orid only when it is absent, so
     * toggling never creates duplicates.
     */
    private final ArrayList<String> selectIds; // 保存选中的Orid
    private final Activity act;
    private final XingBookListItemUI.Callback xingBookListItemCallback;

    private boolean isAllSelected = false; // 是否全选（true 全选，false 未全选）
    private boolean hasSelected = false;// 是否有选中的Story （true 有， false 没有）
    private boolean isSelectMode = false; // 是否是选择模式（true 是，false不是）


    public DownXingBookAdapter(Activity act, XingBookListItemUI.Callback xbListCallback, LoadingMoreUI.Callback loadingMoreCallback) {
        super(act, loadingMoreCallback);
        this.act = act;
        xingBookListItemCallback = xbListCallback;
        selectIds = new ArrayList<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only that activity has an edit UI and footer to update; any other host gets a plain
        // refresh.
        if(act instanceof MyDownXingBookActivity) {
            // 刷新顶部编辑按钮
            ((MyDownXingBookActivity)act).refreshEditUI(false);
            // 更改底部
            if(hasData()) {
                getMoreUI().endLoading(false,"更多精彩，点击进入『奇米听听』看看吧~");
            }else {
                getMoreUI().endLoading(false,"没有内容哦,点击进入『奇米儿歌』看看吧~");
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public synchronized boolean clearSelected() {
        selectIds.clear(); // 清空已经选中的数据
        isAllSelected= false; // 非全选状态
        hasSelected = false; // 没有选中数据
        notifyDataSetChanged();
        return true;
    }

    @Override // 将ID对应的Item设置成选中或未选中状态
    public synchronized boolean changeSelected(String orid) {
        boolean isSelected;
        boolean needRefreshUI = false;
        if (selectIds.contains(orid)) {
            // 当前Item变为非选中.
            selectIds.remove(orid);
            if (isAllSelected) { // 是全选状态
                isAllSelected = false; // 变为非全选
                needRefreshUI = true;
            }
            if (selectIds.size() == 0) { // 无选中项
                hasSelected = false; // 无选中项
                needRefreshUI = true;
            }
            // 在部分情况下需要更新UI
            if(needRefreshUI) { // 最后一个状态选中Item或全选状态变为非全选时刷新编辑UI
                if(act instanceof MyDownXingBookActivity) {
                    ((MyDownXingBookActivity)act).refreshEditUI(false);
                }
            }
            isSelected = false;
        } else {
            selectIds.add(orid);
            // All-selected is judged by count alone, so it assumes selectIds holds only orids of
            // items in data.
            if(selectIds.size() == data.size()) {
                isAllSelected = true;
                needRefreshUI = true;
            }
            if(!hasSelected) { // 原无选中项变为有选中项， 要更新UI
                hasSelected = true;
                needRefreshUI = true;
            }
            // 在部分情况下需要更新UI
            if(needRefreshUI) { // 达到全选状态或当前选中项是第一个选中项时刷新编辑UI
                if(act instanceof MyDownXingBookActivity) {
                    ((MyDownXingBookActivity)act).refreshEditUI(false);
                }
            }
            isSelected = true;
        }
        return isSelected;
    }

    @Override
    public synchronized boolean isAllSelected() {
        return isAllSelected;
    }

    @Override
    public synchronized boolean selectAll() {
        if(data.size() > 0) {
            selectIds.clear();
            for(Object item : data) {
                selectIds.add(((XbResource)item).getOrid());
            }
            isAllSelected = true;
            hasSelected = true;
            notifyDataSetChanged();
            return false;
        }
        return false;
    }

    @Override
    public synchronized boolean hasSeleted() {
        return hasSelected;
    }

    @Override
    public boolean hasData() {
        return super.hasData();
    }

    @Override
    public synchronized boolean isSelected(String orid) {
        return selectIds.contains(orid);
    }

    @Override
    public void setSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
        if(!isSelectMode) {
            selectIds.clear();
            isAllSelected = false;
            hasSelected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectMode() {
        return isSelectMode;
    }

    @Override
    public boolean deleteSelected() {
        if(selectIds.size() <= 0) {
            hasSelected = false;
            isAllSelected = false;
            notifyDataSetChanged();
            return false;
        }
        // The database goes first: on failure, data and selection stay unchanged, so the same
        // items can be deleted again.
        if(Manager.getInstance(act).getDatabaseHelper().deleteShelfBooks(selectIds)) {
            // 将要删除的Item添加到deletes数组
            ArrayList<XbResource> deletes = new ArrayList<>(selectIds.size());
            for(String orid : selectIds) {
                // Null or empty orids are skipped because the condition guards the whole inner
                // loop; for each other orid, only the first matching item is collected.
                if(orid != null && !"".equals(orid))
                for(Object item : data) {
                    if(orid.equals(((XbResource)item).getOrid())) {
                        deletes.add((XingBookShelfBean) item);
                        break;
                    }
                }
            }
            selectIds.clear();
            hasSelected = false;
            isAllSelected = false;

            // 移除data中要删除的对象
            for(XbResource item : deletes) {
                // Matches are collected first and removed here, so data is never changed while it
                // is being iterated.
                data.remove(item);
            }
            notifyDataSetChanged();
            Toast.makeText(act, "删除成功！", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(act, "删除失败！", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public IXbResUI getXbResUI(int xbType, boolean hasPaddingH) {
        IXbResUI ui = null;
        if (xbType == XbResourceType.XBRESTYPE_XINGBOOK) {
            ui = new XingBookListItemUI(act, uiScale, xingBookListItemCallback, this);
        }

        // 使下载状态可以实时更新UI
        if(ui != null && ui instanceof ViewDownloadListener) {
            // A weak reference lets download updates reach the row view without keeping it alive
            // after the list drops it.
            downViewRefs.add(new WeakReference<>((ViewDownloadListener) ui));
        }
        return ui;
    }

}
