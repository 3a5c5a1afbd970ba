/*
 * Builds a header row for a Today block and fills it from a title-type TodayBlock. The constructor
 * stacks four children in a vertical LinearLayout: a blank spacer, a grey spacer, a 150-unit white
 * row holding the title and date, and a divider line. setData chooses between a text title and an
 * image title, toggles the two spacers, and calls setTime. setTime turns the block's timestamp
 * into weekday, month and day-of-month texts. Every size except the divider height is a base unit
 * multiplied by uiScale.
 */
package com.qm.park.ui;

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

import com.qm.common.ImageHelper;
import com.qm.park.bean.TodayBlock;
import com.fennovo.qmpark.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 一日内的日期
 */
public class TodayTitleItemUI extends LinearLayout {
    /**
     * Heights of the blank spacer (28) and grey spacer (17). Both are shown above the row only
     * when setData is asked to add space.
     */
    private static final int BASE_ADD_W_HEIGHT = 28;
    private static final int BASE_ADD_G_HEIGHT = 17;
    private static final int BASE_HEIGHT = 150;
    private static final float BASE_YEAR_TEXTSIZE = 104.6F;
    private static final float BASE_DAY_TEXTSIZE = 34.0F;
    private static final float BASE_TITLE_TEXTSIZE = 39.6F;
    private static final int BASE_TITLEIMG_HEIGHT = 58;
    private static final int BASE_PADDINGH = 20;
    private static final int BASE_TITLE_TOP = 70;
    private static final int BASE_MONTH_TOP = 30;
    private static final int BASE_MONTH_HEIGHT = 40;
    private static final int COLOR_LINE = 0xffcccccc;

    private static final int COLOR_TITLE_TEXTCOLOR = 0xff18b4ed;
    private static final int COLOR_YEAR_TEXTCOLOR = 0xff71d5fa;
    private static final int COLOR_DAY_TEXTCOLOR = 0xff666666;
    private static final int COLOR_ADD_BG = 0xffe9e9e9;
    /**
     * weekView carries the id today_title_day, which monthView and dayView use as their anchor.
     */
    private final TextView weekView, monthView, dayView;
    private final TextView titleView;
    private final ImageView titleImg;
    private final View addView_w, addView_g;

