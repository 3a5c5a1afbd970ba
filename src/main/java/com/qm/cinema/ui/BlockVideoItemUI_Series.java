/*
 * Builds, in code only, a tile for a video series resource: a cover image with a translucent strip
 * along its bottom edge showing an icon and the score, an episode-count badge in its top-right
 * corner, and a title of up to two lines below. The constructor multiplies every base size by
 * uiScale and places the children with RelativeLayout rules that refer to the ids given to the
 * spacer and the thumbnail. setData keeps the resource only if it is a video series, then fills
 * the views; otherwise it hides the whole tile. onClick and getResType both read that stored
 * resource.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.bean.XbResourceSeries;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.ui.ParkUIUtils;
import com.fennovo.qmpark.R;

/**
 * 视频栏目中的资料UI组件(电影专用)
 */
public class BlockVideoItemUI_Series extends RelativeLayout implements View.OnClickListener, IXbResUI {
    /**
     * Base sizes are design units; each is multiplied by uiScale and truncated to int, e.g. with
     * uiScale 0.5 the thumbnail becomes 110 x 166 px.
     */
    private static final int BASE_THUMB_WIDTH = 220;
    private static final int BASE_THUMB_HEIGHT = 332;
    private static final int BASE_NAME_TEXTSIZE = 28;
    private static final int BASE_NAME_PADDINGV = 24;
    private static final int COLOR_NAME_TEXTCOLOR = 0xff666666;
    private static final int BASE_INFO_TEXTSIZE = 28;
    private static final int BASE_INFO_PADDING = 6;
    private static final int COLOR_INFO_TEXTCOLOR = 0xffffffff;
    private static final int COLOR_INFO_BGCOLOR = 0x4d000000;
    private static final int COLOR_TOTAL_BGCOLOR = 0xff2ed482;

    private final Context context;

    /**
     * Set only by setData, and null whenever the last resource was rejected, which also turns
     * clicks into no-ops.
     */
    private XbResourceSeries cinema;
    private final ImageView thumbView;
    private final TextView pointView;
    private final TextView totalView;
    private final TextView nameView;
    private final View topPaddingView;

    @SuppressLint("NewApi")
    public BlockVideoItemUI_Series(Context context, float uiScale, boolean needPaddingH) {
        super(context);
        this.context = context;

        setOnClickListener(this);
        if (needPaddingH){
            int paddingh = (int)(26*uiScale);
            setPadding(paddingh, 0, paddingh, 0);
        }

        //设置上边距
        topPaddingView = new View(context);
        // Starts GONE and is shown only when setData asks for top padding, pushing the thumbnail
        // down by 26*uiScale; its 1 px width does not matter, only its height does.
        topPaddingView.setId(R.id.blockui_toppadding);
        topPaddingView.setLayoutParams(new LayoutParams(1, (int)(26*uiScale)));
        topPaddingView.setVisibility(View.GONE);
        addView(topPaddingView);

        //设置图片
        thumbView = new ImageView(context);
        thumbView.setId(R.id.videoitemui_thumb);
        // FIT_XY stretches any image to exactly fill the scaled box, ignoring its aspect ratio.
        thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbView.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams lp = new LayoutParams((int)(BASE_THUMB_WIDTH*uiScale), (int)(BASE_THUMB_HEIGHT*uiScale));
        lp.addRule(RelativeLayout.BELOW, R.id.blockui_toppadding);
        thumbView.setLayoutParams(lp);
        addView(thumbView);

        //信息层
        RelativeLayout blockInfoLayout = new RelativeLayout(context);
        int padding = (int)(BASE_INFO_PADDING*uiScale);
        blockInfoLayout.setPadding(padding, padding, padding, padding);
        blockInfoLayout.setBackgroundColor(COLOR_INFO_BGCOLOR);
        // WRAP_CONTENT is widened by the left and right alignment to the thumbnail's width, and
        // ALIGN_BOTTOM pins the strip to the image's lower edge.
        RelativeLayout.LayoutParams blockInfoLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        blockInfoLayoutLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
        blockInfoLayoutLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        blockInfoLayoutLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoitemui_thumb);
        blockInfoLayout.setLayoutParams(blockInfoLayoutLp);
        addView(blockInfoLayout);

        //推荐图标
        View recommendView = new View(context);
        recommendView.setId(R.id.videoitemui_recommend);
        // The icon is a square whose side equals the score text size, so both sit at the same
        // height in the strip.
        int infoImageSize = (int)(BASE_INFO_TEXTSIZE*uiScale);
        RelativeLayout.LayoutParams recommendIvLayoutParams = new RelativeLayout.LayoutParams(infoImageSize, infoImageSize);
        recommendIvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        recommendView.setLayoutParams(recommendIvLayoutParams);
        recommendView.setBackgroundResource(R.drawable.park_today_recommend_white);
        blockInfoLayout.addView(recommendView);

