/*
 * Fills the grid inside one home-page row with the resources of a single TodayBlock, one cell per
 * resource. The cell kind comes from the block's resource type, or from currentResType when that
 * type is -1. onCreateViewHolder and onBindViewHolder make the same choice, so each bound view is
 * of the class it is cast to. The cell count is recomputed on every getItemCount call by filtering
 * the block through Constant.filterResource with currentResType. setData has to be called, and
 * callback set, before the RecyclerView asks for counts or cells, because those paths read
 * todayblock directly.
 */
package com.qm.park.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qm.bean.XbResource;
import com.qm.common.Constant;
import com.qm.common.XbResourceType;
import com.qm.park.bean.TodayBlock;
import com.qm.park.ui.ResourceUnitUI;
import com.qm.park.ui.TodayAudioItemUI;
import com.qm.park.ui.TodayVideoItemUI;
import com.qm.park.ui.TodayXingbookItemUI;
import com.fennovo.qmpark.common.CommonFun;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

/**
 * RecyclerView 适配器
 */
public class HomeTodayRecyclerViewAdapter extends RecyclerView.Adapter<HomeTodayRecyclerViewAdapter.HomeTodayViewHolder>{


    /**
     * Replaced by the filtered list on every getItemCount call, so a list given to
     * setXbResourceArrayList lasts only until the next count.
     */
    private ArrayList<XbResource> xbResourceArrayList;

    /**
     * Handed to each cell when the cell is built, so cells built while it is null receive null.
     */
    public ResourceUnitUI.Callback callback;

    private TodayBlock todayblock;

    /**
     * Chooses the cell kind only for -1 blocks, but filters the resources for every block.
     */
    private int currentResType = XbResourceType.XBRESTYPE_XINGBOOK;

    @Override
    public HomeTodayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("Adapter","onCreateViewHolder Called");

        // The viewType argument is not read, so all cells of one adapter share a single kind,
        // chosen from the block.
        HomeTodayViewHolder homeTodayViewHolder = createViewHolder(todayblock.getResType() == -1 ? currentResType : todayblock.getResType(), parent);
        return homeTodayViewHolder;
    }

    @Override
    public void onBindViewHolder(HomeTodayViewHolder holder, int position) {
        Log.e("Adapter","getItemCount Called");
        /**
         * 填充数据到控件
         */
        if (holder.itemView != null) {
            // Must make the same choice as onCreateViewHolder; an unlisted type goes to
            // TodayXingbookItemUI in both.
            switch (todayblock.getResType() == -1 ? currentResType : todayblock.getResType()) {
                case XbResourceType.XBRESTYPE_TINGTING://音频
                    ((TodayAudioItemUI) holder.itemView).setData(todayblock, position);
                    break;
                case XbResourceType.XBRESTYPE_VIDEO://视频
                    ((TodayVideoItemUI) holder.itemView).setData(todayblock, position);
                    break;
                case XbResourceType.XBRESTYPE_XINGBOOK://形象书
                    ((TodayXingbookItemUI) holder.itemView).setData(todayblock, position);
                    break;
                default:
                    ((TodayXingbookItemUI) holder.itemView).setData(todayblock, position);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return getXbResourceArrayList().size();
    }

    public void setData(TodayBlock block){
        this.todayblock = block;
    }

    /**
     * 设置数据格式
     * @param resType 当前分类
     */
    public void setCurrentResType(int resType){
        this.currentResType = resType;
    }

    /**
     * Holds only the cell view; the cell itself receives the data through setData.
     */
    class HomeTodayViewHolder extends RecyclerView.ViewHolder {


        public HomeTodayViewHolder(View itemView) {
            super(itemView);


        }

    }

    private HomeTodayViewHolder createViewHolder(int viewHolderType, ViewGroup parent){

        HomeTodayViewHolder holder = null;
        // Every cell is 218 by 235 auto-layout units, converted to real size by
        // CommonFun.getRealSizeByAutoLayout.
        AutoRelativeLayout.LayoutParams layoutParams = new AutoRelativeLayout.LayoutParams(CommonFun.getRealSizeByAutoLayout(218)
                , CommonFun.getRealSizeByAutoLayout(235));
        switch (viewHolderType) {
            case XbResourceType.XBRESTYPE_TINGTING://音频
                TodayAudioItemUI audioItem = new TodayAudioItemUI(parent.getContext(), 1f,callback != null ? callback : null
                        , layoutParams);
                holder = new HomeTodayViewHolder(audioItem);
                break;
            case XbResourceType.XBRESTYPE_VIDEO://视频
                TodayVideoItemUI todayVideoItem = new TodayVideoItemUI(parent.getContext(),1f, callback != null ? callback : null
                        ,layoutParams);
                holder = new HomeTodayViewHolder(todayVideoItem);
                break;
            case XbResourceType.XBRESTYPE_XINGBOOK://形象书
                TodayXingbookItemUI todayxbookItem = new TodayXingbookItemUI(parent.getContext(),1f, callback != null ? callback : null
                        ,layoutParams);
                holder = new HomeTodayViewHolder(todayxbookItem);
                break;
            default:
                TodayXingbookItemUI obj = new TodayXingbookItemUI(parent.getContext(),1f,callback != null ? callback : null
                        ,layoutParams);
                holder = new HomeTodayViewHolder(obj);
                break;
        }
        return holder;
    }

    public ArrayList<XbResource> getXbResourceArrayList() {
        xbResourceArrayList = Constant.filterResource(todayblock,currentResType);
        return xbResourceArrayList;
    }

    public void setXbResourceArrayList(ArrayList<XbResource> xbResourceArrayList) {
        this.xbResourceArrayList = xbResourceArrayList;
    }

    public ListCallback listCallback;
    public void setListCallback(ListCallback listCallback){
        this.listCallback = listCallback;
    }
    public interface ListCallback{
        void refresh(int position);
    }
}
