/*
 * A fixed-layout card for one course book, with every size scaled from design units. The card
 * shows a thumbnail, a two-line summary, an action button, a download progress overlay, a lock
 * overlay, mark and encyclopedia buttons, and a previous/next tag. setECloudContent stores the
 * content, the teacher flag and the item mode, then calls refresh, which decides what is visible
 * and which action tag the button carries. The download callbacks (updateView, updateProgress,
 * onCreateDownloadTask) later rewrite that tag, the button's selected state and the progress bar.
 * onClick reads the tag and selected state back and forwards the action to the callback. When a
 * download finishes, a delayed message on a weakly referenced handler runs refresh again.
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

/**
 * Item mode only changes what refresh shows when content is null, and whether the mark is hidden
 * and the prev/next tag shown.
 */
public class ECloudCourseBookItemView extends RelativeLayout implements View.OnClickListener, IECloudViewUpdateDown {
	/**
	 * 普通
	 */
	public static final int ITEM_MODEL_NORMAL = 0;
	/**
	 * 上一期 那个布局
	 */
	public static final int ITEM_MODEL_PREV = 1;
	/**
	 * 下一期
	 */
	public static final int ITEM_MODEL_NEXT = 2;
	/**
	 * 当前布局的模式
	 */
	private int itemModel = ITEM_MODEL_NORMAL;
	/**
	 * Computed once in the constructor from the base size, not measured from layout; for example,
	 * scaleScreenX 1.5 gives 540 by 501.
	 */
	private int realWidth, realHeight;
	/**
	 * These strings are stored with setTag on btnOperate and matched with equals in onClick, so
	 * the button's tag decides which callback runs.
	 */
	private static final String OPERATE_TAG_OPEN = "open";
	private static final String OPERATE_TAG_PAUSEDOWN = "pausedown";
	private static final String OPERATE_TAG_STARTDOWN = "startdown";

	/**
	 * 基类寬高
	 */
	private static final int BASE_WIDTH = 360, BASE_HEIGHT = 334;
	private static final int BASE_PADDING = 10;
	/**
	 * 注意padding
	 */
	private static final int BASE_THUMB_WIDTH = 340, BASE_THUMB_HEIGHT = 220;
	private static final int BASE_BTN_TEXTSIZE = 30;
	/**
	 * 标记按钮
	 */
	private static final int BASE_MARK_WIDTH = 75, BASE_MARK_HEIGHT = 94;
	/**
	 * 百科按钮
	 */
	private static final int BASE_BAIKE_WIDTH = 168, BASE_BAIKE_HEIGHT = 53;

	private static final int BASE_LOCK_WIDHT = 49, BASE_LOCK_HEIGHT = 60;

	/**
	 * 本期亮点
	 */
	private static final int BASE_BRIEF_WIDTH = 210, BASE_BRIEF_TOP = 250, BASE_BRIEF_TEXTSIZE = 24;
	private static final int BASE_BRIEF_TEXTCOLOR = 0xff666666;
	/**
	 * 操作按钮
	 */
	private static final int BASE_OPERATE_WIDTH = 122, BASE_OPERATE_HEIGHT = 58;
	/**
	 * 进度条高度
	 */
	private static final int BASE_PROGRESS_HEIGHT = 40;
	/**
	 * Semi-transparent black, shared by the progress track and the lock overlay so the thumbnail
	 * shows through both.
	 */
	private static final int COLOR_TRANSLUCENT_BG = 0x54000000;
	/**
	 * Size and offset of the prev/next tag in the card's top-left corner, in design units.
	 */
	private static final int BASE_TAG_WIDTH = 139;
	private static final int BASE_TAG_HEIGHT = 38;
	private static final int BASE_TAG_TOP = 19;
	private static final int BASE_TAG_LEFT = 6;
	/**
	 * 缩放比例
	 */
	private float scaleScreenX;

	/**
	 * 课程缩图
	 */
	private ImageView thumbView;

