/*
 * Holds app-wide state behind one instance built from the application context. The constructor
 * loads sound effects, starts the download service and loads the device identity. It then builds a
 * shared HTTP client that carries that identity as default headers, creates the storage folders,
 * purges old cache files, reads the stored account record, opens the database and registers the
 * WeChat API. Screen size and scale factors live in static fields filled by initDisplay, and the
 * static getters rerun it while a value is still zero. Small preferences such as share counts are
 * packed into single longs, and shutdown releases resources and clears the instance so the next
 * getInstance builds a new one.
 */
package com.qm.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.qm.anima.AnimationHelper;
import com.qm.bean.AccountInfo;
import com.qm.group.helper.JoinedGroup;
import com.qm.park.activity.HomeActivity;
import com.qm.park.helper.CollectedRes;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.helper.FilterHelper;
import com.qm.park.helper.RecommendedRes;
import com.qm.park.net.HttpClient;
import com.qm.reader.BookReader;
import com.qm.service.download.DownloadClient;
import com.qm.service.download.DownloadService;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import org.apache.http.message.BasicHeader;

/**管理工具类**/
public class Manager implements ManagerInterface {

	private static final String TAG = Manager.class.getSimpleName();

    /**
     * Set by the constructor itself and cleared by shutdown; getInstance only builds one while
     * this is null.
     */
    private static Manager instance;

    /**
     * The constructor stores the application context here; getIdentify may fill it from
     * HomeActivity.getContext() when no instance was built, and static helpers return false while
     * it is null.
     */
    private static Context context = null;
    private static Identify identify;
    /**
     * The shared client that getClient hands out per-thread copies of; built lazily if the
     * constructor never ran.
     */
    private static HttpClient client;
    /** 每个线程自己的 client：{client, 它的线程副本} */
    private static final ThreadLocal<HttpClient[]> threadClient = new ThreadLocal<HttpClient[]>();
    private final  BookReader reader;

    public static boolean needRefreshAccountInfo = false;  
    
	/**
	 * The constructor always leaves this non-null, because loadLocalAccountInfo falls back to
	 * defaults.
	 */
	public static AccountInfo accountInfo = null;

    private static final String SPKEY_APP_COMMENT_TIME = "appcomment";
    private static final String SPKEY_APP_SHARE_TIME = "appshare";
    private static final String ACCOUNTINFO_STORAGE_KEY = "accountinfo"; 
    /**
     * Read once when the class loads, so a later change of the device time zone is not seen by
     * todayZero.
     */
    private static final int TIME_ZONE_OFFSET = TimeZone.getDefault().getRawOffset();

    /**
     * Both stay null until initDisplay runs, so decodeBitmap called earlier decodes with default
     * options.
     */
    public static BitmapFactory.Options uiBitmapOptions;
    public static BitmapFactory.Options thumbBitmapOptions;
    /**
     * These six stay zero until initDisplay; the static getters treat zero as not yet measured.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int screenDpi;
    private static float uiScaleX;
    private static float uiScaleY;
    private static float uiScale;
    
    public int noticeId = 0;
    
    private int signInGolds;
    private String signin_gold_prompt;
    /**
     * Design size of the layout; uiScaleX and uiScaleY are the screen size divided by these.
     */
    public static final int UI_BASE_W = 768;
    private static final int UI_BASE_H = 1366;
    private DownloadClient downloadClient;
    private DisplayHelper displayHelper = null;
    
	/**
	 * Stores the application context, not the one passed in; the argument is only read while no
	 * instance exists.
	 */
	public static Manager getInstance(Context context) {
        if (instance == null) {
        	instance = new Manager(context.getApplicationContext());
        }
        return instance;
    }
	
	/**
	 * Returns null before the first getInstance or after shutdown.
	 */
	public static Manager getInstanceCanNull() {
        return instance;
    }
	
