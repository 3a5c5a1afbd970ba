/*
 * Replaces every occurrence of one fixed face text with a single shared Drawable, shown as an
 * ImageSpan scaled to a given height.
 */
package com.qm.group.common;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *公会中的表情转成桃心图标
 */
public class TaoxinReplace {

	private String mFaceText="[桃心]";
	private final Pattern mPattern;
	private final Drawable mFace;
	
	public TaoxinReplace(String faceText, Drawable face){
		mFaceText=faceText;
		mFace=face;
		mPattern = buildPattern();
	}
	
	/**
	 * Wraps the quoted text in one capturing group. Any regex characters in the text, such as '['
	 * and ']', therefore match literally.
	 */
	private Pattern buildPattern(){
		StringBuilder patternString = new StringBuilder(3);
		patternString.append('(');
		patternString.append(Pattern.quote(mFaceText));
		patternString.append('|');
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}
	
	public CharSequence replace(CharSequence source, int faceHeight){
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(source);
		Matcher matcher = mPattern.matcher(source);

		// Each occurrence gets its own ImageSpan, but all of them share mFace, so its bounds
		// follow the latest faceHeight passed in.
		while (matcher.find()) {
			// matcher.group()是字符串 mFaceText, mFace是对应的图片
			// 按照预定的高计算宽度
			int drawableWidth = mFace.getIntrinsicWidth() * faceHeight / mFace.getIntrinsicHeight();
			mFace.setBounds(0, 0, drawableWidth, faceHeight);
			stringBuilder.setSpan(new ImageSpan(mFace, ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return stringBuilder;
	}
}
