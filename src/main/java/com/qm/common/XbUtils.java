/*
 * Static helpers for input checks, EditText setup, storage space and early display values. The
 * patterns are compiled once and matched against the whole string, and null input fails every
 * check.
 */
package com.qm.common;

import android.content.Context;
import android.os.Environment;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class XbUtils {

	/**
	 * Eleven digits, starting with 1 and with a second digit from 3 to 9.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Without the Unicode flag, \w covers only ASCII letters, digits and underscore; the added
	 * range covers common CJK ideographs.
	 */
	private static final Pattern UNAME = Pattern.compile("^[\\w\\u4e00-\\u9fa5]+$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 状态栏是否被隐藏（closeBar/showBar 成对调用） */
	private static boolean barClosed = false;

	/**
	 * 启动时加载运行参数：屏幕分辨率（签到上报）和宽度，正式值在 Manager.initDisplay 中更新。
	 */
	public static void loadContant(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		// Only fills the values when nothing has set scr yet, so it never overwrites values from a
		// DisplayHelper that already exists.
		if (DisplayHelper.scr == null) {
			DisplayHelper.scr = m.widthPixels + "x" + m.heightPixels;
			DisplayHelper.displayWidth = m.widthPixels;
		}
	}

	/** 11位手机号 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 用户名只能包含数字、字母、中文和下划线 */
	public static boolean isRightUName(String name) {
		return name != null && UNAME.matcher(name).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static void setMaxInputLength(EditText edit, int max) {
		// Replaces every filter already set on the field, not just an earlier length limit.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	/** 禁止复制粘贴 */
	public static void forbitCopyAndPaste(EditText edit) {
		edit.setLongClickable(false);
		edit.setTextIsSelectable(false);
		edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Returning false cancels the selection action mode, so no copy, cut or paste menu
				// appears.
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}

	/**
	 * 存储卡可用空间（字节）：-1 只读，-2 不可用。
	 */
	public static long getSDcardAvailableStorage() {
		// Returns -1 both for read-only media and for a directory that exists but is not writable.
		// It returns -2 only when the root directory cannot be created.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		File root = new File(Constant.ROOT_DIRECTORY);
		if (!root.exists() && !root.mkdirs()) {
			return -2;
		}
		return root.canWrite() ? root.getUsableSpace() : -1;
	}

	public static void showBar() {
		barClosed = false;
	}

	public static void closeBar() {
		barClosed = true;
	}
}
