/*
 * Builds a full-screen dimmed overlay holding a centred white dialog: a title, a separator line, a
 * message and a bottom row of up to three equally weighted buttons. A single onClick serves every
 * view and dispatches by view ID. The two exit buttons forward to the Callback, the cancel button
 * and any tap on the dim area hide the overlay, and taps inside the panel are ignored.
 * show(boolean) decides whether the middle button is offered before making the overlay visible.
 * All sizes are base values multiplied by uiScale.
 */
package com.qm.park.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovo.qmpark.R;

/**
 * 退出程序提示UI实现
 *
 */
public class CloseUI extends RelativeLayout
        implements
        View.OnClickListener{
    //绘制尺寸定义
    private static final int BASE_WIDTH = 648;
    /**
     * Heights of the message area, separator, title and button row at uiScale 1; each is
     * multiplied by uiScale when used.
     */
    private static final int BASE_CONTENT_HEIGHT = 270;
    private static final int BASE_TITLE_LINE_HEIGHT = 6;
    private static final int BASE_TITLE_HEIGHT = 105;
    private static final int BASE_ITEM_HEIGHT = 105;
    private static final int BASE_ITEM_TEXTSIZE = 35;
    private static final int BASE_TITLE_TEXTSIZE = 45;

    //颜色表徵参数
    private static final int COLOR_TITLE_TEXT = 0xFF033A81;
    private static final int COLOR_TITLE_LINE = 0xFF58C2E9;
    private static final int COLOR_ITEM_TEXT = 0xFF000000;

    //尺寸变量
    private final float uiScale;

    //非绘制或需要对外提供尺寸的主要变量
    private final Callback callback;
    /**
     * Middle button, shown by show only while audio plays; onClick reads its visibility to pick
     * the callback.
     */
    private final TextView quiteAndCloseAudio;

    public CloseUI(Context context, float uiScale, Callback callback) {
        super(context);
        //设置尺寸变量
        this.uiScale = uiScale;
        //保持相关UI参数
        this.callback = callback;
        //设置背景色及响应事件
        this.setBackgroundColor(0x5A000000);
        // The overlay is clickable, so a tap outside the panel reaches onClick and hides it.
        this.setOnClickListener(this);
        //布局初始化
        //主体内容  重载onClick,防止点击主界面自动取消
        LinearLayout contentLayout = new LinearLayout(context);
        // The panel gets close_ui_content and a click listener so taps on it are consumed and
        // ignored by onClick, rather than falling through to the overlay and hiding it.
        contentLayout.setId(R.id.close_ui_content);
        contentLayout.setBackgroundColor(0xFFFFFFFF);
        contentLayout.setOnClickListener(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel width is fixed by getRealWidth and its height wraps the rows.
        LayoutParams params = new LayoutParams(this.getRealWidth(), LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);

        contentLayout.setLayoutParams(params);
        this.addView(contentLayout);

        //标题
        int leftp = (int)(20.f * uiScale);
        TextView title = new TextView(context);
        // Shares the panel's ID so onClick treats taps on the title as panel taps.
        title.setId(R.id.close_ui_content);
        title.setPadding(leftp,0,0,0);
        title.setOnClickListener(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,BASE_TITLE_TEXTSIZE*uiScale);
        title.setTextColor(COLOR_TITLE_TEXT);
        title.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(BASE_TITLE_HEIGHT*uiScale)));
        title.setText("提示");
        contentLayout.addView(title);

        View titleLine= new View(context);
        titleLine.setBackgroundColor(COLOR_TITLE_LINE);
        int h=(int)(BASE_TITLE_LINE_HEIGHT * uiScale);
        // Keeps the separator visible at small scales: at uiScale 0.4, 6 x 0.4 truncates to 2 and
        // is raised to 3.
        if(h<3){
            h=3;
        }
        titleLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h));
        contentLayout.addView(titleLine);

        //主体
        TextView contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,BASE_TITLE_TEXTSIZE*uiScale);
        contentText.setTextColor(COLOR_ITEM_TEXT);
        contentText.setGravity(Gravity.CENTER);
        contentText.setText("真的要跟奇米说再见吗？");
        contentText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(BASE_CONTENT_HEIGHT*uiScale)));
        contentLayout.addView(contentText);

        //底部栏
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setBackgroundColor(0xFFCCCCCC);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The gray row background shows through this 2 px top padding and the 2 px left margins
        // below, drawing the divider lines.
        bottomLayout.setPadding(0,2,0,0);
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(BASE_ITEM_HEIGHT*uiScale)));
        contentLayout.addView(bottomLayout);

        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Equal weights split the row evenly; with the middle button GONE, the remaining two
        // buttons take half each.
        llparams.weight = 1;
        StateListDrawable bg = new StateListDrawable();
        // The pressed state is added first because the first matching entry wins, and the empty
        // state set matches any state.
        bg.addState(new int[] { android.R.attr.state_pressed },ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, 0x00FFFFFF,
                0, 0xFFCCCCCC));
        bg.addState(new int[] {},ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, 0x00FFFFFF,
                0, 0xFFFFFFFF));
        TextView quite = new TextView(context);
        quite.setId(R.id.close_ui_quiteandcloseaudio);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15) {
            quite.setBackground(bg);
        } else {
            quite.setBackgroundDrawable(bg);
        }
        quite.setOnClickListener(this);
        quite.setTextSize(TypedValue.COMPLEX_UNIT_PX,BASE_ITEM_TEXTSIZE*uiScale);
        quite.setTextColor(COLOR_ITEM_TEXT);
        quite.setGravity(Gravity.CENTER);
        quite.setLayoutParams(llparams);
        quite.setText("确定");
        bottomLayout.addView(quite);

        LinearLayout.LayoutParams llparams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        llparams1.weight = 1;
        llparams1.leftMargin = 2;
        // Each button gets its own StateListDrawable, since a drawable shared by several views
        // would share its pressed state.
        bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed },ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, 0x00FFFFFF,
                0, 0xFFCCCCCC));
        bg.addState(new int[] {},ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, 0x00FFFFFF,
                0, 0xFFFFFFFF));
        quiteAndCloseAudio = new TextView(context);
        // Carries the close_ui_quite ID, which onClick maps to Callback.quite while the button is
        // visible; the button with close_ui_quiteandcloseaudio is the one that calls
        // quiteAndCloseAudio.
        quiteAndCloseAudio.setId(R.id.close_ui_quite);
        if (Build.VERSION.SDK_INT > 15) {
            quiteAndCloseAudio.setBackground(bg);
        } else {
            quiteAndCloseAudio.setBackgroundDrawable(bg);
        }
        quiteAndCloseAudio.setOnClickListener(this);
        quiteAndCloseAudio.setTextSize(TypedValue.COMPLEX_UNIT_PX,BASE_ITEM_TEXTSIZE*uiScale);
        quiteAndCloseAudio.setTextColor(COLOR_ITEM_TEXT);
        quiteAndCloseAudio.setGravity(Gravity.CENTER);
        quiteAndCloseAudio.setLayoutParams(llparams1);
        quiteAndCloseAudio.setText("隐藏");
        bottomLayout.addView(quiteAndCloseAudio);

        LinearLayout.LayoutParams llparams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        llparams2.weight = 1;
        llparams2.leftMargin = 2;
        bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed },ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, 0x00FFFFFF,
                0, 0xFFCCCCCC));
        bg.addState(new int[] {},ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, 0x00FFFFFF,
                0, 0xFFFFFFFF));
        TextView cancle = new TextView(context);
        // Has no case in onClick, so its click falls to the final branch and hides the overlay.
        cancle.setId(R.id.close_ui_cancle);
        cancle.setOnClickListener(this);
        if (Build.VERSION.SDK_INT > 15) {
            cancle.setBackground(bg);
        } else {
            cancle.setBackgroundDrawable(bg);
        }
        cancle.setTextSize(TypedValue.COMPLEX_UNIT_PX,BASE_ITEM_TEXTSIZE*uiScale);
        cancle.setTextColor(COLOR_ITEM_TEXT);
        cancle.setGravity(Gravity.CENTER);
        cancle.setLayoutParams(llparams2);
        cancle.setText("取消");
        bottomLayout.addView(cancle);
    }

    public static CloseUI setup(RelativeLayout parent, Context context, float uiScale, Callback callback) {
        CloseUI ui = new CloseUI(context, uiScale, callback);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ui.setLayoutParams(params);
        parent.addView(ui);
        return ui;
    }

    public int getRealWidth(){
        // Adding 1 before truncating rounds a fractional width up: at uiScale 1.333, 863.78 + 1
        // truncates to 864.
        return (int)(BASE_WIDTH * this.uiScale + 1.f);
    }

    /**
     * The middle button is offered only while audio is playing; callers pass the current playing
     * state on each show.
     */
    public void show(boolean isAudioPlaying) {
        if (isAudioPlaying) {
            this.quiteAndCloseAudio.setVisibility(VISIBLE);
        } else {
            this.quiteAndCloseAudio.setVisibility(GONE);
        }
        this.setVisibility(VISIBLE);
    }

    public void hide(){
        // Hides only; the views and callback are kept for the next show.
        this.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The view ID decides the action; with a null callback both exit buttons do nothing.
        int id = v.getId();
        if (id == R.id.close_ui_quite) {
            if(callback != null) {
                // Picks quite while the middle button is visible and quiteAndCloseAudio otherwise.
                if (this.quiteAndCloseAudio.getVisibility() == VISIBLE) {
                    callback.quite();
                } else {
                    callback.quiteAndCloseAudio();
                }
            }
        } else if (id == R.id.close_ui_quiteandcloseaudio){
            if(callback != null){
                callback.quiteAndCloseAudio();
            }
        } else if (id != R.id.close_ui_content) {
            this.setVisibility(GONE);
        }
    }

    //一个用于外围用户响应按键事件的借口
    public interface Callback{
        /**
         * Called by the middle button while it is visible.
         */
        void quite();

        /**
         * Called by the first button in the row.
         */
        void quiteAndCloseAudio();
    }
}
