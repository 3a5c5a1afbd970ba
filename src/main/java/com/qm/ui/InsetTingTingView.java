/*
 * Builds a fixed-proportion card inside a RelativeLayout that shows one audio resource and lets
 * the user play, pause or open it in the player. init creates every child view with positions from
 * a 742 by 193 base layout multiplied by a scale, then starts loading the resource and sets the
 * play button from the shared retriever's current item. The XBResourceInfo listener callbacks are
 * turned into messages so that UIHandler changes the views. Broadcast receivers registered while
 * the view is attached keep the play button in step with playback. init must run before the view
 * is attached or resized, because the later methods use the views it creates.
 */
package com.qm.ui;

import android.content.Context;
import android.content.Intent;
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

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.bean.XBResourceInfo;
import com.qm.common.FormatUtil;
import com.qm.common.ImageHelper;
import com.qm.ting.activity.TingPlayAct;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.qm.ting.receiver.PlayerStateReceiver;
import com.qm.ting.receiver.TingRetrieverReceiver;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

/**
 * 嵌入式听听
 */
public class InsetTingTingView extends RelativeLayout implements
        XBResourceInfo.XBResInfoListener, View.OnClickListener
{

    /**
     * The resource shown by this card, set in init. Clicks, the handler and every receiver
     * callback read it; init and the receiver callbacks check it for null.
     */
    private XBResourceInfo resInfo;
    private TextView title;
    private ImageView enter;
    private ImageView icon;
    private TextView name;
    private TextView other;
    private ImageView play;
    /**
     * Covers the whole area below the title bar when loading fails, and tapping it retries. It
     * starts GONE and is shown or hidden only by UIHandler.
     */
    private LinearLayout failedView;
    private ImageView failedIcon;
    private TextView failedText;
    /**
     * One-pixel border lines on the left, top, right and bottom edges. They are separate views so
     * each can be sized from the scale.
     */
    private View line_l;
    private View line_t;
    private View line_r;
    private View line_b;

    public InsetTingTingView(Context context)
    {
        super(context);
    }

    public InsetTingTingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InsetTingTingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Colours are ARGB ints with full alpha. Every BASE_ size and position below is in a 742 by
     * 193 base space and is multiplied by scale before use.
     */
    private static final int COLOR_BORDER = 0xffe7e7e7;
    private static final int COLOR_TITLEBG = 0xffefefef;
    private static final int COLOR_TITLETEXT = 0xff666666;
    private static final int COLOR_NAMETEXT = 0xff000000;
    private static final int COLOR_OTHERTEXT = 0xff666666;
    private static final int BASE_TEXTSIZE_TITLE = 35;
    private static final int BASE_TEXTSIZE_NAME = 35;
    private static final int BASE_TEXTSIZE_OTHER = 27;
    /**
     * Declared as float so that width / BASE_WIDTH is a float division. For example, 371 / 742f
     * gives 0.5 rather than 0.
     */
    private static final float BASE_WIDTH = 742;
    private static final int BASE_HEIGHT = 193;
    private static final int BASE_TOP_HEIGHT = 66;
    private static final int BASE_HEIGHT_ENTER = 40;
    private static final int BASE_WIDTH_ENTER = 44;
    /**
     * Puts the enter icon's x at 742 - 44 - 44 = 654 in base units. The view is twice
     * BASE_WIDTH_ENTER wide (88), so its right edge sits at 742.
     */
    private static final int BASE_X_ENTER = (int) BASE_WIDTH - BASE_WIDTH_ENTER - 44;
    private static final int BASE_PADDING_V_ENTER = 10;
    private static final int BASE_PADDING_H = 22;
    private static final int BASE_SIZE_ICON = 105;
    private static final int BASE_X_ICON = 22;
    private static final int BASE_Y_ICON = 78;
    private static final int BASE_X_NAME = 147;
    private static final int BASE_Y_NAME = 80;
    private static final int BASE_X_OTHER = 150;
    private static final int BASE_Y_OTHER = 147;
    private static final int BASE_SIZE_PLAY = 99;
    private static final int BASE_X_PLAY = 521;
    private static final int BASE_Y_PLAY = 81;
    private static final int BASE_PADDING_L_PLAY = 100;
    private static final int BASE_FAILED_ICON_WIDTH = 65;
    private static final int BASE_FAILED_ICON_HEIGHT = 69;
    /**
     * Ratio of the real width to BASE_WIDTH. It starts at 1, init sets it, and relayoutChild
     * changes it only when a new size gives a different ratio.
     */
    private float scale = 1;
    /**
     * Created once, on the first attach, and then reused on later attaches. cdRetrieverReceiver is
     * replaced with a new instance each time registerReceiver runs.
     */
    private PlayerStateReceiver playerStateReceiver = null;
    private TingRetrieverReceiver cdRetrieverReceiver = null;

    /**
     * Builds all child views for the given pixel width and then starts loading resInfo. It adds
     * the views in a fixed order, which is also their drawing order: the border lines come last,
     * so they draw over the title, and failedView draws over the icon, name, other and play views
     * beneath it. A null resInfo still builds the layout but skips loading and the play-state
     * check.
     */
    public void init(XBResourceInfo resInfo, int width)
    {
        this.resInfo = resInfo;
        // Example: a width of 371 gives scale 0.5, so the title bar becomes 371 by 33 pixels and
        // the title text is 17.5 px.
        scale = width / BASE_WIDTH;
        setBackgroundColor(0xffffffff);// 整个区域为白色背景
        // Left padding for the play button (100 * scale), which shifts its image toward the right
        // part of its wide touch area.
        int padding = (int) (BASE_PADDING_L_PLAY * scale);
        Context context = getContext();
        LayoutParams params;

        // 上方区域 title
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BASE_TEXTSIZE_TITLE * scale);
        title.setTextColor(COLOR_TITLETEXT);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        title.setPadding((int) (BASE_PADDING_H * scale), 0, 0, 0);
        title.setBackgroundColor(COLOR_TITLEBG);
        title.setText("奇米听听");
        params = new LayoutParams(((int) (BASE_WIDTH * scale)),
                ((int) (BASE_TOP_HEIGHT * scale)));
        title.setLayoutParams(params);
        addView(title);

        // enter
        enter = new ImageView(context);
        enter.setScaleType(ScaleType.FIT_XY);
        enter.setId(R.id.VIEW_ID_ENTER);
        enter.setOnClickListener(this);
        // The bottom padding is 66 - 40 - 10 = 16 base units, so the image's height inside the
        // 66-unit bar comes to the 40-unit enter icon height.
        enter.setPadding((int) (BASE_PADDING_H * scale),
                (int) (BASE_PADDING_V_ENTER * scale),
                (int) (BASE_PADDING_H * scale),
                (int) ((BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER) * scale));
        // Twice the icon width, so the padding gives a larger touch area than the drawn icon.
        params = new LayoutParams((int) (BASE_WIDTH_ENTER * 2 * scale),
                (int) (BASE_TOP_HEIGHT * scale));
        params.leftMargin = (int) (BASE_X_ENTER * scale);
        enter.setLayoutParams(params);
        enter.setImageResource(R.drawable.inset_media_enter);
        addView(enter);

        // icon
        icon = new ImageView(context);
        icon.setScaleType(ScaleType.FIT_XY);
        params = new LayoutParams((int) (BASE_SIZE_ICON * scale),
                (int) (BASE_SIZE_ICON * scale));
        params.leftMargin = (int) (BASE_X_ICON * scale);
        params.topMargin = (int) (BASE_Y_ICON * scale);
        icon.setLayoutParams(params);
        icon.setImageResource(R.drawable.default_inset_audio_icon);
        addView(icon);

        // name
        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_NAME
                * scale);
        name.setTextColor(COLOR_NAMETEXT);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (BASE_X_NAME * scale);
        params.topMargin = (int) (BASE_Y_NAME * scale);
        name.setLayoutParams(params);
        name.setText("正在加载···");
        addView(name);

        // other
        other = new TextView(context);
        other.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER
                * scale);
        other.setTextColor(COLOR_OTHERTEXT);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (BASE_X_OTHER * scale);
        params.topMargin = (int) (BASE_Y_OTHER * scale);
        other.setLayoutParams(params);
        other.setText(getResources().getString(R.string.default_play_time));
        addView(other);

        // play
        play = new ImageView(context);
        play.setScaleType(ScaleType.FIT_XY);
        // The play view runs from x = 521 to the right edge (221 base units wide), while its
        // padding keeps the image near the right end.
        play.setPadding(padding, 0, (int) (BASE_PADDING_H * scale), 0);
        play.setId(R.id.VIEW_ID_PLAY);
        play.setOnClickListener(this);
        params = new LayoutParams(
                (int) ((BASE_WIDTH - BASE_X_PLAY) * scale),
                (int) (BASE_SIZE_PLAY * scale));
        params.leftMargin = (int) (BASE_X_PLAY * scale);
        params.topMargin = (int) (BASE_Y_PLAY * scale);
        play.setLayoutParams(params);
        play.setImageResource(R.drawable.inset_media_playctrl_selector);

        addView(play);

        // failedView
        failedView = new LinearLayout(context);
        failedView.setId(R.id.VIEW_ID_FAILED);
        failedView.setOnClickListener(this);
        failedView.setBackgroundColor(0xffffffff);
        failedView.setGravity(Gravity.CENTER);
        failedView.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden at first. UIHandler shows it on MSG_WHAT_INITFAILED and hides it again on
        // MSG_WHAT_INITSTART.
        failedView.setVisibility(View.GONE);
        // Height 193 - 66 = 127 base units with a top margin of 66, so it covers exactly the area
        // below the title bar.
        params = new LayoutParams((int) (BASE_WIDTH * scale),
                (int) ((BASE_HEIGHT - BASE_TOP_HEIGHT) * scale));
        params.topMargin = (int) (BASE_TOP_HEIGHT * scale);
        failedView.setLayoutParams(params);
        addView(failedView);

        failedIcon = new ImageView(context);
        failedIcon.setScaleType(ScaleType.FIT_XY);
        LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(
                (int) (BASE_FAILED_ICON_WIDTH * scale),
                (int) (BASE_FAILED_ICON_HEIGHT * scale));
        failedIcon.setLayoutParams(llP);
        failedIcon.setImageResource(R.drawable.net_failed_icon);
        failedView.addView(failedIcon);

        failedText = new TextView(context);
        failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                BASE_TEXTSIZE_OTHER * scale);
        failedText.setTextColor(COLOR_OTHERTEXT);
        llP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        failedText.setLayoutParams(llP);
        failedText.setText(getResources()
                .getString(R.string.resource_load_fail_retry));
        failedView.addView(failedText);

        // line_l
        line_l = new View(context);
        line_l.setBackgroundColor(COLOR_BORDER);
        // The border lines are always 1 px thick whatever the scale. Only their length and the
        // far-edge offsets are scaled.
        params = new LayoutParams(1, (int) (BASE_HEIGHT * scale));
        line_l.setLayoutParams(params);
        addView(line_l);
        // line_t
        line_t = new View(context);
        line_t.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams((int) (BASE_WIDTH * scale), 1);
        line_t.setLayoutParams(params);
        addView(line_t);
        // line_r
        line_r = new View(context);
        line_r.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams(1, (int) (BASE_HEIGHT * scale));
        // Puts the right line in the last pixel column. At scale 1 this is (int) 741.0 = 741, so
        // the 1 px line covers column 741 of a 742 px card.
        params.leftMargin = (int) (BASE_WIDTH * scale - 1);
        line_r.setLayoutParams(params);
        addView(line_r);
        // line_b
        line_b = new View(context);
        line_b.setBackgroundColor(COLOR_BORDER);
        params = new LayoutParams((int) (BASE_WIDTH * scale), 1);
        // Same idea vertically: at scale 1 the bottom line sits at row 192, the last row of the
        // 193 px card.
        params.topMargin = (int) (BASE_HEIGHT * scale - 1);
        line_b.setLayoutParams(params);
        addView(line_b);

        if (resInfo != null)
        {
            // The listener is set before loading() so the startInit, initSucceed and initFailed
            // callbacks from this load reach this view.
            resInfo.setListener(this);
            resInfo.loading();

            boolean playing = false;

            // If the retriever is already playing this same resource, identified by equal orid
            // values, the button starts in the selected (playing) state. Otherwise it keeps its
            // default state.
            AudioBean ting = TingRetriever.getInstance(getContext())
                    .getCurrentItem();
            if (resInfo.getOrid() != null && ting != null)
            {
                if (resInfo.getOrid().equals(ting.getOrid()))
                {
                    if (TingRetriever.getInstance(context).mState == MusicService.State.Playing)
                    {
                        playing = true;
                    }
                }
            }
            if (playing)
            {
                play.setSelected(true);
            }
        }
    }

    /**
     * Rescales every child by changing its existing layout params and padding in place, using the
     * same formulas as init. If newScale equals the current scale nothing is done, so a size
     * change to the same width costs nothing. Because it uses every child field, it depends on
     * init having run first.
     */
    private void relayoutChild(float newScale)
    {
        if (this.scale != newScale)
        {
            scale = newScale;
            LayoutParams params;
            params = (LayoutParams) line_l.getLayoutParams();
            params.height = (int) (BASE_HEIGHT * scale);
            params = (LayoutParams) line_t.getLayoutParams();
            params.width = (int) (BASE_WIDTH * scale);
            params = (LayoutParams) line_r.getLayoutParams();
            params.height = (int) (BASE_HEIGHT * scale);
            params.leftMargin = (int) (BASE_WIDTH * scale - 1);
            params = (LayoutParams) line_b.getLayoutParams();
            params.width = (int) (BASE_WIDTH * scale);
            params.topMargin = (int) (BASE_HEIGHT * scale - 1);
            title.setPadding((int) (BASE_PADDING_H * scale), 0, 0, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    BASE_TEXTSIZE_TITLE * scale);
            params = (LayoutParams) title.getLayoutParams();
            params.width = (int) (BASE_WIDTH * scale);
            params.height = (int) (BASE_TOP_HEIGHT * scale);
            enter.setPadding((int) (BASE_PADDING_H * scale),
                    (int) (BASE_PADDING_V_ENTER * scale),
                    (int) (BASE_PADDING_H * scale),
                    (int) ((BASE_TOP_HEIGHT - BASE_HEIGHT_ENTER - BASE_PADDING_V_ENTER) * scale));
            params = (LayoutParams) enter.getLayoutParams();
            params.width = (int) (BASE_WIDTH_ENTER * 2 * scale);
            params.height = (int) (BASE_TOP_HEIGHT * scale);
            params.leftMargin = (int) (BASE_X_ENTER * scale);
            params = (LayoutParams) icon.getLayoutParams();
            params.width = (int) (BASE_SIZE_ICON * scale);
            params.height = (int) (BASE_SIZE_ICON * scale);
            params.leftMargin = (int) (BASE_X_ICON * scale);
            params.topMargin = (int) (BASE_Y_ICON * scale);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_NAME
                    * scale);
            params = (LayoutParams) name.getLayoutParams();
            params.leftMargin = (int) (BASE_X_NAME * scale);
            params.topMargin = (int) (BASE_Y_NAME * scale);
            other.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_OTHER
                    * scale);
            params = (LayoutParams) other.getLayoutParams();
            params.leftMargin = (int) (BASE_X_OTHER * scale);
            params.topMargin = (int) (BASE_Y_OTHER * scale);
            play.setPadding((int) (BASE_PADDING_L_PLAY * scale), 0,
                    (int) (BASE_PADDING_H * scale), 0);
            params = (LayoutParams) play.getLayoutParams();
            params.width = (int) ((BASE_WIDTH - BASE_X_PLAY) * scale);
            params.height = (int) (BASE_SIZE_PLAY * scale);
            params.leftMargin = (int) (BASE_X_PLAY * scale);
            params.topMargin = (int) (BASE_Y_PLAY * scale);
            params = (LayoutParams) failedView.getLayoutParams();
            params.width = (int) (BASE_WIDTH * scale);
            params.height = (int) ((BASE_HEIGHT - BASE_TOP_HEIGHT) * scale);
            params.topMargin = (int) (BASE_TOP_HEIGHT * scale);
            LinearLayout.LayoutParams llP = (LinearLayout.LayoutParams) failedIcon.getLayoutParams();
            llP.width = (int) (BASE_FAILED_ICON_WIDTH * scale);
            llP.height = (int) (BASE_FAILED_ICON_HEIGHT * scale);
            failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    BASE_TEXTSIZE_OTHER * scale);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Local variable that shadows the scale field. relayoutChild compares the two and only
        // then stores the new value.
        float scale = w / BASE_WIDTH;
        relayoutChild(scale);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Created with the view, so its no-argument Handler constructor binds it to the looper of the
     * constructing thread. Listener callbacks therefore change the views on that thread, whichever
     * thread XBResourceInfo calls them from.
     */
    private final UIHandler uiHandler = new UIHandler(this);
    private static class UIHandler extends Handler
    {
        final static int MSG_WHAT_INITSTART = 1;
        final static int MSG_WHAT_INITSUCCEED = 2;
        final static int MSG_WHAT_INITFAILED = 3;
        final static int MSG_WHAT_RESINFO_ERROR = 4;
        /**
         * Weak reference so that messages still queued do not keep a detached view alive. If the
         * view has been collected, handleMessage ignores the message.
         */
        private final WeakReference<InsetTingTingView> ref;

        UIHandler(InsetTingTingView v)
        {
            ref = new WeakReference<InsetTingTingView>(v);
        }

        @Override
        public void handleMessage(Message msg)
        {
            InsetTingTingView v = ref.get();
            if (v != null)
            {
                switch (msg.what)
                {
                // A new load is starting: hide the failure overlay and show the loading text
                // again, for example after a retry tap.
                case MSG_WHAT_INITSTART:
                    v.failedView.setVisibility(View.GONE);
                    v.name.setText("正在加载···");
                    break;
                // Fills the card from the loaded resource: name, duration text from FormatUtil,
                // and the cover image through ImageHelper, with the default icon as the
                // placeholder.
                case MSG_WHAT_INITSUCCEED:
                    XBResourceInfo resInfo = v.resInfo;
                    v.name.setText(resInfo.getName());
                    v.other.setText(FormatUtil.formatDuration(
                            resInfo.getDuration(), false, true, true));
                    ImageHelper.setImageWithCache(
                            v.resInfo.getImgUrl(false), v.icon,
                            R.drawable.default_inset_audio_icon, false, false,
                            0);
                    break;
                // Resets the play button and shows a toast. No method in this class sends this
                // message.
                case MSG_WHAT_RESINFO_ERROR:
                    v.play.setSelected(false);
                    Toast.makeText(
                            v.getContext(),
                            v.getResources().getString(
                                    R.string.can_not_open_resource),
                            Toast.LENGTH_SHORT).show();
                    break;
                // msg.obj holds the failure message string passed to initFailed, and it becomes
                // the format argument of R.string.reason_reoload.
                case MSG_WHAT_INITFAILED:
                    v.failedText.setText(v.getResources().getString(
                            R.string.reason_reoload, msg.obj));
                    v.failedView.setVisibility(View.VISIBLE);
                    break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * The listener callbacks below only post messages. Each maps to one UIHandler case, so they
     * can be called from any thread.
     */
    @Override
    public void initSucceed()
    {
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSUCCEED);
    }

    @Override
    public void initFailed(String message)
    {
        uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, message).sendToTarget();
    }

    @Override
    public void startInit()
    {
        uiHandler.sendEmptyMessage(UIHandler.MSG_WHAT_INITSTART);
    }

    /**
     * Handles the three clickable children by id. Enter opens the full player once the resource
     * has loaded, or starts another load if it has not. Play toggles between pause and play. The
     * failure overlay retries the load, and that retry's startInit callback hides the overlay
     * again.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.VIEW_ID_ENTER)
        {
            // 进入听听
            if (resInfo.isInit)
            {
                // true makes playAudio open the player activity as well as start playback.
                playAudio(true);
            } else
            {
                Toast.makeText(getContext(), "正在加载数据···", Toast.LENGTH_SHORT)
                        .show();
                resInfo.loading();
            }
        } else if (id == R.id.VIEW_ID_PLAY)
        {
            // The selected state is used as "currently playing". It flips straight away, and the
            // player-state callbacks later set it from the real playback state.
            if (v.isSelected())
            {
                // 暂停
                pauseAudio();
                v.setSelected(false);
            } else
            {
                // 播放
                playAudio(false);
                v.setSelected(true);
            }
        } else if (id == R.id.VIEW_ID_FAILED)
        {
            // 从网络加载资源失败
            resInfo.loading();
        }
    }

    /**
     * Wraps this single resource in a new one-item album with id -1, a fixed name and a fixed
     * orid, then hands it to TingPlayAct at index 0. With startActivity false, a toast tells the
     * user that playback is about to start. With true, the player screen is opened and no toast is
     * shown.
     */
    public void playAudio(boolean startActivity)
    {
        AudioAlbum audioAlbum = new AudioAlbum(-1);
        audioAlbum.setName("来自分享");
        audioAlbum.setOrid("f2bad3d750e04cfc9907284c5d381d38");
        // Broadcasts selection index 0 before starting playback. Index 0 matches the position of
        // the only item added below.
        onSelectedChange(0);
        AudioBean audioBean = new AudioBean(resInfo.getResType(),
                resInfo.getOrid(), resInfo.getName(), audioAlbum.getName(),
                resInfo.getDuration());
        audioAlbum.addItem(audioBean);
        if (!startActivity)
        {
            Toast.makeText(getContext(), "即将播放，请稍候···", Toast.LENGTH_SHORT)
                    .show();
        }
        // Index 0 is the position of audioBean in the one-item album, and the boolean false is
        // passed through as given.
        TingPlayAct.startInsetAudio(audioAlbum, 0, getContext(), false,
                startActivity);
    }

    /**
     * Sends a pause command to the app's own music service by action. Setting the package makes
     * the intent explicit enough for startService to resolve it inside this app.
     */
    public void pauseAudio()
    {
        Intent mIntent = new Intent();
        mIntent.setAction("com.xingpark.ting.play.musicservice.action.PAUSE");
        mIntent.setPackage(getContext().getPackageName());
        getContext().startService(mIntent);
    }

    /**
     * Player and selection receivers are registered only while attached, so the play button
     * follows playback only while the view is on screen. onDetachedFromWindow unregisters both.
     */
    @Override
    protected void onAttachedToWindow()
    {
        registerReceiver();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Both receivers were created in registerReceiver during attach, so they are non-null when
        // the view detaches after a normal attach.
        playerStateReceiver.unRegister(getContext());
        cdRetrieverReceiver.unRegister(getContext());
        super.onDetachedFromWindow();
    }

    /**
     * Each callback reads the retriever's current item and changes the play button only when its
     * orid equals this resource's orid, so other cards and other tracks are not affected. Stop,
     * pause and completion clear the selected state, playing sets it, and retrieving or preparing
     * leaves it unchanged.
     */
    private void registerReceiver()
    {
        if (playerStateReceiver == null)
        {
            playerStateReceiver = new PlayerStateReceiver(
                    new PlayerStateReceiver.CallBack() {

                        @Override
                        public void onStopped() {
                            AudioBean audio = TingRetriever.getInstance(
                                    getContext()).getCurrentItem();
                            if (resInfo != null && audio != null) {
                                if (resInfo.getOrid() != null
                                        && resInfo.getOrid().equals(
                                        audio.getOrid())) {
                                    play.setSelected(false);
                                }
                            }
                        }

                        @Override
                        public void onRetrieving() {
                        }

                        @Override
                        public void onPreparing() {
                        }

                        @Override
                        public void onPlaying() {
                            AudioBean audio = TingRetriever.getInstance(
                                    getContext()).getCurrentItem();
                            if (resInfo != null && audio != null) {
                                if (resInfo.getOrid() != null
                                        && resInfo.getOrid().equals(
                                        audio.getOrid())) {
                                    play.setSelected(true);
                                }
                            }
                        }

                        @Override
                        public void onPause() {
                            AudioBean audio = TingRetriever.getInstance(
                                    getContext()).getCurrentItem();
                            if (resInfo != null && audio != null) {
                                if (resInfo.getOrid() != null
                                        && resInfo.getOrid().equals(
                                        audio.getOrid())) {
                                    play.setSelected(false);
                                }
                            }
                        }

                        @Override
                        public void onCompletion() {
                            AudioBean audio = TingRetriever.getInstance(
                                    getContext()).getCurrentItem();
                            if (resInfo != null && audio != null) {
                                if (resInfo.getOrid() != null
                                        && resInfo.getOrid().equals(
                                        audio.getOrid())) {
                                    play.setSelected(false);
                                }
                            }
                        }

                    });
        }
        // register runs on every attach, including when the receiver instance already exists from
        // an earlier attach.
        playerStateReceiver.register(getContext());

        // Unlike the player callbacks, this selection-change callback also clears the button when
        // the new item is a different resource. For example, when another card's track is
        // selected, this card's button goes back to the unselected state.
        cdRetrieverReceiver = new TingRetrieverReceiver(
                new TingRetrieverReceiver.CallBack() {

                    @Override
                    public void onSelectedChange() {
                        AudioBean audio = TingRetriever.getInstance(
                                getContext()).getCurrentItem();
                        if (resInfo != null && audio != null
                                && resInfo.getOrid() != null
                                && resInfo.getOrid().equals(audio.getOrid())) {
                            play.setSelected(true);
                        } else {
                            play.setSelected(false);
                        }
                    }
                });
        cdRetrieverReceiver.register(getContext());
    }

    /**
     * Broadcasts the selected index in the "selected" extra. playAudio sends 0 just before it
     * starts the one-item album.
     */
    private void onSelectedChange(int pos) {
        Intent intent = new Intent(
                "com.xingpark.ting.play.cditem.action.change");
        intent.putExtra("selected",
                pos);
        getContext().sendBroadcast(intent);
    }

}
