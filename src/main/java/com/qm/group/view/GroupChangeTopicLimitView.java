/*
 * Builds, in code, a dimmed full-size overlay holding a centered white panel: a title, a divider
 * line, three single-choice rows and a panel with a cancel and a confirm button. Every size is a
 * base design value multiplied by the uiScale passed to the constructor. show picks a row from a
 * limit value and reveals the overlay, tapping a row moves the selection and updates limit, and
 * confirm hands limit to the Callback before hiding. Cancel, or a tap on the dimmed area, hides
 * the overlay without a callback. The selection lives in the field limit and in the selected state
 * of the three selector icons.
 */
package com.qm.group.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;

public class GroupChangeTopicLimitView extends LinearLayout implements View.OnClickListener {
    /**
     * Base sizes are in design units and are multiplied by uiScale, then truncated to int: with
     * uiScale 1.5 the panel is (int) 1042.5 = 1042 pixels wide.
     */
    private static final int BASE_WIDTH = 695;

    private static final int BASE_TITLE_HEIGHT = 74;
    private static final int BASE_ITEM_HEIGHT = 78;
    private static final int BASE_ITEM_PADDINGLEFT = 35;
    private static final int BASE_SELECTOR_SIZE = 36;

    private static final int BASE_BTNPANEL_HEIGHT = 115;
    private static final int BASE_BTN_LEFT = 50;
    private static final int BASE_BTN_TOP = 16;
    private static final int BASE_BTN_WIDTH = 230;
    private static final int BASE_BTN_HEIGHT = 80;

    private static final int BASE_TITLE_TEXTSIZE = 40;
    private static final int BASE_TITLE_TEXTCOLOR = 0xff333333;
    private static final int BASE_ITEM_TEXTSIZE = 36;
    private static final int BASE_LINE_MARGINH = 18;
    private static final int BASE_ITEMS_TOP = 10;
    private static final int BASE_ITEMS_BOTTOM = 20;

    /**
     * Each row's id is BASE_ID plus its limit, so L1_ID equals BASE_ID and limits 0, 1 and 2 map
     * to rows L1, L2 and L3; changeItem and show depend on this mapping.
     */
    private static final int BASE_ID = 1300;
    private static final int CENTERLAYOUT_ID = 1304;
    private static final int L1_ID = 1300;
    private static final int L2_ID = 1301;
    private static final int L3_ID = 1302;
    private static final int OK_ID = 1303;

    private ImageView selectorIcon1;
    private ImageView selectorIcon2;
    private ImageView selectorIcon3;

    private Callback callback;
    /**
     * The choice from the last changeItem call; only onClick on the confirm button reports it.
     */
    private int limit = 0;

    /**
     * Creates no children and no callback; the selector icon fields that changeItem uses are set
     * only by the three-argument constructor.
     */
    public GroupChangeTopicLimitView(Context context) {
        super(context);
    }

    public GroupChangeTopicLimitView(Context context, float uiScale, Callback _callback) {
        super(context);
        this.callback = _callback;

        // Semi-transparent black backdrop. The overlay starts hidden and stays hidden until show
        // is called.
        setBackgroundColor(0x4C000000);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);

        // A tap on the dimmed area has no matching id in onClick, so it hides the overlay.
        setOnClickListener(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setId(CENTERLAYOUT_ID);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Giving the panel a click listener makes it consume taps on its blank areas, which
        // onClick then ignores by id; without it those taps would fall through to the overlay and
        // hide it.
        layout.setOnClickListener(this);

        LayoutParams lp = new LayoutParams((int) (BASE_WIDTH * uiScale), LayoutParams.WRAP_CONTENT);

        layout.setLayoutParams(lp);
        addView(layout);

        // 标题
        TextView tv = new TextView(context);
        tv.setTextColor(BASE_TITLE_TEXTCOLOR);
        // Sizes are already scaled to pixels, so they are set in raw pixel units rather than
        // scaled again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (BASE_TITLE_TEXTSIZE * uiScale));
        tv.setGravity(Gravity.CENTER);
        tv.setText("设置回复阅读权限");

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (BASE_TITLE_HEIGHT * uiScale));
        tv.setLayoutParams(lp);

