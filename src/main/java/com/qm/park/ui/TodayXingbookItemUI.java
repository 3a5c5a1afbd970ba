/*
 * Shows one book from a "today" block as a resource unit and mirrors that book's download progress
 * on its option button. setData picks the book at a position, keeping only book entries when the
 * block type is -1, and hands its cover, like count and title to the base class. It then remembers
 * the book in story. The cover click and every download callback read story, so they act only
 * after setData has run. The download callbacks react only to tasks whose id equals the book's
 * orid. A finished download is shown first as done and, 800 ms later through UIHandler, as ready
 * to open.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.bean.TodayBlock;
import com.qm.park.helper.DatabaseHelper;
import com.qm.service.download.TaskItem;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
@SuppressWarnings("deprecation")
public class TodayXingbookItemUI extends ResourceUnitUI implements ViewDownloadListener {

	public TodayXingbookItemUI(Context context, float uiScale, Callback callback,
			AutoRelativeLayout.LayoutParams layoutParams) {
		super(context, uiScale, callback, layoutParams);
		// 点击封面：已下载则直接打开，否则进入详情
		OnClickListener imgClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// callback is the constructor parameter captured by this listener; when it is
				// null, taps do nothing.
				if (callback != null) {
					int vId = v.getId();
					switch (vId) {
					case R.id.resource_unit_ui_img_pic:
						// A book whose cached downstate is DOWNSTATE_DOWNLOADED opens directly;
						// any other state opens its detail page.
						if (story.getDownstate() == XbResource.DOWNSTATE_DOWNLOADED) {
							callback.openTellStory(story);
						} else {
							callback.openTellStoryDetail(story);
						}
						break;
					default:
						break;
					}
				}
			}
		};
		// Only the cover image gets this listener; the id switch ignores every other view id.
		img_pic.setOnClickListener(imgClick);
		// Taken from the Manager built on the application context; the download callbacks use it
		// to check the book's shelf download state.
		helper = Manager.getInstance(context.getApplicationContext()).getDatabaseHelper();
	}

	private static final int BASE_OPTION_WIDTH = 160;
	private static final int BASE_OPTION_HEIGHT = 53;
	private static final int BASE_OPTION_TEXTSIZE = 25;
	private static final int COLOR_OPTION_TEXTCOLOR = 0xFFFFFFFF;

	/* 数据 */
	private TextView recommendText;
	private TextView briefText;
	private ImageView img;
	private TextView optionView;
	private XingBookStoreBean story;
	/**
	 * Entries this unit may index with pos: for a type -1 block a filtered copy, otherwise the
	 * block's own list.
	 */
	private ArrayList<XbResource> contents;

	/* 工具 */
	private final DatabaseHelper helper;

	/**
	 * Created with the view, so it is bound to the looper of the constructing thread; it holds the
	 * view only through a weak reference.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * 创建内容区域的布局
	 */
	@SuppressLint("NewApi")
	@Override
	public void createContentLayout() {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.qm.park.ui.ResourceUnitUI#setData(java.lang.Object, int)
	 */
	@Override
	public void setData(Object object, int pos) {
		if (object instanceof TodayBlock) {
			TodayBlock blockItem = (TodayBlock) object;
			// Accepts book blocks and blocks of type -1; any other type or empty contents hide the
			// unit. A non-TodayBlock object is ignored and leaves visibility unchanged.
			if ((blockItem.getResType() == XbResourceType.XBRESTYPE_XINGBOOK || blockItem.getResType() == -1)
					&& blockItem.getContents() != null && blockItem.getContents().size() > 0) {
				this.setVisibility(View.VISIBLE);
				this.contents = new ArrayList<XbResource>();
				// For type -1 only book entries are kept, so pos indexes the filtered list; e.g.
				// contents [web, book, book] with pos 1 selects the third entry.
				if (blockItem.getResType() == -1) {
					for (XbResource mBean : blockItem.getContents()) {
						if (mBean.getResType() == XbResourceType.XBRESTYPE_XINGBOOK) {
							this.contents.add(mBean);
						}
					}
				} else {
					this.contents = blockItem.getContents();
				}
				// pos must fall within contents, and the cast requires the chosen entry to be a
				// XingBookStoreBean.
				XingBookStoreBean bean = (XingBookStoreBean) this.contents.get(pos);
				onDataChange(blockItem.getResType(), blockItem.getName(), blockItem.getFirstIntelName());
				// The title falls back to the brief when the name is null; the third text is
				// passed empty.
				super.setDefault(bean.getThumbUrl(true), bean.getLikeNumStr(), "", bean.getName() == null ? bean.getBrief() : bean.getName());
				// Stored before updateViewForDown so that the cover tap and the download callbacks
				// match this book.
				this.story = bean;
				this.updateViewForDown();
			} else {
				this.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("NewApi")
	public void updateViewForDown() {
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.qm.service.download.ViewDownloadListener#onState(java. lang.String, int)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onState(String taskId, int state) {
		// Events are handled only when taskId equals this book's orid and the database reports a
		// shelf download state other than -1.
		if (taskId != null && story != null && taskId.equals(story.getOrid()) && helper.getShelfBookDownState(taskId) != -1) {
			Context context = getContext();
			Manager manager = Manager.getInstance(context);
			// When the task exists, its live state replaces the reported one and supplies the
			// percent; without it, percent stays 0.
			TaskItem t = manager.getDownloadClient().getTask(taskId);
			int percent = 0;
			if (t != null) {
				state = t.getState();
				percent = t.getPercent();
			}
			// 更新缓存
			story.setDownstateByTaskItemState(state);

			switch (state) {
			case TaskItem.TASK_STATE_NEW:
			case TaskItem.TASK_STATE_WAIT: {
				optionView.setText("请稍等···");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					optionView.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
				} else {
					optionView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(uiScale));
				}
				break;
			}
			case TaskItem.TASK_STATE_PREPARE: {
				optionView.setText(R.string.connecting);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					optionView.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
				} else {
					optionView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(uiScale));
				}
				break;
			}
			case TaskItem.TASK_STATE_RUNNING: {
				// onProgress repeats the same id and shelf checks, then shows the percent through
				// the count_precent string.
				onProgress(taskId, percent);
				break;
			}
			case TaskItem.TASK_STATE_PAUSED: {
				optionView.setText(R.string.download_pause);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					optionView.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
				} else {
					optionView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(uiScale));
				}
				break;
			}
			case TaskItem.TASK_STATE_DONE: {
				// 刷新本地
				optionView.setText(R.string.download_done);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					optionView.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
				} else {
					optionView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(uiScale));
				}
				// The button shows download_done first; 800 ms later the handler switches it to
				// the open label on a green background.
				uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_WHAT_DONEDOWNLOAD, 800);
				break;
			}
			case TaskItem.TASK_STATE_ERROR: {
				optionView.setText(R.string.download_error);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					optionView.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
				} else {
					optionView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(uiScale));
				}
				break;
			}
			// Any state not listed above is shown the same way as an error.
			default: {
				optionView.setText(R.string.download_error);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					optionView.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
				} else {
					optionView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(uiScale));
				}
				break;
			}
			}
		}

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.qm.service.download.ViewDownloadListener#onProgress(java .lang.String, int)
	 */
	@Override
	public void onProgress(String taskId, int percent) {
		// Same filter as onState, so progress for other tasks or off-shelf books leaves the button
		// unchanged.
		if (taskId != null && story != null && taskId.equals(story.getOrid()) && helper.getShelfBookDownState(taskId) != -1) {
			optionView.setText(getResources().getString(R.string.count_precent, percent));
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.qm.service.download.ViewDownloadListener#onError(java. lang.String, int)
	 */
	@Override
	public void onError(String taskId, int error) {
		// Same filter as onState; an error resets the background and shows the error text.
		if (taskId != null && story != null && taskId.equals(story.getOrid()) && helper.getShelfBookDownState(taskId) != -1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				optionView.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
			} else {
				optionView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(uiScale));
			}
			optionView.setText(R.string.download_error);
		}

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.qm.service.download.ViewDownloadListener#onList()
	 */
	@Override
	public void onList() {

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.qm.service.download.ViewDownloadListener#onDelete(java. lang.String)
	 */
	@Override
	public void onDelete(String groupId) {
		// Deletion only needs the id match, with no shelf-state check; it updates the cached state
		// and leaves optionView unchanged.
		if (groupId != null && story != null && groupId.equals(story.getOrid())) {
			// 更新缓存
			story.setDownstateByTaskItemState(TaskItem.TASK_STATE_DELETE);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see com.qm.service.download.ViewDownloadListener#onCreateDownloadTask (java.lang.String)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreateDownloadTask(String taskId) {
		// A newly created task shows the same waiting text and background as the NEW and WAIT
		// states in onState.
		if (taskId != null && story != null && taskId.equals(story.getOrid()) && helper.getShelfBookDownState(taskId) != -1) {
			optionView.setText("请稍等···");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				optionView.setBackground(ParkUIUtils.getBlueBtnBg(uiScale));
			} else {
				optionView.setBackgroundDrawable(ParkUIUtils.getBlueBtnBg(uiScale));
			}
		}

	}

	/**
	 * The weak reference lets the view be collected while the delayed message is pending; if the
	 * view is gone, the message goes to the base handler and the button is not touched.
	 */
	private static class UIHandler extends Handler {
		public static final int MSG_WHAT_DONEDOWNLOAD = 1;
		private final WeakReference<TodayXingbookItemUI> ref;

		public UIHandler(TodayXingbookItemUI mActivity) {
			this.ref = new WeakReference<TodayXingbookItemUI>(mActivity);
		}

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			final TodayXingbookItemUI adapter = ref.get();
			if (adapter == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case MSG_WHAT_DONEDOWNLOAD: {
				// 刷新下载信息
				adapter.optionView.setText("立即打开");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					adapter.optionView.setBackground(ParkUIUtils.getGreenBtnBg(adapter.uiScale));
				} else {
					adapter.optionView.setBackgroundDrawable(ParkUIUtils.getGreenBtnBg(adapter.uiScale));
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
