/*
 * Builds and fills one recommended picture-book card. createContentLayout creates the view tree: a
 * cover image, a blue pill with an icon and recommendation text at the top right, a play icon over
 * the cover, and a one-line brief below it. Every size is a base unit multiplied by uiScale.
 * setData fills those views from the first item of a TodayBlock and stores that item's orid. The
 * card's click listener later hands the stored orid to callback.openPictureAudio. setData writes
 * into the views that createContentLayout creates, so createContentLayout must run first.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.qm.huiben.bean.HuibenBean;
import com.qm.park.bean.TodayBlock;
import com.fennovo.qmpark.R;

/**
 * 今日推荐绘本
 */
public class TodayHuibenItemUI extends TodayBaseBlockItemUI {
    /**
     * Base-unit offset and side of the play icon, both multiplied by uiScale. At uiScale 1.0, a
     * 110-unit square icon sits 130 units below the card top.
     */
    private static final int BASE_PLAY_TOP = 130;
    private static final int BASE_PLAY_SIZE = 110;
    private TextView recommendText;
    private TextView briefText;
    private ImageView img;
    /**
     * Orid of the book last shown by setData. It stays null until a matching block arrives, and
     * the click listener passes whatever it holds at that moment.
     */
    private String contentId;

    public TodayHuibenItemUI(Context context, float uiScale, Callback callback) {
        super(context, uiScale, callback);
    }