        layout.addView(tv);

        // 线
        View v = new View(context);
        v.setBackgroundColor(Color.LTGRAY);

        int lineMargin = (int) (BASE_LINE_MARGINH * uiScale);
        // The divider is one pixel high at any scale.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = lineMargin;
        lp.rightMargin = lineMargin;
        v.setLayoutParams(lp);

        layout.addView(v);

        // list
        // 单选
        int selectorLength = (int) (BASE_SELECTOR_SIZE * uiScale);
        float textSize = BASE_ITEM_TEXTSIZE * uiScale;
        int paddingLeft = (int) (BASE_ITEM_PADDINGLEFT * uiScale);
        int leftMargin = (int) (5 * uiScale);

        // item1
        LinearLayout l = new LinearLayout(context);
        l.setId(L1_ID);
        l.setOnClickListener(itemListener);
        l.setPadding(paddingLeft, 0, 0, 0);
        l.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        l.setOrientation(LinearLayout.HORIZONTAL);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (BASE_ITEM_HEIGHT * uiScale));
        // Only the first row gets a top margin and only the last gets a bottom margin, which pads
        // the list as a whole.
        lp.topMargin = (int) (BASE_ITEMS_TOP * uiScale);
        l.setLayoutParams(lp);
        layout.addView(l);

        selectorIcon1 = new ImageView(context);
        selectorIcon1.setScaleType(ScaleType.FIT_XY);
        // changeItem toggles each icon's selected state, and that state marks the chosen row.
        selectorIcon1.setImageResource(R.drawable.group_radio_selector);

        lp = new LayoutParams(selectorLength, selectorLength);
        selectorIcon1.setLayoutParams(lp);
        l.addView(selectorIcon1);

        TextView t = new TextView(context);
        t.setTextColor(0xff666666);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        t.setText("完全开放");

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = leftMargin;
        t.setLayoutParams(lp);
        l.addView(t);

        // item2
        l = new LinearLayout(context);
        l.setId(L2_ID);
        l.setOnClickListener(itemListener);
        l.setPadding(paddingLeft, 0, 0, 0);
        l.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        l.setOrientation(LinearLayout.HORIZONTAL);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (BASE_ITEM_HEIGHT * uiScale));
        l.setLayoutParams(lp);
        layout.addView(l);

        selectorIcon2 = new ImageView(context);
        selectorIcon2.setScaleType(ScaleType.FIT_XY);
        selectorIcon2.setImageResource(R.drawable.group_radio_selector);

        lp = new LayoutParams(selectorLength, selectorLength);
        selectorIcon2.setLayoutParams(lp);
        l.addView(selectorIcon2);

        t = new TextView(context);
        t.setTextColor(0xff666666);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        t.setText("允许发言，但只有我能看到");

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = leftMargin;
        t.setLayoutParams(lp);
        l.addView(t);

        // item3
        l = new LinearLayout(context);
        l.setId(L3_ID);
        l.setOnClickListener(itemListener);
        l.setPadding(paddingLeft, 0, 0, 0);
        l.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        l.setOrientation(LinearLayout.HORIZONTAL);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (BASE_ITEM_HEIGHT * uiScale));
        lp.bottomMargin = (int) (BASE_ITEMS_BOTTOM * uiScale);
        l.setLayoutParams(lp);
        layout.addView(l);

        selectorIcon3 = new ImageView(context);
        selectorIcon3.setScaleType(ScaleType.FIT_XY);
        selectorIcon3.setImageResource(R.drawable.group_radio_selector);

        lp = new LayoutParams(selectorLength, selectorLength);
        selectorIcon3.setLayoutParams(lp);
        l.addView(selectorIcon3);

        t = new TextView(context);
        t.setTextColor(0xff666666);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        t.setText("不允许发言");

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = leftMargin;
        t.setLayoutParams(lp);
        l.addView(t);

        // CancelOk panel
        XbLayout xbLayout = new XbLayout(context);
        xbLayout.setBackgroundColor(0xffEAEAEA);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (BASE_BTNPANEL_HEIGHT * uiScale));
        xbLayout.setLayoutParams(lp);

        layout.addView(xbLayout);

        int bTop = (int) (BASE_BTN_TOP * uiScale);
        int bLeft = (int) (BASE_BTN_LEFT * uiScale);
        int bW = (int) (BASE_BTN_WIDTH * uiScale);
        int bH = (int) (BASE_BTN_HEIGHT * uiScale);

        // The cancel button has no id, so onClick sends it to the hide-only branch.
        XbLabelView labelView = new XbLabelView(context);
        labelView.bgColor = 0xffC5C5C5;
        labelView.setOnClickListener(this);
        labelView.roundCornerSize = 10f;
        labelView.text = "取消";
        labelView.textGravity = Gravity.CENTER;
        labelView.textSize = 39 * uiScale;
        labelView.textColor = Color.WHITE;
        labelView.setHilighted(0xffAAAAAA);

        // The buttons get explicit frames: cancel spans design units 50..280 horizontally and
        // 16..96 vertically.
        labelView.layout(bLeft, bTop, bLeft + bW, bTop + bH);

        xbLayout.addView(labelView);

        // Confirm's right edge sits at 645, so it spans 415..645 and leaves a 50-unit gap to the
        // 695-wide panel's edge, matching cancel's left gap.
        bLeft = (int) (645 * uiScale);
        labelView = new XbLabelView(context);
        labelView.setId(OK_ID);
        labelView.text = "确定";
        labelView.bgColor = 0xff3CA0EC;
        labelView.setOnClickListener(this);
        labelView.roundCornerSize = 10f;
        labelView.textGravity = Gravity.CENTER;
        labelView.textSize = 39 * uiScale;
        labelView.textColor = Color.WHITE;
        labelView.setHilighted(0xffAAAAAA);

        labelView.layout(bLeft - bW, bTop, bLeft, bTop + bH);

        xbLayout.addView(labelView);
    }

    /**
     * _limit is expected to be 0 to 2. Any other value matches no row in changeItem: the icons and
     * limit stay as they were and the overlay still shows, so show(5) gives id 1305 and changes
     * nothing.
     */
    public void show(int _limit) {
        changeItem(_limit + BASE_ID);
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only if this call actually hid the overlay, so the caller can tell whether
     * anything was dismissed.
     */
    public boolean hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The callback receives limit as last set by show or by a row tap, then the overlay hides
        // either way.
        if (id == OK_ID) {
            if (callback != null) {
                callback.changeLimit(limit);
            }
            setVisibility(View.GONE);
        } else if (id == CENTERLAYOUT_ID) {
            // clicks inside the dialog body keep it open
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run after super() and before the rest of the constructor body, so this
     * listener is already set when the rows attach it.
     */
    private final OnClickListener itemListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            changeItem(v.getId());
        }
    };

    /**
     * Each branch selects one icon, clears the other two and stores the row's offset from BASE_ID,
     * so L2_ID 1301 gives limit 1; any other id is ignored.
     */
    private void changeItem(int id) {
        if (id == L1_ID) {
            selectorIcon1.setSelected(true);
            selectorIcon2.setSelected(false);
            selectorIcon3.setSelected(false);

            limit = id - BASE_ID;
        } else if (id == L2_ID) {
            selectorIcon1.setSelected(false);
            selectorIcon2.setSelected(true);
            selectorIcon3.setSelected(false);

            limit = id - BASE_ID;
        } else if (id == L3_ID) {
            selectorIcon1.setSelected(false);
            selectorIcon2.setSelected(false);
            selectorIcon3.setSelected(true);

            limit = id - BASE_ID;
        }
    }

    /**
     * Receives the confirmed limit, 0 to 2.
     */
    public interface Callback {
        void changeLimit(int limit);
    }
}
