/*
 * Keeps one shared playlist cursor over an AudioAlbum's items and moves it forward, backward, to a
 * given position or at random, following the cycle mode. getRandomItem, getSelectItem and
 * prepare() go through onSelectChange, which broadcasts the new index as ACTION_SELECTED_CHANGE
 * and closes the listening-time record of the previous item before opening one for the new current
 * item. getPrevIndex and getNextIndex only move and return the index; they broadcast nothing and
 * show a toast at a list end or on an empty list. onServiceStop submits any open record and then
 * clears the singleton, so the next getInstance(Context) builds a fresh one.
 */
package com.qm.ting.play;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.helper.MultIntelStudyLogHelper;
import com.qm.ting.receiver.TingRetrieverReceiver;

import java.util.Random;

/**
 * 提供音乐列表的漫游接口
 */
public class TingRetriever {

	final String TAG = "CDRetriever";

	AudioAlbum album = null;
	int currentIndex = -1;
	int copyIndex = -1;// 复制的index，用于判断selectchange时是否改变
	/**
	 * Holds 0 to 2; getPrevIndex and getNextIndex wrap only in CYCLE_TYPE_LIST and treat every
	 * other value alike, stopping at the ends.
	 */
	private int cycleType = CYCLE_TYPE_LIST;// 循环类型
	public static final int CYCLE_TYPE_LIST = 0; // 列表循环
	public static final int CYCLE_TYPE_SINGLE = 1; // 单曲循环
	public static final int CYCLE_TYPE_ORDER = 2; // 顺序播放
	
	final Random mRandom = new Random();
	private Context mContext = null;
	public String albumId = null;
	public MusicService.State mState = MusicService.State.Retrieving;
	
	private static TingRetriever instance = null;

	/**
	 * Clears everything reset clears, plus the context, the player state and the static instance,
	 * so getInstance() returns null afterwards.
	 */
	private void shutdown() {
		album = null;
		currentIndex = -1;
		copyIndex = -1;
		cycleType = CYCLE_TYPE_LIST;
		albumId = null;
		mContext = null;
		mState = MusicService.State.Retrieving;
		instance = null;
	}
	/**
	 * The context is only used when the instance is first created; later calls ignore it and
	 * return the existing instance.
	 */
	public static TingRetriever getInstance(Context context) {
		if (instance == null) {
			instance = new TingRetriever(context);
		}
		return instance;
	}
	
	/**
	 * Cases use the literal values of the CYCLE_TYPE constants; any other type gives null.
	 */
	public static String getCycleName(int type) {
		String cycleStr = null;
		switch (type) {
		case 0:
			cycleStr = "列表循环";
			break;
		case 1:
			cycleStr = "单曲循环";
			break;
		case 2:
			cycleStr = "顺序播放";
			break;
		default:
			break;
		}
		return cycleStr;
	}
	/**
	 * Returns null before the first getInstance(Context) call and after onServiceStop.
	 */
	public static TingRetriever getInstance() {
		return instance;
	}
	
	public TingRetriever(Context context) {
		mContext = context;
	}
	
	/**
	 * Only stores the album and resets the index; nothing is broadcast until a selection method or
	 * prepare() runs.
	 */
	public void prepare(AudioAlbum t_album) {
		setmItems(t_album);
	}
	
	public void prepare() {
		onSelectChange();
	}
	
	/**
	 * 设置专辑与播放列表
	 * 
	 * @param t_album 所设置的专辑，作为一个新的专辑
	 */
	public void setmItems(AudioAlbum t_album) {
		// A null album is ignored, so the previous playlist and index stay in place.
		if (t_album != null) {
			// -1 means nothing is selected yet; getNextIndex turns it into 0, the first item.
			currentIndex = -1;
			album = t_album;
			albumId = album.getOrid();
		}
	}
	
	public AudioAlbum getAlbum() {
		return album;
	}
	
	public boolean hasDate() {
		if (album != null && album.getItems().size() > 0) {
			return true;
		}
		return false;
	}
	
