/*
 * An abstract page view that builds one child view per item of a book page, keeps the page's item
 * events and preset animations, and carries out those events. refresh loads the front cover, the
 * back cover or a given BasePage. It then sets up the DisplayHelper, sizes the view to the usable
 * area and rebuilds the children through createItemView, which fills eventList, viewList and
 * animaMap. The enter, leave, pause and resume calls pass through to the item views and set
 * isLeave, which blocks event handling and delayed messages while the page is away. performEvent
 * matches stored events and acts on target views, the controller or the hosting activity, with
 * delayed animation and audio playback going through DelayActionHandler. Its animation callbacks
 * raise further events through performEvent.
 */
package com.qm.ui.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import cn.tallenix.xbook.item.AudioItem;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.ButtonItem;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.util.ItemEvent;
import cn.tallenix.xbook.util.PreinstallAnima;

import com.qm.anima.Point;
import com.qm.common.AudioPlayManager;
import com.qm.common.Constant;
import com.qm.common.DisplayHelper;
import com.qm.common.ManagerInterface;
import com.qm.park.activity.BCViewAct;
import com.qm.park.activity.FCViewAct;
import com.qm.park.activity.ReadingAct;
import com.qm.reader.BookReader;
import com.qm.reader.ReadingController;
import com.qm.ui.item.AudioItemView;
import com.qm.ui.item.BaseItemView;
import com.qm.ui.item.ButtonItemView;
import com.qm.ui.item.CameraItemView;
import com.qm.ui.item.FrameItemView;
import com.qm.ui.item.HotlinkItemView;
import com.qm.ui.item.ImageItemView;
import com.qm.ui.item.NetVideoItemView;
import com.qm.ui.item.PasterGroupItemView;
import com.qm.ui.item.PlayableItemInterface;
import com.qm.ui.item.SlideItemView;
import com.qm.ui.item.TextItemView;
import com.qm.ui.item.VideoItemView;
import com.qm.ui.item.WebItemView;
import com.qm.ui.overclass.ActivityTouchListener;
import com.qm.xingbook.activity.XingBookDetailActivity;
import com.fennovo.qmpark.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * onLayout is empty, so this group never positions its children, and onMeasure measures each newly
 * added child only once, with unspecified specs.
 */
public abstract class BasePageView extends ViewGroup {

	private static final String TAG = BasePageView.class.getSimpleName();

	/**
	 * Arguments for refresh(int), which loads the book's front or back page.
	 */
	public static final int FRONTPAGE = 0;
	public static final int BACKPAGE = 1;

	/**
	 * Message codes for delayHandler; DelayActionHandler acts only on DELAY_PLAY_ANIMA,
	 * DELAY_PLAY_MEDIA and WHAT_TIMELINE_EVENT, and any other value reaches its default branch and
	 * is ignored.
	 */
	public static final int DELAY_PLAY_ANIMA = 16;
	public static final int DELAY_PLAY_MEDIA = 17;
	public static final int WHAT_TIMELINE_EVENT = 18;
	public static final int DELAY_FLIP_OVER = 31;

	public static final int SHOW_INLAY_AUDIO = 32;
	public static final int SHOW_ITEM_AUDIO = 33;
	public static final int PAUSE_READ_AUDIO = 34;
	public static final int STOP_INLAY_AUDIO = 35;

	protected BasePage page;
	private int pageType;
	/**
	 * Set by pause and beforeLeave, cleared by resume and afterEnter; while true, performEvent
	 * returns false and the delay handler drops its messages.
	 */
	protected boolean isLeave = false;

	protected final ManagerInterface manager;
	protected final BookReader reader;
	// 主Activity
	protected final Activity act;
	protected final Context context;
	protected final ReadingController mController;
	protected final AudioPlayManager audioPlayManager;

	/**
	 * eventList and viewList are emptied and refilled by createItemView; animaMap is only put into
	 * there, so an item id keeps the last array stored for it.
	 */
	protected final List<ItemEvent> eventList;
	protected final List<BaseItemView> viewList;
	protected final SparseArray<PreinstallAnima[]> animaMap;
	private ActivityTouchListener mActivityTouchListener = null;
	/**
	 * Views whose animation has started; afterLeave clears the animation of each one and empties
	 * the list.
	 */
	private ArrayList<View> mAniViews = null;	/** arrayList to maintain current animationViews. **/

