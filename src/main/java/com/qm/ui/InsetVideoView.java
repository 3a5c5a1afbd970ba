/*
 * Builds a video card on a RelativeLayout: a title bar with an enter icon, a thumbnail area with a
 * centred play button, a caption strip, a failure panel that starts hidden, and 1-pixel border
 * lines. Every size is a design value from a 742x483 layout multiplied by one scale factor. init
 * must run before layout or clicks, because it creates the children that onSizeChanged, the
 * handler and onClick all use. It then registers this view as the resource's listener and starts
 * loading. The listener callbacks only post messages to UIHandler, which updates the caption,
 * thumbnail, play button and failure panel on the thread that built the view.
 */
package com.qm.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.bean.XBResourceInfo;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.ui.overclass.VideoView;
import com.fennovo.qmpark.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class InsetVideoView extends RelativeLayout implements
        XBResourceInfo.XBResInfoListener, View.OnClickListener {

    /**
     * BASE_WIDTH is a float so that width / BASE_WIDTH is float division. For example, a 1113 px
     * width gives a scale of 1.5, and an int divisor would truncate that to 1.
     */
    private static final float BASE_WIDTH = 742;
    private static final int BASE_HEIGHT = 483;
    private static final int BASE_HEIGHT_ENTER = 40;
    private static final int BASE_WIDTH_ENTER = 44;
    private static final int BASE_X_ENTER = 654;
    private static final int BASE_PADDING_V_ENTER = 10;
    private static final int BASE_PADDING_H = 22;
    private static final int BASE_TEXTSIZE_TITLE = 35;
    private static final int BASE_TEXTSIZE_NAME = 35;
    private static final int BASE_TEXTSIZE_OTHER = 27;
    private static final int BASE_BOTTOM_HEIGHT = 66;
    private static final int BASE_TOP_HEIGHT = 66;
    private static final int BASE_SIZE_PLAY = 166;
    private static final int BASE_FAILED_ICON_WIDTH = 65;
    private static final int BASE_FAILED_ICON_HEIGHT = 69;

    /**
     * Opaque ARGB colours. COLOR_NAMETEXT (white) also serves as the card and failure-panel
     * background.
     */
    private static final int COLOR_TITLETEXT = 0xff666666;
    private static final int COLOR_NAMETEXT = 0xffffffff;
    private static final int COLOR_OTHERTEXT = COLOR_TITLETEXT;
    private static final int COLOR_TITLEBG = 0xffefefef;
    /**
     * The alpha byte is 0x66 (102/255, about 40%), so the thumbnail stays visible behind the
     * caption strip.
     */
    private static final int COLOR_BOTTOM_BG = 0x66000000;
    private static final int COLOR_BORDER = 0xffe7e7e7;

    private ImageView thumb;
    private VideoView video;
    private ImageView play;
    private TextView title;
    private ImageView enter;
    private TextView name;
    private RelativeLayout videoLayout;
    private LinearLayout failedView;
    private ImageView failedIcon;
    private TextView failedText;

    /** 探出视频的资源对象 */
    private XBResourceInfo resInfo;
    /** 缩放比例 */
    private float scale = 1.0f;

    private View line_l;
    private View line_t;
    private View line_r;
    private View line_b;

    public InsetVideoView(Context context) {
        super(context);
    }

    public InsetVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children are added in z-order, and later views draw over earlier ones. The thumb covers
     * videoLayout, play covers the thumb, the caption covers the thumb's bottom, the failure panel
     * covers the whole video area, and the border lines are drawn last on top of everything.
     */
    public void init(XBResourceInfo resInfo, int parentWidth) {
        this.resInfo = resInfo;
        // 第一步初始化，创建子控件
        this.scale = parentWidth / BASE_WIDTH;

        this.setBackgroundColor(COLOR_NAMETEXT);

        Context context = this.getContext();
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_TITLE);
        title.setTextColor(COLOR_TITLETEXT);
        title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The right padding is six times 22 design px, which is 132. That keeps the title text
        // clear of the enter icon, which occupies the last 88 design px of the bar.
        title.setPadding((int) (scale * BASE_PADDING_H), 0, (int) (scale * BASE_PADDING_H * 6), 0);
        title.setBackgroundColor(COLOR_TITLEBG);
        title.setText("奇米影院");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (scale * BASE_WIDTH),
                (int) (scale * BASE_TOP_HEIGHT)
                );
        title.setLayoutParams(params);
        this.addView(title);

        enter = new ImageView(context);
        enter.setScaleType(ScaleType.FIT_XY);
        enter.setId(R.id.VIEW_ID_ENTER);
        enter.setOnClickListener(this);
        // Inside the 66 px bar, the top padding of 10 plus the bottom padding of 66 - 40 - 10 = 16
        // leave exactly 40 px for the icon. Horizontal padding of 22 on each side leaves 44 px,
        // matching BASE_WIDTH_ENTER.
        enter.setPadding((int) (scale * BASE_PADDING_H),
                (int) (scale * BASE_PADDING_V_ENTER),
                (int) (scale * BASE_PADDING_H),
                (int) (scale * (BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER)));
        params = new RelativeLayout.LayoutParams(
                (int) (scale * (BASE_WIDTH_ENTER + BASE_PADDING_H * 2)),
                (int) (scale * BASE_TOP_HEIGHT)
                );
        // The left margin is 654 and the width is 44 + 2*22 = 88, so the icon's right edge lands
        // exactly at 742, the card's right edge.
        params.leftMargin = (int) (scale * BASE_X_ENTER);
        enter.setLayoutParams(params);
        enter.setImageResource(R.drawable.inset_media_enter);
        this.addView(enter);

        videoLayout = new RelativeLayout(context);
        videoLayout.setId(R.id.VIEW_ID_VIDEOLAYOUT);
        videoLayout.setOnClickListener(this);
        videoLayout.setBackgroundColor(Color.BLACK);
        // The unscaled -2 width, -1 height and leftMargin of 1 leave one raw pixel uncovered on
        // the left, right and bottom, so the border lines stay visible at any scale.
        params = new RelativeLayout.LayoutParams(
                (int) (scale * BASE_WIDTH) - 2,
                (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT)) - 1
                );
        params.topMargin = (int) (scale * BASE_TOP_HEIGHT);
        params.leftMargin = 1;
        videoLayout.setLayoutParams(params);
        this.addView(videoLayout);

        thumb = new ImageView(context);
        thumb.setScaleType(ScaleType.FIT_XY);
        thumb.setBackgroundColor(Color.LTGRAY);
        ImageHelper.setImageWithCache(null, thumb, -1, false, false, 0);
        params = new RelativeLayout.LayoutParams(
                (int) (scale * BASE_WIDTH) - 2,
                (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT)) - 1
                );
        params.topMargin = (int) (scale * BASE_TOP_HEIGHT);
        params.leftMargin = 1;
        thumb.setLayoutParams(params);
        this.addView(thumb);

        play = new ImageView(context);
        play.setScaleType(ScaleType.FIT_XY);
        play.setId(R.id.VIEW_ID_PLAY);
        play.setOnClickListener(this);
        // This padding centres a 166 design px icon inside a view that fills the whole video area.
        // At scale 1 it is (742-166)/2 = 288 horizontally and (483-66-166)/2 = 125.5 vertically,
        // truncated to 125. Because the view spans the area, a tap anywhere on the video hits
        // play.
        play.setPadding((int) (scale * (BASE_WIDTH-BASE_SIZE_PLAY)/2),
                (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT-BASE_SIZE_PLAY)/2),
                (int) (scale * (BASE_WIDTH-BASE_SIZE_PLAY)/2),
                (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT-BASE_SIZE_PLAY)/2));
        params = new RelativeLayout.LayoutParams(
                (int) (scale * BASE_WIDTH),
                (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT))
                );
        params.topMargin = (int) (scale * BASE_TOP_HEIGHT);
        play.setLayoutParams(params);
        play.setImageResource(R.drawable.inset_media_playctrl_selector);
        this.addView(play);

        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_NAME);
        name.setTextColor(COLOR_NAMETEXT);
        name.setBackgroundColor(COLOR_BOTTOM_BG);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setPadding((int) (scale * BASE_PADDING_H), 0, (int) (scale * BASE_PADDING_H), 0);
        params = new RelativeLayout.LayoutParams(
                (int) (scale * BASE_WIDTH - 2),
                (int) (scale * BASE_BOTTOM_HEIGHT)
                );
        // 483s - 66s - 1 puts the caption flush above the bottom border pixel. At scale 1 its top
        // is 416.
        params.topMargin = (int) (scale * BASE_HEIGHT - scale * BASE_BOTTOM_HEIGHT) - 1;
        params.leftMargin = 1;
        name.setLayoutParams(params);
        name.setText("正在加载···");
        this.addView(name);

        failedView = new LinearLayout(context);
        failedView.setBackgroundColor(COLOR_NAMETEXT);
        failedView.setOnClickListener(this);
        failedView.setId(R.id.VIEW_ID_FAILED);
        failedView.setGravity(Gravity.CENTER);
        failedView.setOrientation(LinearLayout.HORIZONTAL);
        // The panel starts GONE. MSG_WHAT_INITFAILED shows it and MSG_WHAT_INITSTART hides it
        // again. While it is visible, it covers the thumb and play button and takes their taps.
        failedView.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(
                (int) (scale * BASE_WIDTH),
                (int) (scale * (BASE_HEIGHT - BASE_TOP_HEIGHT))
                );
        params.topMargin = (int) (scale * BASE_TOP_HEIGHT);
        failedView.setLayoutParams(params);
        this.addView(failedView);

        failedIcon = new ImageView(context);
        failedIcon.setScaleType(ScaleType.FIT_XY);
        LinearLayout.LayoutParams llP =
                new LinearLayout.LayoutParams(
                (int) (scale * BASE_FAILED_ICON_WIDTH),
                (int) (scale * BASE_FAILED_ICON_HEIGHT)
                 );
        failedIcon.setLayoutParams(llP);
        failedIcon.setImageResource(R.drawable.net_failed_icon);
        failedView.addView(failedIcon);

        failedText = new TextView(context);
        failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_OTHER);
        failedText.setTextColor(COLOR_TITLETEXT);
        llP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
        failedText.setLayoutParams(llP);
        // This default text is replaced with the failure reason when MSG_WHAT_INITFAILED is
        // handled.
        failedText.setText(this.getResources().getString(R.string.resource_load_fail_retry));
        failedView.addView(failedText);

        line_l = new View(context);
        line_l.setBackgroundColor(COLOR_BORDER);
        // Border thickness is a fixed 1 px, not scaled, so the lines stay hairlines. Only their
        // length and position follow the scale.
        params = new RelativeLayout.LayoutParams(1, (int) (scale * BASE_HEIGHT));
        line_l.setLayoutParams(params);
        this.addView(line_l);

        line_t = new View(context);
        line_t.setBackgroundColor(COLOR_BORDER);
        params = new RelativeLayout.LayoutParams(
                (int) (scale * BASE_WIDTH),
                1
                );
        line_t.setLayoutParams(params);
        this.addView(line_t);

        line_r = new View(context);
        line_r.setBackgroundColor(COLOR_BORDER);
        params = new RelativeLayout.LayoutParams(1, (int) (scale * BASE_HEIGHT));
        // The right line starts one pixel before the scaled width. At scale 1 that is x = 741.
        params.leftMargin = (int) (scale * BASE_WIDTH - 1);
        line_r.setLayoutParams(params);
        this.addView(line_r);

        line_b = new View(context);
        line_b.setBackgroundColor(COLOR_BORDER);
        params = new RelativeLayout.LayoutParams(
                (int) (scale * BASE_WIDTH),
                1
                );
        params.topMargin = (int) (scale * BASE_HEIGHT - 1);
        line_b.setLayoutParams(params);
        this.addView(line_b);

        // The listener is set before loading() so that callbacks fired by that load reach this
        // view. With a null resInfo, no loading starts.
        if (this.resInfo != null) {
            this.resInfo.setListener(this);
            this.resInfo.loading();
        }
    }

    /**
     * Recomputes the existing LayoutParams in place, using the same formulas as init. Any change
     * to a size in init must be mirrored here. It does nothing when the scale is unchanged, so
     * repeated size events at the same width cost nothing.
     */
    private void relayoutChild(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_TITLE);
            title.setPadding((int) (scale * BASE_PADDING_H), 0, (int) (scale * BASE_PADDING_H * 6), 0);
            // Only the fields of the existing params objects are changed; no new params are set on
            // the children.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.width = (int) (scale * BASE_WIDTH);
            params.height = (int) (scale * BASE_TOP_HEIGHT);

            enter.setPadding((int) (scale * BASE_PADDING_H),
                    (int) (scale * BASE_PADDING_V_ENTER),
                    (int) (scale * BASE_PADDING_H),
                    (int) (scale * (BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER)));
            params = (RelativeLayout.LayoutParams) enter.getLayoutParams();
            params.width = (int) (scale * (BASE_WIDTH_ENTER + BASE_PADDING_H * 2));
            params.height = (int) (scale * BASE_TOP_HEIGHT);
            params.leftMargin = (int) (scale * BASE_X_ENTER);

            params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            params.width = (int) (scale * BASE_WIDTH) - 2;
            params.height = (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT)) - 1;
            params.topMargin = (int) (scale * BASE_TOP_HEIGHT);
            params.leftMargin = 1;

            params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
            params.width = (int) (scale * BASE_WIDTH) - 2;
            params.height = (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT)) - 1;
            params.topMargin = (int) (scale * BASE_TOP_HEIGHT);
            params.leftMargin = 1;

            play.setPadding((int) (scale * (BASE_WIDTH-BASE_SIZE_PLAY)/2),
                    (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT-BASE_SIZE_PLAY)/2),
                    (int) (scale * (BASE_WIDTH-BASE_SIZE_PLAY)/2),
                    (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT-BASE_SIZE_PLAY)/2));
            params = (RelativeLayout.LayoutParams) play.getLayoutParams();
            params.topMargin = (int) (scale * BASE_TOP_HEIGHT);
            params.width = (int) (scale * BASE_WIDTH);
            params.height = (int) (scale * (BASE_HEIGHT-BASE_TOP_HEIGHT));

            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_NAME);
            name.setPadding((int) (scale * BASE_PADDING_H), 0, (int) (scale * BASE_PADDING_H), 0);
            params = (RelativeLayout.LayoutParams) name.getLayoutParams();
            params.width = (int) (scale * BASE_WIDTH - 2);
            params.height = (int) (scale * BASE_BOTTOM_HEIGHT);
            params.topMargin = (int) (scale * BASE_HEIGHT - scale * BASE_BOTTOM_HEIGHT) - 1;

            params = (RelativeLayout.LayoutParams) failedView.getLayoutParams();
            params.width = (int) (scale * BASE_WIDTH);
            params.height = (int) (scale * (BASE_HEIGHT - BASE_TOP_HEIGHT));
            params.topMargin = (int) (scale * BASE_TOP_HEIGHT);

            LinearLayout.LayoutParams llP =
                    (LinearLayout.LayoutParams) failedIcon.getLayoutParams();
            llP.width = (int) (scale * BASE_FAILED_ICON_WIDTH);
            llP.height = (int) (scale * BASE_FAILED_ICON_HEIGHT);

            failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_OTHER);

            params = (RelativeLayout.LayoutParams) line_l.getLayoutParams();
            params.width = 1;
            params.height = (int) (scale * BASE_HEIGHT);

            params = (RelativeLayout.LayoutParams) line_t.getLayoutParams();
            params.width = (int) (scale * BASE_WIDTH);
            params.height = 1;

            params = (RelativeLayout.LayoutParams) line_r.getLayoutParams();
            params.width = 1;
            params.height = (int) (scale * BASE_HEIGHT);
            params.leftMargin = (int) (scale * BASE_WIDTH - 1);

            params = (RelativeLayout.LayoutParams) line_b.getLayoutParams();
            params.width = (int) (scale * BASE_WIDTH);
            params.height = 1;
            params.topMargin = (int) (scale * BASE_HEIGHT - 1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the new width drives the scale, and h is ignored. Children assume a height of 483 *
        // scale; for example, w = 1484 gives a scale of 2.0 and an expected height of 966.
        float scale = w / BASE_WIDTH;
        relayoutChild(scale);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Turns the listener callbacks and video events into UI updates on the handler's thread. It is
     * static and holds the view through a WeakReference, so queued messages do not keep a
     * discarded view alive.
     */
    private static class UIHandler extends Handler {
        /** 初始化信息触发完成 */
        static final int MSG_WHAT_INITSUCCEED = 2;
        /** 初始化数据触发异常 */
        static final int MSG_WHAT_INITFAILED = 3;
        /** 初始化开始 */
        static final int MSG_WHAT_INITSTART = 1;
        /** 视频播放器调用prepared准备完成 [Arg1:1时开始播放] */
        static final int MSG_WHAT_VIDEO_ONPREPARED = 4;
        /** 打开视频出错 Object:异常 */
        static final int MSG_WHAT_VIDEO_OPENERROR = 5;
        /** 视频播放时获得非法连接地址 */
        static final int MSG_WHAT_VIDEO_NULLURI = 6;
        /** 视频播放时获得非法Holder */
        static final int MSG_WHAT_VIDEO_NULLSURFACEHOLDER = 7;
        /** 视频播放员调用OnError [Arg1:what]*/
        static final int MSG_WHAT_VIDEO_ONERROR = 8;
        /** 视频播放员调用OnComletion */
        static final int MSG_WHAT_VIDEO_ONCOMPLETION = 9;
        /**视频缓冲效果 */
        static final int MSG_WHAT_VIDEO_ONBUFFERINGUPDATE = 10;
        /** 弱引用持有当前控件 */
        private final WeakReference<InsetVideoView> ref;

        UIHandler(InsetVideoView iv) {
            this.ref = new WeakReference<InsetVideoView>(iv);
        }
        @Override
        public void handleMessage(Message msg) {
            // If the view has already been collected, the message is dropped without any UI work.
            InsetVideoView iv = ref.get();
            if (iv != null) {
                switch (msg.what) {
                // Runs each time a load starts, including retries from onClick. It hides a
                // previous failure and resets the caption to the loading text.
                case MSG_WHAT_INITSTART:
                    {
                        iv.failedView.setVisibility(View.GONE);
                        iv.name.setText("正在加载···");
                    }
                    break;
                case MSG_WHAT_INITSUCCEED:
                    {
                        XBResourceInfo res = iv.resInfo;
                        // The name and image URL are read from resInfo when the message is
                        // handled, not when it was sent.
                        iv.name.setText(res.getName());
                        iv.thumb.setScaleType(ScaleType.FIT_XY);
                        ImageHelper.setImageWithCache(iv.resInfo.getImgUrl(false), iv.thumb, -1, false, false, 0);
                    }
                    break;
                case MSG_WHAT_INITFAILED:
                    {
                        // msg.obj is the text passed to initFailed, formatted into the retry
                        // string resource.
                        iv.failedText.setText(iv.getResources().getString(R.string.reason_reoload, msg.obj));
                        iv.failedView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_WHAT_VIDEO_ONPREPARED:
                    // Only arg1 == 1, meaning playback has started, hides the play button and
                    // thumbnail so the video area shows through. Any other arg1 leaves the UI as
                    // it is.
                    if (msg.arg1 == 1) {
                        iv.play.setSelected(true);
                        iv.play.setVisibility(View.GONE);
                        iv.thumb.setVisibility(View.GONE);
                    }
                    break;
                case MSG_WHAT_VIDEO_OPENERROR:
                    {
                        // An IOException picks the IO wording, and any other object, including
                        // null, picks the other wording.
                        Toast.makeText(
                                iv.getContext(),
                                "打开失败："
                                + (msg.obj instanceof IOException
                                        ? "IO错误" : "IA错误"),
                                         Toast.LENGTH_SHORT).show();
                        // Each error and completion case restores the same state: play deselected,
                        // with play and thumb visible again. This undoes what
                        // MSG_WHAT_VIDEO_ONPREPARED did.
                        iv.play.setSelected(false);
                        iv.play.setVisibility(View.VISIBLE);
                        iv.thumb.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_WHAT_VIDEO_NULLURI:
                    {
                        Toast.makeText(iv.getContext(), "视频连接无效，请联系工作人员", Toast.LENGTH_SHORT).show();
                        iv.play.setSelected(false);
                        iv.play.setVisibility(View.VISIBLE);
                        iv.thumb.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_WHAT_VIDEO_NULLSURFACEHOLDER:
                    {
                        Toast.makeText(iv.getContext(), "即将播放，请稍候···", Toast.LENGTH_LONG).show();
                        iv.play.setSelected(false);
                        iv.play.setVisibility(View.VISIBLE);
                        iv.thumb.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_WHAT_VIDEO_ONERROR:
                    {
                        iv.play.setSelected(false);
                        iv.play.setVisibility(View.VISIBLE);
                        iv.thumb.setVisibility(View.VISIBLE);
                        // Error code 200 gets its own message, and every other code falls to the
                        // generic one.
                        if(msg.arg1==200){
                        	Toast.makeText(iv.getContext(), "视频格式不支持，请联系工作人员", Toast.LENGTH_SHORT).show();
                        }else{
                        	Toast.makeText(iv.getContext(), "未知错误无法播放", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MSG_WHAT_VIDEO_ONCOMPLETION:
                    {
                        iv.play.setSelected(false);
                        iv.play.setVisibility(View.VISIBLE);
                        iv.thumb.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Delegates to the base Handler after the switch; a message with an unknown what
            // reaches only this call.
            super.handleMessage(msg);
            }
        }
    }

    /**
     * Field initialisers run before the constructor bodies, so the handler exists by the time init
     * registers the listener. The no-argument Handler constructor binds it to the Looper of the
     * thread that creates the view.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    @Override
    public void initSucceed() {
        // Like startInit and initFailed, this only enqueues a message; all view changes happen in
        // UIHandler.handleMessage.
        this.uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSUCCEED);
    }

    @Override
    public void initFailed(String text) {
        // obtainMessage stores the failure text in msg.obj, which the handler formats into the
        // failure panel.
        this.uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, text).sendToTarget();
    }

    @Override
    public void startInit() {
        this.uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSTART);
    }

    @Override
    public void onClick(View view) {
        // Enter and play share one branch. Taps on videoLayout match no case and do nothing.
        switch (view.getId()) {
        case R.id.VIEW_ID_ENTER:
        case R.id.VIEW_ID_PLAY:
            {
                // Once the resource reports isInit, a tap opens it. Before that, each tap shows a
                // notice and calls loading() again, which restarts the INITSTART/SUCCEED/FAILED
                // cycle.
                if (resInfo.isInit) {
                    XbResourceType.startResourceActivity(getContext(), resInfo);
                } else {
                    Toast.makeText(this.getContext(), "正在加载数据···", Toast.LENGTH_SHORT).show();
                    resInfo.loading();
                }
            }
            break;
        case R.id.VIEW_ID_FAILED:
            {
                // Tapping the failure panel retries the load. The panel is hidden again when
                // MSG_WHAT_INITSTART is handled.
                resInfo.loading();
            }
            break;
        }
    }
    
    
    public void stopVideo(){
    	// The null check lets stopVideo be called whether or not a VideoView has been assigned.
    	if(video!=null){
    		video.stopPlayback();
    	}
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