	public AudioBean getRandomItem() {
		AudioBean item = null;
		if (album != null && album.getItems().size() > 0) {
			// nextInt(size) gives 0 to size-1, for example 0 to 4 for five items, and can pick the
			// item that is already current.
			currentIndex = mRandom.nextInt(album.getItems().size());
			
			onSelectChange();
			
			item = (AudioBean) album.getItems().get(currentIndex);
		}
		return item;
	}
	
	/**
	 * 获取指定index的AudioBean对象
	 * 
	 * @param t_index
	 * @return 指定的AudioBean对象
	 */
	public AudioBean getSelectItem(int t_index) {
		AudioBean item = null;
		if (album != null) {
			// The valid range is 0 to size-1 inclusive; an index outside it leaves currentIndex
			// unchanged, sends no broadcast and returns null.
			if (t_index >= 0 && t_index <= (album.getItems().size() - 1)) {
				currentIndex = t_index;
				
				onSelectChange();
				
				item = (AudioBean) album.getItems().get(currentIndex);
			}
		}
		return item;
	}
	
	/**
	 * 获取当前index
	 */
	public int getCurrentIndex() {
		// On an empty or missing list this toasts, and the two clamps then give -1: -1 becomes 0,
		// then 0 > getCount()-1 = -1, so it becomes -1. The clamped value is written back to
		// currentIndex.
		if (album == null || album.getItems().size() <= 0) {
			nullList();
		}
		
		if (this.currentIndex < 0) {
			this.currentIndex = 0;
		}
		if (this.currentIndex > (getCount() - 1)) {
			this.currentIndex = getCount() - 1;
		}
		return this.currentIndex;
	}
	
	
	/**
	 * 获取上一个index
	 * <br>先判断当前index是否已经是第一个
	 * <br>是否需要循环播放
	 * @return index-1 or 循环的上一个index or -1
	 */
	public int getPrevIndex() {
		int index = -1;
		// Decrements first and checks afterwards, so every path that rejects the move adds 1 back.
		// With 4 items at index 0, list mode moves to 3, and other modes restore 0 and return -1.
		currentIndex--;
		if (album != null && album.getItems().size() > 0) {
			if (currentIndex < 0) {
				if (cycleType == CYCLE_TYPE_LIST) {
					// 跳到列表最后
					currentIndex = album.getItems().size() - 1;
					//不需要提示
				}
				else {
					// 不为列表循环
					// 不需要循环
					// 回到播放状态之前
					currentIndex++;
					alreadyIsFrist();
					return index;
				}
			}
			index = currentIndex;
		}
		else {
			// Restores the index before reporting the empty list.
			currentIndex++;
			nullList();
		}
		return index;
	}
	
	/**
	 * 获取下一个index
	 */
	public int getNextIndex() {
		int index = -1;
		currentIndex++;
		// Lifts the -1 left by setmItems to 0, so the first call after loading an album selects
		// the first item.
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		if (album != null && album.getItems().size() > 0) {
			// With 3 items at index 2, list mode wraps to 0, and other modes restore 2, toast and
			// return -1.
			if (currentIndex > (album.getItems().size() - 1)) {
				if (cycleType == CYCLE_TYPE_LIST) {
					// 跳到列表第一个
					currentIndex = 0;
				}
				else {
					// 不为列表循环
					// 不需要循环
					// 回到播放状态之前
					currentIndex--;
					alreadyIsLast();
					return index;
				}
			}
			index = currentIndex;
		}
		else {
			currentIndex--;
			nullList();
		}
		return index;
	}
	
	public AudioBean getCurrentItem(){
		AudioBean item = null;
		try {
			// A null album or an index of -1 or past the end throws here; the exception is
			// swallowed and null is returned.
			item = (AudioBean) album.getItems().get(currentIndex);
		} catch (Exception e) {
		}
		return item;
	}
	