	/** 按钮的状态管理，默认为-1; <key, value>=<ItemId, SelectState> **/
	private SparseIntArray fcViewButtonStates = null;
	/**
	 * Set to true when a type 3 or type 14 item view is created, and reset to false by
	 * refresh(BasePage).
	 */
	private boolean containingVideo = false;

	public abstract boolean actOnTouch();

	protected DisplayHelper displayHelper;

	/**
	 * The superclass gets the application context, while both act and context keep the Activity
	 * itself, so the casts of context to FCViewAct in performEvent depend on which activity hosts
	 * this view.
	 */
	public BasePageView(Activity act, ManagerInterface manager, ReadingController controller) {
		super(act.getApplicationContext());
		this.act = act;
		context = act;

		this.manager = manager;
		this.reader = manager.getReader();
		mController = controller;

		audioPlayManager = AudioPlayManager.getInstance();

		displayHelper = manager.getDisplayHelper(act);
		eventList = new ArrayList<>();
		viewList = new ArrayList<>();
		animaMap = new SparseArray<>();
		mAniViews = new ArrayList<>();
	}

	/**
	 * 初始化界面
	 */
	public void refresh(final int backOrFront) {
		// Values other than FRONTPAGE and BACKPAGE load nothing, but the button states below are
		// still rebuilt from the current viewList.
		if (backOrFront == FRONTPAGE) {
			refresh(reader.getBook().getFrontPage());
		} else if (backOrFront == BACKPAGE) {
			refresh(reader.getBook().getBackPage());
		}
		// Every type 7 item that got a view starts in state -1, the same value getMenuState
		// returns for unknown keys.
		if (fcViewButtonStates == null) {
			fcViewButtonStates = new SparseIntArray();
		} else {
			fcViewButtonStates.clear();
		}
		if (viewList.size() > 0) {
			BaseItem item = null;
			for (BaseItemView view : viewList) {	// 初始化界面后，记录按钮项的初始状态
				item = view.getmBaseItem();
				if (item.getType() == 7)
					fcViewButtonStates.put(item.getItemId(), -1);
			}
		}
	}

	/**
	 * A null page leaves the view unchanged; otherwise displayHelper must be replaced before
	 * layout and createItemView, because both the size and every new item view take it.
	 */
	public void refresh(BasePage bp) {
		if (bp != null) {
			page = bp;
			pageType = page.getType();

			// 为page界面配置基本的绘制参数
			displayHelper = manager.getDisplayHelper(act, page.getScrDirection(), reader.getBook().getSetup().getScreenOrient());

			containingVideo = false;
			layout(0, 0, displayHelper.getUsableWidth(), displayHelper.getUsableHeight());
			createItemView();
		}
	}

	/**
	 * Option 0 clamps the bitmap and option 1 tiles it; options 2 and 3 and any other value keep
	 * the drawable's default settings, and a missing bitmap gives a transparent background.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setPageBg() {
		Bitmap bitmap = reader.getBitmapMedia(page.getBgImgIndex());
		if (bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
			if (page.getBgImgOption() == 0) {
				bd.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				bd.setDither(true);
			} else if (page.getBgImgOption() == 1) { // repeat
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				bd.setDither(true);
			} else if (page.getBgImgOption() == 2) {

			} else if (page.getBgImgOption() == 3) {

			}
			// setBackground needs API 16; older devices use the deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				this.setBackground(bd);
			} else {
				this.setBackgroundDrawable(bd);
			}
		} else {
			this.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * 页面布局改变
	 */
	public void layoutChange() {
		// Only pages whose screen direction is 3 are rebuilt: children are removed and recreated
		// with a new display helper, and the background is set again here because refresh does not
		// set it.
		if (page.getScrDirection() == 3) {
			displayHelper = ((ReadingAct) context).getDisplayHelper();
			removeAllViews();
			// do as in refresh(BasePage) method.
			displayHelper = manager.getDisplayHelper(act, page.getScrDirection(), reader.getBook().getSetup().getScreenOrient());
			viewList.clear();
			layout(0, 0, displayHelper.getUsableWidth(), displayHelper.getUsableHeight());
			setPageBg();
			createItemView();
		}
	}

