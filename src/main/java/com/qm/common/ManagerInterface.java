/*
 * Declares what callers need from Manager: display helpers, the book reader and a shared
 * three-thread pool.
 */
package com.qm.common;

import android.app.Activity;

import com.qm.reader.BookReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public interface ManagerInterface {
	DisplayHelper getDisplayHelper(Activity act);
	DisplayHelper getDisplayHelper(Activity act, int orig, int activity);
	BookReader getReader();
	/**
	 * Interface fields are static, so one pool serves the whole process.
	 */
	public static final ExecutorService threadPool = Executors.newFixedThreadPool(3);
}