    @Override
    @SuppressLint("NewApi")
    public void createContentLayout() {
        Context context = getContext();
        contentLayout = new RelativeLayout(context);
        // The whole card is clickable, not only the cover. With a null callback, clicks do
        // nothing.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.openPictureAudio(contentId);
            }
        });
        // Cover size in base units. At uiScale 1.0 the cover is 732 x 367, which leaves 83 units
        // of the 450-unit card for the brief text.
        int itemW = (int) (732 * uiScale);
        int itemH = (int) (367 * uiScale);
        int radius = (int) (25 * uiScale);
        img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // Eight values as x/y pairs in Android's corner-radius order: top-left, top-right,
        // bottom-right, bottom-left. Only the first two corners get a nonzero radius.
        float[] radii =
            {
                radius,
                radius,
                radius,
                radius,
                0f,
                0f,
                0f,
                0f
            };
        // setBackground exists only from API 16. Older releases need the deprecated
        // setBackgroundDrawable, which is why the method carries the NewApi suppression.
        if (Build.VERSION.SDK_INT >= 16)
            img.setBackground(ParkUIUtils.getGradientDrawable(
                0,
                0x00ffffff,
                radii,
                Color.LTGRAY));
        else
            img.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(
                0,
                0x00ffffff,
                radii,
                Color.LTGRAY));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemW, itemH);
        img.setLayoutParams(params);
        // Added first, so RelativeLayout draws the cover beneath the pill and play icon added
        // after it.
        contentLayout.addView(img);
        {
            // Recommendation pill: it wraps its content and is pinned 12 units from the right edge
            // and 24 units from the top of the card.
            int top = (int) (24 * uiScale);
            int right = (int) (12 * uiScale);
            int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            int paddingH = (int) (29 * uiScale);
            int paddingV = (int) (10 * uiScale);
            LinearLayout recommendLayout = new LinearLayout(context);
            recommendLayout.setPadding(paddingH, paddingV, paddingH, paddingV);
            recommendLayout.setOrientation(LinearLayout.HORIZONTAL);
            recommendLayout.setGravity(Gravity.CENTER);
            params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.topMargin = top;
            params.rightMargin = right;
            recommendLayout.setLayoutParams(params);
            // radius is reused here for the pill's 50-unit corners. The cover's 25-unit value was
            // already copied into the radii array above.
            radius = (int) (50 * uiScale);
            if (Build.VERSION.SDK_INT >= 16)
                recommendLayout.setBackground(ParkUIUtils.getGradientDrawable(
                    0,
                    0x00ffffff,
                    radius,
                    0xff18b4ed));
            else
                recommendLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(
                    0,
                    0x00ffffff,
                    radius,
                    0xff18b4ed));
            contentLayout.addView(recommendLayout);
            {
                int smallPx = (int) (28 * uiScale);
                View iconView = new View(context);
                iconView.setLayoutParams(new LinearLayout.LayoutParams(smallPx, smallPx));
                iconView.setBackgroundResource(R.drawable.park_today_recommend_white);
                recommendLayout.addView(iconView);
            }
            {
                recommendText = new TextView(context);
                // The size is in raw pixels: 23 base units times 1.2 times uiScale, which is 27.6
                // px at uiScale 1.0.
                recommendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23 * 1.2f * uiScale);
                recommendText.setTextColor(Color.WHITE);
                int paddingLeft = (int) (8 * uiScale);
                recommendText.setPadding(paddingLeft, 0, 0, 0);
                recommendLayout.addView(recommendText);
            }
        }
        // 播放按钮
        {
            // Square play icon, centred horizontally. At uiScale 2.0 it is 220 px wide and 260 px
            // from the top.
            int width = (int) (BASE_PLAY_SIZE * uiScale);
            int height = width;
            int top = (int) (BASE_PLAY_TOP * uiScale);
            View iconView = new View(context);
            iconView.setBackgroundResource(R.drawable.park_today_cinema_play);
            params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = top;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconView.setLayoutParams(params);
            contentLayout.addView(iconView);
        }
        {
            // The strip's height is the 450-unit card height minus the cover height, and its top
            // margin equals the cover height. Together these make the strip fill exactly the space
            // under the cover.
            int textH = (int) (450 * uiScale) - itemH;
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int paddingH = (int) (13 * uiScale);
            briefText = new TextView(context);
            briefText.setGravity(Gravity.CENTER_VERTICAL);
            briefText.setPadding(paddingH, 0, paddingH, 0);
            briefText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * 1.2f * uiScale);
            briefText.setTextColor(0xff333333);
            // Single line with an end ellipsis, so a long brief is cut off instead of growing past
            // the fixed strip height.
            briefText.setSingleLine();
            briefText.setEllipsize(TextUtils.TruncateAt.END);
            briefText.setGravity(Gravity.CENTER_VERTICAL);
            params = new RelativeLayout.LayoutParams(width, textH);
            params.topMargin = itemH;
            briefText.setLayoutParams(params);
            contentLayout.addView(briefText);
        }
        // itemH is reset from the cover height to the full 450-unit card height before the card's
        // own layout params are built.
        itemW = (int) (732 * uiScale);
        itemH = (int) (450 * uiScale);
        // The card is offset 92 units down inside this item and centred horizontally.
        int top = (int) (92 * uiScale);
        params = new RelativeLayout.LayoutParams(itemW, itemH);
        params.topMargin = top;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.setLayoutParams(params);
        addView(contentLayout);
        // The card background uses the same API 16 split. Its first argument comes from
        // getBorderWidth() in the base class.
        if (Build.VERSION.SDK_INT >= 16)
            contentLayout.setBackground(ParkUIUtils.getGradientDrawable(
                getBorderWidth(),
                0xffcccccc,
                (int) (25 * uiScale),
                Color.WHITE));
        else
            contentLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(
                getBorderWidth(),
                0xffcccccc,
                (int) (25 * uiScale),
                Color.WHITE));
    }

    @Override
    public void setData(TodayBlock dataBean, boolean needAddSapce) {
        // The card is shown only for picture-book blocks with at least one item. Any other block
        // hides the whole item, and the old texts and image remain in the hidden views.
        if (dataBean.getResType() == XbResourceType.XBRESTYPE_HUIBEN
            && dataBean.getContents() != null
            && dataBean.getContents().size() > 0) {
            // Made visible before filling. The next line reads only the first item and casts it to
            // HuibenBean, so the list must hold that type at index 0.
            setVisibility(VISIBLE);
            // 只取第一个数据
            HuibenBean itemBean = (HuibenBean) dataBean.getContents().get(0);
            onDataChange(dataBean.getResType(), dataBean.getName(), dataBean.getFirstIntelName(),
                needAddSapce);
            ImageHelper.setImageWithCache(
                itemBean.getThumbUrl(true),
                img,
                -1,
                false,
                true,
                0.0f);
            briefText.setText(itemBean.getBrief());
            // The pill text is the count_parent_recommend string resource, formatted with the
            // item's point string.
            recommendText.setText(getResources().getString(
                R.string.count_parent_recommend,
                itemBean.getPointStr()));
            // Stored last, so a click opens the book that is now displayed.
            contentId = itemBean.getOrid();
        }
        else
            setVisibility(GONE);
    }
}
