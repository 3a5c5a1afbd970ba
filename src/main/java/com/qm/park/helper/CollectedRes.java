/*
 * Keeps an in-memory list of collected resource ids and keeps it in step with the server.
 * collectRes and cancelCollectRes call the service on the shared thread pool and, only on a
 * successful result, update the list through the typed add or remove, which also broadcast a
 * collect or cancel intent. checkData fetches the id list through NewParkService.MCIds until it
 * gets a full OK result.
 */
package com.qm.park.helper;

import android.content.Intent;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectedRes {
	/** 收藏的媒体资源列表. */
	public static final ArrayList<String> collecteds;
	private static boolean isInit = false;
	private static boolean needReload = true;
	static {
		collecteds = new ArrayList<String>();
	}

	public static synchronized boolean isCollected(String resOrid) {
		return collecteds.contains(resOrid);
	}

	public static synchronized void add(String resOrid) {
		if (!collecteds.contains(resOrid)) {
			collecteds.add(resOrid);
		}
	}

	/**
	 * Each id goes through add, so duplicates are skipped; the lock is taken per id, not for the
	 * whole list.
	 */
	public static void addCollects(List<String> asList) {
		for (String orid : asList) {
			add(orid);
		}
	}

	/**
	 * Segments are split on ';', and only the text between the first and second ':' is used as a
	 * comma list. Example: "1:a,b;2:c" adds a, b and c, while a segment with no ':' is skipped.
	 */
	public static void addNetMCData(String data) {
		if (data != null && !"".equals(data)) {
			String[] array = data.split(";");
			for (String s : array) {
				String[] tidArray = s.split(":");
				if (tidArray.length >= 2) {
					addCollects(Arrays.asList(tidArray[1].split(",")));
				}
			}
		}
	}

	/**
	 * Unlike the untyped add, this broadcasts, and only when the id was newly added.
	 */
	public static synchronized void add(String resOrid, int resType) {
		if (!collecteds.contains(resOrid)) {
			collecteds.add(resOrid);
			Intent intent = new Intent("com.qm.park.commom.Actions.ACTION_COLLECT");
			intent.putExtra("orid", resOrid);
			intent.putExtra("resType", resType);
			Manager.sendBroadcast(intent);
		}
	}

	public static synchronized void remove(String orid, int resType) {
		// remove returns false for an absent id, so nothing is broadcast then.
		if (collecteds.remove(orid)) {
			Intent intent = new Intent("com.qm.park.commom.Actions.ACTION_COLLECT_CANCEL");
			intent.putExtra("orid", orid);
			intent.putExtra("resType", resType);
			Manager.sendBroadcast(intent);
		}
	}

	public static synchronized void clear() {
		collecteds.clear();
		// Resetting both flags makes the next checkData fetch from the server again.
		isInit = false;
		needReload = true;
	}

	public static boolean checkData() {
		if (needReload || !isInit) {
			ResponseMessage rm = NewParkService.MCIds(0);
			int ret = HttpClient.analyzeResponseResult(rm);
			if (ret == ResponseMessage.ANALYZE_RESULT_OK) {
				isInit = true;
				needReload = false;
			} else if (ret == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
				isInit = true;
			}
		}
		return isInit;
	}

	public static void collectRes(final int resType, final String resOrid,
			final CallBack callback) {
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = NewParkService.sc(resOrid,
						resType, true);
				// A null response or failed status shows a connection message; a reached server
				// that rejects the request shows its own message.
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						add(resOrid, resType);
					} else {
						if (callback != null) {
							callback.showToast("收藏失败：" + rm.getMessage());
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

	public static void cancelCollectRes(final int resType,
			final String resOrid, final CallBack callback) {
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ResponseMessage rm = NewParkService.sc(resOrid,
						resType, false);
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						remove(resOrid, resType);
					} else {
						if (callback != null) {
							callback.showToast("取消收藏失败：" + rm.getMessage());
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

	/**
	 * showToast is invoked on a thread-pool thread, not on the thread that called collectRes or
	 * cancelCollectRes.
	 */
	public static interface CallBack {
		public void showToast(String message);
	}
}
