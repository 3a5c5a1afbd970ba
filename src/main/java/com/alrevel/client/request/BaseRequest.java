/*
 * Holds the parameters of one API call as string fields plus a string map, and can be passed
 * between Android components as a Parcelable. Each named parameter has a has, get and set method
 * keyed by the same text as its field, and a missing key reads back as the empty default.
 * needSearchCondition lives only in its field, never in the map, and tells ALREVEL_Client whether
 * to copy a SearchCondition in before sending. Map prints declared field names and setter-like
 * method names through reflection.
 */
package com.alrevel.client.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Parcelable request. queryParams is the source of truth: getters read from it and overwrite the
 * matching field, and setters write to both. Only queryParams entries are posted by
 * ALREVEL_Client.
 */
public class BaseRequest implements Parcelable {

    /**
     * Value the getters store and return when their key is absent from queryParams.
     */
    public static final String default_str = "";
    public static final Integer default_int = 0;
    public static final boolean default_bool = false;
    /**
     * Public and mutable. ALREVEL_Client iterates it to build the form body, so every entry placed
     * here, through a setter or directly, is posted, and a null value in it makes sending throw.
     */
    public Map<String, String> queryParams;
    /**
     * Rebuilds a request through the Parcel constructor, which must read values in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<BaseRequest> CREATOR = new Parcelable.Creator<BaseRequest>() {
        public BaseRequest createFromParcel(Parcel in) {
            return new BaseRequest(in);
        }

        public BaseRequest[] newArray(int size) {
            return new BaseRequest[size];
        }
    };

    /**
     * Starts with an empty HashMap so the setters can put into it straight away; all string fields
     * stay null until set.
     */
    public BaseRequest() {
        if (queryParams == null)
            queryParams = new HashMap<String, String>();
    }

