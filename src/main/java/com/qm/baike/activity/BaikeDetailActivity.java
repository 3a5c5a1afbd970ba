/*
 * Shows the detail page of one content entry, whose id arrives in the launching intent, with the
 * title, bottom bar and section images chosen by an int type (0, 1 or 2). onCreate reads the
 * extras, inflates and styles the static layout through initView, then loadBaikeDetail fetches the
 * entry on the shared thread pool and posts the outcome to UIHandler. On the main thread,
 * UIHandler either fills the page through setupDetailView or shows a tap-to-retry failure view.
 * The loaded BaikeBean is kept in the baike field and read by the click handlers, the like flow
 * and the handler; like() follows the same pattern of a background request followed by a handler
 * message. The expert and book overlay boxes are rebuilt in onResume, and a link receiver is
 * registered on resume and unregistered on pause.
 */
package com.qm.baike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.baike.bean.BaikeBean;
import com.qm.baike.bean.ExpertBean;
import com.qm.baike.common.Constant;
import com.qm.baike.ui.BaikeExpertBox;
import com.qm.bean.XBResourceInfo;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.group.helper.XbResOutlinkReceiver;
import com.qm.group.service.GroupService;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.HomeTitleUI;
import com.qm.ui.InsetTingTingViews;
import com.qm.ui.InsetTopicsView;
import com.qm.ui.InsetVideoView;
import com.qm.ui.InsetXingBookView;
import com.qm.ui.XbBookBox;
import com.qm.ui.XbLoadingBar;
import com.fennovo.qmpark.R;
import com.fennovo.qmpark.common.CommonFun;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

