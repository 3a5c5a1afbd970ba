/*
 * Shows one video from a Today block inside the layout inherited from ResourceUnitUI. setData
 * picks the video at blockPosition and passes its thumbnail, point string and title to the base
 * class through setDefault. It also keeps the bean, so the click listener on the inherited img_pic
 * can hand it to callback.openCinemaVideo.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.cinema.bean.VideoBean;
import com.qm.common.XbResourceType;
import com.qm.park.bean.TodayBlock;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

/**
 * 今日推荐视频
 */
public class TodayVideoItemUI extends ResourceUnitUI {
    private static final int BASE_PLAY_TOP = 130;
    private static final int BASE_PLAY_SIZE = 110;
    private TextView recommendText;
    private TextView briefText;
    private ImageView img;
    /**
     * Video last bound by setData. It is null until then, and a click passes it along as it
     * stands.
     */
    private VideoBean content;
    private ArrayList<XbResource> contents;

    public TodayVideoItemUI(Context context, float uiScale, Callback callback,
                            AutoRelativeLayout.LayoutParams params) {
        super(context, uiScale, callback, params);
        // The listener reads the content field at click time, so it opens whichever video was
        // bound most recently.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.openCinemaVideo(content);
            }
        };
        img_pic.setOnClickListener(onClickListener);
    }

    @Override
    @SuppressLint("NewApi")
    public void createContentLayout() {
    }

    @Override
    public void setData(Object object, int blockPosition) {
        // Objects that are not TodayBlock are ignored, and visibility is left unchanged.
        if (object instanceof TodayBlock) {
            TodayBlock bean = (TodayBlock) object;
            if ((bean.getResType() == XbResourceType.XBRESTYPE_VIDEO || bean.getResType() == -1) && bean.getContents() != null
                && bean.getContents().size() > 0) {
                setVisibility(VISIBLE);
                contents = new ArrayList<XbResource>();
                // Type -1 marks a mixed block, and only its video items are kept, so blockPosition
                // indexes the filtered list. For example, with contents [video, book, video],
                // blockPosition 1 selects the second video.
                if (bean.getResType() == -1) {
                    for (XbResource baseBean : bean.getContents()) {
                        if (baseBean.getResType() == XbResourceType.XBRESTYPE_VIDEO) {
                            contents.add(baseBean);
                        }
                    }
                } else
                    contents = bean.getContents();
                // blockPosition must lie inside the possibly filtered list, and the entry there
                // must be a VideoBean.
                VideoBean itemBean = (VideoBean) contents.get(blockPosition);
                onDataChange(bean.getResType(), bean.getName(), bean.getFirstIntelName());
                // The displayed title is the item's name, falling back to its brief when the name
                // is null.
                super.setDefault(
                    itemBean.getThumbUrl(true),
                    itemBean.getPointStr(),
                    "",
                    itemBean.getName() == null ? itemBean.getBrief() : itemBean.getName());
                content = itemBean;
            }
            else
                setVisibility(GONE);
        }
    }
}