	public Manager(Context context) {
        // Assigned first, so getInstanceCanNull already returns this object while the rest of the
        // constructor runs.
        instance = this;
        Manager.context = context;
        AnimationHelper.init(context);
        reader = new BookReader();
        Resources res = context.getResources();
        // getIdentifier with a full "package:type/name" string needs no type or package arguments;
        // a missing sound yields id 0.
        String resPre = context.getPackageName()+":";
        /* 加载音频*/
        AudioPlayManager.getInstance().initSoundPool(context,
        		res.getIdentifier(resPre+"raw/button", null, null),//
        		res.getIdentifier(resPre+"raw/diff_no", null, null),//
        		res.getIdentifier(resPre+"raw/diff_ok", null, null),//
        		res.getIdentifier(resPre+"raw/paintselect", null, null),//
        		res.getIdentifier(resPre+"raw/puzzlestart", null, null),//
        		res.getIdentifier(resPre+"raw/puzzleno", null, null),//
        		res.getIdentifier(resPre+"raw/puzzleok", null, null),//
        		res.getIdentifier(resPre+"raw/gameover", null, null),//
        		res.getIdentifier(resPre+"raw/openbook", null, null),//
        		res.getIdentifier(resPre+"raw/shelf_switch", null, null)
        		);
        
        // A started service keeps running after shutdown unbinds the client.
        Intent service = new Intent(context, DownloadService.class);
		context.startService(service);
		downloadClient = DownloadClient.getInstance(context);
		
	   
		/**加载用户信息**/
        identify = new Identify(context);
        // Must load before the headers below read uid, sid, key and the other identity values,
        // which are read only once here.
        identify.load();
        client = new HttpClient();  
        client.setDefaultHeaders(new BasicHeader("uid", String.valueOf(identify.getUid())),
				new BasicHeader("pid",String.valueOf(identify.getVersion().getPid())),
				new BasicHeader("ver",identify.getVersion().getVer()),
				new BasicHeader("mid", String.valueOf(identify.getMid())),
				new BasicHeader("did", identify.getDid()),//
				new BasicHeader("sid", identify.getSid()),//
				new BasicHeader("key",identify.getKey()));
		client.init();
       
        /**初始化文件目录**/
        File file = new File(Constant.PATH_USER_ICON);
        // Each folder is created with its parents when missing; a failed mkdirs is ignored.
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(Constant.PATH_USER_CAMERA);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(Constant.IMG_TEMP_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(Constant.PATH_PAINT);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(Constant.PATH_PAINT_TEMP);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(Constant.BOOK_SHELF_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        
        file = new File(Constant.CACHE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            // Only an already existing folder is purged; a new one has nothing in it.
            deleteExpiredFileCache();
        }
        file = new File(Constant.CACHE_PATH_USER);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            deleteExpiredFileCache();
        }
        
        file = new File(Constant.THEME_PATH);
        if (!file.exists()) {
        	file.mkdirs();
        }
        
        file = new File(Constant.RECORD_FILE_PATH);
        if (!file.exists()) {
        	file.mkdirs();
        }
        
        file = new File(Constant.THUMB_PATH);
        if (!file.exists()) {
        	file.mkdirs();
        }
        file = new File(com.qm.park.common.Constant.AUDIOFILE.FILE_AUDIO_DIR);
        if (!file.exists()) file.mkdirs();
        
        file = new File(Constant.PATH_GROUP_CAMERA_TEMP);
        if (!file.exists()) {
        	file.mkdirs();
        }
        
       /**加载本地账户信息**/ 
        loadLocalAccountInfo();
        
        helper = new DatabaseHelper(context);
        
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",  
                true); 
        // If registration fails, wxApi is left null, so every user of it must check for null.
        if(!wxApi.registerApp("YOUR_WX_APP_ID")){  
        	wxApi = null;
        }  
    }
	
