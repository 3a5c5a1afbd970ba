/*
 * Builds a white, bordered card listing audio resources, one row per XBResourceInfo, each with an
 * icon, name, duration and play toggle; every position and size comes from a 742-unit design grid
 * multiplied by scale. init creates all children and must run before the first size change,
 * because onSizeChanged resizes those same children in place. Each row's ViewHolder receives load
 * callbacks and posts them to UIHandler, which updates that row. Player broadcasts switch the play
 * toggles by matching each resource's orid against TingRetriever's current item. Clicks either
 * hand an album of all rows to TingPlayAct or send a pause intent to the music service.
 */
package com.qm.ui;

import android.content.Context;
import android.content.Intent;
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
import java.util.ArrayList;

public class InsetTingTingViews extends RelativeLayout implements View.OnClickListener {

    /**
     * Design width in units that every other BASE_ value is measured against. It is a float so
     * that width / BASE_WIDTH divides as floats; for example, a width of 1080 gives a scale of
     * about 1.456 rather than 1.
     */
    private final static float BASE_WIDTH = 742;
    private final static int BASE_HEIGHT = 193;
    private final static int BASE_TOP_HEIGHT = 66;// 头标签高度
    private final static int BASE_Y_ICON = 78;
    private final static int BASE_Y_NAME = 80;
    private final static int BASE_Y_OTHER = 147;
    private final static int BASE_X_ICON = 22;
    private final static int BASE_X_NAME = 147;

    private final static int BASE_X_OTHER = 150;
    private final static int BASE_SIZE_PLAY = 99;
    private final static int BASE_PADDING_L_PLAY = 100;
    private final static int BASE_X_PLAY = 521;
    private final static int BASE_Y_PLAY = 81;
    private final static int BASE_SIZE_ICON = 105;
    private final static int BASE_TEXTSIZE_TITLE = 35;
    private final static int BASE_TEXTSIZE_NAME = 35;
    private final static int BASE_TEXTSIZE_OTHER = 27;

    private final static int BASE_WIDTH_ENTER = 44;
    private final static int BASE_HEIGHT_ENTER = 40;
    private final static int BASE_X_ENTER = 654;
    private final static int BASE_PADDING_H = 22;
    private final static int BASE_PADDING_V_ENTER = 10;

    private final static int COLOR_BORDER = 0xFFE7E7E7;
    private final static int COLOR_TITLEBG = 0xFFEFEFEF;
    private final static int COLOR_TITLETEXT = 0xFF666666;
    private final static int COLOR_NAMETEXT = 0xFF000000;
    private final static int COLOR_OTHERTEXT = 0xFF666666;

    // failed
    private final static int BASE_FAILED_ICON_WIDTH = 65;
    private final static int BASE_FAILED_ICON_HEIGHT = 69;
    /**
     * Height of one row: 193 - 66 = 127 units. The header is drawn once, and row i is shifted down
     * by 127 * i, so row 0 covers 66..193 and row 1 covers 193..320.
     */
    private final static int BASE_CONTENT_HEIGHT = BASE_HEIGHT - BASE_TOP_HEIGHT;

    /**
     * Factor that converts design units to pixels; it is set from the view width in init and again
     * in relayoutChild.
     */
    private float scale = 1f;

    /**
     * Holders are kept parallel to resInfos, so holders.get(i) always shows resInfos.get(i); the
     * receivers and the handler rely on that shared index.
     */
    private ArrayList<ViewHolder> holders;
    private ArrayList<XBResourceInfo> resInfos;

    private View line_l;
    private View line_t;
    private View line_r;
    private TextView title;
    private ImageView enter;

    public InsetTingTingViews(Context context) {
        super(context);
    }

