/*
 * Keeps the app's per-install identity and settings in memory and persists them to a private
 * SharedPreferences file: user and sub-account ids, device id, session id, derived key, use
 * counts, theme ids, member group list, shipping address and version info. The constructor only
 * opens the preferences, and load() must run before the fields are meaningful. It parses the
 * comma-joined "identify" record that toString() builds and save() writes, rebuilds a fresh
 * identity when that record is missing or malformed, then reads the member list and version record
 * and fills model, OS and language. Setters for uid, mid and theme call save(), which rewrites the
 * whole record, while most other setters commit their own keys directly.
 */
package com.qm.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.VIPMember;
import com.qm.group.helper.JoinedGroup;
import com.qm.park.helper.CollectedRes;
import com.qm.park.helper.RecommendedRes;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.xingbook.helper.PurchasedXingBook;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class Identify {

    private static final String                TAG = Identify.class.getSimpleName();

    /** user id */
    private long                               uid = 0;
    /** 用户名，可为null */
    private String                             uname = "";
    /** 子账号的id */
    private int                                mid = 0;
    /** currentThemeId */
    private int								   currentThemeId = 0;
    /** latestThemeId */
    private int								   latestThemeId = 0;

    /** device unique id - MAC address, telephony ID or a random id */
    private String                             did = "";
    /** session id */
    private String                             sid = "";
    /** key derived from the device id */
    private String                             key = "";
    /** app started times */
    private int                                useCount = 0;
    /** last open time */
    private long                               lastOpen = 0;
    /** last close time */
    private long                               lastClose = 0;
    /** mobile telephone model */
    private String                             model = "";
    /** mobile telephone os */
    private String                             os = "";
    /** language */
    private String                             language = "";
    /** APN */
    private String                             apn;
    /** version info */
    private final Version                      version;
    /** device os code */
    private final int                          deviceOsCode;
    /**set default shipping address*/
    public String 							   shippingAddress;

    /**
     * One editor, created in the constructor, is reused for every write, and each write is
     * committed straight away.
     */
    private final Context                      context;
    private final SharedPreferences            sp;
    private final SharedPreferences.Editor     spEditor;

    /**
     * Group ids of the user's memberships; stays null when no list has been stored or the last
     * refresh returned none.
     */
    public int[]                               memberList;                                 //会员gid列表
    /**
     * Captured when this instance is built; save() stores it as lastOpen, so the persisted
     * lastOpen is the start of this run.
     */
    private final long                         thisOpen = System.currentTimeMillis();
    private String							   usericon_detail_child = null;
    private String 							   usericon_detail_parent = null;
    /**
     * Milliseconds of the last member refresh; 0 makes the day comparison in chackMemberInfo
     * differ from today and forces a fetch.
     */
    public long                                memberChecktime = 0;                        //会员状态检查时间
    private boolean							   showGuide = true;

    /**
     * Fields keep their defaults here; version id is fixed at 100 and pid comes from Constant.PID.
     */
    public Identify(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("_openread", Context.MODE_PRIVATE);
        spEditor = sp.edit();
        version = new Version();
        version.setVersionId(100);
        version.setPid(Constant.PID);
        deviceOsCode = android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Field order here must match the indexes load() reads from sa[0] to sa[9]; a user name
        // containing a comma adds a field, fails the length check and makes the next load rebuild
        // the identity.
        sb.append(uid).append(',').append(uname)
                .append(',').append(mid)
                .append(',')
                .append((did == null || "000000000000000".equals(did)) ? ""
                        : did).append(',').append(sid)
                .append(',').append(useCount)
                .append(',').append(lastOpen)
                .append(',').append(lastClose)
                .append(',').append(key)
                .append(',').append(currentThemeId);
        return sb.toString();
    }

    /**
     * 初始化。
     */
    public void load() {
        // load identify
        String content = sp.getString("identify", null);
        // Set only when all ten fields parsed; otherwise the block below rebuilds the identity.
        boolean _initContentValue = false;
        if (content != null) {
            try {
                String[] sa = content.split(String.valueOf(','));
                // For example "12,bob,0,AABBCC001122,s9,4,t1,t2,k,7" splits into ten parts and is
                // accepted.
                if (sa.length == 10) {
                    uid = Long.parseLong(sa[0]);
                    uname = sa[1];
                    mid = Integer.parseInt(sa[2]);
                    did = sa[3];
                    // An empty or all-zero stored device id is resolved again from the hardware
                    // instead of being reused.
                    if ((did == null) || "".equals(did)
                    		|| "000000000000".equals(did)) {
                        did = getDeviceId();
                    }
                    sid = sa[4];
                    // Each load counts as one more start of the app.
                    useCount = Integer.parseInt(sa[5]) + 1;
                    lastOpen = Long.parseLong(sa[6]);
                    lastClose = Long.parseLong(sa[7]);
                    key = sa[8];
                    currentThemeId = Integer.parseInt(sa[9]);
                    _initContentValue = true;
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "Method load throws NumberFormatException!");
            }
        }
        // Resetting and committing at once means the key is derived once and stays the same on
        // later launches as long as the record keeps loading.
        if (!_initContentValue) {
            uid = 0;
            uname = "";
            mid = 0;
            did = getDeviceId();
            // The key is the StringUtil.MD5 digest of the device id joined with a fixed suffix.
            key = StringUtil.MD5(did + "lM(0%");
            sid = "";
            useCount = 1;
            lastOpen = 0;
            lastClose = 0;
            spEditor.putString("identify", toString());
            spEditor.commit();
        }
        // load shipping address
        shippingAddress = sp.getString("ShippingAddress", null);
        showGuide = sp.getBoolean("showguideview", true);
        // load usericon detail
        usericon_detail_child = sp.getString("usericondetailforchild", null);
        usericon_detail_parent = sp.getString("usericondetailforparent", null);
        // load member list of this user; the first item is the check time
        String memberListStr = sp.getString("members", null);
        // The stored form is "checkTime,gid1,gid2,..."; for example "t,5,9" gives memberChecktime
        // t and memberList {5, 9}.
        if (memberListStr != null) {
        	String members[] = memberListStr.split(",");
        	if (members.length > 1) {
        		memberList = new int[members.length - 1];
        		for (int i = members.length - 1; i > 0; i--) {
        			// Each entry is shifted one slot left to skip the check time; an unparsable
        			// entry becomes 0.
        			memberList[i - 1] = StringUtil.toInt(members[i], 0);
        		}
        		memberChecktime = StringUtil.toLong(members[0], 0L);
        	} else if (members.length > 0) {
        		memberChecktime = StringUtil.toLong(members[0], 0L);
        	}
        } else {
        	memberList = null;
        }

        // load version info
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version.setVersionCode(packageInfo.versionCode);
            version.setVersionLab(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setVersionCode(0);
            version.setVersionLab("");
        }
        // Stored as "mini,lastUpdate"; the two parses are not inside a try, so a malformed value
        // throws NumberFormatException out of load.
        String ver_content = sp.getString("version_mini", null);
        if (ver_content != null) {
            String[] v = ver_content.split(String
                    .valueOf(','));
            long versionMini = Long.parseLong(v[0]);
            long lastUpdate = Long.parseLong(v[1]);
            // A stored value below the built-in threshold is raised to it, the record is rewritten
            // and the guide flag is set again.
            if (versionMini < 20150602L) {
                onFristOpen();
                version.setVersionMini(20150602L);
                version.setLastUpdate(20150602L);
                spEditor.putString("version_mini",
                        version.getVersionMini() + ","
                                + version.getLastUpdate());
                // show guide view
                spEditor.putBoolean("showguideview", true);
                showGuide = true;
                spEditor.commit();
            } else {
                // set to stored date
                version.setVersionMini(versionMini);
                version.setLastUpdate(lastUpdate);
            }
        } else {
            // With no record yet, the threshold is written as both values.
            version.setVersionMini(20150602L);
            version.setLastUpdate(20150602L);
            spEditor.putString("version_mini", version.getVersionMini()
                    + "," + version.getLastUpdate());
            spEditor.commit();
        }

        // collect device model, os and language
        check();
    }

    /**
     * Prefers the Wi-Fi MAC with ':', '.' and '-' removed, so "AA:BB:CC:00:11:22" becomes
     * "AABBCC001122". A missing, empty or all-zero MAC falls back to the telephony device id, and
     * when that is missing, empty or all zeros, or there is no telephony service, getVirtualDid
     * supplies the id.
     */
    private String getDeviceId() {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String deviceIdentity = wifi.getConnectionInfo().getMacAddress();
        if ((deviceIdentity == null)
                || "".equals(deviceIdentity)
                || "000000000000".equals(deviceIdentity.replaceAll("[:\\.-]",
                        ""))) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceIdentity = tm.getDeviceId();
                if ((deviceIdentity == null)
                        || "".equals(deviceIdentity)
                        || "000000000000000".equals(deviceIdentity)) {
                    deviceIdentity = getVirtualDid();
                }
            } else {
                deviceIdentity = getVirtualDid();
            }
        } else {
            deviceIdentity = deviceIdentity.replaceAll("[:\\.-]", "");
        }
        return deviceIdentity;
    }

    /**
     * 保存身份信息。
     */
    public void save() {
        // Both timestamps are refreshed before the full record is rewritten, so any in-memory
        // change to uname, sid or theme is persisted here too.
        lastOpen = thisOpen;
        lastClose = System.currentTimeMillis();
        spEditor.putString("identify", toString());
        spEditor.commit();
    }
    
    /*
     * 设置用户拥有会员*/
    public void setMemberList(String memberListStr) {
       	memberChecktime = System.currentTimeMillis();
       	if (memberListStr != null) {
            String members[] = memberListStr.split(",");
            memberList = new int[members.length];
            for (int i = members.length - 1; i >= 0; i--) {
                memberList[i] = StringUtil.toInt(members[i], 0);
            }        		
    	} else {
    		memberList = null;
    	}
       	if (memberListStr != null) {
        	spEditor.putString("members", memberChecktime + "," + memberListStr);    		
    	} else {
        	spEditor.putString("members", memberChecktime + "");
    	}
        spEditor.commit();
    }
    
    /*
     * 判断用户是否有会员*/
    public boolean isSuchMember(int gid) {
        boolean result = false;
        if (memberList == null) {
            return result;
        }
        for (int cgid : memberList) {
        	if (gid == cgid) {
        		result = true;
        		break;
        	}
        }
        
        return result;    	
    }

    /*
     * 判断用户是否有该组别中的会员*/
    public boolean isSuchMember(int[] gids) {
        boolean result = false;
        if (gids != null && memberList != null) {
        	for (int gid : gids) {
                for (int cgid : memberList) {
                	if (gid == cgid) {
                		result = true;
                		break;
                	}
                }
        	}        	
        }
        
        return result;    	
    }
    
    /**
     * check if member list for this user is refreshed today, and NOT in Main Thread.
     * @return true if already checked today or the refresh succeeded, false otherwise.
     */
    public boolean chackMemberInfo() {
    	boolean result = true;
        /* 每天重新从网络获取一次*/
    	if (!StringUtil.toDateString(memberChecktime).equals(StringUtil.toDateString(System.currentTimeMillis()))) {
            // check member info of this user.
    		ArrayList<VIPMember> grps = new ArrayList<VIPMember>();
    		ResponseMessage rm = XingBookService.getInstance().getSuberMembers(grps);
    		int ret = HttpClient.analyzeResponseResult(rm);
    		// Result codes 1 and 3 are accepted; any other leaves memberChecktime unchanged, so
    		// the next call fetches again.
    		if (ret == 1 || ret == 3) {
    			StringBuilder ids = new StringBuilder();
    			for (VIPMember m : grps) ids.append(ids.length() > 0 ? "," : "").append(m.id);
    			// An empty result is passed as null, so the stored string holds only the check
    			// time and no refetch happens the same day.
    			setMemberList(ids.length() > 0 ? ids.toString() : null);
    			result = true;
    		} else {
    			result = false;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * called when user changed.
     */
    private void onUserChange() {
        PurchasedXingBook.clear();
        CollectedRes.clear();
        RecommendedRes.clear();
        // clear joined group.
        JoinedGroup.clear();
        JoinedGroup.needRefresh = true;
        // set member check date to 0; and reload when needed.
        memberChecktime = 0;
    }

    /**
     * Sets both values to the same number and persists them in the "mini,lastUpdate" form that
     * load() parses.
     */
    public void miniUpdate(long newVersionMini) {
        version.setVersionMini(newVersionMini);
        version.setLastUpdate(newVersionMini);
        spEditor.putString("version_mini", version.getVersionMini()
                + "," + version.getLastUpdate());
        spEditor.commit();  	
    }
    /**
     * 系统检查。
     */
    private void check() {
        // One builder is emptied between values; results look like "Maker_Model",
        // "android_<release>" and "zh_CN".
        StringBuilder sb = new StringBuilder();
        model = sb.append(android.os.Build.MANUFACTURER).append('_')
                .append(android.os.Build.MODEL).toString();
        os = sb.delete(0, sb.length()).append("android").append('_')
                .append(android.os.Build.VERSION.RELEASE).toString();
        Locale locale = context.getResources().getConfiguration().locale;
        language = sb.delete(0, sb.length()).append(locale.getLanguage())
                .append('_').append(locale.getCountry()).toString();
    }

    private String getVirtualDid() {
        // Only when no device id is held yet is a new one made: the first twelve hex characters of
        // a random UUID with its dashes removed; otherwise the current id is kept.
        return "".equals(did) ? UUID.randomUUID().toString().replaceAll("-", "")
                .substring(0, 12) : did;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Caches are cleared only when the id actually changes, while the record is saved on every
     * call.
     */
    public void setUid(long uid) {
    	if (this.uid != uid) { // user changed.
    		onUserChange();
    	}
        this.uid = uid;
        save();
    }

    public String getUname() {
        return uname;
    }

    /**
     * Kept in memory only until the next save().
     */
    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
        save();
    }

    public String getDid() {
        return did;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Kept in memory only until the next save().
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getKey() {
        return key;
    }

    public int getUseCount() {
        return useCount;
    }

    public long getLastOpen() {
        return lastOpen;
    }

    public long getLastClose() {
        return lastClose;
    }

    public String getApn() {
        return apn;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getLanguage() {
        return language;
    }

    public Version getVersion() {
        return version;
    }
    
    /**
     * Not persisted; hasNewTheme compares it with the saved current theme id, so it must be set
     * again on each run.
     */
    public void setLatestThemeId(int tid) {
    	latestThemeId = tid;
    }
    
    public boolean hasNewTheme() {
    	return latestThemeId > currentThemeId;
    }

    public int getCurrentThemeId() {
    	return currentThemeId;
    }
    
    /**
     * Persists currentThemeId together with the rest of the record.
     */
    public void themeSaved() {
    	save();
    }
    
    public void setCurrentThemeId(int tid) {
    	currentThemeId = tid;
    	save();
    }
    
	public int getDeviceOsCode() {
		return deviceOsCode;
	}
	/**
	 * 保存当前点读点价格
	 * @param pricetype
	 */
	public void savePrice(int pricetype){
		spEditor.putInt("price", pricetype);
		spEditor.commit(); 
	}
	/**
	 * 取出保存的点读点价格
	 * @return
	 */
	public int loadPrice(){
		// Returns Constant.pricetype until savePrice has stored a value.
		return sp.getInt("price", Constant.pricetype);
	}
    /**
     * first open this version
     */
    private void onFristOpen() {
    }
    
    public void setShippingAddress(String addr) {
    	// A null address or one equal to the current value is ignored, so no commit happens.
    	if (addr != null && (!addr.equals(shippingAddress))) {
        	shippingAddress = addr;
        	spEditor.putString("ShippingAddress", addr);
        	spEditor.commit();    		
    	}
    }

    public void setShowGuide(boolean show) {
    	// Only the preference is written; the in-memory showGuide field keeps its value.
    	spEditor.putBoolean("showguideview", show);
    	spEditor.commit();
    }
    
    public boolean isShowGuide() {
    	return false;
    }
    
	public String getUsericon_detail_child() {
		return usericon_detail_child;
	}

	/**
	 * The field and its preference are updated together, so the value loaded next launch matches.
	 */
	public void setUsericon_detail_child(String usericon_detail_child) {
		this.usericon_detail_child = usericon_detail_child;
		spEditor.putString("usericondetailforchild", usericon_detail_child);
		spEditor.commit();
	}

	public String getUsericon_detail_parent() {
		return usericon_detail_parent;
	}

	public void setUsericon_detail_parent(String usericon_detail_parent) {
		this.usericon_detail_parent = usericon_detail_parent;
		spEditor.putString("usericondetailforparent", usericon_detail_parent);
		spEditor.commit();
	}
	
	/**
	 * Generic access to any string key in the same preferences file used for the identity record.
	 */
	public String getSPValue(String key) {
		return sp.getString(key, null);
	}
	
	public void removeSPItem(String key) {
		spEditor.remove(key);
		spEditor.commit();		
	}
	
	public void saveSP(String key, String value) {
		spEditor.putString(key, value);
		spEditor.commit();		
	}

	/**
	 * @return whether is there a newer version in backend
	 */
	public boolean hasNewVersion() {
		return false;
	}
	
	/**
	 * Builds a query-string suffix; with uid 12 and mid 3 it reads
	 * "yhc=12&pid=<pid>&ver=<ver>&mid=3&aid=100", where pid and ver come from the Version object.
	 */
	public String getUrlAddInfo() {
		StringBuilder addInfo = new StringBuilder();
		addInfo.append("yhc=").append(getUid());
		addInfo.append("&pid=").append(getVersion().getPid());
		addInfo.append("&ver=").append(getVersion().getVer());
		addInfo.append("&mid=").append(getMid());
        addInfo.append("&aid=").append(100);
		
		return addInfo.toString();
	}
}
