/*
 * Builds a film tile in code: an optional top spacer, a fixed-size poster with a score band laid
 * over its bottom edge, and a name of up to two lines below. setData binds a VideoBean, or hides
 * the tile for any other resource. A click goes first to the optional callback and otherwise opens
 * the resource page. All sizes are base values multiplied by uiScale.
 */
package com.qm.cinema.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.cinema.bean.VideoBean;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.fennovo.qmpark.R;

/**
 * 视频栏目中的资料UI组件（电影）：海报、评分和名称
 */
public class BlockVideoItemUI_DianYing extends RelativeLayout implements View.OnClickListener, IXbResUI {
    /**
     * Base sizes in pixels at scale 1; e.g. uiScale 1.5 makes the poster 330 by 498 px.
     */
    private static final int BASE_THUMB_WIDTH = 220;
    private static final int BASE_THUMB_HEIGHT = 332;
    private static final int BASE_NAME_TEXTSIZE = 28;
    private static final int BASE_NAME_PADDINGV = 24;
    private static final int COLOR_NAME_TEXTCOLOR = 0xff666666;
    private static final int BASE_INFO_TEXTSIZE = 28;
    private static final int BASE_INFO_PADDING = 6;
    private static final int COLOR_INFO_BGCOLOR = 0x4d000000;

    private final Context context;
    private final ImageView thumbView;
    private final TextView pointView;
    private final TextView nameView;
    private final View topPaddingView;
    private final BlockVideoItemUI_Callback callback;
    /**
     * Set in setData; it is null when the last data was not a VideoBean, which makes clicks do
     * nothing.
     */
    private VideoBean video;

    public BlockVideoItemUI_DianYing(Context context, float uiScale, boolean needPaddingH) {
        this(context, uiScale, null, needPaddingH);
    }

    /**
     * 有回调时，点击先交给回调处理
     */
    public BlockVideoItemUI_DianYing(Context context, float uiScale, BlockVideoItemUI_Callback callback, boolean needPaddingH) {
        super(context);
        this.context = context;
        this.callback = callback;

        setOnClickListener(this);
        // Side padding of 26*uiScale px is applied only when the adapter asks for it.
        if (needPaddingH){
            int paddingh = (int)(26*uiScale);
            setPadding(paddingh, 0, paddingh, 0);
        }

        //设置上边距
        topPaddingView = new View(context);
        // Hidden by default; setData shows it when needTopPadding is set, and because the poster
        // is laid out below it, showing it pushes the whole tile down by 26*uiScale px.
        topPaddingView.setId(R.id.blockui_toppadding);
        topPaddingView.setLayoutParams(new LayoutParams(1, (int)(26*uiScale)));
        topPaddingView.setVisibility(View.GONE);
        addView(topPaddingView);

        //海报
        thumbView = new ImageView(context);
        thumbView.setId(R.id.videoitemui_thumb);
        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbView.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams lp = new LayoutParams((int)(BASE_THUMB_WIDTH*uiScale), (int)(BASE_THUMB_HEIGHT*uiScale));
        lp.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
        thumbView.setLayoutParams(lp);
        addView(thumbView);

        //评分层
        RelativeLayout blockInfoLayout = new RelativeLayout(context);
        int padding = (int)(BASE_INFO_PADDING*uiScale);
        blockInfoLayout.setPadding(padding, padding, padding, padding);
        blockInfoLayout.setBackgroundColor(COLOR_INFO_BGCOLOR);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Matching the poster's left, right and bottom edges makes the band overlay the bottom of
        // the poster instead of taking space below it.
        lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoitemui_thumb);
        blockInfoLayout.setLayoutParams(lp);
        addView(blockInfoLayout);

        View recommendView = new View(context);
        recommendView.setId(R.id.videoitemui_recommend);
        // The icon is square, with a side equal to the score text size, so it lines up with the
        // text height.
        int infoImageSize = (int)(BASE_INFO_TEXTSIZE*uiScale);
        lp = new RelativeLayout.LayoutParams(infoImageSize, infoImageSize);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        recommendView.setLayoutParams(lp);
        recommendView.setBackgroundResource(R.drawable.park_today_recommend_white);
        blockInfoLayout.addView(recommendView);

        pointView = new TextView(context);
        pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE*uiScale);
        pointView.setTextColor(Color.WHITE);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The score text is placed right of the icon, which is why the icon needs an id.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.videoitemui_recommend);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        pointView.setLayoutParams(lp);
        blockInfoLayout.addView(pointView);

        //名称
        nameView = new TextView(context);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE*uiScale);
        padding = (int)(BASE_NAME_PADDINGV*uiScale);
        nameView.setPadding(0, padding, 0, padding);
        // Long names wrap to two lines and end with an ellipsis; aligning to the poster's left and
        // right edges keeps the name exactly as wide as the poster.
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.videoitemui_thumb);
        lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        nameView.setLayoutParams(lp);
        addView(nameView);
    }

    @Override
    public int getResType() {
        // Falls back to the fixed type 97 when no video is bound.
        if (video != null) return video.getResType();
        return 97;
    }

    @Override
    public void setData(XbResource xbres, int blockResType, boolean needTopPadding) {
        // Any non-video resource, including null, hides the whole tile instead of leaving the
        // previous video's content on screen.
        this.video = (xbres instanceof VideoBean) ? (VideoBean) xbres : null;
        if (video == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        topPaddingView.setVisibility(needTopPadding ? View.VISIBLE : View.GONE);

        // Loads the poster through the shared image cache; the light gray background set on the
        // poster view sits behind it.
        ImageHelper.setImageWithCache(video.getThumbUrl(false), thumbView, -1, false, true, 0);
        pointView.setText(video.getPointStr());
        nameView.setText(video.getName());
    }

    @Override
    public void onClick(View v) {
        if (video != null){
            // The callback gets the click first; only when there is no callback, or it returns
            // false, does the tile open the resource activity itself.
            if (callback == null || !callback.clickVideo(video)){
                XbResourceType.startResourceActivity(context, video);
            }
        }
    }
}