    public InsetTingTingViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetTingTingViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Precondition: resInfos is non-null. Views are added in a fixed order (header, enter button,
     * then the row views, then the borders), and that order sets their drawing order. Item data
     * only starts loading after all views exist, so every load callback finds its row's views in
     * place.
     */
    public void init(ArrayList<XBResourceInfo> resInfos, int width) {
        this.resInfos = resInfos;
        holders = new ArrayList<ViewHolder>();
        // With width 371 the scale is 0.5, so the title text becomes 17.5 px and the header 33 px
        // tall.
        scale = width / BASE_WIDTH;
        this.setBackgroundColor(Color.WHITE);
        Context context = getContext();

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_TITLE);
        title.setTextColor(COLOR_TITLETEXT);
        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        title.setPadding((int) (scale * BASE_PADDING_H), 0, 0, 0);
        title.setBackgroundColor(COLOR_TITLEBG);
        title.setText("奇米听听");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (BASE_WIDTH * scale),
                (int) (BASE_TOP_HEIGHT * scale));
        title.setLayoutParams(params);
        this.addView(title);

        enter = new ImageView(context);
        enter.setScaleType(ScaleType.FIT_XY);
        enter.setId(R.id.VIEW_ID_ENTER);
        enter.setOnClickListener(this);
        // The bottom padding is 66 - 10 - 40 = 16 units, so the 40-unit arrow sits 10 units below
        // the top of the 66-unit header. The side paddings widen the tap target without stretching
        // the image.
        enter.setPadding(
                (int) (BASE_PADDING_H * scale),
                (int) (BASE_PADDING_V_ENTER * scale),
                (int) (BASE_PADDING_H * scale),
                (int) ((BASE_TOP_HEIGHT - BASE_PADDING_V_ENTER - BASE_HEIGHT_ENTER) * scale));
        // The width is 44 + 2 * 22 = 88 units and the left margin is 654, so the button's right
        // edge lands exactly at 742, flush with the card's right side.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (scale
                * (BASE_WIDTH_ENTER + BASE_PADDING_H * 2)),
                (int) (BASE_TOP_HEIGHT * scale));
        params1.leftMargin = (int) (BASE_X_ENTER * scale);
        enter.setLayoutParams(params1);
        enter.setImageResource(R.drawable.inset_media_enter);
        this.addView(enter);

        for (int i = 0; i < resInfos.size(); i++) {
            ViewHolder holder = new ViewHolder();
            holder.index = i;
            holders.add(holder);

            // Vertical offset of row i in design units; it is added to every top margin in the
            // row.
            int baseV = BASE_CONTENT_HEIGHT * i;

            holder.icon = new ImageView(context);
            holder.icon.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (BASE_SIZE_ICON * scale),
                    (int) (BASE_SIZE_ICON * scale));
            params2.leftMargin = (int) (BASE_X_ICON * scale);
            // Row 0's icon starts at 78 units, which is 12 units below the 66-unit header.
            params2.topMargin = (int) ((baseV + BASE_Y_ICON) * scale);
            holder.icon.setLayoutParams(params2);
            holder.icon.setImageResource(R.drawable.default_inset_audio_icon);
            this.addView(holder.icon);

            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_NAME);
            holder.name.setTextColor(COLOR_NAMETEXT);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params3.leftMargin = (int) (BASE_X_NAME * scale);
            params3.topMargin = (int) ((baseV + BASE_Y_NAME) * scale);
            holder.name.setLayoutParams(params3);
            // Placeholder text that stays until the handler receives MSG_WHAT_INITSUCCEED for this
            // row.
            holder.name.setText("正在加载···");
            this.addView(holder.name);

            holder.other = new TextView(context);
            holder.other.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_OTHER);
            holder.other.setTextColor(COLOR_OTHERTEXT);
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params4.leftMargin = (int) (BASE_X_OTHER * scale);
            params4.topMargin = (int) ((baseV + BASE_Y_OTHER) * scale);
            holder.other.setLayoutParams(params4);
            holder.other.setText(getResources().getString(R.string.default_play_time));
            this.addView(holder.other);

            holder.play = new ImageView(context);
            holder.play.setScaleType(ScaleType.FIT_XY);
            // The 100-unit left padding stretches the tap area to the left of the icon. The
            // content width is 221 - 100 - 22 = 99 units, so the FIT_XY image stays 99 by 99.
            holder.play.setPadding((int) (BASE_PADDING_L_PLAY * scale), 0, (int) (BASE_PADDING_H * scale), 0);
            holder.play.setId(R.id.VIEW_ID_PLAY);
            // The holder is the listener, so the click handler knows which row index was tapped.
            holder.play.setOnClickListener(holder);
            // The width is 99 + 22 + 100 = 221 units and the left margin is 521, so the play area
            // also ends at 742.
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                    (int) ((BASE_SIZE_PLAY + BASE_PADDING_H + BASE_PADDING_L_PLAY) * scale),
                    (int) (BASE_SIZE_PLAY * scale));
            params5.leftMargin = (int) (BASE_X_PLAY * scale);
            params5.topMargin = (int) ((baseV + BASE_Y_PLAY) * scale);
            holder.play.setLayoutParams(params5);
            holder.play.setImageResource(R.drawable.inset_media_playctrl_selector);
            this.addView(holder.play);

            // The failure overlay covers this row's content area and is added after the row's
            // views, so its white background hides them while it is visible. It stays GONE until
            // MSG_WHAT_INITFAILED, and tapping it reloads the resource.
            holder.failedView = new LinearLayout(context);
            holder.failedView.setId(R.id.VIEW_ID_FAILED);
            holder.failedView.setOnClickListener(holder);
            holder.failedView.setBackgroundColor(Color.WHITE);
            holder.failedView.setGravity(Gravity.CENTER);
            holder.failedView.setOrientation(LinearLayout.HORIZONTAL);
            holder.failedView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((int) (BASE_WIDTH * scale),
                    (int) (BASE_CONTENT_HEIGHT * scale));
            params6.topMargin = (int) ((baseV + BASE_TOP_HEIGHT) * scale);
            holder.failedView.setLayoutParams(params6);
            this.addView(holder.failedView);

            holder.failedIcon = new ImageView(context);
            holder.failedIcon.setScaleType(ScaleType.FIT_XY);
            LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams((int) (BASE_FAILED_ICON_WIDTH * scale),
                    (int) (BASE_FAILED_ICON_HEIGHT * scale));
            holder.failedIcon.setLayoutParams(llP);
            holder.failedIcon.setImageResource(R.drawable.net_failed_icon);
            holder.failedView.addView(holder.failedIcon);

            holder.failedText = new TextView(context);
            holder.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_OTHER);
            holder.failedText.setTextColor(COLOR_OTHERTEXT);
            LinearLayout.LayoutParams llP1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            holder.failedText.setLayoutParams(llP1);
            holder.failedText.setText(getResources().getString(R.string.resource_load_fail_retry));
            holder.failedView.addView(holder.failedText);

            holder.line_b = new View(context);
            holder.line_b.setBackgroundColor(COLOR_BORDER);
            RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams((int) (BASE_WIDTH * scale),
                    1);
            // The extra -1 puts the 1-px separator on the row's last pixel row. At scale 1, row
            // 0's line sits at y = 192.
            params7.topMargin = (int) ((baseV + BASE_HEIGHT) * scale - 1);
            holder.line_b.setLayoutParams(params7);
            this.addView(holder.line_b);
        }

        // line
        line_l = new View(context);
        line_l.setBackgroundColor(COLOR_BORDER);
        // Card height is (n - 1) * 127 + 193 units, that is, the header plus n rows; 3 resources
        // give 447 units. With an empty list the height works out to 66 units, the header alone.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(1,
                (int) (((resInfos.size() - 1) * BASE_CONTENT_HEIGHT + BASE_HEIGHT) * scale));
        line_l.setLayoutParams(params2);
        this.addView(line_l);

        line_t = new View(context);
        line_t.setBackgroundColor(COLOR_BORDER);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (BASE_WIDTH * scale), 1);
        line_t.setLayoutParams(params3);
        this.addView(line_t);

        line_r = new View(context);
        line_r.setBackgroundColor(COLOR_BORDER);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(1,
                (int) (((resInfos.size() - 1) * BASE_CONTENT_HEIGHT + BASE_HEIGHT) * scale));
        // The width minus one pixel keeps the 1-px right border inside the card.
        params4.leftMargin = (int) (BASE_WIDTH * scale - 1);
        line_r.setLayoutParams(params4);
        this.addView(line_r);

        // init item data
        for (int i = 0; i < resInfos.size(); i++) {
            XBResourceInfo resInfo = resInfos.get(i);
            ViewHolder holder = holders.get(i);
            if (resInfo == null || holder == null) {
                break;
            }
            // add listener;
            resInfo.setListener(holder);
            // init
            resInfo.loading();

            // Marks the toggle as selected when this resource is the retriever's current item and
            // the service state is Playing, so a card shown mid-playback reflects it.
            AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
            if (resInfo.getOrid() != null && audio != null && resInfo.getOrid().equals(audio.getOrid())
                    && (TingRetriever.getInstance(context).mState == MusicService.State.Playing)) {
                holder.play.setSelected(true);
            }
        }

    }

    /**
     * Reapplies the same geometry formulas as init at a new scale, editing the existing
     * LayoutParams in place instead of creating views. It does nothing when the scale is
     * unchanged. Because the field is assigned first, the later uses of scale and newScale hold
     * the same value.
     */
    private void relayoutChild(final float newScale) {
        if (scale != newScale) {
            this.scale = newScale;

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) line_l.getLayoutParams();
            params2.height = (int) (((resInfos.size() - 1) * BASE_CONTENT_HEIGHT + BASE_HEIGHT) * newScale);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) line_t.getLayoutParams();
            params3.width = (int) (BASE_WIDTH * newScale);

            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) line_r.getLayoutParams();
            params4.height = (int) (((resInfos.size() - 1) * BASE_CONTENT_HEIGHT + BASE_HEIGHT) * newScale);
            params4.leftMargin = (int) (BASE_WIDTH * newScale - 1);

            title.setPadding((int) (BASE_PADDING_H * newScale), 0, 0, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_TITLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.width = (int) (BASE_WIDTH * newScale);
            params.height = (int) (BASE_TOP_HEIGHT * newScale);

            // enter
            enter.setPadding(
                    (int) (BASE_PADDING_H * scale),
                    (int) (BASE_PADDING_V_ENTER * scale),
                    (int) (BASE_PADDING_H * scale),
                    (int) ((BASE_TOP_HEIGHT - BASE_PADDING_V_ENTER - BASE_HEIGHT_ENTER) * scale));
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) enter.getLayoutParams();
            params1.width = (int) (scale * (BASE_WIDTH_ENTER + BASE_PADDING_H * 2));
            params1.height = (int) (scale * BASE_TOP_HEIGHT);
            params1.leftMargin = (int) (BASE_X_ENTER * scale);

            for (int i = 0; i < holders.size(); i++) {
                int baseV = BASE_CONTENT_HEIGHT * i;
                ViewHolder holder = holders.get(i);
                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) holder.line_b.getLayoutParams();
                params5.width = (int) (BASE_WIDTH * newScale);
                params5.topMargin = (int) ((baseV + BASE_HEIGHT) * newScale - 1);

                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                params6.width = (int) (BASE_SIZE_ICON * newScale);
                params6.height = (int) (BASE_SIZE_ICON * newScale);
                params6.leftMargin = (int) (BASE_X_ICON * newScale);
                params6.topMargin = (int) ((baseV + BASE_Y_ICON) * newScale);

                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_NAME);
                RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) holder.name
                        .getLayoutParams();
                params7.leftMargin = (int) (BASE_X_NAME * newScale);
                params7.topMargin = (int) ((baseV + BASE_Y_NAME) * newScale);

                holder.other.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_OTHER);
                RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) holder.other
                        .getLayoutParams();
                params8.leftMargin = (int) (BASE_X_OTHER * newScale);
                params8.topMargin = (int) ((baseV + BASE_Y_OTHER) * newScale);

                holder.play.setPadding((int) (BASE_PADDING_L_PLAY * newScale), 0,
                        (int) (BASE_PADDING_H * newScale), 0);
                RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                params9.width = (int) ((BASE_SIZE_PLAY + BASE_PADDING_H + BASE_PADDING_L_PLAY) * newScale);
                params9.height = (int) (BASE_SIZE_PLAY * newScale);
                params9.leftMargin = (int) (BASE_X_PLAY * newScale);
                params9.topMargin = (int) ((baseV + BASE_Y_PLAY) * newScale);

                RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) holder.failedView.getLayoutParams();
                params10.width = (int) (BASE_WIDTH * newScale);
                params10.height = (int) (BASE_CONTENT_HEIGHT * newScale);
                params10.topMargin = (int) ((baseV + BASE_TOP_HEIGHT) * newScale);
                LinearLayout.LayoutParams llP = (LinearLayout.LayoutParams) holder.failedIcon.getLayoutParams();
                llP.width = (int) (BASE_FAILED_ICON_WIDTH * newScale);
                llP.height = (int) (BASE_FAILED_ICON_HEIGHT * newScale);
                holder.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * BASE_TEXTSIZE_OTHER);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This local shadows the field; a measured width of 1484 gives 2.0, which is passed on to
        // relayoutChild.
        float scale = w / BASE_WIDTH;

        relayoutChild(scale);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Plays the row at index through TingPlayAct. The album gets id -1, a fixed name and a fixed
     * orid, and holds one AudioBean per resource in list order, so index points to the same item
     * in the album. The selection broadcast is sent before the album is built.
     */
    public void playAudio(boolean startActivity, int index) {
        AudioAlbum album = new AudioAlbum(-1);
        album.setName("来自分享");
        album.setOrid("f2bad3d750e04cfc9907284c5d381d38");
        onSelectedChange(index);

        for (XBResourceInfo resInfo : resInfos) {
            AudioBean item = new AudioBean(resInfo.getResType(), resInfo.getOrid(),
                    resInfo.getName(), album.getName(), resInfo.getDuration());
            album.addItem(item);
        }
        // The toast only shows when the player screen is not being opened, as feedback for an
        // inline start.
        if (!startActivity) {
            Toast.makeText(getContext(), "即将播放，请稍候···", Toast.LENGTH_SHORT).show();
        }
        TingPlayAct.startInsetAudio(album, index, getContext(), false, startActivity);
    }

    /**
     * Sends the pause action as a service intent restricted to this app's package, so only this
     * app's service receives it.
     */
    public void pauseAudio() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.xingpark.ting.play.musicservice.action.PAUSE");
        mIntent.setPackage(getContext().getPackageName());
        getContext().startService(mIntent);
    }

    /**
     * The handler is static and holds the view only weakly, so queued messages do not keep a
     * detached view alive. If the view has been collected, the message is dropped. Each message
     * carries the row's ViewHolder in msg.obj.
     */
    private static class UIHandler extends Handler {

        static final int MSG_WHAT_INITSTART = 1;
        static final int MSG_WHAT_INITSUCCEED = 2;
        static final int MSG_WHAT_INITFAILED = 3;
        static final int MSG_WHAT_RESINFO_ERROR = 4;

        private final WeakReference<InsetTingTingViews> ref;

        UIHandler(InsetTingTingViews v) {
            this.ref = new WeakReference<InsetTingTingViews>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            InsetTingTingViews v = ref.get();
            if (v != null) {
                ViewHolder holder = (ViewHolder) msg.obj;
                switch (msg.what) {
                    case MSG_WHAT_INITSTART:
                        holder.failedView.setVisibility(View.GONE);
                        holder.name.setText("正在加载···");
                        break;
                    case MSG_WHAT_INITSUCCEED:
                        // The holder's index selects the matching resource; the shown name,
                        // duration and image all come from it.
                        XBResourceInfo info = v.resInfos.get(holder.index);
                        holder.name.setText(info.getName());
                        holder.other.setText(FormatUtil.formatDuration(info.getDuration(), false, true, true));
                        ImageHelper.setImageWithCache(info.getImgUrl(false), holder.icon,
                                R.drawable.default_inset_audio_icon, false, false, 0);
                        break;
                    case MSG_WHAT_INITFAILED:
                        // Formats the reason that initFailed stored in failedMessage before it
                        // posted this message.
                        holder.failedText.setText(v.getResources().getString(R.string.reason_reoload,
                                holder.failedMessage));
                        holder.failedView.setVisibility(View.VISIBLE);
                        break;
                    // Resets the toggle so it no longer shows as playing, then tells the user the
                    // resource cannot be opened.
                    case MSG_WHAT_RESINFO_ERROR:
                        holder.play.setSelected(false);
                        Toast.makeText(v.getContext(), "连接资源无法打开", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }

    }

    // item viewhodler
    public class ViewHolder implements XBResourceInfo.XBResInfoListener, View.OnClickListener {
        /**
         * Position of this row in both resInfos and holders.
         */
        int index;
        ImageView icon;
        TextView name;
        TextView other;
        ImageView play;
        TextView title;

        LinearLayout failedView;
        ImageView failedIcon;
        String failedMessage;
        TextView failedText;

        View line_b;

        @Override
        public void initSucceed() {
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITSUCCEED, this).sendToTarget();
        }

        @Override
        public void initFailed(String message) {
            // Stored before posting because the handler reads it when it builds the failure text.
            this.failedMessage = message;
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITFAILED, this).sendToTarget();
        }

        @Override
        public void startInit() {
            uiHandler.obtainMessage(UIHandler.MSG_WHAT_INITSTART, this).sendToTarget();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.VIEW_ID_PLAY) {
                if (v.isSelected()) {
                    pauseAudio();
                    v.setSelected(false);
                } else {
                    playAudio(false, index);
                    v.setSelected(true);
                }
            } else if (id == R.id.VIEW_ID_FAILED) {
                XBResourceInfo resourceInfo = resInfos.get(index);
                resourceInfo.loading();
            }
        }
    }

    /**
     * Created during construction, before init, so every holder can post to it.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    private PlayerStateReceiver playerStateReceiver = null;
    private TingRetrieverReceiver cdRetrieverReceiver = null;

    /**
     * The player and selection receivers are registered while the card is attached and
     * unregistered on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        registerReceiver();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        playerStateReceiver.unRegister(getContext());
        cdRetrieverReceiver.unRegister(getContext());
        super.onDetachedFromWindow();
    }

    /**
     * The player-state receiver is created once and reused on later attaches. The selection
     * receiver is rebuilt on each call.
     */
    private void registerReceiver() {
        // register receiver
        if (playerStateReceiver == null) {
            playerStateReceiver = new PlayerStateReceiver(new PlayerStateReceiver.CallBack() {
                @Override
                public void onRetrieving() {
                }

                // After a stop, clears the toggle of the first row whose orid matches the current
                // item; the break ensures only one row changes.
                @Override
                public void onStopped() {
                    AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (resInfos != null && audio != null) {
                        for (int i = 0; i < resInfos.size(); i++) {
                            XBResourceInfo info = resInfos.get(i);
                            if (info != null && info.getOrid() != null && info.getOrid().equals(audio.getOrid())) {
                                // This size guard skips rows whose holders do not exist yet.
                                if (holders != null && holders.size() > i) {
                                    holders.get(i).play.setSelected(false);
                                }
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onPreparing() {
                }

                @Override
                public void onPlaying() {
                    AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (resInfos != null && audio != null) {
                        for (int i = 0; i < resInfos.size(); i++) {
                            XBResourceInfo info = resInfos.get(i);
                            if (info != null && info.getOrid() != null && info.getOrid().equals(audio.getOrid())) {
                                if (holders != null && holders.size() > i) {
                                    holders.get(i).play.setSelected(true);
                                }
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onPause() {
                    AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (resInfos != null && audio != null) {
                        for (int i = 0; i < resInfos.size(); i++) {
                            XBResourceInfo info = resInfos.get(i);
                            if (info != null && info.getOrid() != null && info.getOrid().equals(audio.getOrid())) {
                                if (holders != null && holders.size() > i) {
                                    holders.get(i).play.setSelected(false);
                                }
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onCompletion() {
                    AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                    if (resInfos != null && audio != null) {
                        for (int i = 0; i < resInfos.size(); i++) {
                            XBResourceInfo info = resInfos.get(i);
                            if (info != null && info.getOrid() != null && info.getOrid().equals(audio.getOrid())) {
                                if (holders != null && holders.size() > i) {
                                    holders.get(i).play.setSelected(false);
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
        playerStateReceiver.register(getContext());

        cdRetrieverReceiver = new TingRetrieverReceiver(new TingRetrieverReceiver.CallBack() {

            @Override
            public void onSelectedChange() {
                AudioBean audio = TingRetriever.getInstance(getContext()).getCurrentItem();
                if (resInfos != null && audio != null && holders != null && holders.size() == resInfos.size()) {
                    for (int i = 0; i < resInfos.size(); i++) {
                        XBResourceInfo info = resInfos.get(i);
                        if (info != null && info.getOrid() != null && info.getOrid().equals(audio.getOrid())) {
                            holders.get(i).play.setSelected(true);
                        } else {
                            holders.get(i).play.setSelected(false);
                        }
                    }
                }
            }

        });
        cdRetrieverReceiver.register(getContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.VIEW_ID_ENTER) {
            boolean isInit = true;
            for (XBResourceInfo info : resInfos) {
                if (info.isInit == false) {
                    info.loading();
                    isInit = false;
                }
            }
            if (isInit) {
                playAudio(true, 0);
            } else {
                Toast.makeText(getContext(), "正在加载数据，请稍后再试···", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Broadcasts the chosen row index in the "selected" extra as an app-wide intent; this view
     * does not listen for that action itself.
     */
    private void onSelectedChange(int index) {
        Intent intent = new Intent("com.xingpark.ting.play.cditem.action.change");
        intent.putExtra("selected", index);
        getContext().sendBroadcast(intent);
    }

}
