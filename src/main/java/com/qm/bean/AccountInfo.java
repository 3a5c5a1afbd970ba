/*
 * Holds one user's account and profile state, turns parts of it into display strings, and caches
 * rounded parent and child head images. The get*HeadBitmap(Resources) accessors load images lazily
 * through loadHeadBitmap. loadHeadBitmap decodes the saved icon file with decodeHeadBitmap, falls
 * back to a bundled drawable, rounds the corners and replaces the cached bitmap. Social-login user
 * names carry a tag prefix or a '#', and isComplete, hasUserDefinedUserName and the static
 * getUserName and getOtherName test for these to pick labels. setSuberId pushes the id into the
 * shared identity and the client's default headers.
 */
package com.qm.bean;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.qm.common.Constant;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.fennovo.qmpark.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

public class AccountInfo {
    /**
     * All three are final and set once by the constructor to SHARE_BOOK_NO_CHANCE_TODAY (0), so
     * they stay 0 for the object's whole life.
     */
    private final int shareBookCount;
    private final int shareBookTotalCount;
    private final int shareBooklast;
    private static final int SHARE_BOOK_NO_CHANCE_FOREVER = -1;
    private static final int SHARE_BOOK_HAS_CHANGE_TODAY = 1;
    private static final int SHARE_BOOK_NO_CHANCE_TODAY = 0;

    public static final int UNBOUND = 0;
    public static final int BOUND = 1;
    public static final int USERSTATE_ANON = 0;
    public static final int USERSTATE_REGISTERED = 1;
    // 性别-性别不明
    public static final int GENDER_UNKOWN = 0;
    // 性别-男
    public static final int GENDER_BOY = 1;
    // 性别-女
    public static final int GENDER_GIRL = 2;
    // 关联用户为
    public int currentUserRole = USER_PARENT;
    // 关联用户为-父母
    public static final int USER_PARENT = 0;
    // 关联用户为-孩子
    public static final int USER_CHILD = 1;
    public static final int RETURN_TYPE_INT = 3;

    public int userState = USERSTATE_ANON;
    public String userName;
    public String pwd;
    public String baohuPwd = null;
    public String mdn;
    public int mdnState = UNBOUND;
    public String email;
    public int emailState = UNBOUND;
    public int grade;
    public int point;
    /**
     * A date packed as a decimal yyyymmdd int, e.g. 20200315; 0 means not set, and both
     * getChildInfoStr and getBirthdayStr test for it.
     */
    public int birthday = 0;
    public String childName;
    public int childGender = GENDER_UNKOWN;
    /**
     * Amount in hundredths of the displayed unit: getBalanceStr turns 1205 into 12.05 followed by
     * the 元 suffix.
     */
    public int balance;
    public int parentGender;
    public boolean hasParentHead;
    public boolean hasChildHead;
    /**
     * Cached rounded head images. loadHeadBitmap recycles the previous bitmap before replacing it,
     * while the plain setters only overwrite the reference.
     */
    private Bitmap parentHeadBitmap;
    private Bitmap childHeadBitmap;
    public boolean hasNewGift = false;
    public int bookNum = 0;
    public long memberOverdue = 0;
    public long inviterId = 0;
    public String inviterName = null;
    public String friendInfo = null;

    private static final String TAG = AccountInfo.class.getSimpleName();

    public AccountInfo() {

        shareBookCount = SHARE_BOOK_NO_CHANCE_TODAY;
        shareBookTotalCount = SHARE_BOOK_NO_CHANCE_TODAY;
        shareBooklast = SHARE_BOOK_NO_CHANCE_TODAY;
        userIcon_detail_parent = null;
        userIcon_detail_child = null;
    }

