/*
 * Builds a title bar made of a coloured background strip, a centred title, a round-backed avatar
 * on the left, an optional search button and a teach-result button on the right. The constructor
 * creates every child once, and hasSearch decides whether the search button exists at all. setData
 * later loads the avatar image and the title text. Clicks on the three buttons go through onClick
 * to the matching method of the Callback passed at construction. With a null callback, clicks do
 * nothing.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.ImageHelper;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class TodayTitleUI extends AutoRelativeLayout implements View.OnClickListener {
    /**
     * Bar height in base units. getRealHeight returns it multiplied by uiScale.
     */
    private static final int BASE_HEIGHT = 110;
    private static final int BASE_TOP_HEITHG = 110;
    private static final int BASE_ICON_SIZE = 80;
    private static final int BASE_ICON_LEFT = 30;
    private static final int BASE_ICON_PADDING = 5;
    private static final int BASE_UNAME_TOP = 30;
    private static final int BASE_TEXTINFO_LEFT = 186;
    private static final int BASE_OTHER_TOP = 95;
    private static final int BASE_SEARCH_WIDTH = 117;
    private static final int BASE_SEARCH_HEIGHT = 110;
    private static final int BASE_SEARCH_PADDINGH = 35;
    private static final int BASE_SEARCH_PADDINGV = 31;
    private static final int COLOR_BG = 0xfffecd06;
    private TextView titleView;
    private ImageView iconView, searchView;
    private View teachResultView;
    private final float uiScale;
    private final Callback callback;

    @SuppressLint("NewApi")
    public TodayTitleUI(Context context, float uiScale,
                        Callback callback,
                        boolean hasSearch) {
        super(context);
        this.uiScale = uiScale;
        this.callback = callback;
        // Full-width strip behind the other children, with the same height and colour as the
        // title.
        View topBgView = new View(context);
        topBgView.setBackgroundColor(COLOR_BG);
        AutoRelativeLayout.LayoutParams topBgParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            (int) (BASE_TOP_HEITHG * uiScale));
        topBgView.setLayoutParams(topBgParams);
        addView(topBgView);
        {
            titleView = new TextView(context);
            titleView.setBackgroundColor(COLOR_BG);
            LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (BASE_HEIGHT * uiScale));
            titleView.setLayoutParams(titleParams);
            titleView.setTextColor(0xff8c6239);
            // This setTextSize overload takes scaled sp, so the title size follows the system font
            // scale instead of uiScale.
            titleView.setTextSize(30);
            titleView.setGravity(Gravity.CENTER);
            addView(titleView);
        }
        {
            int left = (int) (BASE_ICON_LEFT * uiScale);
            int width = (int) (BASE_ICON_SIZE * uiScale);
            int smallPx = width;
            int padding = (int) (BASE_ICON_PADDING * uiScale);
            iconView = new ImageView(context);
            iconView.setOnClickListener(this);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Half the icon width is passed as the radius for this square view, giving a white
            // backing behind the avatar. It uses the usual API 16 split between setBackground and
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
                iconView.setBackground(ParkUIUtils.getGradientDrawable(
                    0,
                    0x00ffffff,
                    width / 2,
                    Color.WHITE));
            else
                iconView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(
                    0,
                    0x00ffffff,
                    width / 2,
                    Color.WHITE));
            // The 5-unit padding keeps the avatar image inside its white backing.
            iconView.setPadding(padding, padding, padding, padding);
            LayoutParams params = new LayoutParams(
                width,
                smallPx);
            params.leftMargin = left;
            params.addRule(CENTER_VERTICAL);
            iconView.setLayoutParams(params);
            addView(iconView);
        }
        {
            int marginTop1 = (int) (BASE_UNAME_TOP * uiScale);
            int marginLeft1 = (int) (BASE_TEXTINFO_LEFT * uiScale);
            AutoRelativeLayout.LayoutParams tParams1 = new AutoRelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
            tParams1.topMargin = marginTop1;
            tParams1.leftMargin = marginLeft1;
            int marginTop2 = (int) (BASE_OTHER_TOP * uiScale);
            AutoRelativeLayout.LayoutParams tParams2 = new AutoRelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
            tParams2.topMargin = marginTop2;
            tParams2.leftMargin = marginLeft1;
            // Without hasSearch, searchView stays null, so onClick checks for null before
            // comparing against it.
            if (hasSearch) {
                searchView = new ImageView(context);
                searchView.setId(R.id.titleuisearch);
                int paddingH = (int) (BASE_SEARCH_PADDINGH * uiScale);
                int paddingV = (int) (BASE_SEARCH_PADDINGV * uiScale);
                searchView.setPadding(paddingH, paddingV, paddingH, paddingV);
                LayoutParams params = new LayoutParams(
                    (int) (BASE_SEARCH_WIDTH * uiScale),
                    (int) (BASE_SEARCH_HEIGHT * uiScale));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                searchView.setImageResource(R.drawable.park_title_search);
                searchView.setLayoutParams(params);
                searchView.setOnClickListener(this);
                addView(searchView);
            }
            {
                // The teach-result button sits 80 units from the right edge when search exists and
                // 30 units otherwise. At uiScale 1.0 it is an 80-unit square, vertically centred.
                int right = (int) ((hasSearch ? 80 : 30) * uiScale);
                int size = (int) (BASE_ICON_SIZE * uiScale);
                teachResultView = new View(context);
                teachResultView.setOnClickListener(this);
                teachResultView.setBackgroundResource(R.drawable.nav_ertong);
                LayoutParams params = new LayoutParams(
                    size,
                    size);
                params.addRule(ALIGN_PARENT_RIGHT);
                params.addRule(CENTER_VERTICAL);
                params.rightMargin = right;
                teachResultView.setLayoutParams(params);
                addView(teachResultView);
            }
        }
    }

    /**
     * Loads imgUrl into the avatar through ImageHelper.setRoundImageWithCache. A null name keeps
     * whatever title was shown before.
     */
    public void setData(String imgUrl, String name) {
        ImageHelper.setRoundImageWithCache(
            imgUrl,
            iconView,
            -1,
            false,
            false,
            0.0f,
            0,
            null,
            true,
            null,
            null);
        if (name != null)
            titleView.setText(name);
    }

    /**
     * Scaled bar height, truncated to int: 165 at uiScale 1.5.
     */
    public int getRealHeight() {
        return (int) (BASE_HEIGHT * uiScale);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view against a stored child. The searchView null check
        // comes first because that button does not exist without hasSearch.
        if (v.equals(iconView)) {
            if (callback != null)
                callback.openAccount();
        }
        else if (searchView != null && v.equals(searchView)) {
            if (callback != null)
                callback.openSearch();
        }
        else if (v.equals(teachResultView)) {
            if (callback != null)
                callback.openTeachResult();
        }
    }

    /**
     * Actions the bar forwards to its owner, one for each button.
     */
    public interface Callback {
        public void openAccount();

        public void openSearch();

        void openTeachResult();
    }
}