        //评分
        pointView = new TextView(context);
        // COMPLEX_UNIT_PX makes the scaled value raw pixels, so text size follows uiScale instead
        // of the system font scale.
        pointView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE*uiScale);
        pointView.setTextColor(COLOR_INFO_TEXTCOLOR);
        RelativeLayout.LayoutParams pointViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointViewLp.addRule(RelativeLayout.RIGHT_OF, R.id.videoitemui_recommend);
        pointViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        pointView.setLayoutParams(pointViewLp);
        blockInfoLayout.addView(pointView);

        //总集数
        totalView = new TextView(context);
        totalView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE*uiScale);
        totalView.setTextColor(Color.WHITE);
        totalView.setBackgroundColor(COLOR_INFO_BGCOLOR);
        int totalPadding = (int)(8*uiScale);
        totalView.setPadding(totalPadding, totalPadding, totalPadding, totalPadding);
        RelativeLayout.LayoutParams totalViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        totalViewLp.addRule(RelativeLayout.ALIGN_TOP, R.id.videoitemui_thumb);
        totalViewLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        // The chained assignment gives equal top and right margins of 8*uiScale, insetting the
        // badge from the image corner.
        totalViewLp.topMargin = totalViewLp.rightMargin = (int)(8*uiScale);
        // setBackground exists only from API 16; older devices use setBackgroundDrawable, and the
        // constructor's @SuppressLint("NewApi") covers the guarded call. Either branch replaces
        // the background color set just above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            totalView.setBackground(ParkUIUtils.getGradientDrawable(0, 0xffffff, (int)(10*uiScale),COLOR_TOTAL_BGCOLOR));
        }else{
            totalView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0xffffff, (int)(10*uiScale),COLOR_TOTAL_BGCOLOR));
        }
        totalView.setLayoutParams(totalViewLp);
        addView(totalView);

        //名称
        nameView = new TextView(context);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE*uiScale);
        padding = (int)(BASE_NAME_PADDINGV*uiScale);
        nameView.setPadding(0, padding, 0, padding);
        nameView.setMaxLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams nameViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Below the thumbnail and aligned to both of its edges, so long titles wrap within the
        // image width and are cut with an ellipsis after two lines.
        nameViewLp.addRule(RelativeLayout.BELOW, R.id.videoitemui_thumb);
        nameViewLp.addRule(RelativeLayout.ALIGN_LEFT, R.id.videoitemui_thumb);
        nameViewLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.videoitemui_thumb);
        nameView.setLayoutParams(nameViewLp);
        addView(nameView);
    }

    @Override
    public int getResType() {
        // Before any accepted setData, or after a rejected one, the tile reports the series form
        // of the video type.
        if (cinema != null) return cinema.getResType();
        return XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_VIDEO);
    }

    @Override
    public void setData(XbResource xbres, int blockResType, boolean needTopPadding) {
        int resType = xbres.getResType();
        int baseType = XbResourceType.getBaseType(resType);
        // Both checks must pass: a series of a non-video base type, or a plain video, is rejected
        // and clears cinema.
        if (XbResourceType.isSeriesType(resType) && baseType == XbResourceType.XBRESTYPE_VIDEO){
            try {
                // If a resource reports a video series type but is not an XbResourceSeries, the
                // cast throws; that is caught and handled as a rejection.
                this.cinema = (XbResourceSeries) xbres;
            }
            catch (Exception ex){
                ex.printStackTrace();
                this.cinema = null;
            }
        }else{
            this.cinema = null;
        }
        // GONE, not INVISIBLE, so a rejected tile takes no space in its parent.
        if (cinema == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // Set in both directions on every call, so padding shown for one resource does not linger
        // for the next.
        if (needTopPadding){
            topPaddingView.setVisibility(View.VISIBLE);
        }else{
            topPaddingView.setVisibility(View.GONE);
        }

        ImageHelper.setImageWithCache(cinema.getThumbUrl(false), thumbView, -1, false, true, 0);
        pointView.setText(cinema.getPointStr());
        // The episode total is formatted into the count_episode string resource for the badge.
        totalView.setText(getResources().getString(R.string.count_episode, cinema.getTotal()));
        nameView.setText(cinema.getName());
    }

    @Override
    public void onClick(View v) {
        // Does nothing until setData has accepted a series.
        if (cinema != null){
            //点击了视频资源
            XbResourceType.startResourceActivity(context, cinema);
        }
    }
}
