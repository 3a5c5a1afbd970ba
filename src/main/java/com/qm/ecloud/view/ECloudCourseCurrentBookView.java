/*
 * Shows the current course's book as a card with a scaled thumbnail, a two-line summary, an
 * operate button, the btnBaike button, a download-progress strip and a lock overlay.
 * setECloudContent stores the content and teacher flag and calls refresh. refresh sets the
 * button's text, tag and selected state from whether the book is downloaded and whether the
 * content is locked. The download callbacks updateView, updateProgress and onCreateDownloadTask
 * act only when the task id equals the current book id, and they read the live task from the
 * shared download client. onClick uses the button's tag and selected state to call back to open,
 * start or pause the book, and a finished download schedules a delayed refresh through the UI
 * handler.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.ecloud.bean.ECloudBook;
import com.qm.ecloud.bean.ECloudContent;
import com.qm.service.download.TaskItem;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class ECloudCourseCurrentBookView extends RelativeLayout implements IECloudViewUpdateDown,
		View.OnClickListener {
	//============================================================
	// Constants
	//============================================================
	private static final int BASE_WIDTH = 738;
	/**
	 * Every size below is in base units and is multiplied by uiScaleX, then truncated to int, when
	 * the views are laid out.
	 */
	private static final int BASE_HEIGHT = 456;
	private static final int BASE_PADDING = 10;
	private static final int BASE_THUMB_WIDTH = 718;
	private static final int BASE_THUMB_HEIGHT = 342;
	private static final int BASE_TAG_TOP = 16;
	private static final int BASE_TAG_LEFT = 12;
	private static final int BASE_TAG_WIDTH = 193;
	private static final int BASE_TAG_HEIGHT = 65;
	private static final int BASE_LOCK_WIDHT = 49;
	private static final int BASE_LOCK_HEIGHT = 60;
	private static final int BASE_BAIKE_WIDTH = 168;
	private static final int BASE_BAIKE_HEIGHT = 53;
	private static final int BASE_BAIKE_TOP = 20;
	private static final int BASE_BAIKE_RIGHT = 18;
	private static final int BASE_BTN_TEXTSIZE = 30;
	private static final int BASE_PROGRESS_HEIGHT = 60;
	private static final int BASE_BRIEF_WIDTH = 578;
	private static final int BASE_BRIEF_TEXTSIZE = 24;
	private static final int BASE_BRIEF_TOP = 374;
	private static final int BASE_BRIEF_TEXTCOLOR = 0xFF666666;
	private static final int BASE_OPERATE_WIDTH = 122;
	private static final int BASE_OPERATE_HEIGHT = 58;

	/**
	 * Used both for the progress strip's background and for the lock overlay that dims the
	 * thumbnail.
	 */
	private static final int COLOR_TRANSLUCENT_BG = 0x54000000;

	/**
	 * These tags are stored on btnOperate by refresh and updateView, and onClick compares against
	 * them to decide between opening, starting and pausing.
	 */
	private static final String OPERATE_TAG_OPEN = "open";
	private static final String OPERATE_TAG_STARTDOWN = "startdown";
	private static final String OPERATE_TAG_PAUSEDOWN = "pausedown";

	//============================================================
	// Fields
	//============================================================
	private ECloudContent content;
	/**
	 * Scale factor for every pixel size in this view; it is only set by the three-argument
	 * constructor.
	 */
	private float uiScaleX;

	private RelativeLayout downLayout;
	private View downProgressBg;
	private View downProgress;
	private TextView downState;

	private View btnPrevNext;
	private View btnBaike;
	private ImageView thumbView;

	private ImageView lockView;

	private Button btnOperate;

	private TextView briefView;

	private IECloudGradeDetailViewCallBack callback;

	private boolean isTeacher;

	/**
	 * Created during construction, so its delayed refresh messages run on the looper of the thread
	 * that builds the view.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Outer card size scaled from BASE_WIDTH and BASE_HEIGHT; the parent view reads it to size
	 * this view.
	 */
	private int realWidth;
	private int realHeight;

	//============================================================
	// Constructors
	//============================================================
	public ECloudCourseCurrentBookView(Context context) {
		// Builds no child views and sets no callback, so setECloudContent, refresh and the update
		// methods need the three-argument constructor.
		super(context);
	}

	public ECloudCourseCurrentBookView(Context context, float uiScaleX,
			IECloudGradeDetailViewCallBack callback) {
		super(context);
		this.uiScaleX = uiScaleX;
		this.callback = callback;
		setBackgroundResource(R.drawable.ecloud_bookitem_bg);
		// For example, with uiScaleX 0.5 the card becomes 369 by 228 pixels.
		realWidth = (int) (BASE_WIDTH * uiScaleX);
		realHeight = (int) (BASE_HEIGHT * uiScaleX);
		initView();
	}

	//============================================================
	// Private
	//============================================================
	private void initView() {
		// Children are added in drawing order: thumbnail, brief, button, download layer, lock
		// overlay, then the two tag-sized buttons, so each later view is drawn over the earlier
		// ones.
		Context context = getContext();
		RelativeLayout.LayoutParams temp;

		int padding = (int) (BASE_PADDING * uiScaleX);
		{

			thumbView = new ImageView(context);
			thumbView.setBackgroundColor(0xFFCCCCCC);
			thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
			temp = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScaleX),
					(int) (BASE_THUMB_HEIGHT * uiScaleX));
			temp.setMargins(padding, padding, padding, padding);
			thumbView.setLayoutParams(temp);
			addView(thumbView);
		}
		{

			briefView = new TextView(context);
			briefView.setTextColor(BASE_BRIEF_TEXTCOLOR);
			briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BRIEF_TEXTSIZE * uiScaleX);
			briefView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			briefView.setLines(2);
			briefView.setEllipsize(TextUtils.TruncateAt.END);
			temp = new RelativeLayout.LayoutParams((int) (BASE_BRIEF_WIDTH * uiScaleX),
					LayoutParams.WRAP_CONTENT);
			// The brief starts 3 base units above the operate button's top margin.
			temp.topMargin = (int) ((BASE_BRIEF_TOP - 3) * uiScaleX);
			temp.leftMargin = padding;
			briefView.setLayoutParams(temp);
			addView(briefView);
		}
		{

			btnOperate = new Button(context);
			btnOperate.setPadding(0, 0, 0, 0);
			// onClick switches on this id, so it must stay distinct from the btnBaike id.
			btnOperate.setId(R.id.ID_BTN_OPERATE);
			btnOperate.setOnClickListener(this);
			btnOperate.setBackgroundResource(R.drawable.ecloud_bookitem_operate_btn_selector);
			btnOperate.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BTN_TEXTSIZE * uiScaleX);
			btnOperate.setTextColor(0xFFFFFFFF);
			temp = new RelativeLayout.LayoutParams((int) (BASE_OPERATE_WIDTH * uiScaleX),
					(int) (BASE_OPERATE_HEIGHT * uiScaleX));
			temp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			temp.rightMargin = padding;
			temp.topMargin = (int) (BASE_BRIEF_TOP * uiScaleX);
			btnOperate.setLayoutParams(temp);
			addView(btnOperate);
		}
		{

			// Has the same size and margins as the thumbnail, so the progress strip sits on the
			// thumbnail's bottom edge.
			downLayout = new RelativeLayout(context);
			temp = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScaleX),
					(int) (BASE_THUMB_HEIGHT * uiScaleX));
			temp.setMargins(padding, padding, padding, padding);
			downLayout.setLayoutParams(temp);
			addView(downLayout);
		}
		{

			downProgressBg = new View(context);
			downProgressBg.setBackgroundColor(COLOR_TRANSLUCENT_BG);
			temp = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScaleX),
					(int) (BASE_PROGRESS_HEIGHT * uiScaleX));
			temp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downProgressBg.setLayoutParams(temp);
			downLayout.addView(downProgressBg);
		}
		{

			downProgress = new View(context);
			downProgress.setBackgroundColor(0xFFFECD06);
			// Starts at zero width; updateProgress and updateProgressNoInvalidate replace its
			// layout params to grow it.
			temp = new RelativeLayout.LayoutParams((int) (0 * uiScaleX),
					(int) (BASE_PROGRESS_HEIGHT * uiScaleX));
			temp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downProgress.setLayoutParams(temp);
			downLayout.addView(downProgress);
		}
		{

			downState = new TextView(context);
			downState.setTextColor(0xFFFFFFFF);
			downState.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BRIEF_TEXTSIZE * uiScaleX);
			downState.setGravity(Gravity.CENTER);
			temp = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScaleX),
					(int) (BASE_PROGRESS_HEIGHT * uiScaleX));
			temp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downState.setLayoutParams(temp);
			downLayout.addView(downState);
		}
		{
			lockView = new ImageView(context);
			lockView.setBackgroundColor(COLOR_TRANSLUCENT_BG);
			lockView.setScaleType(ImageView.ScaleType.FIT_XY);
			lockView.setImageResource(R.drawable.ecloud_bookitem_lock_icon);
			// The padding leaves the lock icon a 50 by 60 base-unit area centred in the 718 by 342
			// overlay, since 718 minus twice 334 is 50 and 342 minus twice 141 is 60.
			lockView.setPadding((int) (334 * uiScaleX), (int) (141 * uiScaleX),
					(int) (334 * uiScaleX), (int) (141 * uiScaleX));
			temp = new RelativeLayout.LayoutParams((int) (BASE_THUMB_WIDTH * uiScaleX),
					(int) (BASE_THUMB_HEIGHT * uiScaleX));
			temp.setMargins(padding, padding, padding, padding);
			lockView.setLayoutParams(temp);
			addView(lockView);
		}
		{

			btnBaike = new View(context);
			btnBaike.setId(R.id.ID_BTN_BAIKE);
			btnBaike.setOnClickListener(this);
			temp = new RelativeLayout.LayoutParams((int) (BASE_BAIKE_WIDTH * uiScaleX),
					(int) (BASE_BAIKE_HEIGHT * uiScaleX));
			temp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			temp.setMargins(padding, (int) (BASE_BAIKE_TOP * uiScaleX),
					(int) (BASE_BAIKE_RIGHT * uiScaleX), padding);
			btnBaike.setLayoutParams(temp);
			addView(btnBaike);
		}
		{

			btnPrevNext = new View(context);
			temp = new RelativeLayout.LayoutParams((int) (BASE_TAG_WIDTH * uiScaleX),
					(int) (BASE_TAG_HEIGHT * uiScaleX));
			temp.leftMargin = (int) (BASE_TAG_LEFT * uiScaleX);
			temp.topMargin = (int) (BASE_TAG_TOP * uiScaleX);
			btnPrevNext.setLayoutParams(temp);
			addView(btnPrevNext);
		}
	}

	//============================================================
	// Getter & Setter
	//============================================================
	public void setECloudContent(ECloudContent content, boolean isTeacher) {
		this.content = content;
		this.isTeacher = isTeacher;
		refresh();
	}

	/**
	 * Rebuilds the whole card from content and isTeacher; it also runs 200 ms after a download
	 * reaches the done state.
	 */
	public void refresh() {
		if (content != null) {
			boolean isLock = content.isLock(isTeacher);
			// isDown is true whenever the book's download is not complete.
			boolean isDown = content.getBook().isDownloadComplete() ? false : true;
			if (isDown) {
				downLayout.setVisibility(VISIBLE);
				btnOperate.setText("下载");
				btnOperate.setTag(OPERATE_TAG_STARTDOWN);
				btnOperate.setSelected(true);
				// State -1 tells updateView that no state is known, so it shows the download
				// button when no task exists, or otherwise adopts the live task's state.
				updateView(content.getBookId(), -1);
			} else {
				downLayout.setVisibility(GONE);
				btnOperate.setText("打开");
				btnOperate.setTag(OPERATE_TAG_OPEN);
				btnOperate.setSelected(true);
			}
			// The lock check runs after the download branch so it overrides it: the overlay hides
			// the download layer and deselects the button.
			if (isLock) {
				lockView.setVisibility(VISIBLE);
				downLayout.setVisibility(GONE);
				btnOperate.setSelected(false);
			} else {
				lockView.setVisibility(GONE);
			}
			btnBaike.setVisibility(VISIBLE);
			if (isTeacher) {
				btnBaike.setBackgroundResource(R.drawable.ecloud_bookitem_btn_lesson);
			} else {
				btnBaike.setBackgroundResource(R.drawable.ecloud_bookitem_btn_yuer);
			}
			ECloudBook book = content.getBook();
			briefView.setText(book.getSummary());

			ImageHelper.setImageWithCache(content.getBigThumbUrl(), thumbView, -1, false, true, 0);
		} else {
			// With no content, all overlays are hidden and the button is deselected, so a click
			// only shows a toast.
			downLayout.setVisibility(GONE);
			lockView.setVisibility(GONE);
			btnBaike.setVisibility(GONE);

			btnOperate.setSelected(false);
			btnOperate.setText("下载");

			String text = "暂无课程信息";
			briefView.setText(text);

			ImageHelper.setImageWithCache("null", thumbView, -1, false, true, 0);
		}
	}

	//============================================================
	// Public
	//============================================================

	@Override
	public void onClick(View v) {
		// Every click is rejected here until setECloudContent has supplied content.
		if (content == null) {
			Toast.makeText(getContext(), "暂无课程信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		boolean isLock = content.isLock(isTeacher);
		// Locked content only shows a toast for both buttons, whatever the button's state.
		if (isLock) {
			String lockText = isTeacher ? "当前课还未解锁，请先学习其他课~" : "当前课还未解锁，请先学习其他课~";
			Toast.makeText(getContext(), lockText, Toast.LENGTH_SHORT).show();
		} else {
			switch (v.getId()) {
			case R.id.ID_BTN_BAIKE:
				// Teachers get the lesson id and others the yuer id; the course id is passed in
				// both cases.
				callback.openBaike(isTeacher, isTeacher ? content.getLessonId() : content.getYuerId(),
						content.getCourseId());
				break;
			case R.id.ID_BTN_OPERATE:
				// Selected means the button is actionable; while it is deselected during a wait or
				// after completion, a click only shows a wait toast.
				if (v.isSelected()) {
					Object tag = v.getTag();
					if (tag != null) {
						if (OPERATE_TAG_OPEN.equals(tag)) {
							callback.openBook(content, isTeacher);
						} else if (OPERATE_TAG_STARTDOWN.equals(tag)) {
							callback.startDownBook(content);
						} else if (OPERATE_TAG_PAUSEDOWN.equals(tag)) {
							// Deselecting first makes further clicks show the wait toast until
							// updateView reports the paused state and reselects the button.
							btnOperate.setSelected(false);
							callback.pauseDownBook(content.getBook().getOrid());
						}
					}
				} else {
					Toast.makeText(getContext(), "请稍等···", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Maps a download task's state onto the button and progress strip, preferring the download
	 * client's live task over the passed state.
	 */
	@Override
	public void updateView(String taskId, int state) {
		// Events for other books are ignored because the task id must equal this content's book
		// id.
		if (content != null && taskId != null && taskId.equals(content.getBookId())) {
			TaskItem taskItem = Manager.getInstance(getContext()).getDownloadClient()
					.getTask(content.getBook().getOrid());
			int percent = 0;
			// With no task and state -1 nothing has started, so the strip is hidden. A missing
			// task with any other state falls through to the switch at 0 percent.
			if (taskItem == null) {
				if (state == -1) {
					// 下载未开始
					btnOperate.setSelected(true);
					btnOperate.setText("下载");
					downState.setText("未下载");
					btnOperate.setTag(OPERATE_TAG_STARTDOWN);
					downLayout.setVisibility(GONE);
					downLayout.invalidate();
					return;
				}
			} else {
				// A live task overrides the passed state and supplies the real percent.
				state = taskItem.getState();
				percent = taskItem.getPercent();
			}
			switch (state) {

			// New and waiting tasks show 0 percent and a deselected pause button, so pausing is
			// only accepted once the task is running.
			case TaskItem.TASK_STATE_NEW:
			case TaskItem.TASK_STATE_WAIT:
				updateProgressNoInvalidate(taskId, 0);
				btnOperate.setSelected(false);
				btnOperate.setText("暂停");
				btnOperate.setTag(OPERATE_TAG_PAUSEDOWN);
				downState.setText(R.string.waiting);
				break;
			case TaskItem.TASK_STATE_PREPARE:
				updateProgressNoInvalidate(taskId, percent);
				btnOperate.setSelected(false);
				btnOperate.setText("暂停");
				btnOperate.setTag(OPERATE_TAG_PAUSEDOWN);
				downState.setText(R.string.connecting);
				break;
			// Running leaves downState showing the percent text set by updateProgressNoInvalidate.
			case TaskItem.TASK_STATE_RUNNING:
				updateProgressNoInvalidate(taskId, percent);
				btnOperate.setSelected(true);
				btnOperate.setText("暂停");
				btnOperate.setTag(OPERATE_TAG_PAUSEDOWN);
				break;
			case TaskItem.TASK_STATE_PAUSED:
				updateProgressNoInvalidate(taskId, percent);
				btnOperate.setSelected(true);
				btnOperate.setText("下载");
				downState.setText(R.string.download_pause);
				btnOperate.setTag(OPERATE_TAG_STARTDOWN);
				break;
			// The tag is set to open, but the button stays deselected until the delayed refresh
			// re-reads the book's completion flag and rebuilds the card.
			case TaskItem.TASK_STATE_DONE:
				updateProgressNoInvalidate(taskId, 100);
				btnOperate.setSelected(false);
				btnOperate.setText("请稍等");
				downState.setText(R.string.download_done);
				btnOperate.setTag(OPERATE_TAG_OPEN);
				uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_WHAT_REFRESH, 200);
				break;
			case TaskItem.TASK_STATE_ERROR:
				updateProgressNoInvalidate(taskId, percent);
				btnOperate.setSelected(true);
				btnOperate.setText("下载");
				downState.setText(R.string.download_error);
				btnOperate.setTag(OPERATE_TAG_STARTDOWN);
				break;

			// Any unrecognised state resets the strip to 0 percent and offers a fresh download.
			default:
				updateProgressNoInvalidate(taskId, 0);
				btnOperate.setSelected(true);
				btnOperate.setText("下载");
				downState.setText(R.string.unknown_error);
				btnOperate.setTag(OPERATE_TAG_STARTDOWN);
				break;
			}
			// Visibility and invalidation happen once here, after the switch has changed the
			// children without invalidating.
			downLayout.setVisibility(VISIBLE);
			downLayout.invalidate();
		}
	}

	/**
	 * Sets the percent text and bar width without touching the download layer's visibility;
	 * updateView does that after its switch.
	 */
	public void updateProgressNoInvalidate(String taskId, int percent) {
		if (content != null && taskId != null && taskId.equals(content.getBookId())) {
			downState.setText(getResources().getString(R.string.count_precent, percent));
			// The bar width is the thumbnail width times percent over 100; with uiScaleX 1.5 and
			// 40 percent, 718 times 1.5 is 1077, and 40 percent of that is 430.8, truncated to
			// 430.
			RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(
					(int) (BASE_THUMB_WIDTH * uiScaleX * percent / 100.0f),
					(int) (BASE_PROGRESS_HEIGHT * uiScaleX));
			temp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downProgress.setLayoutParams(temp);
		}
	}

	@Override
	public void updateProgress(String taskId, int percent) {
		if (content != null && taskId != null && taskId.equals(content.getBookId())) {
			downState.setText(getResources().getString(R.string.count_precent, percent));
			RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(
					(int) (BASE_THUMB_WIDTH * uiScaleX * percent / 100.0f),
					(int) (BASE_PROGRESS_HEIGHT * uiScaleX));
			temp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downProgress.setLayoutParams(temp);
			downLayout.setVisibility(VISIBLE);
			downLayout.invalidate();
		}
	}

	public int getRealWidth() {
		return realWidth;
	}

	public int getRealHeight() {
		return realHeight;
	}

	@Override
	public void onCreateDownloadTask(String taskId) {
		if (content != null && taskId != null && taskId.equals(content.getBookId())) {
			TaskItem taskItem = Manager.getInstance(getContext()).getDownloadClient()
					.getTask(content.getBook().getOrid());
			if (taskItem != null) {
				// updateProgress writes a 0 percent label first, and the waiting text set below
				// then replaces it, so the order of these calls matters.
				updateProgress(taskId, 0);
				btnOperate.setSelected(false);
				btnOperate.setText("暂停");
				btnOperate.setTag(OPERATE_TAG_PAUSEDOWN);
				downState.setText(R.string.waiting);
			}
		}
	}

	/**
	 * Static and holding only a weak reference, so a pending delayed message does not keep the
	 * view alive; if the view is collected, the message is dropped.
	 */
	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_REFRESH = 1;

		private final WeakReference<ECloudCourseCurrentBookView> ref;

		UIHandler(ECloudCourseCurrentBookView view) {
			ref = new WeakReference<ECloudCourseCurrentBookView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			// The reference is null once the view has been collected, and then no refresh runs.
			ECloudCourseCurrentBookView view = ref.get();
			if (view != null) {
				switch (msg.what) {
				case MSG_WHAT_REFRESH:
					view.refresh();
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

}