	public int getCount(){
		return ((album == null) ? 0 : album.getItems().size());
	}
	
	
	/**
	 * 当前选中项改变 通知外部 并记录
	 */
	private void onSelectChange(){
		// If the fallback activity is also null, sendBroadcast throws, the catch below handles it,
		// and the study-log update is skipped.
		if (mContext == null) {
			//如果音频漫游器里没有Context的情况下 - 获取主Activity
			mContext = HomeActivity.getInstance();
		}
		try {
			if (copyIndex != currentIndex) {
				copyIndex = currentIndex;
			}
			Intent intent = new Intent(TingRetrieverReceiver.ACTION_SELECTED_CHANGE);
			// Receivers read the new index from the "selected" extra.
			intent.putExtra("selected", currentIndex);
			mContext.sendBroadcast(intent);
			
			submitMultIntelStudyLog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取循环类型
	 */
	public int getCycleType(){
		return this.cycleType;
	}
	
	/**
	 * 改变循环类型
	 */
	public int changeCycleType(){
		// Steps 0→1→2→0. A value set out of range, for example 5, becomes (5+1)%3 = 0.
		this.cycleType = (this.cycleType + 1) % 3;
		return this.cycleType;
	}
	
	/**
	 * 设置循环类型
	 * 
	 * @param cycleType
	 */
	public void setCycleType(int cycleType) {
		// Not range-checked; see cycleType for how other values behave.
		this.cycleType = cycleType;
	}
	
	/**
	 * 重置当前音频漫游器中的内容
	 */
	public void reset(){
		// Unlike shutdown, this keeps the context, player state, singleton and any open study-log
		// record.
		album = null;
		albumId = null;
		currentIndex = -1;
		copyIndex = -1;
		cycleType = CYCLE_TYPE_LIST;
	}
	
	/**
	 * 列表为空提示
	 */
	private void nullList(){
		// Without a context the message is dropped silently.
		if (mContext != null) {
			Toast.makeText(mContext, "播放列表为空", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 已经是第一项提示
	 */
	private void alreadyIsFrist(){
		if (mContext != null) {
			Toast.makeText(mContext, "已经是第一首", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 已经是最后一项提示
	 */
	private void alreadyIsLast(){
		if (mContext != null) {
			Toast.makeText(mContext, "已经是最后一首", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Resource id, type and start time of the item being timed; a null id means no record is open.
	 */
	private String multIntelStudyResId;
	private int multIntelStudyResType;
	
	private long multIntelStudyStartTime;
	private void submitMultIntelStudyLog() {
		//新增多元智能
		if (multIntelStudyResId != null) {
			if (Manager.accountInfo.isLogin()) {
				Log.w("++++", "已登录,增加听听多元智能");
				// Elapsed milliseconds since the item became current are cast to int; the record
				// is cleared whether or not the user is logged in.
				MultIntelStudyLogHelper.submitLog(multIntelStudyResType, multIntelStudyResId, (int) (System.currentTimeMillis() - multIntelStudyStartTime), true);
			}
			else {
				Log.w("++++", "未登录,不增加听听多元智能");
			}
			multIntelStudyResType = -1;
			multIntelStudyResId = null;
			multIntelStudyStartTime = 0;
		}
		// Starts timing the item that the caller has just made current.
		AudioBean audioBean = getCurrentItem();
		if (audioBean != null) {
			multIntelStudyResType = audioBean.getResType();
			multIntelStudyResId = audioBean.getOrid();
			multIntelStudyStartTime = System.currentTimeMillis();
		}
	}
	
	
	public static void onServiceStop() {
		TingRetriever retriever = getInstance();
		
		if (retriever != null) {
			//更新多元智能
			if (retriever.multIntelStudyResId != null && retriever.multIntelStudyStartTime > 0) {
				if (Manager.accountInfo.isLogin()) {
					Log.w("++++", "已登录,增加听听多元智能");
					MultIntelStudyLogHelper.submitLog(retriever.multIntelStudyResType, retriever.multIntelStudyResId, (int) (System.currentTimeMillis() - retriever.multIntelStudyStartTime), true);
				}
				else {
					Log.w("++++", "未登录,不增加听听多元智能");
				}
				retriever.multIntelStudyResType = -1;
				retriever.multIntelStudyResId = null;
				retriever.multIntelStudyStartTime = 0;
			}
			retriever.shutdown();
		}
	}
	
}