	/**
	 * 本期亮点
	 */
	private TextView briefView;
	/**
	 * 操作按钮
	 */
	private Button btnOperate;

	/**
	 * 缩图上方的进度条布局
	 */
	private RelativeLayout downLayout;
	private View downProgress;
	private View downProgressBg;
	private TextView downState;
	/**
	 * 锁按钮
	 */
	private ImageView lockView;
	/**
	 * 百科按钮、标记按钮
	 */
	private View btnBaike, btnMark;
	/**
	 * 上期/下期标签
	 */
	private View btnPrevNext;
	/**
	 * 当前图书
	 */
	private ECloudContent content;

	/**
	 * 当前 用户是否是老师
	 */
	private boolean isTeacher;

	/**
	 * Builds no child views and leaves scaleScreenX at 0, so refresh, onClick and the update
	 * methods depend on the three-argument constructor instead.
	 */
	public ECloudCourseBookItemView(Context context) {
		super(context);
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the view.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Holds the view through a WeakReference, so a pending delayed refresh does not keep a
	 * detached card alive.
	 */
	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_REFRESH = 1;
		private final WeakReference<ECloudCourseBookItemView> ref;

		UIHandler(ECloudCourseBookItemView view) {
			this.ref = new WeakReference<ECloudCourseBookItemView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			ECloudCourseBookItemView view = ref.get();

			// The view may already have been collected while the delayed message waited, and then
			// the message is dropped.
			if (view != null) {
				switch (msg.what) {
				case MSG_WHAT_REFRESH:
					view.refresh();
					break;
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Every base dimension below is multiplied by scaleScreenX, so the whole card scales uniformly
	 * from the 360 by 334 design.
	 */
	public ECloudCourseBookItemView(Context context, float scaleScreenX, IECloudGradeDetailViewCallBack callback) {
		super(context);
		this.scaleScreenX = scaleScreenX;
		this.callback = callback;
		setBackgroundResource(R.drawable.ecloud_bookitem_bg);
		realWidth = (int) ((scaleScreenX) * BASE_WIDTH);
		realHeight = (int) (scaleScreenX * BASE_HEIGHT);
		initView();
	}

	private IECloudGradeDetailViewCallBack callback;

	/**
	 * Children are added in drawing order, so later views sit on top: thumbnail, summary, button,
	 * download overlay, lock overlay, encyclopedia button, mark, prev/next tag.
	 */
	private void initView() {
		Context context = getContext();
		int realPadding = (int) (BASE_PADDING * scaleScreenX);
		thumbView = new ImageView(context);
		thumbView.setBackgroundColor(0xffcccccc);
		thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams thumbLp = new LayoutParams((int) (BASE_THUMB_WIDTH * scaleScreenX),
				(int) (BASE_THUMB_HEIGHT * scaleScreenX));
		thumbLp.setMargins(realPadding, realPadding, realPadding, realPadding);
		thumbView.setLayoutParams(thumbLp);
		addView(thumbView);
		briefView = new TextView(context);
		briefView.setTextColor(BASE_BRIEF_TEXTCOLOR);
		briefView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleScreenX * BASE_BRIEF_TEXTSIZE);
		briefView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		// 设置两行
		briefView.setLines(2);
		// 末尾省略
		briefView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams briefViewLp = new LayoutParams((int) (BASE_BRIEF_WIDTH * scaleScreenX),
				LayoutParams.WRAP_CONTENT);
		// The summary starts three design units above the button top, so the two-line text lines
		// up with the button; at scale 2 that is 494 px against 500 px.
		briefViewLp.topMargin = (int) ((BASE_BRIEF_TOP - 3) * scaleScreenX);
		briefViewLp.leftMargin = realPadding;
		briefView.setLayoutParams(briefViewLp);
		addView(briefView);

		btnOperate = new Button(context);
		// Padding is cleared so the scaled text fits inside the 122 by 58 unit button.
		btnOperate.setPadding(0, 0, 0, 0);

		btnOperate.setId(R.id.ID_BTN_OPERATE);
		btnOperate.setOnClickListener(this);
		btnOperate.setBackgroundResource(R.drawable.ecloud_bookitem_operate_btn_selector);
		btnOperate.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleScreenX * BASE_BTN_TEXTSIZE);
		btnOperate.setTextColor(0xffffffff);

		LayoutParams btnOperateLp = new LayoutParams((int) (BASE_OPERATE_WIDTH * scaleScreenX),
				(int) (BASE_OPERATE_HEIGHT * scaleScreenX));
		btnOperateLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnOperateLp.rightMargin = realPadding;
		btnOperateLp.topMargin = (int) (BASE_BRIEF_TOP * scaleScreenX);
		btnOperate.setLayoutParams(btnOperateLp);
		addView(btnOperate);

		// 下载布局
		downLayout = new RelativeLayout(context);

		// Same size and margins as the thumbnail, so the progress bar and state text lie along the
		// thumbnail's bottom edge.
		LayoutParams downLayoutLp = new LayoutParams((int) (BASE_THUMB_WIDTH * scaleScreenX),
				(int) (BASE_THUMB_HEIGHT * scaleScreenX));
		downLayoutLp.setMargins(realPadding, realPadding, realPadding, realPadding);
		downLayout.setLayoutParams(downLayoutLp);
		addView(downLayout);
		downProgressBg = new View(context);
		downProgressBg.setBackgroundColor(COLOR_TRANSLUCENT_BG);
		LayoutParams downProgressBgLp = new LayoutParams((int) (BASE_THUMB_WIDTH * scaleScreenX),
				(int) (BASE_PROGRESS_HEIGHT * scaleScreenX));
		downProgressBgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downProgressBg.setLayoutParams(downProgressBgLp);
		downLayout.addView(downProgressBg);
		downProgress = new View(context);
		downProgress.setBackgroundColor(0xfffecd06);
		// The bar starts at zero width; updateProgress and updateProgressNoInvalidate replace its
		// layout params with a width proportional to the percent.
		LayoutParams downProgressLp = new LayoutParams((int) (0 * scaleScreenX), (int) (BASE_PROGRESS_HEIGHT
				* scaleScreenX));
		downProgressLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downProgress.setLayoutParams(downProgressLp);
		downLayout.addView(downProgress);
		downState = new TextView(context);
		downState.setTextColor(0xffffffff);
		downState.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleScreenX * BASE_BRIEF_TEXTSIZE);
		downState.setGravity(Gravity.CENTER);
		LayoutParams downStateLp = new LayoutParams((int) (BASE_THUMB_WIDTH * scaleScreenX),
				(int) (BASE_PROGRESS_HEIGHT * scaleScreenX));
		downStateLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downState.setLayoutParams(downStateLp);
		downLayout.addView(downState);
		lockView = new ImageView(context);
		lockView.setBackgroundColor(COLOR_TRANSLUCENT_BG);
		lockView.setScaleType(ImageView.ScaleType.FIT_XY);
		lockView.setImageResource(R.drawable.ecloud_bookitem_lock_icon);
		// The padding shrinks the icon to the middle of the overlay: at scale 1, 340 minus 2 times
		// 145 leaves 50 px of width, and 220 minus 2 times 80 leaves 60 px of height.
		int realSize = (int) (145 * scaleScreenX);
		lockView.setPadding(realSize, (int) (80 * scaleScreenX), realSize, (int) (80 * scaleScreenX));
		LayoutParams lockViewLp = new LayoutParams((int) (BASE_THUMB_WIDTH * scaleScreenX),
				(int) (BASE_THUMB_HEIGHT * scaleScreenX));
		lockViewLp.setMargins(realPadding, realPadding, realPadding, realPadding);
		lockView.setLayoutParams(lockViewLp);
		addView(lockView);
		// A plain clickable View whose image comes only from the background that refresh sets,
		// which differs for teachers and others.
		btnBaike = new View(context);
		btnBaike.setId(R.id.ID_BTN_BAIKE);
		btnBaike.setOnClickListener(this);
		LayoutParams btnBaikeLp = new LayoutParams((int) (BASE_BAIKE_WIDTH * scaleScreenX),
				(int) (BASE_BAIKE_HEIGHT * scaleScreenX));
		btnBaikeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnBaikeLp.setMargins(realPadding, realPadding, realPadding, realPadding);
		btnBaike.setLayoutParams(btnBaikeLp);
		addView(btnBaike);
		// With no alignment rule it sits at the top-left corner of the thumbnail area; refresh
		// picks its image and visibility.
		btnMark = new View(context);
		btnMark.setId(R.id.ID_BTN_MARK);
		btnMark.setOnClickListener(this);
		LayoutParams btnMarkLp = new LayoutParams((int) (BASE_MARK_WIDTH * scaleScreenX),
				(int) (BASE_MARK_HEIGHT * scaleScreenX));
		btnMarkLp.setMargins(realPadding, realPadding, realPadding, realPadding);
		btnMark.setLayoutParams(btnMarkLp);
		addView(btnMark);
		// Has no click listener and no background until refresh sets one for the previous or next
		// mode.
		btnPrevNext = new View(context);
		LayoutParams btnPvwNextLp = new LayoutParams((int) (BASE_TAG_WIDTH * scaleScreenX),
				(int) (BASE_TAG_HEIGHT * scaleScreenX));
		btnPvwNextLp.leftMargin = (int) (BASE_TAG_LEFT * scaleScreenX);
		btnPvwNextLp.topMargin = (int) (BASE_TAG_TOP * scaleScreenX);
		btnPrevNext.setLayoutParams(btnPvwNextLp);
		addView(btnPrevNext);
	}

	/**
	 * Uses normal mode, so the prev/next tag logic in refresh does not run.
	 */
	public void setECloudContent(ECloudContent content, boolean isTeacher) {
		setECloudContent(content, isTeacher, ITEM_MODEL_NORMAL);

	}

	/**
	 * All three fields are set before refresh, because refresh reads each of them.
	 */
	public void setECloudContent(ECloudContent content, boolean isTeacher, int itemModel) {
		this.itemModel = itemModel;
		this.content = content;
		this.isTeacher = isTeacher;
		refresh();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// A non-null content is expected to return a non-null book, since getBook is dereferenced
		// below without a check.
		if (null != content) {

			boolean lock = content.isLock(isTeacher);
			boolean needShowDown = false;
			if (!content.getBook().isDownloadComplete())
				needShowDown = true;

			if (needShowDown) {
				downLayout.setVisibility(View.VISIBLE);
				btnOperate.setText("下载");
				btnOperate.setTag(OPERATE_TAG_STARTDOWN);
				btnOperate.setSelected(true);
				// Passing -1 makes updateView reset the button to download and hide the overlay
				// when no task exists; if a task exists, its real state and percent win instead.
				updateView(content.getBookId(), -1);
			} else {
				downLayout.setVisibility(View.GONE);
				btnOperate.setText("打开");
				btnOperate.setTag(OPERATE_TAG_OPEN);
				btnOperate.setSelected(true);
			}
			// The lock is applied after the download branch, so it hides the overlay and deselects
			// the button even when a download is needed.
			if (lock) {
				lockView.setVisibility(View.VISIBLE);
				downLayout.setVisibility(View.GONE);
				// 锁住了 点击操作就是不起作用的
				btnOperate.setSelected(false);
			} else {
				lockView.setVisibility(View.GONE);
			}

			// Teachers always see the mark, with a completed or an unmarked image; other users see
			// it only once the content is complete.
			if (isTeacher) {
				if (content.isComplete()) {
					btnMark.setBackgroundResource(R.drawable.ecloud_bookitem_complete);
					btnMark.setVisibility(View.VISIBLE);
				} else {
					btnMark.setBackgroundResource(R.drawable.ecloud_bookitem_mark);
					btnMark.setVisibility(View.VISIBLE);
				}
				btnBaike.setBackgroundResource(R.drawable.ecloud_bookitem_btn_lesson);
			} else {
				if (content.isComplete()) {
					btnMark.setBackgroundResource(R.drawable.ecloud_bookitem_complete);
					btnMark.setVisibility(View.VISIBLE);
				} else {
					btnMark.setBackgroundResource(R.drawable.ecloud_bookitem_mark);
					// 不是老师不应该显示
					btnMark.setVisibility(View.GONE);
				}
				btnBaike.setBackgroundResource(R.drawable.ecloud_bookitem_btn_yuer);

			}
			// The encyclopedia button is shown for any non-null content, including locked content;
			// onClick rejects locked clicks.
			btnBaike.setVisibility(View.VISIBLE);
			ECloudBook book = content.getBook();
			String brief = book.getSummary();
			briefView.setText(brief);
			ImageHelper.setImageWithCache(content.getThumbUrl(), thumbView, -1, false, true, 0);
		} else {
			// With no content, every control is hidden and the button is deselected, so taps only
			// reach the null check in onClick.
			downLayout.setVisibility(View.GONE);
			lockView.setVisibility(View.GONE);
			// 标记清理掉
			btnMark.setVisibility(View.GONE);
			btnBaike.setVisibility(View.GONE);
			// 没有内容打开没用的
			btnOperate.setSelected(false);
			btnOperate.setText("下载");
			String brief = "暂无课程信息";
			if (itemModel == ITEM_MODEL_PREV) {
				brief = "您还没有上期课程";
				thumbView.setImageResource(R.drawable.ecloud_bookitem_noprev_thume);
			} else if (itemModel == ITEM_MODEL_NEXT) {
				brief = "已经没有下期课程";
				thumbView.setImageResource(R.drawable.ecloud_bookitem_nonext_thume);
			} else {
				ImageHelper.setImageWithCache("null", thumbView, -1, false, true, 0);
			}

			briefView.setText(brief);

		}

		// 根据当前模式做判断
		if (itemModel != ITEM_MODEL_NORMAL) {
			// Runs after both branches, so prev/next mode hides the mark even when the content is
			// complete; in normal mode btnPrevNext is left as it was.
			if (itemModel == ITEM_MODEL_PREV) {
				btnMark.setVisibility(View.GONE);
				btnPrevNext.setVisibility(View.VISIBLE);
				btnPrevNext.setBackgroundResource(R.drawable.ecloud_bookitem_tag_prev);
			} else if (itemModel == ITEM_MODEL_NEXT) {
				btnMark.setVisibility(View.GONE);
				btnPrevNext.setVisibility(View.VISIBLE);
				btnPrevNext.setBackgroundResource(R.drawable.ecloud_bookitem_tag_next);
			}

		}
	}

	/**
	 * 刷新标记按钮状态
	 */
	public void refreshMark() {
		// Repeats the mark rules from refresh without touching the other views; content must not
		// be null here.
		if (isTeacher) {
			if (content.isComplete()) {
				btnMark.setBackgroundResource(R.drawable.ecloud_bookitem_complete);
				btnMark.setVisibility(View.VISIBLE);
			} else {
				btnMark.setBackgroundResource(R.drawable.ecloud_bookitem_mark);
				btnMark.setVisibility(View.VISIBLE);
			}
		} else {
			if (content.isComplete()) {
				btnMark.setBackgroundResource(R.drawable.ecloud_bookitem_complete);
				btnMark.setVisibility(View.VISIBLE);
			} else {
				btnMark.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The checks run in order: missing content, then lock, then dispatch by view id, so locked
	 * content never reaches any callback.
	 */
	@Override
	public void onClick(View v) {
		if (null == content) {
			Toast.makeText(getContext(), "暂无课程信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		// 检测锁
		boolean lock = content.isLock(isTeacher);
		if (lock) {
			String lockhits;
			if (isTeacher) {
				lockhits = "当前课还未解锁，请先学习其他课~";
			} else {
				lockhits = "当前课还未解锁，请先学习其他课~";
			}
			Toast.makeText(getContext(), lockhits, Toast.LENGTH_SHORT).show();

			return;
		}
		int id = v.getId();
		switch (id) {
		// Only teachers can mark; for other users the click is consumed without effect.
		case R.id.ID_BTN_MARK:
			// 标记完成
			if (isTeacher) {
				callback.mark(content, this);
			}
			break;
		case R.id.ID_BTN_OPERATE:
			// Selected acts as an enabled flag: the new, waiting, preparing and done states clear
			// it, and a tap then only shows a wait toast.
			if (v.isSelected()) {
				Object opTag = v.getTag();
				if (null != opTag) {
					if (OPERATE_TAG_OPEN.equals(opTag)) {
						// 打开操作
						callback.openBook(content, isTeacher);

					} else if (OPERATE_TAG_STARTDOWN.equals(opTag)) {
						callback.startDownBook(content);
					} else if (OPERATE_TAG_PAUSEDOWN.equals(opTag)) {
						// Deselecting right away makes a second tap show the wait toast until
						// updateView sets the paused state.
						btnOperate.setSelected(false);
						callback.pauseDownBook(content.getBook().getOrid());
					}

				}
			} else {
				Toast.makeText(getContext(), "请稍等···", Toast.LENGTH_SHORT).show();
			}

			break;
		// Teachers get the lesson id and other users the other id, always together with the course
		// id.
		case R.id.ID_BTN_BAIKE:
			// 老师用本课ID，否则用育儿的ID
			callback.openBaike(isTeacher, isTeacher ? content.getLessonId() : content.getYuerId(), content.getCourseId());
			break;
		}
	}

	/**
	 * Ignores events for other books; the target is compared with the book id, while the task is
	 * looked up by the book's orid.
	 */
	@Override
	public void updateView(String target, int state) {
		if (null != content && null != target && target.equals(content.getBookId())) {
			TaskItem rt = Manager.getInstance(getContext()).getDownloadClient().getTask(content.getBook().getOrid());
			int realPercent = 0;
			// With no task and a state other than -1, control falls through to the switch with
			// percent 0, so a passed state such as error is still shown.
			if (rt == null) {

				if (state == -1) {
					btnOperate.setSelected(true);
					btnOperate.setText("下载");
					downState.setText("未下载");
					btnOperate.setTag(OPERATE_TAG_STARTDOWN);
					downLayout.setVisibility(View.GONE);
					downLayout.invalidate();
					return;
				}
			} else {

				state = rt.getState();
				realPercent = rt.getPercent();
			}

			// Each state first sets the bar and the percent text, then overwrites the text with a
			// state message, except in the running state, which keeps the percent.
			switch (state) {
			case TaskItem.TASK_STATE_NEW:
			case TaskItem.TASK_STATE_WAIT:

				updateProgressNoInvalidate(target, 0);
				btnOperate.setSelected(false);
				btnOperate.setText("暂停");
				btnOperate.setTag(OPERATE_TAG_PAUSEDOWN);
				downState.setText(R.string.waiting);

				break;
			case TaskItem.TASK_STATE_PREPARE:
				updateProgressNoInvalidate(target, realPercent);
				btnOperate.setSelected(false);
				btnOperate.setText("暂停");
				btnOperate.setTag(OPERATE_TAG_PAUSEDOWN);
				downState.setText(R.string.connecting);

				break;
			case TaskItem.TASK_STATE_RUNNING:
				updateProgressNoInvalidate(target, realPercent);
				btnOperate.setSelected(true);
				btnOperate.setText("暂停");
				btnOperate.setTag(OPERATE_TAG_PAUSEDOWN);
				break;
			case TaskItem.TASK_STATE_PAUSED:
				updateProgressNoInvalidate(target, realPercent);
				btnOperate.setSelected(true);
				btnOperate.setText("下载");
				downState.setText(R.string.download_pause);
				btnOperate.setTag(OPERATE_TAG_STARTDOWN);

				break;
			// The tag becomes open but stays deselected; 200 ms later refresh rebuilds the card
			// from isDownloadComplete, which decides whether the open button is enabled.
			case TaskItem.TASK_STATE_DONE:

				updateProgressNoInvalidate(target, 100);
				btnOperate.setSelected(false);
				btnOperate.setText("请稍等");
				downState.setText(R.string.download_done);

				btnOperate.setTag(OPERATE_TAG_OPEN);
				uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_WHAT_REFRESH, 200);
				break;

			case TaskItem.TASK_STATE_ERROR:
				updateProgressNoInvalidate(target, realPercent);
				btnOperate.setSelected(true);
				btnOperate.setText("下载");
				downState.setText(R.string.download_error);
				btnOperate.setTag(OPERATE_TAG_STARTDOWN);
				break;
			// Any unrecognised state offers a fresh download and shows an unknown error.
			default:
				updateProgressNoInvalidate(target, 0);
				btnOperate.setSelected(true);
				btnOperate.setText("下载");
				downState.setText(R.string.unknown_error);
				btnOperate.setTag(OPERATE_TAG_STARTDOWN);
				break;
			}
			// Every state that reaches the switch shows the overlay; refresh may hide it again
			// when the content is locked.
			downLayout.setVisibility(View.VISIBLE);
			downLayout.invalidate();
		}
	}

	/**
	 * 更新进度，不刷新下载布局
	 * 
	 * @param target
	 * @param percent
	 */
	public void updateProgressNoInvalidate(String target, int percent) {
		// The bar width is 340 times scale times percent over 100, computed in float before the
		// cast; for example, scale 1.5 and 40 percent give 204 px.
		if (null != content && null != target && target.equals(content.getBookId())) {

			downState.setText(getResources().getString(R.string.count_precent, percent));
			LayoutParams downProgressLp = new LayoutParams((int) (BASE_THUMB_WIDTH * scaleScreenX * percent / 100),
					(int) (BASE_PROGRESS_HEIGHT * scaleScreenX));
			downProgressLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downProgress.setLayoutParams(downProgressLp);
		}

	}

	@Override
	public void updateProgress(String target, int percent) {
		// Same computation as updateProgressNoInvalidate, but it also makes the overlay visible
		// and invalidates it, for calls that come outside updateView.
		if (null != content && null != target && target.equals(content.getBookId())) {

			downState.setText(getResources().getString(R.string.count_precent, percent));
			LayoutParams downProgressLp = new LayoutParams((int) (BASE_THUMB_WIDTH * scaleScreenX * percent / 100),
					(int) (BASE_PROGRESS_HEIGHT * scaleScreenX));
			downProgressLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			downProgress.setLayoutParams(downProgressLp);
			downLayout.setVisibility(View.VISIBLE);
			downLayout.invalidate();
		}

	}

	/**
	 * @return the realWidth
	 */
	public int getRealWidth() {
		// Returns the constructor-computed size, not the measured width.
		return realWidth;
	}

	/**
	 * @return the realHeight
	 */
	public int getRealHeight() {
		return realHeight;
	}

	@Override
	public void onCreateDownloadTask(String target) {
		// Acts only once the download client already holds a task for this book, then shows 0
		// percent with a waiting label and arms the pause action.
		if (null != content && null != target && target.equals(content.getBookId())) {

			TaskItem taskItem = Manager.getInstance(getContext()).getDownloadClient().getTask(content.getBook().getOrid());
			if (null != taskItem) {
				updateProgress(target, 0);
				btnOperate.setSelected(false);
				btnOperate.setText("暂停");
				btnOperate.setTag(OPERATE_TAG_PAUSEDOWN);
				downState.setText(R.string.waiting);
			}

		}

	}
}