	/**
	 * pause and resume affect only items that implement PlayableItemInterface; pause passes false
	 * to itemMediaPause.
	 */
	public void pause() {
		isLeave = true;
		for (BaseItemView view : viewList) {
			if (view instanceof PlayableItemInterface) {
				((PlayableItemInterface) view).itemMediaPause(false);
			}
		}
	}

	public void resume() {
		isLeave = false;
		for (BaseItemView view : viewList) {
			if (view instanceof PlayableItemInterface) {
				((PlayableItemInterface) view).itemMediaResume();
			}
		}
	}

	/**
	 * The background is set on entering and removed in afterLeave, so the page bitmap is attached
	 * only while the page is shown.
	 */
	public void beforeEnter() {
		setPageBg();
		for (BaseItemView itemView : viewList) {
			itemView.beforeEnter();
		}
	}

	public void afterEnter() {
		isLeave = false;

		for (BaseItemView itemView : viewList) {
			itemView.afterEnter();
		}
	}

	/** 离开前，清除页面的延时消息 */
	public void beforeLeave() {
		// Pending animation and media messages are removed; queued timeline messages stay, but the
		// handler drops them because isLeave is already true.
		isLeave = true;
		if (delayHandler != null) {
			delayHandler.removeMessages(DELAY_PLAY_ANIMA);
			delayHandler.removeMessages(DELAY_PLAY_MEDIA);
		}
		for (BaseItemView itemView : viewList) {
			itemView.beforeLeave();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void afterLeave() {
		// 所有ItemView均回调
		for (BaseItemView itemView : viewList) {
			itemView.afterLeave();
		}
		if (Build.VERSION.SDK_INT >= 16) {
			this.setBackground(null);
		} else {
			this.setBackgroundDrawable(null);
		}

		// Removes from the front until empty, clearing each view's animation.
		if (mAniViews != null) {
			for (; mAniViews.size() > 0;) {
				mAniViews.get(0).clearAnimation();
				mAniViews.remove(0);
			}
		}
	}

	/**
	 * Item views unload first, then each child's animation is cleared; an exception from one child
	 * is logged and the loop goes on before all children are removed.
	 */
	public void unload() {
		for (BaseItemView itemView : viewList) {
			itemView.unload();
		}

		/**
		 * 清除动画渲染
		 **/
		for (int i = 0, size = getChildCount(); i < size; i++) {
			try {
				getChildAt(i).clearAnimation();
			} catch (Exception e) {
				Log.w(TAG, "Method unload throws Exception!");
			}
		}
		removeAllViews();
	}

	/**
	 * 触发事件处理函数
	 * 
	 * @param itemId
	 *            发起事件的项ID
	 * @param eventType
	 *            事件类型
	 */
	public boolean performEvent(int itemId, int eventType) {
		// The shorter overloads pass 0 for the source animation and time point, and findEvents
		// matches exactly, so they reach only events stored with those fields at 0.
		return performEvent(itemId, eventType, 0, 0);
	}

	public boolean performEvent(int itemId, int eventType, int timePoint) {
		return performEvent(itemId, eventType, 0, timePoint);
	}

	/**
	 * Returns false when the page has been left or no event matches; otherwise true, even if every
	 * target was missing. Each matching event runs in eventList order.
	 */
	public boolean performEvent(int itemId, int eventType, int sourceAniId, int timePoint) {
		if (isLeave)
			return false;

		// 查询所有事件
		ArrayList<ItemEvent> _itemEvents = findEvents(itemId, eventType, sourceAniId, timePoint);
		if (_itemEvents.size() == 0)
			return false;

		// 遍历事件
		for (ItemEvent itemEvent : _itemEvents) {
			// 事件处理动作
			int action = itemEvent.getEventAction();
			int targetId = itemEvent.getTargetId();
			// Works because createItemView gives each item view the id of its item.
			BaseItemView itemView = (BaseItemView) findViewById(targetId);

			// An event whose target has no view is skipped, except for target ids 254 and 255,
			// which still reach the switch.
			if (itemView == null) {
				if (targetId == 254 || targetId == 255) {
					// 目标不是项视图时仍继续处理
				} else {
					continue;
				}
			}
			switch (action) {
			case 0:
				itemView.show();
				break;
			case 1:
				itemView.hide();
				break;
			case 2:
				if (itemView instanceof PlayableItemInterface) {
					// For type 2 items in a non-zero group, the other audio items of that group
					// are stopped first; playback then starts after the item's audio delay, with
					// arg2 = 1 so that the handler calls itemMediaPlay(true).
					if (itemView.getItemType() == 2) {
						// 播放音频项前，先停止同组其他音频项
						if (itemView.getItemGroup() != 0) {
							List<BaseItemView> views = getViewList();
							for (BaseItemView item : views) {
								if (item.isTypeGroupItem(2, itemView.getItemGroup()) && item.getmBaseItem().getItemId() != targetId)
									((PlayableItemInterface) item).itemMediaStop(true);
							}
						}

						// 按音频项的延时播放
						Message _msg = new Message();
						_msg.what = DELAY_PLAY_MEDIA;
						_msg.arg1 = (itemView).getId();
						_msg.arg2 = 1;
						delayHandler.sendMessageDelayed(_msg, ((AudioItem) (itemView.getmBaseItem())).getAudioDelay());
					} else {
						((PlayableItemInterface) itemView).itemMediaPlay(true);
					}
				}
				break;
			case 3:
				if (itemView instanceof PlayableItemInterface) {
					((PlayableItemInterface) itemView).itemMediaPause(true);
				}
				break;
			case 4:
				if (itemView instanceof PlayableItemInterface) {
					((PlayableItemInterface) itemView).itemMediaStop(true);
				}
				break;
			case 5: {
				// Looks up the target's preset animation by its 1-based index; if none exists the
				// event does nothing, otherwise the handler starts it after the animation's own
				// delay.
				PreinstallAnima pAnima = getAnimation(targetId, itemEvent.getTargetAniId());
				if (pAnima != null) {
					Message msg = new Message();
					msg.what = DELAY_PLAY_ANIMA;
					msg.arg1 = targetId;
					msg.obj = pAnima;
					delayHandler.sendMessageDelayed(msg, pAnima.getDelayTime());
				}
				break;
			}
			case 6:
				findViewById(targetId).clearAnimation();
				break;
			case 7:
				if (ReadingAct.getInstance() != null)
					ReadingAct.getInstance().readCompleted(0);
				if (BCViewAct.getInstance() != null)
					BCViewAct.getInstance().toFCViewAct();
				break;
			// Pages in group -1 or -2 are the ones case 17 sends to FCViewAct and BCViewAct; prev
			// and next are skipped for them.
			case 8:	// 播放上一个页面
				if (page.getGroupId() == -1 || page.getGroupId() == -2) {
					break;
				}
				mController.prev();
				break;
			case 9:	// 播放下一个页面
				if (page.getGroupId() == -1 || page.getGroupId() == -2) {
					break;
				}
				mController.next();
				break;
			case 10:
				if (ReadingAct.getInstance() != null)
					ReadingAct.getInstance().readCompleted(0);
				if (FCViewAct.getInstance() != null)
					FCViewAct.getInstance().close();
				if (BCViewAct.getInstance() != null)
					BCViewAct.getInstance().toFCViewAct();
				break;
			// These actions need FCViewAct as the host; any other host raises ClassCastException,
			// which is shown as a short toast.
			case 11:
				try {
					((FCViewAct) context).performNavigateAction(11);
				} catch (ClassCastException e) {
					Toast.makeText(context, R.string.reading_prompt_bookException, Toast.LENGTH_SHORT).show();
				}
				break;
			case 12:
				try {
					((FCViewAct) context).performNavigateAction(12);
				} catch (ClassCastException e) {
					Toast.makeText(context, R.string.reading_prompt_bookException, Toast.LENGTH_SHORT).show();
				}
				break;
			case 13:
				try {
					((FCViewAct) context).performNavigateAction(13);
				} catch (ClassCastException e) {
					Toast.makeText(context, R.string.reading_prompt_bookException, Toast.LENGTH_SHORT).show();
				}
				break;
			case 14:
				try {
					((FCViewAct) context).performNavigateAction(14);
				} catch (ClassCastException e) {
					Toast.makeText(context, R.string.reading_prompt_bookException, Toast.LENGTH_SHORT).show();
				}
				break;
			case 15:
				itemView.changeVisibility();
				break;
			case 16:
				if (itemView instanceof PlayableItemInterface) {
					((PlayableItemInterface) itemView).itemMediaPlayPause();
				}
				break;
			// The reader is told of the new group, then the target page is shown by FCViewAct for
			// group -1, by BCViewAct for group -2, or otherwise by the controller.
			case 17:	// 定位导航组
				int groupId = itemEvent.getPagenavGroupId();
				reader.onGroupChange(groupId);
				if (page.getGroupId() == -1) {
					((FCViewAct) context).performNavigateAction(17, itemEvent.getPagenavPageId());
				} else if (page.getGroupId() == -2) {
					((BCViewAct) context).performNavigateAction(17, itemEvent.getPagenavPageId());
				} else {
					mController.showPage(itemEvent.getPagenavPageId(), true, -1);
				}
				break;
			// Turns auto-flip on (18) or off (19) for ordinary pages, delegates to FCViewAct for
			// group -1, and does nothing for group -2.
			case 18:
				if (page.getGroupId() == -1) {
					((FCViewAct) context).performNavigateAction(18);
				} else if (page.getGroupId() != -2) {
					mController.getReadSetting().setAutoFlip(true);
				}
				break;
			case 19:
				if (page.getGroupId() == -1) {
					((FCViewAct) context).performNavigateAction(19);
				} else if (page.getGroupId() != -2) {
					mController.getReadSetting().setAutoFlip(false);
				}
				break;
			case 20:
				try {
					((FCViewAct) context).performNavigateAction(20, itemEvent.getLangId());
				} catch (ClassCastException e) {
					Toast.makeText(context, R.string.reading_prompt_bookException, Toast.LENGTH_SHORT).show();
				}
				break;
			case 21:
				// Opens the event's URL with ACTION_VIEW through the host activity.
				Uri uri = Uri.parse(itemEvent.getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				break;
			case 22:
				try {
					((FCViewAct) context).performNavigateAction(22);
				} catch (ClassCastException e) {
					Toast.makeText(context, R.string.reading_prompt_bookException, Toast.LENGTH_SHORT).show();
				}
				break;
			case 24:
				DisplayHelper.setHideLevels(itemEvent.getHideLevels());
				break;
			case 30:
				// When Constant.PID is 45 the recommended book opens as a URL with ?id= added;
				// otherwise the in-app detail activity is started with the recommend id.
				if (Constant.PID == 45) {
					Uri uriBook = Uri.parse(Constant.SINGLE_BOOK_BYORF + "?id=" + itemEvent.getRecommendId());
					Intent it = new Intent(Intent.ACTION_VIEW, uriBook);
					context.startActivity(it);
				} else {
					XingBookDetailActivity.startCuActivity(context, itemEvent.getRecommendId(), true);
				}
				break;
			case 31:
				// Stops every audio item view on the page, passing false.
				for (BaseItemView view : viewList) {
					if (view instanceof AudioItemView) {
						((AudioItemView) view).itemMediaStop(false);
					}
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * 获得指定的控制动画（可能为空）
	 * 
	 * @param itemId
	 *            项ID
	 * @param animaIndex
	 *            动画序号(>=1)
	 */
	public PreinstallAnima getAnimation(int itemId, int animaIndex) {
		// The index is 1-based: with three animations stored for the item, animaIndex 2 returns
		// animas[1], while 0, a negative value or 4 returns null.
		if (animaIndex > 0) {
			PreinstallAnima[] animas = animaMap.get(itemId);
			if (animas != null && animaIndex <= animas.length)
				return animas[animaIndex - 1];
		}
		return null;
	}

	public void setActivityTouchListener(ActivityTouchListener listener) {
		mActivityTouchListener = listener;
	}

	public ActivityTouchListener getActivityTouchListener() {
		return mActivityTouchListener;
	}

	/**
	 * Left empty; the group does not place its children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	// index of the next child to measure
	private int nextMeasureIndex = 0;

	/**
	 * 创建项控制器视图
	 **/
	private void createItemView() {
		// Clean
		for (int i = 0, size = getChildCount(); i < size; i++) {
			try {
				getChildAt(i).clearAnimation();
			} catch (Exception e) {
			}
		}
		removeAllViews();
		nextMeasureIndex = 0;
		eventList.clear();
		viewList.clear();

		// Create
		ArrayList<BaseItem> items = page.getItems();
		if (items != null && items.size() > 0) {
			BaseItem item;
			BaseItemView itemView;
			for (Iterator<BaseItem> it = items.iterator(); it.hasNext();) {
				item = it.next();
				if (mController != null && DisplayHelper.needHideItem(item))
					continue;

				int itemId = item.getItemId();
				itemView = null;
				ItemEvent[] itemEvents = item.getItemEvents();
				if (itemEvents != null)
					for (ItemEvent itemEvent : itemEvents)
						eventList.add(itemEvent);
				PreinstallAnima[] pAnimas = item.getpAnimas();
				if (pAnimas != null)
					animaMap.put(itemId, pAnimas);
				switch (item.getType()) {
				case 0:
					itemView = new TextItemView(context, this, item, displayHelper);
					addView(itemView);
					break;
				case 1:
					itemView = new ImageItemView(context, this, item, displayHelper, reader);
					addView(itemView);
					break;
				case 2:
					// Audio items with index 0 add their events but get no view.
					if (((AudioItem) item).getAudioIndex() != 0) {
						itemView = new AudioItemView(context, this, item, displayHelper, reader);
						addView(itemView);
					}
					break;
				case 3:
					itemView = new VideoItemView(context, this, item, displayHelper, reader);
					containingVideo = true;
					addView(itemView);
					break;
				case 4:
					itemView = new HotlinkItemView(context, this, item, displayHelper);
					addView(itemView);
					break;
				case 5:
					itemView = new SlideItemView(context, this, item, displayHelper, reader);
					addView(itemView);
					break;
				case 6:
					itemView = new FrameItemView(context, this, item, displayHelper, reader);
					addView(itemView);
					break;
				case 7:
					itemView = new ButtonItemView(context, this, item, displayHelper, reader);
					addView(itemView);
					break;
				case 9:
					itemView = new WebItemView(context, this, item, displayHelper);
					addView(itemView);
					break;
				case 11:
					itemView = new PasterGroupItemView(context, this, item, displayHelper, reader);
					// The group's own getItemView() becomes the child, while viewList keeps the
					// PasterGroupItemView.
					addView(((PasterGroupItemView)itemView).getItemView());
					break;
				case 12:
					itemView = new CameraItemView(context, this, item, displayHelper);
					addView(itemView);
					break;
				case 14:
					itemView = new NetVideoItemView(context, this, item, displayHelper, reader);
					containingVideo = true;
					addView(itemView);
					break;
				}
				// The item id becomes the view id so that performEvent and the delay handler can
				// find it with findViewById.
				if (itemView != null) {
					itemView.setId(itemId);
					viewList.add(itemView);
				}
			}
		}
	}

	/**
	 * 查找事件列表
	 * 
	 * @param itemId
	 *            事件发起项
	 * @param eventType
	 *            事件类型
	 * @return
	 */
	private ArrayList<ItemEvent> findEvents(int itemId, int eventType, int sourceAniId, int timePoint) {
		// All four fields must be equal; results keep eventList order, which is item order and
		// then each item's event order.
		ArrayList<ItemEvent> _itemEvents = new ArrayList<>();
		for (ItemEvent itemEvent : eventList) {
			if (itemEvent.getItemId() == itemId && itemEvent.getEventType() == eventType && itemEvent.getSourceAniId() == sourceAniId
					&& itemEvent.getTimePoint() == timePoint)
				_itemEvents.add(itemEvent);
		}
		return _itemEvents;
	}

	/**
	 * 根据ID获取项(BaseItem)
	 * 
	 * @param itemId
	 * @return
	 */
	protected BaseItem getItemById(int itemId) {
		BaseItem item = null;
		ArrayList<BaseItem> items = page.getItems();
		for (Iterator<BaseItem> it = items.iterator(); it.hasNext();) {
			item = it.next();
			if (item.getItemId() == itemId)
				return item;
		}
		return null;
	}

	/**
	 * Searches only items that got a view, so audio items with index 0 and hidden items are never
	 * returned.
	 */
	protected BaseItemView getItemViewById(int itemId) {
		for (Iterator<BaseItemView> it = viewList.iterator(); it.hasNext();) {
			BaseItemView view = it.next();
			if (view.getmBaseItem().getItemId() == itemId)
				return view;
		}
		return null;
	}

	/**
	 * 页面延时操作处理
	 */
	static class DelayActionHandler extends Handler {
		private final WeakReference<BasePageView> ref;

		DelayActionHandler(BasePageView view) {
			this.ref = new WeakReference<BasePageView>(view);
		}

		@Override
		public void handleMessage(final Message msg) {
			// First: check whether there is valid component
			final BasePageView bpv = ref.get();
			if (bpv == null)
				return;

			// Second: whether proceed some action
			// if I do not leave !
			if (!bpv.isLeave) {
				final int itemId = msg.arg1;
				// arg1 carries the item id for all three handled codes.
				BaseItemView view = (BaseItemView) bpv.findViewById(itemId);

				switch (msg.what) {
				// 控制动画执行
				case DELAY_PLAY_ANIMA: {
					// A GONE view is made INVISIBLE before its animation starts. On start, the
					// view moves to the end of mAniViews (removed first, so it is never listed
					// twice) and event type 8 is raised with the animation id.
					final PreinstallAnima pAni = (PreinstallAnima) msg.obj;
					final Point point = pAni.getEndPoint();

					if (null != view) {
						if (view.getVisibility() == View.GONE) {
							view.setVisibility(View.INVISIBLE);
						}

						Animation ani = pAni.getAnimation();

						ani.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								if (bpv.mAniViews != null) {
									bpv.mAniViews.remove(view);
									bpv.mAniViews.add(view);
								}
								// 发起开始事件
								bpv.performEvent(itemId, 8, pAni.getId(), 0);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// dealEnd bit 1 hides the view and bit 2 makes it visible; with
								// dealEnd 3 it is hidden and then shown, ending visible.
								if ((pAni.getDealEnd() & 1) == 1) {
									view.hide();
								}
								if ((pAni.getDealEnd() & 2) == 2) {
									view.setVisibility(View.VISIBLE);
								}

								// When the animation has an end point and the page is still shown,
								// the animation is cleared and the view is set to the end
								// position, then event type 9 is raised.
								if (point != null && !bpv.isLeave) {
									view.clearAnimation();
									bpv.mAniViews.remove(view);
									/**
									 * 控制项动画，更新坐标和宽高
									 */
									view.setLayout(point);
								}

								animation.setAnimationListener(null);
								// 发起结束事件
								bpv.performEvent(itemId, 9, pAni.getId(), 0);
							}
						});
						// 开启动画前，先清除同组互斥项的动画
						bpv.mutexOperation(view.getBaseItem().getGroup(), view.getBaseItem().getItemId(), 1);
						view.startAnimation(pAni.getAnimation());
						if (view.getVisibility() != View.VISIBLE) {
							view.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				case DELAY_PLAY_MEDIA:
					// arg2 = 1 becomes true; performEvent always sends 1.
					if (view instanceof PlayableItemInterface) {
						((PlayableItemInterface) view).itemMediaPlay(msg.arg2 == 1);
					}
					break;
				case WHAT_TIMELINE_EVENT:
					// Raises event type 12 for the item, with arg2 used as the time point.
					bpv.performEvent(itemId, 12, 0, msg.arg2);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Built in the field initializer, so it exists before the constructor body runs and uses the
	 * Looper of the thread that creates the view.
	 */
	public final Handler delayHandler = new DelayActionHandler(this);

	/**
	 * 得到当前面板页面信息
	 * 
	 * @return
	 */
	public BasePage getPage() {
		return page;
	}

	public int getPageType() {
		return pageType;
	}

	public ReadingController getmController() {
		return mController;
	}

	/**
	 * 获得page页面的方向
	 *
	 */
	public int getPageOrientation() {
		// Returns 0 until a page has been loaded.
		if (null == page) {
			return 0;
		} else {
			return page.getScrDirection();
		}
	}

	/**
	 * 获取按钮的状态
	 *
	 * @param key
	 * @return value
	 */
	public int getMenuState(int key) {
		// Unknown keys, and any key before refresh(int) has run, give -1.
		if (fcViewButtonStates != null)
			return fcViewButtonStates.get(key, -1);
		else
			return -1;
	}

	/** 更新按钮状态管理数组 **/
	public void setMenuState(int key, int value) {
		// Ignored until refresh(int) has created the state array.
		if (fcViewButtonStates != null)
			fcViewButtonStates.put(key, value);
	}

	/** 更新同组其他按钮的状态为关闭 **/
	public void updateMenuGroup(int state, int key, int groupId) {
		// Only state 2 acts: every other type 7 item whose ButtonItem group matches is set to
		// state 0 with setState(0, false).
		if (state == 2 && viewList.size() > 0) {
			BaseItem item;
			for (BaseItemView view : viewList) {
				item = view.getmBaseItem();
				if (item.getType() == 7 && item.getItemId() != key && ((ButtonItem) item).getGroupId() == groupId) {
					((ButtonItemView) view).setState(0, false);
				}
			}
		}
	}

	/** 生成bitmap截图 **/
	public Bitmap getViewAsBitmap(boolean needCut, float ratioX, float ratioY, float ratioW, float ratioH) {
		// Focus and pressed state are cleared so they are not drawn; the cache settings are saved,
		// and a non-zero cache background forces the old cache to be destroyed so it is rebuilt
		// with background 0.
		this.clearFocus();
		this.setPressed(false);

		// 保存原始的dcache信息
		boolean willNotCache = this.willNotCacheDrawing();
		this.setWillNotCacheDrawing(false);
		int color = this.getDrawingCacheBackgroundColor();
		this.setDrawingCacheBackgroundColor(0);
		if (color != 0) {
			this.destroyDrawingCache();
		}

		this.buildDrawingCache();
		Bitmap cacheBitmap = this.getDrawingCache();

		Bitmap bitmap;
		try {
			if (needCut) {
				int bmpWidth = cacheBitmap.getWidth();
				int bmpHeight = cacheBitmap.getHeight();
				// Ratios are fractions of the cache size: for a 1000-pixel-wide cache, ratioX 0.1
				// and ratioW 0.5 give x = 100 and width = 500.
				bitmap = Bitmap.createBitmap(cacheBitmap, (int)(bmpWidth * ratioX), (int)(bmpHeight * ratioY), (int)(bmpWidth * ratioW),
						(int)(bmpHeight * ratioH));
			} else {
				bitmap = Bitmap.createBitmap(cacheBitmap);
			}
		} catch (OutOfMemoryError e) {
			int[] pix = new int[] { Color.WHITE };
			bitmap = Bitmap.createBitmap(pix, 1, 1, Bitmap.Config.ARGB_4444);
		} catch (NullPointerException e) {
			int[] pix = new int[] { Color.WHITE };
			bitmap = Bitmap.createBitmap(pix, 1, 1, Bitmap.Config.ARGB_4444);
		}
		// 恢复dCache到原始状态
		this.destroyDrawingCache();
		this.setWillNotCacheDrawing(willNotCache);
		this.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}

	public List<BaseItemView> getViewList() {
		return viewList;
	}

	public boolean isContainingVideo() {
		return containingVideo;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures only children added since the last pass, then leaves sizing of the group itself
		// to the superclass.
		while (nextMeasureIndex < getChildCount()) {
			View child = getChildAt(nextMeasureIndex);
			child.measure(0, 0);
			nextMeasureIndex++;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * <p> mutex option.
	 */
	public void mutexOperation(final int group, final int itemId, int op) {
		// Acts on items in the same group that have mutex mode on, skipping itemId: op 0 hides
		// them, op 1 clears their animation, op 2 stops playable ones, and other values do
		// nothing.
		for (BaseItemView view : viewList) {
			BaseItem item = view.getBaseItem();
			if (item.getGroup() == group && item.getItemOption().isMutexMode() && item.getItemId() != itemId) {
				if (op == 0) {
					view.hide();
				} else if (op == 1) {
					view.clearAnimation();
				} else if (op == 2) {
					if (view instanceof PlayableItemInterface)
						((PlayableItemInterface) view).itemMediaStop(true);
				}
			}
		}
	}

	/**
	 * Writes an uncropped snapshot of the page as JPEG at quality 100 to the given path; errors
	 * are printed, and the bitmap is recycled in finally.
	 */
	public void uploadCacheView(final String bitmapPath) {
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			fos = new FileOutputStream(bitmapPath);
			bitmap = getViewAsBitmap(false,0,0,1,1);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			ManagerInterface.threadPool.execute(new Runnable() {

				@Override
				public void run() {
				}
			});
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
		finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