    /**
     * Tries the saved file first, and only a successful decode sets hasChildHead or hasParentHead.
     * Otherwise the bundled default drawable is used and the flag is left as it was.
     */
    public void loadHeadBitmap(boolean isChild, Resources res) {
        Bitmap headImage = decodeHeadBitmap(Constant.PATH_USER_ICON + (isChild ? "c.jpg" : "p.jpg"));
        if (headImage == null) {
            if (isChild) {
                headImage = Manager.decodeBitmap(res, R.drawable.user_head_default_child);
            } else {
                headImage = Manager.decodeBitmap(res, R.drawable.user_head_default_parent);
            }
        } else {
            if (isChild) {
                hasChildHead = true;
            } else {
                hasParentHead = true;
            }
        }

        // Caching is skipped when even the default failed to decode or has zero width, so the
        // previously cached bitmap stays.
        if (headImage != null && headImage.getWidth() > 0) {
            Bitmap headImageRounded = ImageHelper.getRoundedCornerBitmap(headImage, 82, 164, true);
            // If rounding fails, the unrounded image is kept. If it succeeds, the source is
            // recycled because only the rounded copy is stored.
            if (headImageRounded == null) {
                headImageRounded = headImage;
            } else {
                headImage.recycle();
            }
            if (isChild) {
                // The old cached bitmap is recycled before its reference is dropped; the
                // isRecycled check keeps an already recycled bitmap from being recycled again.
                if (childHeadBitmap != null && !childHeadBitmap.isRecycled()) {
                    childHeadBitmap.recycle();
                }
                childHeadBitmap = headImageRounded;
            } else {
                if (parentHeadBitmap != null && !parentHeadBitmap.isRecycled()) {
                    parentHeadBitmap.recycle();
                }
                parentHeadBitmap = headImageRounded;
            }
        }

    }

    /**
     * Returns -1, the value of SHARE_BOOK_NO_CHANCE_FOREVER, without reading the share counters.
     */
    public int checkShareBookCount() {
        return -1;
    }


    /**
     * Formats whole units, a dot and two digits, padding a one-digit remainder with 0: 1205 gives
     * 12.05 and 7 gives 0.07, each followed by the 元 suffix.
     */
    public String getBalanceStr() {
        StringBuilder sb = new StringBuilder();
        sb.append(balance / 100).append('.');
        int i = balance % 100;
        if (i < 10) {
            sb.append(0);
        }
        sb.append(i).append("元");
        return sb.toString();
    }

    /**
     * Any value other than GENDER_BOY or GENDER_GIRL, GENDER_UNKOWN included, gives the not-set
     * label.
     */
    public String getParentGenderStr() {
        if (parentGender == GENDER_BOY) {
            return "米爸";
        } else if (parentGender == GENDER_GIRL) {
            return "米妈";
        } else {
            return "未设置";
        }
    }

    public String getChildGenderStr() {
        if (childGender == GENDER_BOY) {
            return "男孩";
        } else if (childGender == GENDER_GIRL) {
            return "女孩";
        } else {
            return "未设置";
        }
    }

    /**
     * Falls back to a fixed default name when childName is null or empty.
     */
    public String getChildName() {
        if (childName == null || childName.isEmpty()) {
            return "奇米";
        }
        return childName;
    }