public class BaikeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Base sizes in pixels for a UI scale of 1; each use multiplies them by Manager.getUiScale,
     * except BASE_TEXTSIZE_AGE, which is drawn unscaled onto the age badge bitmap before the whole
     * badge is scaled.
     */
    private static final int BASE_TITLE_TEXTSIZE = 40;
    private static final int BASE_TEXTSIZE_AGE = 18;
    private static final int BASE_EXPERTNAME_TEXTSIZE = 35;
    private static final int BASE_EXPERTBRIEF_TEXTSIZE = 32;
    private static final int BASE_EXPERTIDEA_TEXTSIZE = 35;
    private static final int BASE_NOTE_TEXTSIZE = 32;
    private static final int BASE_TEXTSIZE_BOTTOM_BTN = 35;
    private static final int BASE_EXPERT_ICON_SIZE = 105;
    /**
     * Extra keys read in onCreate: the entry id as a String (without it the activity finishes),
     * the type as an int and the course id as a String.
     */
    public static final String INTENT_BAIKEID = "com.qm.baike.acticity.BaikeDetailActivity.INTENT_BAIKEID";
    public static final String INTENT_BAIKETYPE = "com.qm.baike.acticity.BaikeDetailActivity.INTENT_BAIKETYPE";
    public static final String INTENT_COURSEID = "com.qm.baike.acticity.BaikeDetailActivity.INTENT_COURSEID";
    private String courseId;  //课程ID，只有当是课程的时候才有
    private String baikeId;
    /**
     * Set while a detail request is in flight so loadBaikeDetail starts at most one request at a
     * time; the worker clears it once its result message is posted.
     */
    private boolean loading = false;
    private int baikeType = 0;  // 0 百科  1教案  2育儿经
    /**
     * Created with the activity on the main thread, so its messages are handled on the main
     * thread's looper.
     */
    private final UIHandler uiHandler = new UIHandler(this);
    /**
     * Null until a load succeeds; the like and comment clicks and the title bar option button
     * check it before using it.
     */
    private BaikeBean baike;
    private LinearLayout recommendLayout;
    private LinearLayout noteLayout;
    private LinearLayout expertideaLayout;
    private TextView title;
    private ImageView detailImg;
    private TextView expertname;
    private TextView exparetbrief;
    private View pview_recomment;
    private View pview_note;
    private TextView post;
    private TextView like;
    private View failedView;
    private TextView tv_failed;
    private Drawable drawable_like_normal;
    private Drawable drawable_like_selected;
    private ImageView tagImg_recommend;
    private ImageView tagImg_note;
    private ImageView tagImg_idea;
    private RelativeLayout main;
    private XbLoadingBar loadingBar;
    private ProgressDialog progressDialog;
    private ImageView experticon;
    private BaikeExpertBox expertBox;
    XbResOutlinkReceiver xbResOutlinkReceiver;
    private XbBookBox bookBox;

    /**
     * Resource type sent with the detail request; it is protected, so a subclass can request a
     * different type through the same page.
     */
    protected int getResType() {
        return XbResourceType.XBRESTYPE_BAIKE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each extra is optional; a missing type leaves 0, which selects the default title, a
        // visible bottom bar, the default title images and the age badge.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(INTENT_BAIKEID)) {
            baikeId = bundle.getString(INTENT_BAIKEID);
        }
        if (bundle != null && bundle.containsKey(INTENT_BAIKETYPE)) {
            baikeType = bundle.getInt(INTENT_BAIKETYPE);
        }
        if (bundle != null && bundle.containsKey(INTENT_COURSEID)) {
            courseId = bundle.getString(INTENT_COURSEID);
        }

        // A missing or empty id leaves nothing to load.
        if (null == baikeId || "".equals(baikeId)) {
            finish();
        }

        main = (RelativeLayout) View.inflate(BaikeDetailActivity.this,
                R.layout.baike_layout_detail, null);
        main.setBackgroundColor(0xfff0f0f0);
        setContentView(main);

        HomeTitleUI titleUI = HomeTitleUI.setup(this,
                (RelativeLayout) findViewById(R.id.baike_detail_rl_title), Manager.getUiScale(this),
                new HomeTitleUI.Callback() {
                    @Override
                    public void onSeachClick() {

                    }

                    @Override
                    public void onOptionClick() {

                        // Pressed before the data has arrived, the option button shows a wait
                        // toast and starts an immediate load, which loadBaikeDetail ignores if a
                        // load is already running.
                        if (baike == null) {
                            Toast.makeText(BaikeDetailActivity.this, "请等待信息加载完成~", Toast.LENGTH_SHORT).show();
                            loadBaikeDetail(0);
                        }
                    }

                    @Override
                    public void onBackClick() {
                        finish();
                    }
                }, true, false);

        if (baikeType == 1) {
            titleUI.setTitle("教  案");
        } else if (baikeType == 2) {
            titleUI.setTitle("育儿经");
        } else {
            titleUI.setTitle("百科详情");
        }

        titleUI.setId(R.id.hometitleui);

        // Read before initView, which uses it as the note box padding; setupDetailView uses it
        // again to size the note content.
        notePadding = getResources().getDimensionPixelSize(R.dimen.baike_detail_note_bg_radius);

        initView();

        ViewGroup ll_content = (ViewGroup) findViewById(R.id.baike_detail_ll_content);
        // Appends the slogan footer after the rest of the layout's content.
        ll_content.addView(getSlognView(), new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Built here so the loading bar exists for the first load's start message; onResume builds
        // it again.
        loadingBar = XbLoadingBar.build(main, this);

        super.onCreate(savedInstanceState);

        // The first load waits 150 ms on the worker thread before it sends the request; retries
        // from the failure view and the option button use no delay.
        loadBaikeDetail(150);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the expert box, then the book box, the first chance to consume the key, for
        // example back while a box is open; default handling runs only if neither consumes it.
        // Both boxes are built in onResume.
        return expertBox.onKeyDown(keyCode, event) ||
                bookBox.onKeyDown(keyCode, event) ||
                super.onKeyDown(keyCode, event);
    }

    /**
     * Scaled spacing set in onCreate and initView and reused by setupDetailView and
     * createRecommendView to work out content widths.
     */
    private int notePadding;
    int paddingV;
    int paddingH;

    /**
     * Applies the scaled sizes, paddings and margins to the views of the inflated layout, decodes
     * the bottom-bar icons and picks the section title images by type. None of this needs loaded
     * data, so it runs once before the first request.
     */
    private void initView() {
        // Types 1 and 2 get no like and comment bar; setupDetailView applies the same rule again
        // after each load.
        if (baikeType == 1 || baikeType == 2) {
            findViewById(R.id.baike_detail_bottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.baike_detail_bottom).setVisibility(View.VISIBLE);
        }

        final int color_bottom_text = 0xffcccccc;
        final float scale = Manager.getUiScale(this);

        // Both paddings are 30 px at scale 1, so a UI scale of 1.5 gives 45 px.
        paddingV = (int) (30 * scale);
        paddingH = (int) (30 * scale);

        int paddingLeftTitle = (int) (43 * scale);  // 小标题左对齐padding

        title = (TextView) findViewById(R.id.baike_detail_tv_title);
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * scale);
        title.setPadding(paddingH, paddingV, paddingH, paddingV / 2);

        detailImg = (ImageView) findViewById(R.id.baike_detail_img_detail);
        detailImg.setBackgroundColor(Color.LTGRAY);
        LayoutParams params_ll = (LayoutParams) detailImg.getLayoutParams();
        // The detail image spans the screen minus both side paddings, with a 708:400
        // width-to-height ratio; on a 1080 px screen at scale 1 the width is 1020 and the height
        // is 1020 * 400 / 708 = 576 after integer division.
        int imgW = Manager.getScreenWidth(this) - paddingH * 2;
        params_ll.width = imgW;
        params_ll.height = imgW * 400 / 708;
        params_ll.leftMargin = paddingH;
        params_ll.rightMargin = paddingH;

        tagImg_idea = (ImageView) findViewById(R.id.baike_detail_img_expertidea_title);
        tagImg_idea.setPadding(paddingLeftTitle, (int) (36 * scale), 0, (int) (26 * scale));
        // 百科专家视图
        View temp_view = findViewById(R.id.baike_detail_rl_expertview);
        temp_view.setPadding(paddingH / 2, paddingV / 2, paddingH / 2, paddingV / 2);
        params_ll = (LayoutParams) temp_view.getLayoutParams();
        params_ll.setMargins(paddingH, 0, paddingH, 0);
        // Tapping the expert card opens the expert box through onClick.
        temp_view.setOnClickListener(this);

        experticon = (ImageView) findViewById(R.id.baike_detail_img_experticon);
        int temp_w = (int) (BASE_EXPERT_ICON_SIZE * scale);
        experticon.getLayoutParams().width = temp_w;
        experticon.getLayoutParams().height = temp_w;

        expertname = (TextView) findViewById(R.id.baike_detail_tv_expertname);
        expertname.setTextColor(0xff333333);
        expertname.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_EXPERTNAME_TEXTSIZE * scale);
        expertname.setPadding(paddingH / 2, 0, paddingH / 2, 0);

        exparetbrief = (TextView) findViewById(R.id.baike_detail_tv_expertbrief);
        exparetbrief.setTextColor(0xff666666);
        exparetbrief.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_EXPERTBRIEF_TEXTSIZE * scale);
        exparetbrief.setPadding(paddingH / 2, paddingV / 2, paddingH / 2, 0);

        expertideaLayout = (LinearLayout) findViewById(R.id.baike_detail_ll_expertidea);
        params_ll = (LayoutParams) expertideaLayout.getLayoutParams();
        params_ll.setMargins(paddingH, paddingV, paddingH, paddingV);

        pview_note = findViewById(R.id.baike_detail_pview_note);
        params_ll = (LayoutParams) pview_note.getLayoutParams();
        params_ll.topMargin = paddingV / 5;

        tagImg_note = (ImageView) findViewById(R.id.baike_detail_img_note_title);
        tagImg_note.setPadding(paddingLeftTitle, (int) (13 * scale), 0, (int) (10 * scale));
        noteLayout = (LinearLayout) findViewById(R.id.baike_detail_ll_note);
        noteLayout.setBackgroundResource(R.drawable.baike_detail_note_bg);
        // Uses the same padding on all four sides; setupDetailView subtracts it again when it
        // sizes the note content.
        noteLayout.setPadding(notePadding, notePadding, notePadding, notePadding);
        params_ll = (LayoutParams) noteLayout.getLayoutParams();
        params_ll.setMargins(paddingH, 0, paddingH, (int) (20 * scale));

        pview_recomment = findViewById(R.id.baike_detail_pview_recommend);
        params_ll = (LayoutParams) pview_recomment.getLayoutParams();
        params_ll.topMargin = paddingV / 5;

        tagImg_recommend = (ImageView) findViewById(R.id.baike_detail_img_recommend_title);
        tagImg_recommend.setPadding(paddingLeftTitle, (int) (10 * scale), 0, (int) (27 * scale));
        recommendLayout = (LinearLayout) findViewById(R.id.baike_detail_ll_recommend);
        params_ll = (LayoutParams) recommendLayout.getLayoutParams();
        params_ll.setMargins(paddingH, 0, paddingH, (int) (20 * scale));

        Resources res = getResources();
        Bitmap bitmap;
        BitmapDrawable drawable;

        // 分享图标
        bitmap = Manager.decodeBitmap(res, R.drawable.baike_share);
        drawable = new BitmapDrawable(res, bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        post = (TextView) findViewById(R.id.baike_detail_tv_post);
        post.setPadding(paddingH, paddingV, paddingH, paddingV);
        post.setTextColor(color_bottom_text);
        post.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_BOTTOM_BTN * scale);
        post.setText("评论");
        post.setOnClickListener(this);

        // 评论按钮
        bitmap = Manager.decodeBitmap(res, R.drawable.baike_post);
        drawable = new BitmapDrawable(res, bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The comment icon sits left of the text with a 7 px gap at scale 1; its bounds are set to
        // the bitmap size because setCompoundDrawables needs explicit bounds.
        post.setCompoundDrawablePadding((int) (7 * scale));
        post.setCompoundDrawables(drawable, null, null, null);

        // In the child app the comment button is hidden, so only the like button remains in the
        // bar.
        if (Constant.isChildApp()) {
            post.setVisibility(View.GONE);
        }

        like = (TextView) findViewById(R.id.baike_detail_tv_like);
        // The right padding uses the 43 px title inset rather than paddingH, so the like button
        // lines up with the section titles.
        like.setPadding(paddingH, paddingV, paddingLeftTitle, paddingV);
        like.setTextColor(color_bottom_text);
        like.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE_BOTTOM_BTN * scale);
        like.setOnClickListener(this);
        // 点赞按钮未选中
        bitmap = Manager.decodeBitmap(res, R.drawable.baike_like_normal);
        // Both like icons are kept as fields with fixed bounds, so setupDetailView and UIHandler
        // can swap them by like state without decoding again.
        drawable_like_normal = new BitmapDrawable(res, bitmap);
        drawable_like_normal.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // 点赞按钮选中
        bitmap = Manager.decodeBitmap(res, R.drawable.baike_like_selected);
        drawable_like_selected = new BitmapDrawable(res, bitmap);
        drawable_like_selected.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        like.setCompoundDrawablePadding((int) (7 * scale));
        like.setCompoundDrawables(drawable_like_normal, null, null, null);

        failedView = findViewById(R.id.baike_detail_ll_getfailed);
        // Tapping anywhere on the failure view retries through onClick.
        failedView.setOnClickListener(this);
        tv_failed = (TextView) findViewById(R.id.baike_detail_tv_getfailed);

        // Type 1 uses the lesson title images; types 2 and 0 share the default set.
        if (baikeType == 1) {
            tagImg_idea.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_expertidea_lesson));
            tagImg_note.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_note_lessom));
            tagImg_recommend.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_recommend_lesson));
        } else if (baikeType == 2) {
            tagImg_idea.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_expertidea));
            tagImg_note.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_note));
            tagImg_recommend.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_recommend));
        } else {
            tagImg_idea.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_expertidea));
            tagImg_note.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_note));
            tagImg_recommend.setImageBitmap(Manager.decodeBitmap(getResources(),
                    R.drawable.baike_detail_title_recommend));
        }
    }

    @Override
    protected void onResume() {
        // The expert box, loading bar and book box are built again from the root layout on every
        // resume.
        expertBox = BaikeExpertBox.build(main, this);
        loadingBar = XbLoadingBar.build(main, this);
        bookBox = XbBookBox.build(main, this);
        // Pairs with pauseUnRegistReceiver in onPause.
        resumeRegistReceiver();
        super.onResume();
        // Reports the page to Third_UM.statistics with false here; onPause sends the same call
        // with true.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }

    @Override
    protected void onPause() {
        pauseUnRegistReceiver();
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }


    @Override
    public String getBasePageName() {
        StringBuilder builder = new StringBuilder("百科");
        builder.append("-");
        builder.append("详情");
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baike_detail_tv_like:
                // Requests the opposite of the current like state; the flag, count and icon change
                // only when UIHandler receives the server's confirmation.
                if (baike != null) like(!baike.isLike());
                break;
            case R.id.baike_detail_tv_post:
                if (baike == null) break;
                Intent intent = new Intent(BaikeDetailActivity.this, BaikeCommentActivity.class);
                // The comment screen is keyed by the entry's orid rather than by baikeId.
                intent.putExtra("com.qm.baike.activity.BaikeCommentActivity.INTENT_TOPICID", baike.getOrid());
                startActivity(intent);
                break;
            case R.id.baike_detail_rl_expertview:
                // Types 1 and 2 open the box with a fixed course-introduction heading; type 0 uses
                // the box's default heading.
                if (baikeType == 1) {
                    expertBox.showExpertBox(baike.getExpert(), "课程简介");
                } else if (baikeType == 2) {
                    expertBox.showExpertBox(baike.getExpert(), "课程简介");
                } else {
                    expertBox.showExpertBox(baike.getExpert());
                }

                break;
            case R.id.baike_detail_ll_getfailed:
                // Retries with no delay.
                loadBaikeDetail(0);
                break;
            default:
                break;
        }
    }

    /**
     * The synchronized modifier keeps two callers from both passing the loading check. The worker
     * sleeps delay ms, requests the entry and maps the analyzed status to success or failure plus
     * an optional message. On success it stores the bean in baike, then it posts exactly one
     * result message.
     */
    private synchronized void loadBaikeDetail(final int delay) {

        if (!loading) {
            loading = true;
            // Sent before the worker starts, so the loading bar appears and any failure view hides
            // at once.
            uiHandler.sendEmptyMessage(UIHandler.WHAT_START_LOADING);
            ManagerInterface.threadPool.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A blocking network call; it runs on the pool thread, not on the main thread.
                    ResponseMessage rm = NewParkService.xqData(getResType(), baikeId, null);
                    int status = HttpClient.analyzeResponseResult(rm);

                    String error_des = null;
                    // Defaults to failure with a null message, so ANALYZE_RESULT_ERROR and any
                    // unmatched status end in UIHandler's generic connect_fail text.
                    int status2 = UIHandler.WHAT_LOADING_FAILED;
                    if (status == ResponseMessage.ANALYZE_RESULT_OK) {
                        status2 = UIHandler.WHAT_LOADING_SUCCEED;
                    } else if (status == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
                        status2 = UIHandler.WHAT_LOADING_SUCCEED;
                        error_des = "网络数据加载失败，请稍后再试！";
                    } else if (status == ResponseMessage.ANALYZE_RESULT_FAILED) {
                        status2 = UIHandler.WHAT_LOADING_FAILED;
                        error_des = rm.getMessage();
                    } else if (status == ResponseMessage.ANALYZE_RESULT_ERROR) {
                        status2 = UIHandler.WHAT_LOADING_FAILED;
                    }

                    if (status2 == UIHandler.WHAT_LOADING_SUCCEED) {

                        // Even on success the payload must be a non-null BaikeBean; otherwise the
                        // result becomes a failure with a data-error text and baike keeps its
                        // earlier value.
                        if (rm.getObj() == null
                                || (!(rm.getObj() instanceof BaikeBean))) {
                            status2 = UIHandler.WHAT_LOADING_FAILED;
                            error_des = "百科数据错误，请联系客服~";
                        } else {

                            // Assigned on the worker before the message is posted, so the handler
                            // finds the new bean when it runs setupDetailView.
                            baike = (BaikeBean) rm.getObj();
                        }
                    }
                    uiHandler.obtainMessage(status2, error_des).sendToTarget();
                    // Cleared only after the message is posted; a load request arriving before
                    // this point is dropped.
                    loading = false;
                }
            });
        }
    }

    /**
     * Applies load and like results to the activity on the main thread, holding the activity
     * through a WeakReference so a message whose activity is gone is dropped. msg.obj carries an
     * optional String message, and for WHAT_LIKE_SUCCEED arg1 is 1 for a confirmed like and 0 for
     * an unlike.
     */
    private static class UIHandler extends Handler {

        public final static int WHAT_START_LOADING = 0x00;
        public final static int WHAT_LOADING_SUCCEED = 0x01;
        public final static int WHAT_LOADING_FAILED = 0x02;
        public final static int WHAT_LIKE_SUCCEED = 0x03;
        public final static int WHAT_LIKE_FAILED = 0x04;
        private final WeakReference<BaikeDetailActivity> ref;

        public UIHandler(BaikeDetailActivity act) {
            super();
            this.ref = new WeakReference<BaikeDetailActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {

            BaikeDetailActivity act = ref.get();
            if (act != null) {
                switch (msg.what) {
                    case WHAT_START_LOADING:
                        act.loadingBar.show();
                        act.failedView.setVisibility(View.GONE);
                        break;
                    case WHAT_LOADING_SUCCEED:
                        // The page is filled before the bar is hidden; a non-null obj here is the
                        // cached-data notice.
                        act.setupDetailView();
                        act.loadingBar.hide();
                        if (msg.obj != null) {
                            Toast.makeText(act, (String) msg.obj, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case WHAT_LOADING_FAILED:
                        // A null obj comes from an error or unmatched status; otherwise the server
                        // or data-error text is wrapped in a prompt to tap and retry.
                        if (msg.obj == null) {
                            act.showFailedView(act.getString(R.string.connect_fail));
                        } else {
                            act.showFailedView("获取数据失败:" + msg.obj + "，轻触屏幕重试！");
                        }
                        act.loadingBar.hide();
                        break;
                    case WHAT_LIKE_SUCCEED: {
                        act.dismissProgressDialog();
                        BaikeBean needLikeBaike = act.baike;
                        // An arg1 of 1 sets the flag, adds one to the count and shows the selected
                        // icon; 0 clears the flag, subtracts one and restores the normal icon.
                        if (msg.arg1 == 1) {
                            needLikeBaike.setLike(true);
                            needLikeBaike.addLikeNum();
                            act.like.setText(needLikeBaike.getPointStr());
                            act.like.setCompoundDrawables(act.drawable_like_selected, null, null, null);
                        } else {
                            act.baike.setLike(false);
                            act.baike.downLikeNum();
                            act.like.setCompoundDrawables(act.drawable_like_normal, null, null, null);
                            act.like.setText(needLikeBaike.getPointStr());
                        }
                    }
                    break;
                    case WHAT_LIKE_FAILED:
                        act.dismissProgressDialog();
                        // like() always sets obj here, either a prefix plus the server message or
                        // the network failure text.
                        Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Reached only when the activity is still referenced.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Fills the page from baike on the main thread after a successful load and needs baike to be
     * non-null. Each section is shown or hidden by the bean's has-checks, and each visible one is
     * rewritten, so a later load replaces the content of an earlier one.
     */
    public void setupDetailView() {
        final float scale = Manager.getUiScale(this);
        final int w = Manager.getScreenWidth(this);

        if (baikeType == 1 || baikeType == 2) {
            findViewById(R.id.baike_detail_bottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.baike_detail_bottom).setVisibility(View.VISIBLE);
        }

        // The content scroll view becomes visible only once data exists.
        findViewById(R.id.baike_detail_sv_content).setVisibility(View.VISIBLE);

        {
            // Placeholder runs are appended around the name and then covered by ImageSpans, so
            // badge images replace their text; rstart and rend stay -1 when the entry is not
            // recommended, which skips that span. Example: a recommended entry "ABC" aged 3 to 6
            // builds "[推荐]ABC[age_3-6]", with the recommend span at 0..4 and the age span at
            // 7..16.
            int rstart = -1;
            int rend = -1;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (baike.isRecommend()) {
                rstart = 0;
                builder.append("[推荐]");
                rend = builder.length();
            }

            builder.append(baike.getName());
            int agestart = builder.length();
            // Only type 0 appends the age placeholder.
            if (baikeType != 1 && baikeType != 2) {
                builder.append("[age_" + baike.getMinAge() + "-" + baike.getMaxAge() + "]");
            }
            int ageend = builder.length();

            if (rstart != -1 && rend != -1) {
                Drawable drawable_recommend = ContextCompat.getDrawable(getApplicationContext(), R.drawable.baike_list_recomment);
                int h = title.getLineHeight();
                // The recommend badge is scaled to the title line height while keeping its aspect
                // ratio; intrinsic 80x40 with a 50 px line gives a width of 50 * 80 / 40 = 100.
                int w1 = h * drawable_recommend.getIntrinsicWidth() / drawable_recommend.getIntrinsicHeight();
                drawable_recommend.setBounds(0, 0, w1, h);
                builder.setSpan(new ImageSpan(drawable_recommend, ImageSpan.ALIGN_BOTTOM), rstart, rend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (agestart != -1 && ageend != -1) {
                builder.setSpan(new ImageSpan(getAgeDrawable(baike.getMinAge(), baike.getMaxAge()),
                                ImageSpan.ALIGN_BASELINE), agestart, ageend,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            title.setText(builder);
        }

        // The like count text and icon follow the loaded state.
        like.setText(baike.getPointStr());
        if (baike.isLike()) {
            like.setCompoundDrawables(drawable_like_selected, null, null, null);
        } else {
            like.setCompoundDrawables(drawable_like_normal, null, null, null);
        }

        // 详情图
        if (baike.hasDetailImg()) {
            detailImg.setVisibility(View.VISIBLE);
            detailImg.setScaleType(ImageView.ScaleType.FIT_XY);
            // Loaded through the ImageHelper cache and stretched with FIT_XY into the fixed
            // 708:400 box set in initView.
            ImageHelper.setImageWithCache(baike.getThumbUrl(true), detailImg,
                    -1, false, false, 0);
        } else {
            detailImg.setVisibility(View.GONE);
        }
        // 专家视图
        if (baike.hasExpert()) {
            ExpertBean expert = baike.getExpert();
            findViewById(R.id.baike_detail_rl_expertview).setVisibility(View.VISIBLE);
            {
                // The expert name is followed by a "[level:n]" placeholder, which is covered by a
                // level badge sized to the name's line height.
                SpannableStringBuilder builder = new SpannableStringBuilder(expert.getName());
                int levelStart = builder.length();
                builder.append("[level:" + expert.getLevel() + "]");
                int levelEnd = builder.length();
                int h = expertname.getLineHeight();
                builder.setSpan(new ImageSpan(getLevelDrawable(expert.getLevel(), h),
                        ImageSpan.ALIGN_BOTTOM), levelStart, levelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                expertname.setText(builder);
            }

            exparetbrief.setText(expert.getBrief());
            // Passes the default expert icon resource together with the thumbnail URL.
            ImageHelper.setImageWithCache(expert.getImgUrlThumb(), experticon, R.drawable.default_baike_experticon, true, false, 0);
        } else {
            findViewById(R.id.baike_detail_rl_expertview).setVisibility(View.GONE);
        }
        // 专家观点
        if (baike.hasExpertIdea()) {

            LayoutParams params_ll = (LayoutParams) expertideaLayout.getLayoutParams();
            // With the expert card shown above, the idea block keeps a top margin; without it the
            // top margin is 0, so the block sits right under its title image.
            if (baike.hasExpert()) {
                params_ll.setMargins(paddingH, paddingV, paddingH, paddingV);
            } else {
                params_ll.setMargins(paddingH, 0, paddingH, paddingV);
            }
            tagImg_idea.setVisibility(View.VISIBLE);
            expertideaLayout.setVisibility(View.VISIBLE);
            // The content width is the screen width minus both side margins.
            baike.getExpertIdea().contentToView(expertideaLayout, this, BASE_EXPERTIDEA_TEXTSIZE * scale, -1,
                    w - paddingH * 2);
        } else {

            tagImg_idea.setVisibility(View.GONE);
            expertideaLayout.setVisibility(View.GONE);
        }
        // 笔记
        if (baike.hasNote()) {
            findViewById(R.id.baike_detail_pview_note).setVisibility(View.VISIBLE);
            // The width subtracts both the outer margins and the inner padding on each side; a
            // 1080 px screen with paddingH 30 and notePadding 20 gives 1080 - 100 = 980.
            baike.getNote().contentToView(noteLayout, this, BASE_NOTE_TEXTSIZE * scale, -1,
                    w - (paddingH + notePadding) * 2);
        } else {
            findViewById(R.id.baike_detail_pview_note).setVisibility(View.GONE);
        }
        // 推荐内容
        if (baike.hasRecommend()) {
            pview_recomment.setVisibility(View.VISIBLE);
            // createRecommendView clears the layout itself before refilling it.
            createRecommendView();
        } else {
            pview_recomment.setVisibility(View.GONE);
            // 清空推荐视图
            recommendLayout.removeAllViews();
        }
    }

    /**
     * Shows the failure view with the given text; tapping the view calls loadBaikeDetail(0).
     */
    private void showFailedView(String error) {
        failedView.setVisibility(View.VISIBLE);
        tv_failed.setText(error);
    }

    /**
     * Shows a blocking, non-cancelable progress dialog, then sends the like (true) or unlike
     * (false) request for baikeId on the pool. Success needs both an HTTP success status and
     * RESULT_OK; any other outcome posts WHAT_LIKE_FAILED with a text, and both messages dismiss
     * the dialog in UIHandler.
     */
    private void like(final boolean isLike) {

        showProgressDialog("请稍等···", false);
        ManagerInterface.threadPool.execute(new Runnable() {

            @Override
            public void run() {

                ResponseMessage rm = GroupService.getInstance().likeTopic(baikeId, isLike);

                if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
                    if (rm.getResult() == ResponseMessage.RESULT_OK) {
                        uiHandler.obtainMessage(UIHandler.WHAT_LIKE_SUCCEED,
                                isLike ? 1 : 0, 0, null).sendToTarget();
                    } else {
                        uiHandler.obtainMessage(UIHandler.WHAT_LIKE_FAILED, "操作失败：" + rm.getMessage()).sendToTarget();
                    }
                } else {
                    uiHandler.obtainMessage(UIHandler.WHAT_LIKE_FAILED, "由于网络原因操作失败").sendToTarget();
                }
            }
        });
    }

    /**
     * Reuses one dialog, created lazily and non-cancelable; the message and indeterminate flag are
     * updated on each call, and show runs only when the dialog is not already showing.
     */
    private void showProgressDialog(String message, boolean indeterminate) {
        final BaikeDetailActivity activity = this;
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(indeterminate);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds the recommendation list in a fixed order: book, audio list, video, then topic list.
     * Each item present is added at the content width, and hasPre gives each item after the first
     * a top margin of vSpace (20 px at scale 1); null and empty lists are both skipped.
     */
    private void createRecommendView() {
        final int w = Manager.getScreenWidth(this) - paddingH * 2;
        final int vSpace = (int) (20 * Manager.getUiScale(this));

        LayoutParams params;

        recommendLayout.removeAllViews();

        boolean hasPre = false;
        if (baike.getBook() != null) {

            InsetXingBookView bookView = new InsetXingBookView(this);
            bookView.init(baike.getBook(), w);
            params = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
            bookView.setLayoutParams(params);
            recommendLayout.addView(bookView);
            hasPre = true;
        }

        // 听听
        if (baike.getAudios() != null && baike.getAudios().size() > 0) {

            InsetTingTingViews ting = new InsetTingTingViews(this);
            ting.init(baike.getAudios(), w);
            params = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
            if (hasPre) {
                params.topMargin = vSpace;
            }
            ting.setLayoutParams(params);
            recommendLayout.addView(ting);
            hasPre = true;
        }
        // 视频
        if (baike.getVideo() != null) {

            InsetVideoView video = new InsetVideoView(this);
            video.init(baike.getVideo(), w);
            params = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
            if (hasPre) {
                params.topMargin = vSpace;
            }
            video.setLayoutParams(params);
            recommendLayout.addView(video);
            hasPre = true;
        }
        // 圈子
        if (baike.getTopics() != null && baike.getTopics().size() > 0) {

            InsetTopicsView topics = new InsetTopicsView(this);
            topics.init(baike.getTopics(), w);
            params = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
            if (hasPre) {
                params.topMargin = vSpace;
            }
            topics.setLayoutParams(params);
            recommendLayout.addView(topics);
        }
    }

    @Override
    protected void onDestroy() {

        // Dismisses a like dialog that is still showing, so it is not left attached to a destroyed
        // activity.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Draws the age label onto a copy of the age background bitmap and returns it scaled to title
     * text size. Equal ages give a single number, a minimum above the maximum gives "min+", and
     * anything else gives "min-max"; for example, 3 and 6 give "3-6", and 6 and 0 give "6+".
     */
    private Drawable getAgeDrawable(int minAge, int maxAge) {
        String age;

        if (minAge == maxAge) {
            age = String.valueOf(minAge);
        } else if (minAge > maxAge) {
            age = minAge + "+";
        } else {
            age = minAge + "-" + maxAge;
        }

        Bitmap imgMarker = CommonFun.decodeBitmap(getResources(),
                R.drawable.baike_list_age_bg);

        int w1 = imgMarker.getWidth();
        int h1 = imgMarker.getHeight();

        // The text is drawn onto a new ARGB_8888 bitmap of the background's size, not onto the
        // decoded background.
        Bitmap imgTemp = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imgTemp);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, w1, h1);
        Rect dst = new Rect(0, 0, w1, h1);
        canvas.drawBitmap(imgMarker, src, dst, paint);
        Paint textPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(BASE_TEXTSIZE_AGE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.WHITE);

        // 按文字长度确定文字在背景图上的横向起点
        int a = 27;
        int dx = 0;
        if (age.length() == 4) {
            dx = a - 6;
        } else if (age.length() == 3) {
            dx = a - 2;
        } else if (age.length() == 2) {
            dx = a + 2;
        } else if (age.length() == 1) {
            dx = a + 7;
        } else {
            dx = a - 6;
        }

        canvas.drawText(age, dx, 19, textPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        Drawable drawable = new BitmapDrawable(getResources(), imgTemp);
        // Scales the badge so its height equals the title text size; at UI scale 1, a background
        // 26 px high gives 40 / 26 ≈ 1.54, and the width is scaled by the same factor.
        float scale = BASE_TITLE_TEXTSIZE * Manager.getUiScale(this) / h1;
        drawable.setBounds(0, 0, (int) (w1 * scale), (int) (h1 * scale));
        return drawable;
    }

    /**
     * Levels 1 to 5 each map to their own image; any other value, including 0 or a negative, uses
     * the unknown image. The bitmap is scaled to textHeight while keeping its aspect ratio; a
     * 60x30 image with textHeight 45 gives a factor of 1.5 and bounds of 90x45.
     */
    public Drawable getLevelDrawable(int level, int textHeight) {
        int id;

        switch (level) {
            case 1:
                id = R.drawable.baike_expert_level_1;
                break;
            case 2:
                id = R.drawable.baike_expert_level_2;
                break;
            case 3:
                id = R.drawable.baike_expert_level_3;
                break;
            case 4:
                id = R.drawable.baike_expert_level_4;
                break;
            case 5:
                id = R.drawable.baike_expert_level_5;
                break;
            default:
                id = R.drawable.baike_expert_level_unkown;
                break;
        }

        Bitmap bm = CommonFun.decodeBitmap(getResources(), id);
        float scale = textHeight / (float) bm.getHeight();
        Drawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setBounds(0, 0, (int) (bm.getWidth() * scale), textHeight);
        return drawable;
    }


    /**
     * Builds a centered footer line with text size 25 and padding 22, both in px at scale 1.
     */
    public View getSlognView() {
        final float scale = Manager.getUiScale(this);
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
        textView.setTextColor(0xff666666);
        textView.setText("☆ 家庭教育从晨星学堂开始 ☆");
        textView.setGravity(Gravity.CENTER);
        int temp = (int) (22 * scale);
        textView.setPadding(temp, temp, temp, temp);

        return textView;
    }

    public void resumeRegistReceiver() {

        // The receiver is created on the first resume only and registered on every resume;
        // pauseUnRegistReceiver undoes the registration on pause, so links are handled only
        // between resume and pause.
        if (xbResOutlinkReceiver == null) {
            xbResOutlinkReceiver = new XbResOutlinkReceiver(new XbResOutlinkReceiver.CallBack() {
                @Override
                public void onLinkClick(int resType, String resId) {
                    XBResourceInfo info = new XBResourceInfo(resType);
                    info.setOrid(resId);
                    // Book links open inside this page's book box; every other type starts its own
                    // activity through XbResourceType.startResourceActivity.
                    switch (resType) {
                        case XbResourceType.XBRESTYPE_XINGBOOK:
                            bookBox.showExpertBox(info);
                            break;
                        default:
                            XbResourceType.startResourceActivity(BaikeDetailActivity.this, info);
                            break;
                    }

                }
            });
        }
        xbResOutlinkReceiver.register(this);
    }

    /**
     * Relies on resumeRegistReceiver having created the receiver in onResume, which always runs
     * before onPause.
     */
    public void pauseUnRegistReceiver() {
        xbResOutlinkReceiver.unRegister(this);
    }
}
