/*
 * Supplies the rows of a home-page list, one row per TodayBlock, each row a
 * PersonalizedRecommendatioUI whose inner RecyclerView lays the block's resources out in a
 * three-column staggered grid through a fresh HomeTodayRecyclerViewAdapter. getItemViewType picks
 * the row type from the block's resource type, and blocks whose type is -1 take the personalized
 * type held in segmentTag. changeSegmentTag sets segmentTag and currentResType together and
 * redraws the list. currentResType is handed to the inner adapter for those -1 blocks, so it picks
 * and filters the matching cells. Download callbacks are passed on to the entries of tellStoryUIs,
 * except onList, which redraws the list.
 */
package com.qm.park.adapter;

import android.app.Activity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.bean.TodayBlock;
import com.qm.park.ui.PersonalizedRecommendatioUI;
import com.qm.park.ui.ResourceUnitUI;
import com.qm.park.ui.TodayBaseBlockItemUI;
import com.qm.park.ui.TodayXingbookItemUI;
import com.qm.service.download.ViewDownloadListener;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 首页Adapter
 */
public class HomeTodayAdapter extends BaseAdapter implements ViewDownloadListener {

    /**
     * Row view types: getItemViewType returns 4, 6 or 2 for XBRESTYPE_TINGTING, XBRESTYPE_VIDEO
     * and XBRESTYPE_XINGBOOK blocks, 2 also for any type its switch does not list, and for blocks
     * of type -1 the value of segmentTag, which changeSegmentTag keeps at 8, 9 or 10.
     */
    private static final int VIEW_TYPE_PERSONAL = 1;
    private static final int VIEW_TYPE_PERSONA_BOOK = 8;
    private static final int VIEW_TYPE_PERSONAL_AUDIO = 9;
    private static final int VIEW_TYPE_PERSONAL_VIDEO = 10;
    private static final int VIEW_TYPE_TELLSTORY = 2;
    private static final int VIEW_TYPE_ACTIVITY = 3;
    private static final int VIEW_TYPE_AUDIO = 4;
    private static final int VIEW_TYPE_VIDEO = 6;
    private static final int VIEW_TYPE_WEB = 7;
    private static final int VIEW_TYPE_HUIBEN = 5;

    private final float uiScaleX;
    private final ResourceUnitUI.Callback resourceUnitUICallback;
    private final TodayBaseBlockItemUI.Callback callback;
    private final Activity act;
    private ArrayList<TodayBlock> blocks;

    //根据当前个性化的类型 SegmentTag 来确定ResType
    private int segmentTag;

    /**
     * Receivers of the download callbacks below; null entries are skipped.
     */
    private final ArrayList<TodayXingbookItemUI> tellStoryUIs;

    /**
     * Starts with no blocks and with the personalized segment on books (segmentTag 8 is
     * VIEW_TYPE_PERSONA_BOOK, paired with XBRESTYPE_XINGBOOK), the same state changeSegmentTag(0)
     * sets, but without a redraw.
     */
    public HomeTodayAdapter(Activity act,
                            TodayBaseBlockItemUI.Callback callback,
                            ResourceUnitUI.Callback resourceUnitUICallback) {
        this.act = act;
        this.callback = callback;
        this.resourceUnitUICallback = resourceUnitUICallback;
        tellStoryUIs = new ArrayList<>();
        blocks = new ArrayList<>();
        uiScaleX = Manager.getUiScaleX(act);
        segmentTag = 8;
        currentResType = XbResourceType.XBRESTYPE_XINGBOOK;
    }

    public int getCount() {
        return blocks.size();
    }

