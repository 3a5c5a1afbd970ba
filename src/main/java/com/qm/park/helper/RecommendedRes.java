/*
 * Keeps a process-wide list of recommended resource IDs and the flags that decide when to fetch it
 * again from the server. Recommending or cancelling runs the server call on a shared thread pool.
 * On success it updates the list and broadcasts an intent carrying the ID and resource type; a
 * failure goes to the optional callback as a message. checkData fetches the user's list only until
 * a usable result is loaded, and clear resets the list and flags so the next check fetches again.
 */
package com.qm.park.helper;

import android.content.Intent;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.service.ParkService;

import java.util.ArrayList;
import java.util.List;

public class RecommendedRes {
	
	private static boolean isInit = false;
	
	//是否需要强制重新加载数据
	private static boolean needReload = true;
	
	
	/**
	 * Holds each ID at most once, because both add methods check contains before adding.
	 */
	public static final ArrayList<String> recommendIds = new ArrayList<String>();

	public synchronized static boolean isRecommend(String id) {
		return recommendIds.contains(id);
	}
	
	public synchronized static void add(String id) {
		if (!recommendIds.contains(id)) {
			recommendIds.add(id);
		}
	}
	
	public static void addRecommends(List<String> ids) {
		for (String id : ids) {
			add(id);
		}
	}
	
	/**
	 * Broadcasts only when the ID is new, so recommending the same ID twice sends one intent.
	 */
	public synchronized static void add(String id, int type) {
		if (!recommendIds.contains(id)) {
			recommendIds.add(id);
			Intent intent = new Intent(	"com.qm.park.commom.Actions.ACTION_RECOMMEND");
	        intent.putExtra("orid", id);
	        intent.putExtra("resType", type);
	        Manager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Broadcasts only if the ID was present and was removed.
	 */
	public synchronized static void remove(String id, int type) {
		if (recommendIds.remove(id)) {
			Intent intent = new Intent(	"com.qm.park.commom.Actions.ACTION_RECOMMEND_CANCEL");
	        intent.putExtra("orid", id);
	        intent.putExtra("resType", type);
	        Manager.sendBroadcast(intent);
		}
	}
	
	public synchronized static void clear() {
		recommendIds.clear();
		isInit = false;
		needReload = true;
	}
	
	/**
	 * A result served from cache marks the data initialised but leaves needReload set, so a later
	 * call fetches again. A failed fetch changes neither flag and returns the current isInit.
	 */
	public static boolean checkData() {
		if (needReload || !isInit) {
			ResponseMessage rm = ParkService.getInstance().getUserRecommendList();
			int analyzeResult = HttpClient.analyzeResponseResult(rm);
			if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK){
				isInit = true;
				needReload = false;
			} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
				isInit = true;
			}
		}
		return isInit;
	}
	
	public interface CallBack{
		public void showToast(String message);
	}
	
	/**
	 * The callback runs on the pool thread. Anything other than HTTP 200 with an OK result,
	 * including a null or cache-served response, ends in a message and adds nothing.
	 */
	public static void recommendRes(final int resType,final String resOrid,final CallBack callback) {
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = NewParkService.dz(resOrid, resType, true);
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult() == ResponseMessage.RESULT_OK){
						RecommendedRes.add(resOrid, resType);
						return;
					}else{
						if (callback != null) {
							callback.showToast("推荐失败："+rm.getMessage());
						}
					}
				} else {
					if (callback != null) {
						callback.showToast("无法连接到服务");
					}
				}
			}
		});
	}
	
	public static void cancelRecommendRes(final int resType,final String resOrid,final CallBack callback) {
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = NewParkService.dz(resOrid, resType, false);
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult() == ResponseMessage.RESULT_OK){
						RecommendedRes.remove(resOrid, resType);
					}else{
						if (callback != null) {
							callback.showToast("取消推荐失败："+rm.getMessage());
						}
					}
				} else {
					if (callback != null) {
						callback.showToast("无法连接到服务");
					}
				}
			}
		});
	}

}
