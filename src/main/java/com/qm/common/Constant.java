/*
 * Holds app-wide settings: a fixed run mode and channel values, endpoint URLs built by appending
 * paths to one server prefix, and local folders under a root on external storage. Static fields
 * initialise in textual order, so the prefix and its host and port are set before any URL that
 * uses them. Static helpers supply a close-dialog callback and filter a mixed today-recommendation
 * block by resource type.
 */
package com.qm.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.fennovo.qmpark.R;
import com.qm.bean.XbResource;
import com.qm.park.bean.TodayBlock;
import com.qm.park.ui.CloseUI;

import java.net.URI;
import java.util.ArrayList;

/**
 * 公共常量。服务器地址取自系统属性 qmpark.server（默认本机），其余网络地址都由它派生；
 * 本地目录在类加载时确定，都以 "/" 结尾。
 */
public class Constant {

	/** 运行模式 */
	public enum ENUM_APPMODE {
		ENUM_APPMODE_DEV, ENUM_APPMODE_PRO, ENUM_APPMODE_PRO_DEMO, ENUM_APPMODE_ORI, ENUM_APPMODE_ALI
	}

	/**
	 * Fixed to the PRO mode; none of the other enum values is selected here.
	 */
	public static final ENUM_APPMODE TJ_APPMODE = ENUM_APPMODE.ENUM_APPMODE_PRO;

	/* ---------------------------------- 服务器 ---------------------------------- */
	public static final String SERVER_URL_PREFIX = withSlash(System.getProperty("qmpark.server", "http://127.0.0.1:8080/"));
	/** 服务器的 scheme://host 与端口，CDN 与下载地址使用 */
	public static final String SERVER_URL_HOST;
	public static final String SERVER_URL_PORT;
	static {
		// Parsed once at class load; with the default prefix, the port is read directly from the
		// URI as 8080.
		URI uri = URI.create(SERVER_URL_PREFIX);
		SERVER_URL_HOST = uri.getScheme() + "://" + uri.getHost();
		// An explicit port wins; otherwise https gives 443 and any other scheme gives 80, always
		// stored as a string.
		SERVER_URL_PORT = String.valueOf(uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80);
	}
	/** 静态资源根 */
	public static final String SERVER_URL_STO = SERVER_URL_PREFIX + "sto/";

	public static final String LOGIN_URL = SERVER_URL_PREFIX + "v2/login.do";
	public static final String SNSLOGIN_URL = SERVER_URL_PREFIX + "v2/snsLogin.do";
	public static final String TOY_LOGIN_URL = SERVER_URL_PREFIX + "v2/toyLogin.do";
	public static final String LOGOUT_URL = SERVER_URL_PREFIX + "v2/logout.do";
	public static final String REGISTER_URL = SERVER_URL_PREFIX + "v2/register.do";
	public static final String FINDPWD_URL = SERVER_URL_PREFIX + "v2/findPwd.do";
	public static final String DEVICEDELETE_URL = SERVER_URL_PREFIX + "v2/deviceDelete.do";
	public static final String UPDATE_URL_INFO = SERVER_URL_PREFIX + "v2/updateInfo.do";
	public static final String PERFECT_URL_SNSINFO = SERVER_URL_PREFIX + "v2/perfectInfo.do";
	public static final String SERVER_URL_USER = SERVER_URL_PREFIX + "v2/userInfo.do";
	public static final String PURCHASEDBOOKS_URL = SERVER_URL_PREFIX + "v2/purchasedBooks.do";
	public static final String SUBMITREADLOG = SERVER_URL_PREFIX + "v2/submitReadLog.do";
	public static final String RECHARGE = SERVER_URL_PREFIX + "v2/recharge.do";
	public static final String SERVER_URL_CARDCONSUME = SERVER_URL_PREFIX + "v2/cardConsume.do";
	public static final String SERVER_URL_CHECKVERSION = SERVER_URL_PREFIX + "v2/checkVersion.do";
	public static final String SERVER_URL_SERVICE = SERVER_URL_PREFIX + "v2/feedback.do";
	public static final String SERVER_URL_XINGBI_INFO = SERVER_URL_PREFIX + "v2/xingbiInfo.do";
	/** 调用方直接拼接 int 参数 */
	public static final String SERVER_URL_XINGBI_EARN = SERVER_URL_PREFIX + "v2/xingbiEarn.do?operate=";
	/**
	 * Like the earn URL above, it ends with a query parameter name, so callers append the value
	 * directly.
	 */
	public static final String SERVER_URL_XINGBI_EXCHANGE_MEMBER = SERVER_URL_PREFIX + "v2/xingbiExchange.do?etype=";
	public static final String POST_IMAGEFILE_URL = SERVER_URL_PREFIX + "v2/uploadImage.do";
	public static final String VIP_ACTIVATE_MEMBER = SERVER_URL_PREFIX + "v2/activateMember.do";
	public static final String VIP_GET_SUBERMEMBERS = SERVER_URL_PREFIX + "v2/getSuberMembers.do";
	/** 支付订单号 */
	public static final String OUTTRADENO_URL = SERVER_URL_PREFIX + "pay/getOutTradeNo.do";
	/** 筛选条件（ORI模式） */
	public static final String SHAIXUAN_URL = SERVER_URL_PREFIX + "res/list.do";
	public static final String SINGLE_BOOK_BYORF = SERVER_URL_PREFIX + "xb/book.do";
	public static final String APK_URL = SERVER_URL_PREFIX + "apk/download.do";
	public static final String MY_ORDERS_URL = SERVER_URL_PREFIX + "shop/myOrders.do";
	/** 用户头像，${orid} 为头像key */
	public static final String USER_ICON_CHILD_URL = SERVER_URL_PREFIX + "user/icon/${orid}.jpg";

