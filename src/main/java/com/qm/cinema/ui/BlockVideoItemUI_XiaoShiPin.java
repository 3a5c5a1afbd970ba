/*
 * Builds a video tile whose thumbnail box height depends on the block it sits in: a short-video
 * block gets 220 x 128 design units, any other block 220 x 332, both multiplied by uiScale. Both
 * constructors call setupView, which creates the spacer, a centering LinearLayout that holds a
 * fixed 220 x 128 image, and a title below the box. setData casts the resource to VideoBean, hides
 * the tile if that gives null or fails, and resizes the box only when the block type changes.
 * onClick offers the video to an optional callback first and opens the resource activity only if
 * the callback is absent or declines.
 */
package com.qm.cinema.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.cinema.bean.VideoBean;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.ui.ParkUIUtils;
import com.fennovo.qmpark.R;

/**
 * 视频栏目中的资料UI组件（小视频）
 */
public class BlockVideoItemUI_XiaoShiPin extends RelativeLayout implements View.OnClickListener, IXbResUI {
    private static final int BASE_THUMB_WIDTH = 220;
    private static final int BASE_THUMB_HEIGHT = 128;
    /**
     * Box height for blocks other than short video; the image stays BASE_THUMB_HEIGHT tall and is
     * centered inside the taller box.
     */
    private static final int BASE_THUMB_VIDEO_HEIGHT = 332;
    private static final int BASE_NAME_TEXTSIZE = 28;
    private static final int BASE_NAME_PADDINGV = 24;
    private static final int COLOR_NAME_TEXTCOLOR = 0xff666666;

    private final Context context;
    private final float uiScale;
    private VideoBean video;
    private LinearLayout thumbLayout;
    private ImageView thumbView;
    private TextView nameView;
    private View topPaddingView;
    /**
     * Block type the box was last sized for; thumbLayoutSized starts false, so the first setData
     * always sizes the box even if the type equals this field's default 0.
     */
    private int blockResType;
    private boolean thumbLayoutSized;

    /**
     * Stays null when the three-argument constructor is used.
     */
    private BlockVideoItemUI_Callback callback;

    public BlockVideoItemUI_XiaoShiPin(Context context, float uiScale, BlockVideoItemUI_Callback callback, boolean needPaddingH) {
        super(context);
        this.context = context;
        this.uiScale = uiScale;
        this.callback = callback;
        setupView(needPaddingH);
    }

    public BlockVideoItemUI_XiaoShiPin(Context context, float uiScale, boolean needPaddingH) {
        super(context);
        this.context = context;
        this.uiScale = uiScale;
        setupView(needPaddingH);
    }

    @SuppressLint("NewApi")
    public void setupView(boolean needPaddingH){
        setOnClickListener(this);
        if (needPaddingH){
            int paddingh = (int)(26*uiScale);
            setPadding(paddingh, 0, paddingh, 0);
        }

        //设置上边距
        topPaddingView = new View(context);
        topPaddingView.setId(R.id.blockui_toppadding);
        topPaddingView.setLayoutParams(new LayoutParams(1, (int)(26*uiScale)));
        topPaddingView.setVisibility(View.GONE);
        addView(topPaddingView);

        //缩略图容器
        thumbLayout = new LinearLayout(context);
        thumbLayout.setOrientation(LinearLayout.VERTICAL);
        thumbLayout.setGravity(Gravity.CENTER);
        thumbLayout.setId(R.id.videoitemui_thumb);
        addView(thumbLayout);

        //缩略图
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Rounded light-gray placeholder background; the API check mirrors the series tile.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            thumbView.setBackground(ParkUIUtils.getGradientDrawable(0, 0xffffff, (int)(10*uiScale), Color.LTGRAY));
        }else{
            thumbView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0xffffff, (int)(10*uiScale),Color.LTGRAY));
        }
        LinearLayout.LayoutParams thumbViewLp = new LinearLayout.LayoutParams((int)(BASE_THUMB_WIDTH*uiScale), (int)(BASE_THUMB_HEIGHT*uiScale));
        thumbLayout.addView(thumbView, thumbViewLp);

        //名称
        nameView = new TextView(context);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE*uiScale);
        int padding = (int)(BASE_NAME_PADDINGV*uiScale);
        nameView.setPadding(0, padding, 0, padding);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams nameViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameViewLp.addRule(RelativeLayout.BELOW, R.id.videoitemui_thumb);
        nameViewLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
        nameViewLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        nameView.setLayoutParams(nameViewLp);
        addView(nameView);
    }

    @Override
    public int getResType() {
        if (video != null) return video.getResType();
        // Fallback type reported before any accepted setData.
        return XbResourceType.XBRESTYPE_VIDEO_XIAOSHIPIN;
    }

    @Override
    public void setData(XbResource xbres, int blockResType, boolean needTopPadding) {
        try {
            // A null xbres casts to null without throwing and hides the tile; a non-VideoBean
            // throws, is caught, and hides it the same way.
            this.video = (VideoBean) xbres;
        }
        catch (Exception ex){
            ex.printStackTrace();
            this.video = null;
        }
        if (video == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        if (needTopPadding){
            topPaddingView.setVisibility(View.VISIBLE);
        }else{
            topPaddingView.setVisibility(View.GONE);
        }

        //改变缩略图容器高度
        if (!thumbLayoutSized || this.blockResType != blockResType){
            thumbLayoutSized = true;
            this.blockResType = blockResType;
            LayoutParams thumbLayoutLp = new RelativeLayout.LayoutParams((int)(BASE_THUMB_WIDTH*uiScale), (blockResType == XbResourceType.XBRESTYPE_VIDEO_XIAOSHIPIN) ?
                    (int)(BASE_THUMB_HEIGHT*uiScale) : (int)(BASE_THUMB_VIDEO_HEIGHT*uiScale));
            thumbLayoutLp.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
            thumbLayout.setLayoutParams(thumbLayoutLp);
        }

        // Passes 10*uiScale as the last argument where the series tile passes 0, the same value
        // used as the background's radius argument here.
        ImageHelper.setImageWithCache(video.getThumbUrl(false), thumbView, -1, false, true, 10*uiScale);
        nameView.setText(video.getName());
    }

    @Override
    public void onClick(View v) {
        if (video != null){
            //点击了视频资源
            if (callback == null || !callback.clickVideo(video)){
                XbResourceType.startResourceActivity(context, video);
            }
        }
    }
}
