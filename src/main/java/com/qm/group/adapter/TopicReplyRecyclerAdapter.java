package com.qm.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qm.group.bean.Post;
import com.qm.group.view.TopicReplyUI;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicReplyRecyclerAdapter extends RecyclerView.Adapter<TopicReplyRecyclerAdapter.TopicReplyRecyclerViewHolder> {

    class TopicReplyRecyclerViewHolder extends RecyclerView.ViewHolder {

        public TopicReplyRecyclerViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }

    private List<Post> dataList;

    @Override
    public TopicReplyRecyclerAdapter.TopicReplyRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TopicReplyRecyclerViewHolder viewHolder = createViewHolder(viewType, parent);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TopicReplyRecyclerAdapter.TopicReplyRecyclerViewHolder holder, int position) {
        ((TopicReplyUI)holder.itemView).setData(dataList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null dataList counts as empty, so nothing is bound before setDataList succeeds.
        return dataList != null ?  dataList.size() : 0;
    }

    private TopicReplyRecyclerViewHolder createViewHolder(int resType, ViewGroup parent) {
        TopicReplyUI view = new TopicReplyUI(parent.getContext(), null);
        TopicReplyRecyclerViewHolder viewHolder = new TopicReplyRecyclerViewHolder(view);
        return viewHolder;
    }

    public void setDataList(ArrayList<Post> posts) {
        // The first post is skipped. For example, 4 posts give 3 rows. With one post or fewer,
        // dataList keeps its earlier value and no refresh happens.
        if (posts.size() > 1) {
            dataList = new ArrayList<Post>(posts.subList(1, posts.size()));
            notifyDataSetChanged();
        }
    }
}
