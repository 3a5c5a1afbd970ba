/*
 * Drives a RecyclerView of SelecterUI rows from a map whose reading depends on type. With type 0,
 * each map entry is one row, showing its key and its value's text. With any other type below 5,
 * the rows come from the Domain_Locus list stored under the key String.valueOf(type). Any other
 * type, or no map at all, gives zero rows. setData must be called before any row appears.
 */
package com.qm.park.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brabeNor.domain.Domain_Locus;
import com.qm.park.ui.SelecterUI;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

public class SelecterRecyclerViewAdapter extends RecyclerView.Adapter<SelecterRecyclerViewAdapter.SelecterViewHolder> {
    /**
     * Selects how dataMap is read; getItemCount and onBindViewHolder must read it the same way, or
     * binding can index past the list.
     */
    private int type;
    private ArrayMap<String,Object> dataMap;
    private SelecterUI.Callback callback;


    @Override
    public SelecterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("Adapter","SelecterViewHolder Called");
       SelecterViewHolder holder= createViewHolder(parent);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelecterViewHolder holder, int position) {
        Log.e("Adapter", "getItemCount Called");
        if (holder.itemView != null) {
            if (type==0) {
                ((SelecterUI)holder.itemView).setData(dataMap.keyAt(position),dataMap.valueAt(position).toString(),type);
            } else if (type<5){
               // Type 2, for example, reads the list under key "2", the same list whose size
               // getItemCount reported.
               List<Domain_Locus> obj = (List<Domain_Locus>) dataMap.get(String.valueOf(type));
                if (obj != null) {
                    ((SelecterUI) holder.itemView).setData(obj.get(position), type);
                }
            }else{
                ((SelecterUI)holder.itemView).setData("1",("unKnown"),type);
            }
        }
    }
    private SelecterViewHolder createViewHolder(ViewGroup parent) {
        // Each row fills the parent's width with a fixed height of 100.
        AutoRelativeLayout.LayoutParams itemViewParams = new AutoRelativeLayout.LayoutParams(AutoRelativeLayout.LayoutParams.MATCH_PARENT,100);

        // Each row keeps the callback in force when it was created; a later setData with a new
        // callback does not reach rows already built.
        SelecterUI itemView = new SelecterUI(parent.getContext(),callback,itemViewParams);
        SelecterViewHolder mHolder = new SelecterViewHolder(itemView);
        return  mHolder;
    }

    class SelecterViewHolder extends RecyclerView.ViewHolder {

        public SelecterViewHolder(View view){
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        int size=0;
        if (type==0) {
            if (dataMap != null) {
                size = dataMap.size();
            }
        } else if(type<5){
            if (dataMap!=null){
                // Missing map or list yields zero rows rather than an exception.
                List<Domain_Locus> list = (List<Domain_Locus>) dataMap.get(String.valueOf(type));
                if (list != null) {
                    size = list.size();
                }
            }
        }
        return size;
    }

    public void setData(ArrayMap<String,Object> map,int type,SelecterUI.Callback callbackIn) {
        this.dataMap = map;
        this.type = type;
        this.callback=callbackIn;
        // Forces a full rebind, since the map, type and callback may all have changed at once.
        notifyDataSetChanged();
    }
}