	/** 上传签名用的盐 */
	public static final String POST_SIGN_KEY = "YOUR_POST_SIGN_KEY";

	/* ---------------------------------- 本地目录 ---------------------------------- */
	public static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qmpark/";
	/**
	 * Each folder is ROOT_DIRECTORY plus a subpath ending in a slash, so file names can be
	 * appended directly.
	 */
	public static final String PATH_USER_ICON = ROOT_DIRECTORY + "user/icon/";
	public static final String PATH_USER_CAMERA = ROOT_DIRECTORY + "user/camera/";
	public static final String IMG_TEMP_PATH = ROOT_DIRECTORY + "temp/";
	public static final String PATH_PAINT = ROOT_DIRECTORY + "paint/";
	public static final String PATH_PAINT_TEMP = ROOT_DIRECTORY + "paint_temp/";
	public static final String BOOK_SHELF_PATH = ROOT_DIRECTORY + "books/";
	public static final String CACHE_PATH = ROOT_DIRECTORY + "cache/";
	public static final String CACHE_PATH_USER = ROOT_DIRECTORY + "cache_user/";
	public static final String THEME_PATH = ROOT_DIRECTORY + "theme/";
	public static final String RECORD_FILE_PATH = ROOT_DIRECTORY + "record/";
	public static final String THUMB_PATH = ROOT_DIRECTORY + "thumb/";
	public static final String PATH_GROUP_CAMERA_TEMP = ROOT_DIRECTORY + "group_camera/";
	public static final String DOWNLOAD_PATH = ROOT_DIRECTORY + "download/";
	/** 阅读记录 */
	public static final String BOOK_READ_LOG = ROOT_DIRECTORY + "readlog.json";
	/** 筛选条件缓存 */
	public static final String SHAIXUAN_FILE = ROOT_DIRECTORY + "shaixuan.xml";

	/* ---------------------------------- 运行参数 ---------------------------------- */
	/** 渠道号，-1 为测试客户端 */
	public static final int PID = 1;
	/** 会员组 */
	public static final int[] MEMBERIDS = { 2 };
	/** 价格模式：0 正常，1 限时免费（签到时由服务器下发） */
	public static int pricetype = 0;
	/**
	 * Non-final like pricetype, so other code can change it at run time.
	 */
	public static int isTest = 0;

	public static class WapsAppInfo {
		public static boolean showAd = false;
	}

	/** 是否为单一栏目的子应用 */
	public static boolean isChildApp() {
		// Fixed to false; the baike module's Constant subclass inherits this method unchanged.
		return false;
	}

	/** 启动页标题图 */
	public static int getStartTitleImgId(int appType) {
		// The appType argument is ignored, so every app type gets the same image.
		return R.drawable.start_title;
	}

	/**
	 * 退出提示的回调：quite 退到后台（音频继续），quiteAndCloseAudio 停止音频并退出。
	 */
	public static CloseUI.Callback getCloseUICallback(final Activity act) {
		return new CloseUI.Callback() {
			@Override
			public void quite() {
				// Moves the task to the back without finishing the activity.
				act.moveTaskToBack(true);
			}

			@Override
			public void quiteAndCloseAudio() {
				Intent intent = new Intent("com.xingpark.ting.play.musicservice.action.STOP");
				// Setting the package keeps the stop intent inside this app, which Android
				// requires for starting a service by action.
				intent.setPackage(act.getPackageName());
				act.startService(intent);
				act.finish();
			}
		};
	}

	/**
	 * 今日推荐块的内容：混合块（类型 -1）只取 resType 类型的资源。
	 */
	public static ArrayList<XbResource> filterResource(TodayBlock block, int resType) {
		ArrayList<XbResource> list = new ArrayList<XbResource>();
		// A null block or null contents gives a new empty list, never null.
		if (block == null || block.getContents() == null) {
			return list;
		}
		if (block.getResType() != -1) {
			// Non-mixed blocks return whatever getContents returns, without filtering by resType.
			return block.getContents();
		}
		for (XbResource res : block.getContents()) {
			// Exact type match only; e.g. asking for type 97 in a mixed block keeps only items
			// whose type is exactly 97, not other video subtypes.
			if (res.getResType() == resType) {
				list.add(res);
			}
		}
		return list;
	}

	private static String withSlash(String url) {
		// Appends a slash only when it is missing, so a prefix given with or without one ends the
		// same way.
		return url.endsWith("/") ? url : url + "/";
	}
}