    /**
     * Reads sixteen strings, then the flag as an int, then the map, mirroring writeToParcel.
     * Adding a field means changing both at the same position, or later values are read into the
     * wrong fields.
     */
    protected BaseRequest(Parcel in) {
        set(
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),

                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString(),

                in.readInt(),
                in.readHashMap(HashMap.class.getClassLoader())
        );
    }

    /**
     * The string arguments only fill the private fields, and the getters re-read queryParams, so
     * passing method "m" with an empty map still gives getMethod() == "". With a null map every
     * getter returns "" and setters such as setMethod throw.
     */
    public BaseRequest(
            String method,
            String locale,
            String session,
            String timestamp,
            String format,
            String app_key,

            String v,
            String sign,
            String sign_method,
            String secret,
            String key,
            String t,
            String s,
            String n,
            String o,
            String suberId,
            int needSearchCondition,
            Map<String, String> queryParams) {

        set(
                method,
                locale,
                session,
                timestamp,
                format,
                app_key,

                v,
                sign,
                sign_method,
                secret,
                key,
                t,
                s,
                n,
                o,
                suberId,
                needSearchCondition,
                queryParams
        );
    }

    private String method;
    private String locale;
    private String session;
    private String timestamp;
    private String format;
    private String app_key;

    private String v;
    private String sign;
    private String sign_method;
    private String secret;
    private String key;
    private String t;
    private String s;
    private String n;
    private String o;
    private String suberId;
    /**
     * Kept only here, not in queryParams, so it is never posted; it starts as false.
     */
    private boolean needSearchCondition = false;

    /**
     * Shared by both constructors; it stores the given map itself rather than a copy, so later
     * changes to the caller's map show through.
     */
    private void set(
            String method,
            String locale,
            String session,
            String timestamp,
            String format,
            String app_key,

            String v,
            String sign,
            String sign_method,
            String secret,
            String key,
            String t,
            String s,
            String n,
            String o,
            String suberId,

            int needSearchCondition,
            // 想要的字段放到这里就可以了
            Map<String, String> queryParams) {
        this.method = method;
        this.locale = locale;
        this.session = session;
        this.timestamp = timestamp;
        this.format = format;
        this.app_key = app_key;
        this.v = v;
        this.sign = sign;
        this.sign_method = sign_method;
        this.secret = secret;
        this.key = key;
        this.t = t;
        this.s = s;
        this.n = n;
        this.n = n;
        this.o = o;
        this.suberId = suberId;
        // The int comes from the parcel or the constructor: any non-zero value means true, e.g. 1
        // or -1 both turn search parameters on.
        this.needSearchCondition = needSearchCondition != 0;

        this.queryParams = queryParams;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel pl, int i) {

        pl.writeString(method);
        pl.writeString(locale);
        pl.writeString(session);
        pl.writeString(timestamp);
        pl.writeString(format);
        pl.writeString(app_key);


        pl.writeString(v);
        pl.writeString(sign);
        pl.writeString(sign_method);
        pl.writeString(secret);
        pl.writeString(key);
        pl.writeString(t);
        pl.writeString(s);
        pl.writeString(n);
        pl.writeString(o);
        pl.writeString(suberId);
        // Written as 1 or 0 so the Parcel constructor can decode it with the non-zero rule in set.
        pl.writeInt(needSearchCondition ? 1 : 0);

        pl.writeMap(queryParams);
    }

    /**
     * Null-safe lookup behind every has method; it is true even when the key maps to a null value.
     */
    public boolean hasKey(String key) {
        if (queryParams != null)
            return queryParams.containsKey(key);
        return false;
    }


    /**
     * 打印类中的字段名和set方法名
     */
    public void Map() {
        // 得到类对象
        Class<?> userCla = BaseRequest.class;

        // 获得类中所有的字段（包括私有、受保护、默认等类型的字段）
        Field[] fs = userCla.getDeclaredFields();

        // 获得类中所有的方法（包括私有、受保护、默认等类型的方法）
        Method[] ms = userCla.getDeclaredMethods();

        // getDeclaredFields and getDeclaredMethods return members in no particular order, so the
        // printed order can differ between runs. Method names are matched by substring, so any
        // name containing set is printed.
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            System.out.println("字段:" + f.getName());
        }
        for (int i = 0; i < ms.length; i++) {
            Method m = ms[i];
            String mm = m.getName();
            // 判断，是否含有set
            if (mm.contains("set")) {
                System.out.println("方法:" + mm + "()");
            }
        }
    }
    public boolean hasMethod() {
        return hasKey("method");
    }

    /**
     * Pattern shared by all the string getters below: a present key copies the map value into the
     * field, even a null one, and an absent key resets the field to "", discarding whatever set or
     * the constructor stored.
     */
    public String getMethod() {
        if (hasMethod())
            method = queryParams.get("method");
        else
            method = default_str;
        return method;
    }

    /**
     * Setters write the field and the map together; ALREVEL_Client appends getMethod to its base
     * URL.
     */
    public void setMethod(String method) {
        this.method = method;
        queryParams.put("method", method);
    }

    public boolean hasLocale() {
        return hasKey("locale");
    }

    public String getLocale() {
        if (hasLocale())
            locale = queryParams.get("locale");
        else
            locale = default_str;
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
        queryParams.put("locale", locale);
    }

    public boolean hasSession() {
        return hasKey("session");
    }

    public String getSession() {
        if (hasSession())
            session = queryParams.get("session");
        else
            session = default_str;
        return session;
    }

    public void setSession(String session) {
        this.session = session;
        queryParams.put("session", session);
    }

    public boolean hasTimestamp() {
        return hasKey("timestamp");
    }

    public String getTimestamp() {
        if (hasTimestamp())
            timestamp = queryParams.get("timestamp");
        else
            timestamp = default_str;
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        queryParams.put("timestamp", timestamp);
    }

    public boolean hasFormat() {
        return hasKey("format");
    }

    public String getFormat() {
        if (hasFormat())
            format = queryParams.get("format");
        else
            format = default_str;
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
        queryParams.put("format", format);
    }

    public boolean hasApp_key() {
        return hasKey("app_key");
    }

    public String getApp_key() {
        if (hasApp_key())
            app_key = queryParams.get("app_key");
        else
            app_key = default_str;
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
        queryParams.put("app_key", app_key);
    }

    public boolean hasV() {
        return hasKey("v");
    }

    public String getV() {
        if (hasV())
            v = queryParams.get("v");
        else
            v = default_str;
        return v;
    }

    public void setV(String v) {
        this.v = v;
        queryParams.put("v", v);
    }

    public boolean hasSign() {
        return hasKey("sign");
    }

    public String getSign() {
        if (hasSign())
            sign = queryParams.get("sign");
        else
            sign = default_str;
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
        queryParams.put("sign", sign);
    }

    public boolean hasSign_method() {
        return hasKey("sign_method");
    }

    public String getSign_method() {
        if (hasSign_method())
            sign_method = queryParams.get("sign_method");
        else
            sign_method = default_str;
        return sign_method;
    }

    public void setSign_method(String sign_method) {
        this.sign_method = sign_method;
        queryParams.put("sign_method", sign_method);
    }

    public boolean hasSecret() {
        return hasKey("secret");
    }

    public String getSecret() {
        if (hasSecret())
            secret = queryParams.get("secret");
        else
            secret = default_str;
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
        queryParams.put("secret", secret);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect what is posted.
     */
    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    private void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public boolean hasKey_key() {
        return hasKey("key");
    }

    /**
     * ALREVEL_Client also fills this from a SearchCondition key when one is given, and it posts a
     * separate identity field named key as well.
     */
    public String getKey() {
        if (hasKey_key())
            key = queryParams.get("key");
        else
            key = default_str;
        return key;
    }

    public void setKey(String key) {
        this.key = key;
        queryParams.put("key", key);
    }

    public boolean hasT() {
        return hasKey("t");
    }

    public String getT() {
        if (hasT())
            t = queryParams.get("t");
        else
            t = default_str;
        return t;
    }

    public void setT(String t) {
        this.t = t;
        queryParams.put("t", t);
    }

    public boolean hasS() {
        return hasKey("s");
    }

    public String getS() {
        if (hasS())
            s = queryParams.get("s");
        else
            s = default_str;
        return s;
    }

    public void setS(String s) {
        this.s = s;
        queryParams.put("s", s);
    }

    public boolean hasN() {
        return hasKey("n");
    }

    public String getN() {
        if (hasN())
            n = queryParams.get("n");
        else
            n = default_str;
        return n;
    }

    public void setN(String n) {
        this.n = n;
        queryParams.put("n", n);
    }

    public boolean hasO() {
        return hasKey("o");
    }

    public String getO() {
        if (hasO())
            o = queryParams.get("o");
        else
            o = default_str;
        return o;
    }

    public void setO(String o) {
        this.o = o;
        queryParams.put("o", o);
    }

    public boolean hasSuberId() {
        return hasKey("suberId");
    }

    public String getSuberId() {
        if (hasSuberId())
            suberId = queryParams.get("suberId");
        else
            suberId = default_str;
        return suberId;
    }

    /**
     * ALREVEL_Client calls this before every send with the current account id, replacing any
     * earlier value.
     */
    public void setSuberId(String suberId) {
        this.suberId = suberId;
        queryParams.put("suberId", suberId);
    }

    public boolean isNeedSearchCondition() {
        return needSearchCondition;
    }

    /**
     * Read by ALREVEL_Client before sending; when it is true a non-null SearchCondition must be
     * passed, since its values are copied into key, t, s, n and o.
     */
    public void setNeedSearchCondition(boolean needSearchCondition) {
        this.needSearchCondition = needSearchCondition;
    }

    /**
     * Returns its argument unchanged and reads no request state.
     */
    public boolean isTest(boolean test) {
        return test;
    }
}
