/*
 * A base view for a "today" block: a title row with a type icon, a name and an optional catalog
 * label, a content area supplied by each subclass, and a bottom spacer. Every size is a base value
 * multiplied by uiScale. The constructor builds the title row, calls createContentLayout, then
 * anchors the spacer below contentLayout by its id. Subclasses call onDataChange from setData to
 * fill the title and to show or hide the icon, the catalog label and the spacer.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.cinema.bean.VideoBean;
import com.qm.common.XbResourceType;
import com.qm.park.bean.HuodongBean;
import com.qm.park.bean.TodayBlock;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;

public abstract class TodayBaseBlockItemUI extends RelativeLayout {

    // 根节点的基准尺寸
    protected static final int BASE_TITLE_HEIGHT = 92;

    /**
     * Base sizes in pixels at scale 1; at scale 1.5 the title icon becomes (int)(54 * 1.5) = 81 by
     * 84 px.
     */
    private static final int BASE_TITLE_ICON_LEFT = 31;
    private static final int BASE_TITLE_ICON_TOP = 28;
    private static final int BASE_TITLE_ICON_WIDTH = 54;
    private static final int BASE_TITLE_ICON_HEIGHT = 56;
    private static final int BASE_TITLE_NAME_LEFT = 91;
    private static final int BASE_TITLE_NAME_TOP = 30;
    private static final float BASE_TITLE_NAME_TEXTSIZE = 34.8f;
    private static final int BASE_CATALOG_RIGHT = 46;
    private static final int BASE_CATALOG_TOP = 36;
    private static final int BASE_CATALOG_ICON_SIZE = 26;
    private static final int BASE_CATALOG_ICON_SPACING = 10;
    private static final int BASE_CATALOG_TEXTSIZE = 30;

    /**
     * Card sizes shared with subclasses: 732 by 450 with a 367 px picture leaves an 83 px text
     * strip below it.
     */
    protected static final int BASE_CONTENT_WIDTH = 732;
    protected static final int BASE_CONTENT_HEIGHT = 450;
    protected static final int BASE_CONTENT_IMG_HEIGHT = 367;
    protected static final int BASE_CONTENT_BRIEF_PADDINGH = 13;
    protected static final int BASE_CONTENT_RECOMMEND_PADDINGH = 29;
    protected static final int BASE_CONTENT_RECOMMEND_PADDINGV = 10;
    protected static final int BASE_CONTENT_RECOMMEND_TOP = 24;
    protected static final int BASE_CONTENT_RECOMMEND_RIGHT = 12;
    protected static final int BASE_CONTENT_RECOMMEND_ICON_SIZE = 28;
    protected static final int BASE_CONTENT_RECOMMEND_SPACING = 8;
    protected static final float BASE_CONTENT_RECOMMEND_TEXTSIZE = 27.6f;
    protected static final int BASE_CONTENT_RECOMMEND_RADIUS = 50;
    protected static final int BASE_CONTENT_RADIUS = 25;
    protected static final int BASE_CONTENT_BRIEF_TEXTSIZE = 30;
    protected static final int BASE_CONTENT_BODER = 1;

    /**
     * Height of the spacer under the card, shown only when onDataChange receives hasMargin true.
     */
    private static final int BASE_BOTTOM_HEIGHT = 140;
    // 颜色
    private static final int COLOR_TITLE_NAME_TEXTCOLOR = 0xff333333;
    /**
     * Colors are ARGB ints with full alpha.
     */
    private static final int COLOR_CATALOG_TEXTCOLOR = 0xffff8a00;
    protected static final int COLOR_CONTENT_NAME_TEXTCOLOR = 0xff333333;
    protected static final int COLOR_CONTENT_RECOMMEND_TEXTCOLOR = 0xffffffff;
    protected static final int COLOR_CONTENT_RECOMMEND_BG = 0xff18b4ed;
    protected static final int COLOR_CONTENT_BORDERCOLOR = 0xffcccccc;

    // 依赖父view的尺寸系数

    protected final float uiScale;
    /**
     * May be null; the subclass click handlers check it before use.
     */
    protected final Callback callback;
    private final View titleIconView;
    private final TextView titleTextView;
    private final TextView catalogTextView;
    private final View bottomView;
    /**
     * Must be created by createContentLayout, because the constructor sets its id right after that
     * call and positions the spacer against that id.
     */
    protected RelativeLayout contentLayout;

    /**
     * Actions the block views hand to the host; the activity card, for example, calls openActivity
     * and openMoreActivity.
     */
    public interface Callback {
        public void downTellStory(XingBookStoreBean downItem);

        public void openTellStory(XingBookStoreBean bean);

        public void openActivity(HuodongBean activity);

        public void openMoreActivity();

        public void openCinemaVideo(VideoBean video);

        public void openTellStoryDetail(XingBookStoreBean openBook);

        public void openPictureAudio(String orid);
    }

    /**
     * uiScale and callback are assigned before createContentLayout runs, so the subclass hook can
     * use them; subclass fields are not yet initialized at that point.
     */
    @SuppressLint("NewApi")
    public TodayBaseBlockItemUI(Context context, float uiScale,
                                Callback callback) {
        super(context);
        this.uiScale = uiScale;
        this.callback = callback;

        // 标题部分
        int w = (int) (BASE_TITLE_ICON_WIDTH * uiScale);
        // Title views get margins but no vertical rule, so they are placed from the top-left of
        // this RelativeLayout and share the top 92 units with the catalog label.
        int h = (int) (BASE_TITLE_ICON_HEIGHT * uiScale);
        int left = (int) (BASE_TITLE_ICON_LEFT * uiScale);
        int top = (int) (BASE_TITLE_ICON_TOP * uiScale);
        titleIconView = new View(context);
        LayoutParams params = new LayoutParams(w, h);
        params.topMargin = top;
        params.leftMargin = left;
        titleIconView.setLayoutParams(params);

        addView(titleIconView);
        // 标题名称
        w = LayoutParams.WRAP_CONTENT;
        h = w;
        left = (int) (BASE_TITLE_NAME_LEFT * uiScale);
        top = (int) (BASE_TITLE_NAME_TOP * uiScale);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BASE_TITLE_NAME_TEXTSIZE * uiScale);
        titleTextView.setTextColor(COLOR_TITLE_NAME_TEXTCOLOR);
        LayoutParams params1 = new LayoutParams(w, h);
        params1.topMargin = top;
        params1.leftMargin = left;
        titleTextView.setLayoutParams(params1);

        addView(titleTextView);
        w = LayoutParams.WRAP_CONTENT;
        h = w;
        int right = (int) (BASE_CATALOG_RIGHT * uiScale);
        top = (int) (BASE_CATALOG_TOP * uiScale);
        catalogTextView = new TextView(context);
        catalogTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BASE_CATALOG_TEXTSIZE * uiScale);
        catalogTextView.setTextColor(COLOR_CATALOG_TEXTCOLOR);
        LayoutParams params2 = new LayoutParams(w, h);
        params2.topMargin = top;
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.rightMargin = right;
        catalogTextView.setLayoutParams(params2);
        addView(catalogTextView);
        // setCompoundDrawables draws a drawable at the bounds set on it, so the icon is given a
        // square of the scaled icon size first.
        Drawable drawable = ContextCompat.getDrawable(context,
                R.drawable.park_today_catalog_icon);
        int drawableSize = (int) (BASE_CATALOG_ICON_SIZE * uiScale);
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        catalogTextView.setCompoundDrawablePadding((int) (BASE_CATALOG_ICON_SPACING * uiScale));
        catalogTextView.setCompoundDrawables(drawable, null, null, null);
        // 内容部分
        createContentLayout();
        // contentLayout must be non-null here; the id lets the spacer use a BELOW rule against it.
        contentLayout.setId(R.id.today_item_content);
        // 分割留白

        bottomView = new View(context);
        h = (int) (BASE_BOTTOM_HEIGHT * uiScale);
        LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, h);
        params3.addRule(RelativeLayout.BELOW, R.id.today_item_content);
        bottomView.setLayoutParams(params3);
        addView(bottomView);
    }

    @SuppressLint("NewApi")
    public abstract void createContentLayout();

    /**
     * A null catalog hides its label, while an empty string keeps the label visible with no text.
     * Types with no mapped icon get resId 0, which hides the icon; the two audio types share one
     * icon. hasMargin switches the spacer, and GONE also removes its 140-unit height.
     */
    public void onDataChange(int resType, String name, String catalog,
                             boolean hasMargin) {
        titleTextView.setText(name);
        if (catalog != null) {
            catalogTextView.setText(catalog);
            catalogTextView.setVisibility(View.VISIBLE);
        } else {
            catalogTextView.setVisibility(View.GONE);
        }
        // 设置图标
        final int resId;
        switch (resType) {
            case XbResourceType.XBRESTYPE_XINGBOOK:
                resId = R.drawable.park_today_tellstory_icon;
                break;
            case XbResourceType.XBRESTYPE_VIDEO:
                resId = R.drawable.park_today_cinema_icon;
                break;
            case XbResourceType.XBRESTYPE_ERGE:
            case XbResourceType.XBRESTYPE_TINGTING:
                resId = R.drawable.park_today_audio_icon;
                break;
            case XbResourceType.XBRESTYPE_HUODONG:
                resId = R.drawable.park_today_activity_icon;
                break;
            case XbResourceType.XBRESTYPE_WEB:
                resId = R.drawable.park_today_web_icon;
                break;
            case XbResourceType.XBRESTYPE_HUIBEN:
                resId = R.drawable.park_today_pictureaudio_icon;
                break;
            default:
                resId = 0;
                break;
        }
        if (resId != 0) {
            titleIconView.setBackgroundResource(resId);
            titleIconView.setVisibility(View.VISIBLE);
        } else {
            titleIconView.setVisibility(View.GONE);
        }
        if (hasMargin) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }

    }

    /**
     * The activity card calls onDataChange from here to fill the shared title row.
     */
    public abstract void setData(TodayBlock group, boolean hasMargin);

    /**
     * The scaled border width never drops below 1 px, so a small scale cannot remove the border:
     * scale 0.5 gives (int)0.5 = 0, which is raised to 1.
     */
    public int getBorderWidth() {
        int result = (int) (BASE_CONTENT_BODER * uiScale);
        if (result < 1)
            result = 1;
        return result;
    }

}
