/*
 * Builds the activity card for the "today" page: a picture with a rounded top, a count badge in
 * its top-right corner, and a one-line brief beside a "more" link, all inside a bordered rounded
 * frame placed under the inherited title row. The base constructor calls createContentLayout.
 * setData later fills the views from the first content of an activity block and keeps that
 * content, so a tap on the card can pass it to the callback.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.park.bean.HuodongBean;
import com.qm.park.bean.TodayBlock;
import com.fennovo.qmpark.R;

public class TodayActivityItemUI extends TodayBaseBlockItemUI {

    private ImageView img;
    private TextView briefText;
    private TextView recommendText;
    private HuodongBean content;
    private TextView moreTextView;

    public TodayActivityItemUI(Context context, float uiScale, Callback callback) {
        super(context, uiScale, callback);
    }

    /**
     * This runs from the base class constructor, before any field initializers of this class would
     * run, so fields such as img must stay without initializers or the views built here would be
     * reset to null. uiScale and callback are already assigned at this point.
     */
    @SuppressLint("NewApi")
    @Override
    public void createContentLayout() {


        Context context = getContext();
        contentLayout = new RelativeLayout(context);
        // content is read at tap time, so the click passes the bean stored by the latest setData;
        // it is null until then.
        contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.openActivity(content);
            }

        });

        // 设置图片

        int w = (int) (BASE_CONTENT_WIDTH * uiScale);
        // At scale 1 the picture is 732 by 367 px, the top part of the 450 px high card.
        int h = (int) (BASE_CONTENT_IMG_HEIGHT * uiScale);

        int r = (int) (BASE_CONTENT_RADIUS * uiScale);
        img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // In the eight-value corner array that Android drawables take, the first four values are
        // the top-left and top-right corners, so only the picture's top is rounded.
        float[] rs = new float[] {r, r, r, r, 0, 0, 0, 0};
        // setBackground exists only from API 16, so older devices get the same drawable through
        // setBackgroundDrawable; the later backgrounds in this method split the same way.
        if (Build.VERSION.SDK_INT >= 16) {
            img.setBackground(ParkUIUtils.getGradientDrawable(0, 0xffffff, rs, 0xffcccccc));
        } else {
            img.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0xffffff, rs, 0xffcccccc));
        }
        LayoutParams params = new LayoutParams(w, h);
        img.setLayoutParams(params);
        contentLayout.addView(img);

        // 推荐数量
        int top = (int) (BASE_CONTENT_RECOMMEND_TOP * uiScale);
        int right = (int) (BASE_CONTENT_RECOMMEND_RIGHT * uiScale);
        w = LayoutParams.WRAP_CONTENT;
        h = w;
        int ph = (int) (BASE_CONTENT_RECOMMEND_PADDINGH * uiScale);
        int pv = (int) (BASE_CONTENT_RECOMMEND_PADDINGV * uiScale);

        LinearLayout recommendLayout = new LinearLayout(context);
        recommendLayout.setPadding(ph, pv, ph, pv);
        recommendLayout.setOrientation(LinearLayout.HORIZONTAL);
        recommendLayout.setGravity(Gravity.CENTER);
        LayoutParams params1 = new LayoutParams(w, h);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.topMargin = top;
        params1.rightMargin = right;
        recommendLayout.setLayoutParams(params1);
        r = (int) (BASE_CONTENT_RECOMMEND_RADIUS * uiScale);
        if (Build.VERSION.SDK_INT >= 16) {
            recommendLayout.setBackground(ParkUIUtils.getGradientDrawable(0, 0xffffff, r,
                    COLOR_CONTENT_RECOMMEND_BG));
        } else {
            recommendLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0xffffff, r,
                    COLOR_CONTENT_RECOMMEND_BG));
        }
        contentLayout.addView(recommendLayout);

        View recommendIcon = new View(context);
        w = (int) (29 * uiScale);
        h = (int) (16 * uiScale);
        recommendIcon.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        recommendIcon.setBackgroundResource(R.drawable.park_today_eye_icon);
        recommendLayout.addView(recommendIcon);

        recommendText = new TextView(context);
        recommendText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BASE_CONTENT_RECOMMEND_TEXTSIZE * uiScale);
        recommendText.setTextColor(COLOR_CONTENT_RECOMMEND_TEXTCOLOR);
        // Left padding only, which spaces the count text from the icon before it.
        recommendText.setPadding((int) (BASE_CONTENT_RECOMMEND_SPACING * uiScale), 0, 0, 0);
        recommendLayout.addView(recommendText);

        top = (int) (BASE_CONTENT_IMG_HEIGHT * uiScale);
        // The brief fills the strip under the picture: its top margin equals the picture height
        // and its height is the rest, 450 - 367 = 83 px at scale 1. Its 120-unit right margin
        // keeps the text clear of the "more" link, which is exactly 120 units wide on the same
        // right edge.
        h = (int) (BASE_CONTENT_HEIGHT * uiScale) - top;
        w = LayoutParams.MATCH_PARENT;
        ph = (int) (BASE_CONTENT_BRIEF_PADDINGH * uiScale);
        briefText = new TextView(context);
        briefText.setGravity(Gravity.CENTER_VERTICAL);
        briefText.setPadding(ph, 0, ph, 0);
        briefText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BASE_CONTENT_BRIEF_TEXTSIZE * uiScale);
        briefText.setTextColor(COLOR_CONTENT_NAME_TEXTCOLOR);
        briefText.setSingleLine();
        briefText.setEllipsize(TextUtils.TruncateAt.END);
        briefText.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams params2 = new LayoutParams(w, h);
        params2.topMargin = top;
        params2.rightMargin = (int) (120 * uiScale);
        briefText.setLayoutParams(params2);
        contentLayout.addView(briefText);
        // 更多

        w = (int) (120 * uiScale);

        moreTextView = new TextView(context);
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BASE_CONTENT_BRIEF_TEXTSIZE * uiScale);
        moreTextView.setText("更多 > ");
        moreTextView.setTextColor(COLOR_CONTENT_BORDERCOLOR);
        moreTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // This link has its own listener, so a tap on it calls openMoreActivity instead of the
        // card's openActivity.
        moreTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.openMoreActivity();
            }
        });
        LayoutParams params3 = new LayoutParams(w, h);
        params3.topMargin = top;
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreTextView.setLayoutParams(params3);
        contentLayout.addView(moreTextView);

        // The card sits one title height (92 px at scale 1) below the top of this view, centred
        // horizontally, at the full scaled 732 by 450 size.
        top = (int) (BASE_TITLE_HEIGHT * uiScale);
        w = (int) (BASE_CONTENT_WIDTH * uiScale);
        h = (int) (BASE_CONTENT_HEIGHT * uiScale);
        LayoutParams params4 = new LayoutParams(w, h);
        params4.topMargin = top;
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.setLayoutParams(params4);
        addView(contentLayout);
        // The border width comes from getBorderWidth and is never below 1 px; the corner radius
        // matches the picture's top corners.
        if (Build.VERSION.SDK_INT >= 16) {
            contentLayout.setBackground(ParkUIUtils.getGradientDrawable(getBorderWidth(),
                    COLOR_CONTENT_BORDERCOLOR, (int) (BASE_CONTENT_RADIUS * uiScale),
                    0xffffffff));
        } else {
            contentLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(getBorderWidth(),
                    COLOR_CONTENT_BORDERCOLOR, (int) (BASE_CONTENT_RADIUS * uiScale),
                    0xffffffff));
        }
    }

    /**
     * The card is shown only for an activity-type block with at least one content; otherwise the
     * whole view, title row included, is set to GONE. Only the first content is used and it is
     * cast to HuodongBean, so that entry must be one.
     */
    @Override
    public void setData(TodayBlock group, boolean hasMargin) {
        // 240: activity block
        if (group.getResType() == XbResourceType.XBRESTYPE_HUODONG
                && group.getContents() != null && group.getContents().size() > 0) {
            setVisibility(View.VISIBLE);
            HuodongBean data = (HuodongBean) group.getContents()
                    .get(0);
            super.onDataChange(group.getResType(), group.getName(),
                    group.getFirstIntelName(), hasMargin);
            ImageHelper.setImageWithCache(data.getThumbUrl(true), img,
                    -1, false, true, 0);
            briefText.setText(data.getBrief());
            recommendText.setText(data.getPointStr());
            // Kept so a later tap on the card passes this bean to openActivity.
            content = data;
        } else {
            setVisibility(View.GONE);
        }
    }

}