    public Object getItem(int position) {
        // Positions at or past the end give null instead of an index error, and getView turns a
        // null block into a null row.
        return position < getCount() ? blocks.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final TodayBlock block = (TodayBlock) getItem(position);
        final View view;
        if(null == block){
            view = null;
        }else{
            // The row type decides which branch builds the row; for a -1 block it follows the
            // current segment.
            final int viewType = getItemViewType(position);
/**
 * 处理个性化书籍数据适配展示
 */
            HomeTodayRecyclerViewAdapter adapter = new HomeTodayRecyclerViewAdapter();
            // A new inner adapter is made on every call, so a reused row is always rebound to the
            // current block and the current segment.
            adapter.callback = resourceUnitUICallback;
            adapter.setData(block);
            // Only blocks of type -1 get currentResType; other blocks keep the inner adapter's
            // default. Example: after changeSegmentTag(2) a -1 block gets XBRESTYPE_VIDEO and its
            // grid is built from TodayVideoItemUI cells.
            if(block.getResType() == -1){
                adapter.setCurrentResType(currentResType);
            }

            // Used only when a new row is built and passed to setup.
            AutoLinearLayout.LayoutParams layoutParams = new AutoLinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if(viewType == VIEW_TYPE_PERSONA_BOOK){
                Log.w("viewType类型为:","VIEW_TYPE_PERSONA_BOOK");
                // A recycled view is kept only if it already is a PersonalizedRecommendatioUI;
                // then just its inner adapter is swapped, and it keeps the staggered grid layout
                // manager it got when it was built.
                if(convertView == null || !(convertView instanceof PersonalizedRecommendatioUI)){
                    // Of all branches only this one passes false as the last boolean before block;
                    // every other branch passes true.
                    view = PersonalizedRecommendatioUI.setup(act, resourceUnitUICallback, layoutParams, false, false, block);
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) );
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);

                }else{
                    view = convertView;
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);
                }
            }else if(viewType == VIEW_TYPE_PERSONAL_AUDIO){
                Log.w("viewType类型为:","VIEW_TYPE_PERSONAL_AUDIO");
                // Same build-or-reuse steps as the book row, for segmentTag 9 (audio segment).
                if(convertView == null || !(convertView instanceof PersonalizedRecommendatioUI)){
                    view = PersonalizedRecommendatioUI.setup(act, resourceUnitUICallback, layoutParams, false, true, block);
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) );
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);

                }else{
                    view = convertView;
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);
                }
            }else if(viewType == VIEW_TYPE_PERSONAL_VIDEO){
                Log.w("viewType类型为:","VIEW_TYPE_PERSONAL_VIDEO");

                // Same build-or-reuse steps, for segmentTag 10 (video segment).
                if(convertView == null || !(convertView instanceof PersonalizedRecommendatioUI)){
                    view = PersonalizedRecommendatioUI.setup(act, resourceUnitUICallback, layoutParams, false, true, block);
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) );
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);

                }else{
                    view = convertView;
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);
                }
            }else if (viewType == VIEW_TYPE_TELLSTORY) {
                Log.w("viewType类型为:","VIEW_TYPE_TELLSTORY");
                // Reached for XBRESTYPE_XINGBOOK blocks and for any resource type the switch in
                // getItemViewType does not list.
                if(convertView == null || !(convertView instanceof PersonalizedRecommendatioUI)){
                    view = PersonalizedRecommendatioUI.setup(act, resourceUnitUICallback, layoutParams, false, true, block);
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) );
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);

                }else{
                    view = convertView;
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);
                }
            }else if (viewType == VIEW_TYPE_ACTIVITY){
                Log.w("viewType类型为:","VIEW_TYPE_ACTIVITY");
                view = null;
            }else if (viewType == VIEW_TYPE_AUDIO){
                Log.w("viewType类型为:","VIEW_TYPE_AUDIO");
                // Reached for XBRESTYPE_TINGTING blocks, row type 4.
                if(convertView == null || !(convertView instanceof PersonalizedRecommendatioUI)){
                    view = PersonalizedRecommendatioUI.setup(act, resourceUnitUICallback, layoutParams, false, true, block);
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) );
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);

                }else{
                    view = convertView;
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);
                }


            }
            else if (viewType == VIEW_TYPE_VIDEO){
                Log.w("viewType类型为:","VIEW_TYPE_VIDEO");
                // Reached for XBRESTYPE_VIDEO blocks, row type 6.
                if(convertView == null || !(convertView instanceof PersonalizedRecommendatioUI)){
                    view = PersonalizedRecommendatioUI.setup(act, resourceUnitUICallback, layoutParams, false, true, block);
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) );
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);

                }else{
                    view = convertView;
                    ((PersonalizedRecommendatioUI)view).mRecyclerView.setAdapter(adapter);
                }


            }else if (viewType == VIEW_TYPE_WEB){
                Log.w("viewType类型为:","VIEW_TYPE_WEB");
                view = null;
            }else{
                view=null;
            }
            AutoUtils.autoSize(view);

        }

        return view;
    }

    /**
     * 设置数据填充页面
     * @param blocks
     */
    public void setData(ArrayList<TodayBlock> blocks){
        // Copies into the adapter's own list, so later changes to the caller's list do not reach
        // the rows; null or empty input leaves the adapter empty.
        this.blocks.clear();
        if(blocks!=null && blocks.size() >0) this.blocks.addAll(blocks);
        notifyDataSetChanged();
    }

    public boolean hasData(){
        return blocks!=null && blocks.size()>0;
    }

    /**
     * Maps a block's resource type to a row type; for example, a XBRESTYPE_VIDEO block gives 6,
     * and a -1 block after changeSegmentTag(1) gives 9.
     */
    @Override
    public int getItemViewType(int position) {
        TodayBlock item = (TodayBlock) getItem(position);
        switch (item.getResType()){
            case XbResourceType.XBRESTYPE_TINGTING://音频
                return VIEW_TYPE_AUDIO;
            case XbResourceType.XBRESTYPE_VIDEO://视频
                return VIEW_TYPE_VIDEO;
            case XbResourceType.XBRESTYPE_XINGBOOK://形象书
                return VIEW_TYPE_TELLSTORY;
            // -1 marks a personalized block, whose row type follows the current segment.
            case -1://专属个性化
                return segmentTag;
            default:
                return VIEW_TYPE_TELLSTORY;
        }
    }


    /**
     * Each download callback in this group passes its arguments on to every non-null entry of
     * tellStoryUIs, in list order.
     */
    @Override
    public void onState(String taskId, int state) {
        for(TodayXingbookItemUI ui : tellStoryUIs){
            if(null!=ui){
                ui.onState(taskId, state);
            }
        }
    }

    @Override
    public void onProgress(String taskId, int percent) {
        for(TodayXingbookItemUI ui : tellStoryUIs){
            if(null!=ui){
                ui.onProgress(taskId, percent);
            }
        }
    }

    @Override
    public void onError(String taskId, int state) {
        for(TodayXingbookItemUI ui : tellStoryUIs){
            if(null!=ui){
                ui.onError(taskId, state);
            }
        }
    }

    @Override
    public void onList() {
        // A list change redraws every row rather than being passed on to the entries.
        notifyDataSetChanged();
    }

    @Override
    public void onDelete(String taskId) {
        for(TodayXingbookItemUI ui : tellStoryUIs){
            if(null!=ui){
                ui.onDelete(taskId);
            }
        }
    }

    @Override
    public void onCreateDownloadTask(String taskId){
        for(TodayXingbookItemUI ui : tellStoryUIs){
            if(null!=ui){
                ui.onCreateDownloadTask(taskId);
            }
        }
    }

    /**
     * Resource type used for -1 blocks; it is always set together with segmentTag, so the row type
     * and the inner adapter's cell type agree.
     */
    private int currentResType;
    /**
     * Maps a segment index to a personalized row type and resource type: 0 is books, 1 is audio
     * (XBRESTYPE_TINGTING), 2 is video, and any other value falls back to books. The redraw makes
     * the -1 rows rebuild their inner adapters with the new type.
     */
    public void changeSegmentTag(int segmentTag){

        switch (segmentTag) {
            case 0:
                this.segmentTag = VIEW_TYPE_PERSONA_BOOK;
                currentResType = XbResourceType.XBRESTYPE_XINGBOOK;
                break;
            case 1:
                this.segmentTag = VIEW_TYPE_PERSONAL_AUDIO;
                currentResType = XbResourceType.XBRESTYPE_TINGTING;
                break;
            case 2:
                this.segmentTag = VIEW_TYPE_PERSONAL_VIDEO;
                currentResType = XbResourceType.XBRESTYPE_VIDEO;
                break;
            default:
                this.segmentTag = VIEW_TYPE_PERSONA_BOOK;
                currentResType = XbResourceType.XBRESTYPE_XINGBOOK;
                break;
        }
        notifyDataSetChanged();
    }
}