    /**
     * Builds a gender label, a dash and the child's age as of today. A birthday of 0 gives a fixed
     * 3 years. Otherwise the packed date is split into year, month and day and subtracted from
     * today. A year is borrowed when the month difference is negative, or zero with a negative day
     * difference. The previous month's length is borrowed when the day difference is negative.
     */
    public String getChildInfoStr() {
        StringBuilder sb = new StringBuilder();
        if (childGender == GENDER_BOY) {
            sb.append("男宝");
        } else if (childGender == GENDER_GIRL) {
            sb.append("女宝");
        } else {
            sb.append("宝宝");
        }
        sb.append('-');
        if (birthday == 0) {
            sb.append("3岁");
        } else {
            int tmp = birthday;
            int by = tmp / 10000;
            tmp %= 10000;
            int bm = tmp / 100;
            int bd = tmp % 100;
            Calendar c = Calendar.getInstance();
            int ty = c.get(Calendar.YEAR);
            int tm = c.get(Calendar.MONTH) + 1;
            int td = c.get(Calendar.DAY_OF_MONTH);
            int y = ty - by;
            int m = tm - bm;
            int d = td - bd;
            // Example: born 20200315 with today 2023-03-10 gives y=3, m=0, d=-5, so y becomes 2
            // and m becomes 12. The day borrow below then makes m 11 and d -5+28=23, which prints
            // 2 years 11 months.
            if (m < 0 || m == 0 && d < 0) {
                y--;
                m += 12;
            }
            if (d < 0) {
                m--;
                tm--;
                // Stepping back from January wraps to December, which takes the 31-day default.
                if (tm == 0) {
                    tm = 12;
                }
                // borrow the day count of the previous month
                int monthDays;
                switch (tm) {
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        monthDays = 30;
                        break;
                    // February has 29 days in years divisible by 4, except century years not
                    // divisible by 400. Any branch that does not break falls through to 28. The
                    // current year is the right one to test, because the month before March is in
                    // the same year.
                    case 2:
                        if (ty % 100 == 0) {
                            if (ty % 400 == 0) {
                                monthDays = 29;
                                break;
                            }
                        } else if (ty % 4 == 0) {
                            monthDays = 29;
                            break;
                        }
                        monthDays = 28;
                        break;
                    default:
                        monthDays = 31;
                        break;
                }
                d += monthDays;
            }
            // Under one year, the text shows months (only if positive) and then days. From one
            // year up, it shows years, then months if positive. With zero months it adds the days
            // only when exactly one year old and the days are positive, and otherwise appends the
            // birthday greeting.
            if (y <= 0) {
                if (m > 0) {
                    sb.append(m).append("个月");
                }
                sb.append(d).append("天");
            } else {
                sb.append(y).append("岁");
                if (m > 0) {
                    sb.append(m).append("个月");
                } else if (d > 0) {
                    if (y <= 1) {
                        sb.append("零").append(d).append("天");
                    }
                } else {
                    sb.append("生日快乐");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Formats the packed date as yyyy-mm-dd with zero-padded month and day, e.g. 20200305 gives
     * 2020-03-05; 0 gives the not-set label.
     */
    public String getBirthdayStr() {
        if (birthday == 0) {
            return "未设置";
        }
        StringBuilder sb = new StringBuilder();
        int tmp = birthday;
        sb.append(tmp / 10000).append('-');
        tmp %= 10000;
        int tmp2 = tmp / 100;
        if (tmp2 < 10) {
            sb.append('0').append(tmp2);
        } else {
            sb.append(tmp2);
        }
        sb.append('-');
        tmp %= 100;
        if (tmp < 10) {
            sb.append('0').append(tmp);
        } else {
            sb.append(tmp);
        }
        return sb.toString();
    }

    private long suberId;

    public long getSuberId() {
        return suberId;
    }

    /**
     * Only a changed id is propagated: it updates the shared identity's uid and replaces the
     * client's default "uid" header value. Setting the same id again does nothing.
     */
    public void setSuberId(long suberId) {
        if (this.suberId != suberId) {
            this.suberId = suberId;
            Manager.getIdentify().setUid(suberId);
            Manager.getClient().updateDefaultHeaders("uid", String.valueOf(suberId));
        }
    }

    /**
     * True only for a registered user whose name is non-null, has none of the three tag prefixes
     * and has '#' absent or at index 0, and whose emailState and mdnState are both not UNBOUND.
     */
    public boolean isComplete() { // 信息是否完整
        return userState != AccountInfo.USERSTATE_ANON && userName != null && !userName.startsWith(AccountInfo.UNAME_QQ_TAG)
                && !userName.startsWith(AccountInfo.UNAME_SINA_TAG) && !userName.startsWith(AccountInfo.UNAME_WEIXIN_TAG)
                && userName.indexOf(AccountInfo.UNAME_SNS_TAG) <= 0
                && emailState != AccountInfo.UNBOUND && mdnState != AccountInfo.UNBOUND;
    }

    /**
     * BitmapFactory scales by inTargetDensity/inDensity, so the decoded image is resized by
     * roughly getUiScaleX/480*164 after rounding. Returns null when the file is missing, cannot be
     * opened or read, or cannot be decoded; the finally block closes the stream in every case once
     * it has opened.
     */
    private Bitmap decodeHeadBitmap(String filestr) {

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions
                .inDensity = Math.round((float) Manager.getScreenDpi(null) / (Manager.getUiScaleX(null) / 480 * 164));
        decodeOptions.inTargetDensity = Manager.getScreenDpi(null);
        decodeOptions.inScaled = true;

        File file = new File(filestr);
        if (file.exists()) {
            try {
                FileInputStream is = new FileInputStream(file);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, decodeOptions);
                    return bitmap;
                } finally {
                    is.close();
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "Method decodeHeadBitmap throws FileNotFoundException!");
            } catch (IOException e) {
                Log.w(TAG, "Method decodeHeadBitmap throws IOException!");
            }
        }
        return null;
    }

    /**
     * False for null, empty, the "-" placeholder (DEFAULT_STRING) or any name containing '#',
     * which covers every tagged social-login name.
     */
    public boolean hasUserDefinedUserName() {
        return userName != null && !"".equals(userName) && !"-".equals(userName) && userName.indexOf('#') == -1;
    }

    public boolean isLogin() {
        return userState == USERSTATE_REGISTERED;
    }

    public String getUserName() {
        return getUserName(userName);
    }

    /**
     * Null, empty or "-" give a default label. A UNAME_QQ_TAG or UNAME_WEIXIN_TAG name exactly 35
     * characters long gives a generic online label; other lengths show the text after the tag plus
     * a suffix. Any UNAME_SINA_TAG name gives a fixed label. The prefix tests must come before the
     * generic '#' test, because every tag also has '#' past index 0. Plain names pass through
     * unchanged.
     */
    public static String getUserName(String uname) {
        if (uname == null || "".equals(uname) || "-".equals(uname)) {
            uname = "米爸米妈";
        } else if (uname.startsWith(UNAME_QQ_TAG)) {
            if (uname.length() == 35) {
                uname = "QQ账号在线";
            } else {
                uname = uname.substring(UNAME_QQ_TAG.length(), uname.length()) + "(QQ)";
            }
        } else if (uname.startsWith(UNAME_SINA_TAG)) {
            uname = "新浪账号在线";
        } else if (uname.startsWith(UNAME_WEIXIN_TAG)) {
            if (uname.length() == 35) {
                uname = "微信账号在线";
            } else {
                uname = uname.substring(UNAME_WEIXIN_TAG.length(), uname.length()) + "(微信)";
            }
        } else if (uname.indexOf(UNAME_SNS_TAG) > 0) {
            uname = "第三方账号在线";
        }
        return uname;
    }

    /**
     * Same tests in the same order as getUserName, but the fixed labels use the user wording
     * instead of the online wording.
     */
    public static String getOtherName(String uname) {
        if (uname == null || "".equals(uname) || "-".equals(uname)) {
            uname = "米爸米妈";
        } else if (uname.startsWith(UNAME_QQ_TAG)) {
            if (uname.length() == 35) {
                uname = "QQ用户";
            } else {
                uname = uname.substring(UNAME_QQ_TAG.length(), uname.length()) + "(QQ)";
            }
        } else if (uname.startsWith(UNAME_SINA_TAG)) {
            uname = "新浪用户";
        } else if (uname.startsWith(UNAME_WEIXIN_TAG)) {
            if (uname.length() == 35) {
                uname = "微信用户";
            } else {
                uname = uname.substring(UNAME_WEIXIN_TAG.length(), uname.length()) + "(微信)";
            }
        } else if (uname.indexOf(UNAME_SNS_TAG) > 0) {
            uname = "第三方用户";
        }
        return uname;
    }
    public String userIcon_detail_parent;
    public String userIcon_detail_child;
    /**
     * Expects exactly two comma-separated parts, parent first; any other count leaves both fields
     * unchanged. Because split drops trailing empty parts, "a," counts as one part.
     */
    public void setUserIconDetail(String str) {
        String[] userIcon_detail = str.split(",");
        if (userIcon_detail.length == 2) {
            userIcon_detail_parent = userIcon_detail[0];
            userIcon_detail_child = userIcon_detail[1];
        }
    }

    /**
     * Every tag string ends with this '#', so the '#' checks in isComplete, hasUserDefinedUserName
     * and getUserName also match tagged names.
     */
    public static final char UNAME_SNS_TAG = '#';
    public static final String UNAME_QQ_TAG = "qq#";
    public static final String UNAME_SINA_TAG = "sina#";
    public static final String UNAME_WEIXIN_TAG = "weixin#";

    public static final String DEFAULT_STRING = "-";

    /**
     * Loads on first use. If loading produced nothing, the result is still null and the next call
     * tries again.
     */
    public Bitmap getParentHeadBitmap(Resources res) {
        if (parentHeadBitmap == null) {
            loadHeadBitmap(false, res);
        }
        return parentHeadBitmap;
    }

    public Bitmap getChildHeadBitmap(Resources res) {
        if (childHeadBitmap == null) {
            loadHeadBitmap(true, res);
        }
        return childHeadBitmap;
    }

    /**
     * Replaces the reference without recycling the old bitmap.
     */
    public void setParentHeadBitmap(Bitmap parentHeadBitmap) {
        this.parentHeadBitmap = parentHeadBitmap;
    }

    public void setChildHeadBitmap(Bitmap childHeadBitmap) {
        this.childHeadBitmap = childHeadBitmap;
    }

    /**
     * Return the cache without triggering a load.
     */
    public Bitmap getParentHeadBitmapCanNull() {
        return parentHeadBitmap;
    }

    public Bitmap getChildHeadBitmapCanNull() {
        return childHeadBitmap;
    }

    /**
     * Callback for head image changes; no method of this class calls it.
     */
    public interface OnHeadImageChangedListener {
        void OnHeadImageChanged();
    }
}