    public TodayTitleItemUI(Context context, float uiScale) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        int paddingH = (int) (BASE_PADDINGH * uiScale);
        {
            // Blank spacer with no background, so the parent's background shows through it.
            addView_w = new View(context);
            LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (BASE_ADD_W_HEIGHT * uiScale));
            addView_w.setLayoutParams(params);
            addView(addView_w);
        }
        {
            addView_g = new View(context);
            addView_g.setBackgroundColor(COLOR_ADD_BG);
            LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (uiScale * BASE_ADD_G_HEIGHT));
            addView_g.setLayoutParams(params);
            addView(addView_g);
        }
        RelativeLayout contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(Color.WHITE);
        LayoutParams params = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            (int) (BASE_HEIGHT * uiScale));
        contentLayout.setLayoutParams(params);
        addView(contentLayout);
        {
            int width = LayoutParams.WRAP_CONTENT;
            int top = (int) (BASE_TITLE_TOP * uiScale);
            int height = (int) (BASE_TITLEIMG_HEIGHT * uiScale);
            // The title keeps a 240-unit right margin, which leaves room on the right for the date
            // column.
            int right = (int) (240 * uiScale);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                width,
                height);
            imgParams.rightMargin = right;
            imgParams.topMargin = top;
            imgParams.leftMargin = paddingH;
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
            titleView.setTextColor(COLOR_TITLE_TEXTCOLOR);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // titleView and titleImg share this one LayoutParams instance, so they occupy the same
            // box and any change to imgParams moves both. setData shows only one of them at a
            // time.
            titleView.setLayoutParams(imgParams);
            contentLayout.addView(titleView);
            titleImg = new ImageView(context);
            titleImg.setScaleType(ImageView.ScaleType.FIT_XY);
            titleImg.setLayoutParams(imgParams);
            contentLayout.addView(titleImg);
        }
        {
            int width = LayoutParams.WRAP_CONTENT;
            int top = (int) (BASE_MONTH_TOP * uiScale);
            int height = (int) (BASE_MONTH_HEIGHT * uiScale);
            weekView = new TextView(context);
            // The id must be set before the rules below refer to it. RelativeLayout resolves
            // ALIGN_LEFT and LEFT_OF by matching sibling ids.
            weekView.setId(R.id.today_title_day);
            // The weekday text sits 80 units down with bottom gravity inside its 40-unit box. It
            // lies under the month text, which starts 30 units down.
            weekView.setGravity(Gravity.BOTTOM);
            weekView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_DAY_TEXTSIZE * uiScale);
            weekView.setTextColor(COLOR_DAY_TEXTCOLOR);
            weekView.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams weekParams = new RelativeLayout.LayoutParams(width, height);
            weekParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            weekParams.topMargin = (int) (80 * uiScale);
            weekParams.rightMargin = paddingH;
            weekView.setLayoutParams(weekParams);
            contentLayout.addView(weekView);
            monthView = new TextView(context);
            monthView.setGravity(Gravity.TOP);
            monthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_DAY_TEXTSIZE * uiScale);
            monthView.setTextColor(COLOR_DAY_TEXTCOLOR);
            monthView.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams monthParams = new RelativeLayout.LayoutParams(width, height);
            monthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            monthParams.topMargin = top;
            // ALIGN_PARENT_RIGHT pins the month's right edge, and this rule lines its left edge up
            // with the weekday. As a result, both lines share one column.
            monthParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.today_title_day);
            monthParams.rightMargin = paddingH;
            monthView.setLayoutParams(monthParams);
            contentLayout.addView(monthView);
            dayView = new TextView(context);
            dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_YEAR_TEXTSIZE * uiScale);
            dayView.setTextColor(COLOR_YEAR_TEXTCOLOR);
            dayView.setGravity(Gravity.CENTER);
            // The large day-of-month number spans the full 150-unit row height and is centred. It
            // sits just left of the weekday/month column, with a 5-unit gap.
            RelativeLayout.LayoutParams dayParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                (int) (BASE_HEIGHT * uiScale));
            dayParams.addRule(RelativeLayout.LEFT_OF, R.id.today_title_day);
            dayParams.rightMargin = (int) (5 * uiScale);
            dayView.setLayoutParams(dayParams);
            contentLayout.addView(dayView);
        }
        {
            // The divider is 2 raw pixels at any uiScale and is inset by the same horizontal
            // padding as the title.
            int height = 2;
            View lineView = new View(context);
            lineView.setBackgroundColor(COLOR_LINE);
            params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                height);
            params.rightMargin = paddingH;
            params.leftMargin = paddingH;
            lineView.setLayoutParams(params);
            addView(lineView);
        }
    }

    public void setData(TodayBlock dataBean, boolean needAddSapce) {
        // Only blocks whose resType is Integer.MIN_VALUE are headers. Any other block hides the
        // whole row.
        if (dataBean.getResType() == Integer.MIN_VALUE) {
            final String url = dataBean.getThumbUrl();
            // A URL is loaded only if it has a dot after its first character. "logo.png" gives
            // index 4 and shows the image. "", "logo" (index -1) and ".png" (index 0) all fall
            // back to the block's name as text.
            if (url == null || "".equals(url) || url.indexOf(".") <= 0) {
                titleView.setText(dataBean.getName());
                titleView.setVisibility(View.VISIBLE);
                titleImg.setVisibility(View.GONE);
            }
            else {
                ImageHelper.setImageWithCache(url, titleImg, 0, false, true, 0.0f);
                titleView.setVisibility(View.GONE);
                titleImg.setVisibility(View.VISIBLE);
            }
            // The date is set for both the text title and the image title.
            setTime(dataBean.getPtime());
            // needAddSapce shows or removes both spacers together. When they are GONE, their 45
            // units of height drop out of the row.
            if (needAddSapce) {
                addView_g.setVisibility(View.VISIBLE);
                addView_w.setVisibility(View.VISIBLE);
            }
            else {
                addView_g.setVisibility(View.GONE);
                addView_w.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }
        else
            setVisibility(View.GONE);
    }

    public void setTime(long time) {
        // The weekday names start with Sunday to match Calendar.DAY_OF_WEEK, where SUNDAY is 1.
        // Subtracting 1 therefore gives indices 0 to 6.
        String[] week_of_day = new String[]
            {
                "星期日",
                "星期一",
                "星期二",
                "星期三",
                "星期四",
                "星期五",
                "星期六"
            };
        String[] month = new String[]
            {
                "一月",
                "二月",
                "三月",
                "四月",
                "五月",
                "六月",
                "七月",
                "八月",
                "九月",
                "十月",
                "十一月",
                "十二月"
            };
        Date dt = new Date(time);
        // Calendar.getInstance uses the device's default time zone, so the same timestamp can land
        // on a different date under another zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dt);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // The clamp keeps the index from going below 0. For a Wednesday, DAY_OF_WEEK is 4, the
        // index is 3, and the text is 星期三.
        weekView.setText(week_of_day[index < 0 ? 0 : index]);
        // Calendar.MONTH is zero-based, so March (2) maps to 三月 with no adjustment.
        monthView.setText(month[calendar.get(Calendar.MONTH)]);
        // The day of month, from 1 to 31, is passed as a string into the set_date resource format.
        dayView.setText(getResources().getString(R.string.set_date,
            "" + calendar.get(Calendar.DATE)));
    }
}
