/*
 * Turns emoticon text codes into inline images inside a CharSequence. The single instance is
 * filled by init, which pairs each face text with a Drawable, first from the given SparseArray and
 * then from every XbResourceType name that has an icon, and compiles one regex that matches any of
 * those texts. replace then scans a string with that regex and covers each match with an ImageSpan
 * scaled to the requested height. init must run before replace, or replace hands the source back
 * untouched.
 */
package com.qm.group.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import com.qm.common.XbResourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * desp:表情替换
 * 
 */
public class FaceReplace {

    /**
     * Face texts in insertion order; this order becomes the order of the alternatives in mPattern.
     */
    private ArrayList<String> mFaceTexts;
    private HashMap<String, Drawable> mFaceDrawble;
    private Pattern mPattern;

    /**
     * Cleared by init and set back to true only when no pattern could be built, so callers can
     * tell whether init still has to run.
     */
    public boolean needInit = true;//是否需首次加载

    private static FaceReplace instance;
    
    /**
     * 返回实例对象
     * @return
     */
    public static FaceReplace getInstance(Context context,boolean needInit){
        // The instance is created once; the needInit argument and the context only matter on that
        // first call, and every later call returns the same object whatever it is passed.
        if(instance==null){
            instance = new FaceReplace();
            if(needInit){//加载表情数据
                FaceConversionUtil.getInstace(context);
            }
        }
        return instance;
    }

    /**
     * 初始化表情高亮大小
     * 
     * @param faceTexts
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public boolean init(SparseArray<String> faceTexts, Context context) {

        // Cleared up front so a successful build leaves it false; the failure branch below turns
        // it back on.
        needInit = false;
        mFaceTexts = new ArrayList<String>();
        mFaceDrawble = new HashMap<String, Drawable>();


        context.getResources();
        int drawableId;
        int size = faceTexts.size();
        
        // Each SparseArray key is a drawable resource id and its value is the face text. A text
        // that appears twice keeps only the last drawable in the map but appears twice in the
        // list.
        for (int i = 0; i < size; i++) {
            drawableId = faceTexts.keyAt(i);
            mFaceTexts.add(faceTexts.get(drawableId));
            mFaceDrawble.put(faceTexts.get(drawableId), ContextCompat.getDrawable(context, drawableId));
        }
        
        // Resource type names are appended after the faces, and only those whose name is neither
        // null nor empty, each mapped to its icon drawable.
        for (int restype : XbResourceType.RESTYPES) {
            if (XbResourceType.getTypeName(restype) != null
                    && !"".equals(XbResourceType.getTypeName(restype))) {
                mFaceTexts.add(XbResourceType.getTypeName(restype));
                mFaceDrawble.put(XbResourceType.getTypeName(restype), ContextCompat.getDrawable(context, XbResourceType.getIconResId(restype)));
            }
        }

        mPattern = buildPattern();
        if(mPattern==null){
            needInit = true;
            return false;
        }else{
            return true;
        }
    }

    private Pattern buildPattern() {
        Pattern pattern = null;

        try {
            StringBuilder patternString = new StringBuilder(mFaceTexts.size() * 3);

            // build a regular expression string that looks something like:
            // "(:-\)|:\)|:-\(|:\()" which will find any of the smile faces in
            // the
            // string passed.
            // the ()'s gather the smile symbol into a group that can be
            // extracted
            // using the Matcher.group(int) method.
            patternString.append('(');
            // Regex alternation tries alternatives left to right at each position, so when one
            // text is a prefix of another, whichever was added first wins. For example, with ":)"
            // listed before ":))", the input ":))" matches only ":)".
            for (String s : mFaceTexts) {
                // Quoting makes characters such as '[' or ')' in a face text match literally
                // instead of as regex syntax.
                patternString.append(Pattern.quote(s));
                patternString.append('|');
            }
            // replace the extra '|' with a ')'
            patternString.replace(patternString.length() - 1, patternString.length(), ")");
            pattern = Pattern.compile(patternString.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return pattern;
    }

    /**
     * 替换表情
     * 
     * @param source
     * @param faceHeight
     * @return
     */
    public CharSequence replace(CharSequence source, int faceHeight) {

        // Before a successful init there is no pattern or map, so the text is returned as is.
        if (source == null || mPattern == null || mFaceDrawble == null) {
            return source;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(source);
        Matcher matcher = mPattern.matcher(source);
        Drawable drawable;
        while (matcher.find()) {
            drawable = mFaceDrawble.get(matcher.group());
            // A match with no drawable makes the whole call return the original source, dropping
            // any spans already set on the builder.
            if (drawable == null) {
                return source;
            }
            // 按照预定的高计算宽度
            int drawableWidth = drawable.getIntrinsicWidth() * faceHeight / drawable.getIntrinsicHeight();
            // The same Drawable object backs every span for this face, in this and in earlier
            // results, so its bounds end up as set by the most recent call.
            drawable.setBounds(0, 0, drawableWidth, faceHeight);
            stringBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), matcher.start(),
                    matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return stringBuilder;
    }

}
