/*
 * Feeds a RecyclerView in which every item is a GroupTopicUI built in code. getItemViewType always
 * returns 0, so both switches reach the same branch that creates or binds a GroupTopicUI. Nothing
 * shows until setDataList supplies the list and the callback, and every bound view then receives
 * the callback along with its item.
 */
package com.qm.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qm.group.view.GroupTopicUI;

import java.util.List;

public class GroupDetailRecyclerViewAdapter extends RecyclerView.Adapter<GroupDetailRecyclerViewAdapter.GroupDetailRecyclerViewHolder> {

    // 数据
    private List<Object> dataList;
    private GroupTopicUI.Callback groupTopicUICallBack;


    /**
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType
     */
    @Override
    public GroupDetailRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupDetailRecyclerViewHolder viewHolder;
        viewHolder = createViewHolder(viewType, parent);

        return viewHolder;
    }

    /**
     * 填充数据
     *
     * @param viewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(GroupDetailRecyclerViewHolder viewHolder, int position) {
        // Type 0 and the default share one branch, so any type without its own case is still bound
        // as a GroupTopicUI.
        switch (getItemViewType(position)) {
            case 0:
            default: {
                ((GroupTopicUI) viewHolder.itemView).setData(dataList.get(position), groupTopicUICallBack);
            }
            break;
        }
    }

    /**
     * 获取当前索引对应的viewtype
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {

        // A null list, the state before setDataList runs, gives no items.
        return dataList != null ? dataList.size() : 0;
    }

    private GroupDetailRecyclerViewHolder createViewHolder(int resType, ViewGroup parent) {
        GroupTopicUI itemView = null;
        GroupDetailRecyclerViewHolder viewHolder = null;
        switch (resType) {
            case 0:
            default: {
                itemView = new GroupTopicUI(parent.getContext());
                viewHolder = new GroupDetailRecyclerViewHolder(itemView);
            }
            break;
        }

        return viewHolder;
    }

    /**
     * Keeps the given list reference and redraws all items; each view receives the new callback on
     * its next bind.
     */
    public void setDataList(List<Object> dataList, GroupTopicUI.Callback callBack) {
        this.dataList = dataList;
        this.groupTopicUICallBack = callBack;
        notifyDataSetChanged();
    }

    class GroupDetailRecyclerViewHolder extends RecyclerView.ViewHolder {

        public GroupDetailRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }


}
