/*
 * Shows one downloadable book as a square cover tile with a VIP badge, a shrinking progress
 * overlay, a status label and a two-line title, and lets a tap start, pause or open it. setData
 * binds a XingBookStoreBean, resets the overlays and calls updateViewForDown, which reads either
 * the download client's live task or the book's stored download state. The download client reports
 * back through the ViewDownloadListener callbacks; each one ignores ids other than the bound
 * book's. onState writes the task state back into the bean, so the switch in onClick always acts
 * on the latest state. A delayed handler message hides the overlays shortly after a download
 * finishes.
 */
package com.qm.xingbook.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.activity.OpenBookAct;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.ui.ParkUIUtils;
import com.qm.service.download.TaskItem;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

/**
 * @ClassName BlockXingBookItemUI_Icon
 * @Description 图标形式的星书
 */
public class BlockXingBookItemUI_Icon extends RelativeLayout implements
        ViewDownloadListener, IXbResUI, View.OnClickListener {

    private static final float BASE_STATE_TEXTSIZE = 24f;
    private static final int COLOR_STATE_TEXTCOLOR = 0xffffffff;
    /**
     * Base sizes are in design pixels and are multiplied by uiScale and truncated to int; with
     * uiScale 1.5 the 150 icon size becomes 225 px.
     */
    private static final int BASE_STATE_WIDTH = 142;
    private static final int BASE_STATE_TOP = 56;
    private static final float BASE_NAME_TEXTSIZE = 30f;
    private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
    private static final int BASE_MARGINV = 26;
    private static final int BASE_ICON_SIZE = 150;
    private static final int BASE_VIP_SIZE = 68;
    private XingBookStoreBean book;
    private final float uiScale;
    /**
     * The handler holds only a weak reference to this view, so a pending delayed message does not
     * keep a discarded tile alive.
     */
    private final UIHandler uiHandler = new UIHandler(this);
    private DatabaseHelper helper;
    /**
     * Kept only for XbResourceType.startResourceActivity in onClick; the view itself is built on
     * the application context.
     */
    private final Activity act;
    private final ImageView iconView;
    private final View vipView;
    private final RelativeLayout progressLayout;
    private final View progressView;
    private final TextView stateView;
    private final TextView nameView;

    @SuppressLint("NewApi")
    public BlockXingBookItemUI_Icon(Activity act, float uiScaleIn) {
        // The view is created on the application context, not the activity, which is why onClick
        // must add FLAG_ACTIVITY_NEW_TASK when it starts an activity.
        super(act.getApplicationContext());
        final Context context = act.getApplicationContext();
        this.act = act;
        this.uiScale = uiScaleIn;
        helper = Manager.getInstance(context).getDatabaseHelper();
        setOnClickListener(this);

        // 图标
        iconView = new ImageView(context);
        // The id is required because the badge, progress overlay and title all place themselves
        // with RelativeLayout rules relative to iconView.getId(); without it those rules would
        // have no anchor.
        iconView.setId(R.id.tellstoryitemui_iconview);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        if ( Build.VERSION.SDK_INT >= 16 )
            iconView.setBackground(ParkUIUtils.getTellStoryIconBg(uiScale));
        else
            iconView.setBackgroundDrawable(ParkUIUtils.getTellStoryIconBg(uiScale));
        int sizeBase = (int) (BASE_ICON_SIZE * uiScale);

        RelativeLayout.LayoutParams _iconViewParams = new RelativeLayout.LayoutParams(sizeBase,
                sizeBase);
        iconView.setLayoutParams(_iconViewParams);
        addView(iconView);

        // vip标识
        vipView = new View(context);
        vipView.setBackgroundResource(R.drawable.park_book_vip);
        int sizeVip = (int) (BASE_VIP_SIZE * uiScale);
        LayoutParams glb = new LayoutParams(sizeVip, sizeVip);
        // Aligning both the right and top edges with the icon puts the badge over the icon's
        // top-right corner.
        glb.addRule(RelativeLayout.ALIGN_RIGHT, iconView.getId());
        glb.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
        vipView.setLayoutParams(glb);
        addView(vipView);

        // 进度背景
        progressLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(sizeBase,
                sizeBase);
        // The overlay starts the same size as the icon and pinned to its bottom-left corner;
        // updateProgressView later changes only its height, so it shrinks downward as the
        // percentage rises.
        progressLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
        progressLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, iconView.getId());
        progressLayout.setLayoutParams(progressLayoutParams);
        addView(progressLayout);
        progressView = new View(context);
        if ( Build.VERSION.SDK_INT >= 16 )
            progressView.setBackground(ParkUIUtils.getTellStoryIconProgressBg(uiScale));
        else
            progressView.setBackgroundDrawable(ParkUIUtils.getTellStoryIconProgressBg(uiScale));
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(sizeBase,
                sizeBase);
        // Pinned to the bottom of progressLayout, so when the layout is shorter the overlay keeps
        // its lower part in line with the icon's bottom edge.
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressView.setLayoutParams(progressParams);
        progressLayout.addView(progressView);

        // 进度信息
        stateView = new TextView(context);
        stateView.setTextColor(COLOR_STATE_TEXTCOLOR);
        // COMPLEX_UNIT_PX is used so the size follows uiScale directly, with no extra density
        // scaling.
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_STATE_TEXTSIZE * uiScale);
        stateView.setGravity(Gravity.CENTER);
        if ( Build.VERSION.SDK_INT >= 16 )
            stateView.setBackground(ParkUIUtils.getTellStoryIconStateBg(uiScale));
        else
            stateView.setBackgroundDrawable(ParkUIUtils.getTellStoryIconStateBg(uiScale));
        RelativeLayout.LayoutParams _stateViewParams = new RelativeLayout.LayoutParams(
                (int) (BASE_STATE_WIDTH * uiScale), RelativeLayout.LayoutParams.WRAP_CONTENT);
        _stateViewParams.topMargin = (int) (BASE_STATE_TOP * uiScale);
        // Works out to 4 * uiScale; with uiScale 1.5 the label sits 6 px from the left.
        _stateViewParams.leftMargin = (int) (8 * uiScale / 2);
        stateView.setLayoutParams(_stateViewParams);
        addView(stateView);

        // 名称
        nameView = new TextView(context);
        int marginv = ((int) (BASE_MARGINV * uiScale));
        nameView.setPadding(0, marginv, 0, marginv);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
        // Exactly two lines with an end ellipsis, so every tile's title takes the same height and
        // grid rows line up.
        nameView.setLines(2);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(sizeBase,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.BELOW, iconView.getId());
        nameView.setLayoutParams(titleViewParams);
        addView(nameView);
    }


    /**
     * @MethodName updateViewForDown
     * @Description 更新下载状态
     */
    public void updateViewForDown() {
        // Only needs setData to have bound a book first; book is dereferenced without a null
        // check.
        int _state = book.getDownstate();
        TaskItem _task = Manager.getInstance(getContext()).getDownloadClient().getTask(book.getOrid());
        // A live task takes precedence over the stored state, because onState would overwrite the
        // state passed here with the task's own state anyway.
        if (_task != null) {
            onState(book.getOrid(), _task.getState());
            return;
        }

        switch (_state) {
            case XbResource.DOWNSTATE_UNDOWNLOAD:
            case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
                // These raw numbers pass through unchanged to onState's TaskItem switch and to
                // book.setDownstateByTaskItemState. No other stored state has a case here, so a
                // downloaded book shows no overlay.
                onState(book.getOrid(), 4);
                break;
            case XbResource.DOWNSTATE_DOWNLOADING:
                onState(book.getOrid(), 0);
                // A book recorded as downloading but with no task in the client gets its download
                // started again.
                Manager.getInstance(getContext()).getDownloadClient().start(book.getOrid());
                break;
            case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
                onState(book.getOrid(), 6);
                break;
        }
    }

    public String getTellStoryId() {
        return book != null ? book.getOrid() : null;
    }


    private void updateProgressView(final int percent) {
        int total = (int) (BASE_ICON_SIZE * uiScale);
        // Height of the still-uncovered part: with uiScale 1 and percent 30, total is 150 and
        // _height is 150 * 70 / 100 = 105.
        int _height = (int) (BASE_ICON_SIZE * uiScale * (100 - percent) / 100f);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
                (int) (BASE_ICON_SIZE * uiScale), _height);
        progressLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
        progressLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, iconView.getId());
        progressLayout.setLayoutParams(progressLayoutParams);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(total,
                total);
        // The overlay keeps its full icon size so its background is never squashed. A negative top
        // margin (105 - 150 = -45 in the example) shifts it up, so only its lower _height pixels
        // show inside the shorter progressLayout.
        progressParams.topMargin = _height - total;
        progressView.setLayoutParams(progressParams);
        progressLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onCreateDownloadTask(String dId) {
        // Same guard as the other callbacks: the event must be for the bound book, and the
        // database must not report -1 for it.
        if (dId != null && book != null && dId.equals(book.getOrid())
                && helper.getShelfBookDownState(dId) != -1) {
            stateView.setText("请稍等···");
            stateView.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onState(String dId, int state) {
        if (dId != null && book != null && dId.equals(book.getOrid())
                && helper.getShelfBookDownState(dId) != -1) {
            final TaskItem _task = Manager.getInstance(getContext()).getDownloadClient().getTask(dId);
            int percent = 0;
            // When the client has a task, its state and percent replace the state argument.
            // Without a task, percent stays 0 and the overlay is drawn full height.
            if (_task != null) {
                state = _task.getState();
                percent = _task.getPercent();
                stateView.setVisibility(VISIBLE);
                progressLayout.setVisibility(VISIBLE);
            }
            // Written back before the switch so the book's download state stays in step with what
            // the tile shows; onClick branches on it.
            book.setDownstateByTaskItemState(state);
            switch (state) {
                case TaskItem.TASK_STATE_NEW:
                case TaskItem.TASK_STATE_WAIT:
                    updateProgressView(percent);
                    stateView.setText("请稍等···");
                    break;
                case TaskItem.TASK_STATE_PREPARE:
                    updateProgressView(percent);
                    stateView.setText(R.string.connecting);
                    break;
                case TaskItem.TASK_STATE_RUNNING:// 下载中
                    // onProgress sets the percentage text and makes the label visible itself.
                    onProgress(dId, percent);
                    break;
                case TaskItem.TASK_STATE_PAUSED: // 暂停
                    updateProgressView(percent);
                    stateView.setText(R.string.download_pause);
                    break;
                case TaskItem.TASK_STATE_DONE: // 下载完成
                    stateView.setText(R.string.download_done);
                    // The tile shows the done text for 800 ms; the handler then hides both
                    // overlays. setData removes this message if the view is rebound before then.
                    uiHandler.sendEmptyMessageDelayed(
                            UIHandler.MSG_WHAT_DONEDOWNLOAD, 800);
                    break;
                case TaskItem.TASK_STATE_ERROR: // 下载错误
                    updateProgressView(percent);
                    stateView.setText(R.string.download_error);
                    break;
                default:
                    updateProgressView(percent);
                    stateView.setText(R.string.download_error);
                    break;
            }
        }
    }

    @Override
    public void onProgress(String dId, int percent) {
        if (dId != null && book != null && dId.equals(book.getOrid())
                && helper.getShelfBookDownState(dId) != -1) {
            // Formats the percentage through a string resource that takes the integer percent as
            // its argument.
            stateView.setText(getResources().getString(R.string.count_precent,
                    percent));
            stateView.setVisibility(VISIBLE);
            updateProgressView(percent);
        }
    }

    @Override
    public void onError(String dId, int errorCode) {
        if (dId != null && book != null && dId.equals(book.getOrid())
                && helper.getShelfBookDownState(dId) != -1) {
            stateView.setText(R.string.download_error);
            stateView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onList() {
    }

    @Override
    public void onDelete(String dId) {
        // Unlike the other callbacks, a deletion is applied without asking the database. The state
        // is reset first and the overlays hidden, then updateViewForDown redraws from the reset
        // state.
        if (dId != null && book != null && dId.equals(book.getOrid())) {
            book.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
            stateView.setVisibility(GONE);
            progressLayout.setVisibility(GONE);
            updateViewForDown();
        }
    }

    private static class UIHandler extends Handler {

        private final WeakReference<BlockXingBookItemUI_Icon> ref;
        public static final int MSG_WHAT_DONEDOWNLOAD = 1;

        public UIHandler(BlockXingBookItemUI_Icon helper) {
            ref = new WeakReference<BlockXingBookItemUI_Icon>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            final BlockXingBookItemUI_Icon view = ref.get();
            // The view has been garbage-collected, so the message is dropped.
            if (view == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_DONEDOWNLOAD:
                    view.stateView.setVisibility(GONE);
                    view.progressLayout.setVisibility(GONE);
                    break;
            }

            super.handleMessage(msg);
        }
    }

    @Override
    public int getResType() {
        // An unbound tile reports the plain book type.
        return book != null ? book.getResType() : XbResourceType.XBRESTYPE_XINGBOOK;
    }

    @Override
    public void setData(XbResource res, int blockResType, boolean needTopPadding) {
        // Anything that is not a XingBookStoreBean is ignored, and the previously bound book stays.
        if (res == null || !(res instanceof XingBookStoreBean)) {
            return;
        }
        book = (XingBookStoreBean) res;
        ImageHelper
                .setImageWithCache(
                        book.getThumbUrl(false), iconView,
                        -1, true, false, 0f);
        nameView.setText(book.getName());
        // A recycled tile may still have a pending done-message from the previous book; removing
        // it stops that message from hiding the new book's overlays.
        uiHandler.removeMessages(UIHandler.MSG_WHAT_DONEDOWNLOAD);
        stateView.setVisibility(GONE);
        progressLayout.setVisibility(GONE);

        if (book.isMember()) {
            vipView.setVisibility(VISIBLE);
        } else {
            vipView.setVisibility(GONE);
        }
        // Must run after book is assigned, because updateViewForDown dereferences it.
        updateViewForDown();
    }

    @Override
    public void onClick(View v) {
        if (book == null) {
            return;
        }
        int _state = book.getDownstate();
        // Not yet downloaded, paused or failed books start or resume, and a downloading book
        // pauses. A downloaded book opens in the reader; every other state falls through to the
        // generic resource screen.
        switch (_state) {
            case XbResource.DOWNSTATE_UNDOWNLOAD:
            case XbResource.DOWNSTATE_DOWNLOAD_PAUSE:
            case XbResource.DOWNSTATE_DOWNLOAD_FAILED:
                Manager.getInstance(getContext()).getDownloadClient().start(book.getOrid());
                break;
            case XbResource.DOWNSTATE_DOWNLOADING:
                Manager.getInstance(getContext()).getDownloadClient().pause(book.getOrid());
                break;
            case XbResource.DOWNSTATE_DOWNLOADED:
                Intent intent = new Intent(getContext(), OpenBookAct.class);
                intent.putExtra("com.qm.park.BOOK_ID", book.getOrid());
                intent.putExtra("com.qm.park.TO_STORE", false);
                // Required because getContext() is the application context, and starting an
                // activity from a non-Activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;
            default:
                XbResourceType.startResourceActivity(act, book);
                break;

        }
    }
}