	/**
	 * The record holds 11 comma-separated fields. Index 1 is written empty and never read. The
	 * split limit of 11 lets only the last field contain commas; a comma in any earlier field
	 * shifts the rest. A record whose flag or number fields cannot be read is handled like one of
	 * the wrong length. A record of
	 * the wrong length keeps whatever accountInfo already held, and defaults are applied only when
	 * it is still null.
	 */
	public void loadLocalAccountInfo() {
		// No stored record gives null and goes straight to the defaults below.
		String accountStr = context.getSharedPreferences("_openread", Context.MODE_PRIVATE).getString(ACCOUNTINFO_STORAGE_KEY, null);
        if (accountStr != null) {
        	// For example "1,,2,pw,0,Tom,0,1,0,a,b" splits into exactly 11 parts, with index 1 as
        	// the empty slot.
        	String[] account = accountStr.split(",", 11);
        	if (account.length == 11) {
        		// Kept so that a record failing partway through restores the previous object
        		// instead of leaving a half-filled one.
        		AccountInfo old = accountInfo;
        		try {
        		accountInfo = new AccountInfo();
                // Any first character other than '0' means true; an empty field makes charAt
                // throw, which the catch handles.
                accountInfo.hasParentHead = (account[0].charAt(0) != '0');
                accountInfo.parentGender=Integer.parseInt(account[2]);
                accountInfo.baohuPwd=account[3];
                accountInfo.hasChildHead = (account[4].charAt(0) != '0');
                accountInfo.childName=account[5];
                accountInfo.birthday=Integer.parseInt(account[6]);
                accountInfo.childGender=Integer.parseInt(account[7]);
                accountInfo.currentUserRole=Integer.parseInt(account[8]);
                accountInfo.userIcon_detail_parent=account[9];
                accountInfo.userIcon_detail_child=account[10];
        		} catch (RuntimeException e) {
        			Log.w(TAG, "Method loadLocalAccountInfo cannot parse the stored record!");
        			accountInfo = old;
        		}
        	}
        }
     
        // Reached when nothing was stored, or the record was malformed, and no earlier object
        // existed.
        if (accountInfo == null) {
        	accountInfo = new AccountInfo();
            accountInfo.hasParentHead = false;
            accountInfo.parentGender  = 0;
            accountInfo.baohuPwd  = "";
            accountInfo.hasChildHead  = false;
            accountInfo.childName  = "";
            accountInfo.birthday = 0;
            accountInfo.childGender = 0;
            accountInfo.currentUserRole = 0;
            accountInfo.userIcon_detail_parent = "00000000000000000000000000000000";
            accountInfo.userIcon_detail_child = "00000000000000000000000000000000";
            // Writes the defaults back with flush false, so no user icon is regenerated and the
            // next load finds a valid record.
            saveLocalAccountInfo(false);
        }
	}
	
	/**存储本地账户信息**/
	public void saveLocalAccountInfo(boolean flush) {
        SharedPreferences sp = context.getSharedPreferences("_openread", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        // With no account nothing is written, and the stored record stays as it was.
        if (accountInfo != null) {
        	StringBuilder sb = new StringBuilder();
        	// Fields go out in the order loadLocalAccountInfo reads them: booleans as 1 or 0, and
        	// index 1 always empty.
        	sb.append(accountInfo.hasParentHead ? 1 : 0).append(',').append("")
        	.append(',').append(accountInfo.parentGender).append(',').append(accountInfo.baohuPwd).append(',')
        	.append(accountInfo.hasChildHead ? 1 : 0).append(',').append(accountInfo.childName)
        	.append(',').append(accountInfo.birthday).append(',').append(accountInfo.childGender).append(',')
        	.append(accountInfo.currentUserRole).append(',').append(accountInfo.userIcon_detail_parent).append(',')
        	.append(accountInfo.userIcon_detail_child);
        	spEditor.putString(ACCOUNTINFO_STORAGE_KEY, sb.toString());
            // commit writes synchronously before returning, so a load right after sees the new
            // record.
            spEditor.commit();
        	// Only with flush are both icons regenerated, child (true) first and then parent
        	// (false).
        	if (flush && context != null) {
        		Resources r = context.getResources();
        		FileHelper.updateUserIcon(true, r);
        		FileHelper.updateUserIcon(false, r);
        	}
        }
	}
	
	public long getAppCommentTime() {
        SharedPreferences sp = context.getSharedPreferences("_openread", Context.MODE_PRIVATE);
        // 0 when nothing was ever saved.
        return sp.getLong(SPKEY_APP_COMMENT_TIME, 0);
	}
    
	public void saveAppCommentTime(long timeOrStatus) {
        SharedPreferences sp = context.getSharedPreferences("_openread", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        long old = sp.getLong(SPKEY_APP_COMMENT_TIME, 0);
        // 时间点(>1)直接覆盖原值；状态值(0/1)保留原值的高8位后写入
        long status = timeOrStatus > 1 ? 1l << 56 : 0;
		old &= status - (1l << 56);
		old |= timeOrStatus;
        spEditor.putLong(SPKEY_APP_COMMENT_TIME, old);
        spEditor.commit();
	}
    
	public long getAppShareTime() {
        SharedPreferences sp = context.getSharedPreferences("_openread", Context.MODE_PRIVATE);
        // Packed as the share count in the top 8 bits and the last share time in the low 56, as
        // written by saveAppShareTime.
        return sp.getLong(SPKEY_APP_SHARE_TIME, 0);
	}
	
	public boolean canShareAppToday() {
        SharedPreferences sp = context.getSharedPreferences("_openread", Context.MODE_PRIVATE);
        // 高8位存储当天分享次数，其余56位存储最后分享时间
        long orig = sp.getLong(SPKEY_APP_SHARE_TIME, 0), shareCount = (orig & 0xFF00000000000000L) >> 56, lastTime = orig & 0x00FFFFFFFFFFFFFFL;
        // True when the last share was before local midnight, since the count then belongs to a
        // past day, or when fewer than 10 shares were made today; a count of 10 today gives false.
        return lastTime < todayZero() || shareCount < 10;
	}
	
	public void saveAppShareTime() {
		long now = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences("_openread", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        long orig = sp.getLong(SPKEY_APP_SHARE_TIME, 0), shareCount = (orig & 0xFF00000000000000L) >> 56, lastTime = orig & 0x00FFFFFFFFFFFFFFL;
        // A last share before midnight restarts the count; otherwise it grows by one, for example
        // 3 becomes 4.
        if (lastTime < todayZero()) {
        	shareCount = 1; // 今天第1次
        } else {
        	shareCount++;
        }
        // Epoch milliseconds stay far below 2^56, so the time never spills into the count byte.
        orig = (shareCount << 56) | now;
        spEditor.putLong(SPKEY_APP_SHARE_TIME, orig);
        spEditor.commit();
	}

	/**
	 * Local midnight in epoch milliseconds, using the raw offset, which excludes daylight saving.
	 * For UTC+8 (offset 28,800,000 ms), the time is shifted forward 8 hours, cut to its day start
	 * and shifted back, giving 00:00 local.
	 */
	public static long todayZero() {
		long now = System.currentTimeMillis() + TIME_ZONE_OFFSET;
		return now - (now % 86400000) - TIME_ZONE_OFFSET;
	}
	/**
	 * Set at the end of the constructor.
	 */
	public DatabaseHelper getDatabaseHelper() {
		return helper;
	}
	private DatabaseHelper helper ;
    @Override
    public BookReader getReader() {
		return reader;
	}

    
    public void shutdown() {
        // The identity is saved before anything is released.
        identify.save();
        downloadClient.unbind();
        // getDownloadClient returns null from here on.
        downloadClient = null;
        if (accountInfo != null) {
        	// Each head bitmap is recycled only if it is still live, and then its reference is
        	// dropped from accountInfo.
        	Bitmap head = accountInfo.getParentHeadBitmapCanNull();
        	if (head != null && !head.isRecycled()) {
        		head.recycle();
        		accountInfo.setParentHeadBitmap(null);
        	}
        	head = accountInfo.getChildHeadBitmapCanNull();
        	if (head != null && !head.isRecycled()) {
        		head.recycle();
        		accountInfo.setChildHeadBitmap(null);
        	}
        }
        displayHelper = null;
        /**释放音频资源*/
        AudioPlayManager.getInstance().close();
        // Static caches are emptied so the next instance starts with empty caches.
        PurchasedXingBook.clear();
        CollectedRes.clear();
        RecommendedRes.clear();
        JoinedGroup.clear();
        JoinedGroup.needRefresh = false;
        FilterHelper.clear();
        ImageHelper.clearImageCache();
        if(client!=null)
        client.close();
        // After this, getInstance builds a new Manager; the static identify, client and screen
        // values are kept.
        instance = null;
    }
    
    public DownloadClient getDownloadClient() {
		return downloadClient;
	}
    
    /**
     * 删除缓存时间超过10天的文件
     */
    private static void deleteExpiredFileCache() {
        long current = System.currentTimeMillis();
        File file = new File(Constant.CACHE_PATH);
        if (file.exists() && file.isDirectory()) {
            // listFiles returns null on an I/O error, and this check skips that case.
            File[] files = file.listFiles();
            if (files != null) {
                for(File temp : files) {
                    // 864,000,000 ms is 10 days. Only direct children are checked, and delete does
                    // not remove a folder that still has contents.
                    if (current - temp.lastModified() > 864000000L) {
                        temp.delete();
                    }
                }
            }
        }
        
    }
    
    /**
     * 初始化显示参数
     * @param window
     */
    public void initDisplay(Window window,  int screenOrientation) {
        DisplayMetrics m = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(m);
        
        Rect rectangle= new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Height hidden below the visible frame; for example, a 1920 px tall display whose visible
        // frame ends at 1776 gives 144.
        int barHeight = m.heightPixels - rectangle.bottom;
        // The helper receives the orientation opposite to the one passed in.
        displayHelper = new DisplayHelper(m.widthPixels, m.heightPixels, barHeight, m.densityDpi, m.density,
            screenOrientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
        // In landscape the raw width and height are swapped, so screenWidth and screenHeight keep
        // the portrait sense.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = m.heightPixels;
            screenHeight = m.widthPixels;
        } else {
            screenWidth = m.widthPixels;
            screenHeight = m.heightPixels;
        }
        screenHeight -= barHeight;
        // uiScale takes the smaller ratio so a 768x1366 layout fits both ways. For 1080x1920 with
        // a 144 px bar, scaleX is 1.406, scaleY is 1776/1366 = 1.300, and uiScale is 1.300.
        uiScale = uiScaleX = screenWidth / (float)UI_BASE_W;
        uiScaleY = screenHeight / (float) UI_BASE_H;
        if (uiScaleY < uiScale) uiScale = uiScaleY;
        screenDpi = m.densityDpi;

        uiBitmapOptions = new BitmapFactory.Options();
        // Assets are decoded as if drawn at dpi/scaleX, so they grow by scaleX: at 480 dpi and
        // scaleX 1.406, inDensity is 341 and a 768 px wide image comes out about 1080 px.
        uiBitmapOptions.inDensity = Math.round(screenDpi / uiScaleX);
        uiBitmapOptions.inTargetDensity = screenDpi;
        uiBitmapOptions.inPurgeable = true;
        uiBitmapOptions.inInputShareable = true;
        uiBitmapOptions.inScaled = true;
        
        thumbBitmapOptions = new BitmapFactory.Options();
        // Uses 480 px as the base width the same way: for 1080 px at 480 dpi, 480/2.25 gives
        // inDensity 213, so a 480 px thumbnail fills about 1080 px.
        thumbBitmapOptions.inDensity = Math.round(screenDpi / (screenWidth / 480f)); // 给予480作为基础分辨率
        thumbBitmapOptions.inTargetDensity = screenDpi;
        thumbBitmapOptions.inPurgeable = true;
        thumbBitmapOptions.inInputShareable = true;
        thumbBitmapOptions.inScaled = true;
        // Both head images are reloaded after the bitmap options are rebuilt; accountInfo is
        // non-null here because the constructor ensures it.
        accountInfo.loadHeadBitmap(true,context.getResources());
		accountInfo.loadHeadBitmap(false,context.getResources());
    }
    
    public int giftId;
    public int getGiftId() {
		return giftId;
	}
    
    public void setGiftId(int giftId) {
		this.giftId = giftId;
	}
    
    public static boolean updateUserIcon(boolean isChild) {
    	// False while no context exists yet.
    	if (context == null) return false;
    	return FileHelper.updateUserIcon(isChild, context.getResources());
    }
    
    public static boolean sendBroadcast(Intent intent) {
    	if (context == null) return false;
    	context.sendBroadcast(intent);
    	return true;
    }
    
    /**
     * Returns null if decoding fails or memory runs out; when close fails after a good decode the
     * bitmap is still returned, because b was set first.
     */
    public static Bitmap decodeBitmap(Resources r, int id) {
		InputStream is = r.openRawResource(id);
        Bitmap b = null;
        if (is != null) {
            try {
                b = BitmapFactory.decodeStream(is, null, uiBitmapOptions);
                is.close();
            } catch(OutOfMemoryError e){
            	e.printStackTrace();
            	try {
            		is.close();
            	} catch (IOException e2) {
            		Log.w(TAG, "Method decodeBitmap throws IOException!");
            	}
            } catch (IOException e) {
                Log.w(TAG, "Method decodeBitmap throws IOException!");
            }
        }
        return b;
	}
	
	/**
	 * Returns null for a missing file. If close fails, the exception from finally replaces the
	 * pending return, so null comes back. OutOfMemoryError is not caught here, unlike in the
	 * resource overload.
	 */
	public static Bitmap decodeBitmap(String path) {
		File f = new File(path);
		if (f.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(f);
				try {
					Bitmap b = BitmapFactory.decodeStream(fis, null, uiBitmapOptions);
					return b;
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG, "Method decodeBitmap throws FileNotFoundException!");
			} catch (IOException e) {
				Log.w(TAG, "Method decodeBitmap throws IOException!");
			}
		}
		return null;
	}
	
	public static void hideImm(Activity a) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing unless the input method is active and some view holds focus.
        if (imm.isActive()) {
            View v = a.getCurrentFocus();
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
	}
	
	public static HttpClient getClient() {
		// Builds the shared client lazily when the constructor never ran, with the same identity
		// headers.
		if (client == null) {
			client = new HttpClient();
			Identify identify = getIdentify();
			client.setDefaultHeaders(new BasicHeader("uid", String.valueOf(identify.getUid())),
					new BasicHeader("pid",String.valueOf(identify.getVersion().getPid())),
					new BasicHeader("ver",identify.getVersion().getVer()),
					new BasicHeader("mid", String.valueOf(identify.getMid())),
					new BasicHeader("did", identify.getDid()),//
					new BasicHeader("sid", identify.getSid()),//
					new BasicHeader("key",identify.getKey())
					);
			client.init();
		}
		// Each thread caches {shared client, its own copy}, and the copy is rebuilt when the
		// shared client has been replaced; callers receive tc[1], the thread's copy.
		HttpClient[] tc = threadClient.get();
		if (tc == null || tc[0] != client) {
			tc = new HttpClient[] {client, client.forThread()};
			threadClient.set(tc);
		}
		return tc[1];
	}
	
	public static Identify getIdentify() {
		if (identify == null) {
			// Without a Manager, the context is taken from HomeActivity and kept in the static
			// field.
			if (context == null) context = HomeActivity.getContext();
			identify = new Identify(context);
			identify.load();
		}
		return identify;
	}
	public static float getUiScale(Activity act) {
	    // Zero means not yet measured, so these getters measure on demand; if no activity is
	    // available the value stays zero.
	    if(uiScale==0.0f)reInitDisplay(act);
		return uiScale;
	}
	public static int getScreenWidth(Activity act) {
	    if(screenWidth==0)reInitDisplay(act);
		return screenWidth;
	}
	public static int getScreenHeight(Activity act) {
	    if(screenHeight==0)reInitDisplay(act);
		return screenHeight;
	}
	public static int getScreenDpi(Activity act) {
	    if(screenDpi==0) reInitDisplay(act);
		return screenDpi;
	}
	public static float getUiScaleX(Activity act) {
	    if(uiScaleX==0.0f) reInitDisplay(act);
		return uiScaleX;
	}
	public static float getUiScaleY(Activity act) {
	    if(uiScaleY==0.0f) reInitDisplay(act);
		return uiScaleY;
	}
	
	private static void reInitDisplay(Activity act){
	    // A null activity falls back to HomeActivity, and with neither nothing is measured;
	    // getInstance may construct the Manager here.
	    if(act==null) act = HomeActivity.getInstance();
	    if(act!=null)  Manager.getInstance(act).initDisplay(act.getWindow(), act.getResources().getConfiguration().orientation);
	}
	
	// weixin
	public static IWXAPI wxApi = null; 
	
	@Override
	public DisplayHelper getDisplayHelper(Activity act) {
	    // Rebuilt when missing or when isRight() returns false.
	    if(displayHelper==null||!displayHelper.isRight()) reInitDisplay(act);
		return displayHelper;
	}
    @Override
    public DisplayHelper getDisplayHelper(Activity act, int mode, int mode2) {
        // A mode of 0 means "with the book", so the book's orientation (Setup codes 0/1/2, one below the page codes) is used instead.
        if(mode==0) mode = mode2 + 1;
        if(displayHelper==null||!displayHelper.isRight()) reInitDisplay(act);
        // The orientation is reset on the one shared helper, so the change reaches every later
        // caller of either overload.
        displayHelper.resetOrientation(mode);
        return displayHelper;
    }
    
    /*签到信息作为系统属性*/
    public void setSignInGoldsInfo(int signInGolds,String signin_gold_prompt){
        // Instance fields, so these values are lost when shutdown drops the instance.
        this.signInGolds=signInGolds;
        this.signin_gold_prompt=signin_gold_prompt;
    }
    
    public int getSignInGolds(){
        return this.signInGolds;
    }
    
    public String getSignin_gold_prompt(){
      return this.signin_gold_prompt;
    }
    
	public static boolean checkUserData() {
		// && stops at the first false, so later checks are skipped; getIdentify may create the
		// Identify here.
		return PurchasedXingBook.checkData()&&CollectedRes.checkData()&&RecommendedRes.checkData()&&JoinedGroup.checkData()&&getIdentify().chackMemberInfo();
	}
}
