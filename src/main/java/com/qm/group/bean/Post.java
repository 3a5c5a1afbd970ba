/*
 * Holds one post and turns its raw content into an ordered list of plain text pieces and parsed
 * items, then into views. setContent splits the raw string with a regular expression for brace
 * items. The text getters flatten that list back into text with face images, and contentToView
 * lays it out as text views, images and embedded video players. Text and inline links collect in
 * one spannable buffer that is flushed into a TextView whenever an image or video needs its own
 * view, so content order is kept.
 */
package com.qm.group.bean;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XBResourceInfo;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.group.common.Constant;
import com.qm.group.common.FaceConversionUtil;
import com.qm.group.common.FaceReplace;
import com.qm.group.common.GroupUtils;
import com.qm.ui.InsetVideoView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 圈子帖子（回复）。内容原文为文字中夹带 {类型,id[,名称]} 项：类型 0 为图片（id 为文件id），
 * 其余为资源链接（旧资源类型编号或新类型值），其它文字原样显示，表情为 [xx] 文字码。
 */
public class Post {
	/**
	 * Matches {digits,field} or {digits,field,rest}: group 2 stops at a comma or brace, group 3
	 * runs to the closing brace. E.g. "{3,42,Name}" gives type 3, id 42 and name Name; braces that
	 * do not fit stay as text.
	 */
	private static final Pattern ITEM = Pattern.compile("\\{(\\d+),([^,{}]*)(?:,([^{}]*))?\\}");
	private static final int FACE_HEIGHT = 40;
	/** 被屏蔽的帖子状态 */
	private static final int STATE_HIDE = 2;

	public String id;
	/** 楼层，1 为主题正文 */
	public int floor;
	public long ctime;
	/** 1 醒目显示（不可屏蔽），2 已屏蔽 */
	public int state;
	public GroupUser poster;
	/** 被回复的帖子 */
	public Post target;
	/** 内容：String 为文字，PostContentItem 为图片或资源链接 */
	public ArrayList<Object> contents = new ArrayList<Object>();

	public void setContent(String raw) {
		contents.clear();
		// A null raw string leaves contents empty.
		if (raw == null) return;
		Matcher m = ITEM.matcher(raw);
		int last = 0;
		while (m.find()) {
			// Text between items is kept as String pieces; e.g. "hi{0,f1}bye" yields "hi", an
			// image item with img f1, then "bye".
			if (m.start() > last) contents.add(raw.substring(last, m.start()));
			PostContentItem item = new PostContentItem();
			item.type = StringUtil.toInt(m.group(1), 0);
			if (item.type == PostContentItem.TYPE_IMG) {
				item.img = m.group(2);
			} else {
				item.id = m.group(2);
				// A missing third field becomes an empty name so later concatenation does not
				// print "null".
				item.name = m.group(3) == null ? "" : m.group(3);
			}
			contents.add(item);
			last = m.end();
		}
		if (last < raw.length()) contents.add(raw.substring(last));
	}

	/** 纯文本，图片与链接以类型名表示 */
	public String getContentString() {
		StringBuilder sb = new StringBuilder();
		for (Object obj : contents) {
			if (obj instanceof PostContentItem) {
				PostContentItem item = (PostContentItem) obj;
				// Each item flattens to its type name, and only non-image items add their name
				// after it.
				sb.append(XbResourceType.getTypeName(item.type));
				if (item.type != PostContentItem.TYPE_IMG) sb.append(item.name);
			} else {
				sb.append(obj);
			}
		}
		return sb.toString();
	}

	/** 带表情图的全部内容 */
	public CharSequence getContentCharSequence() {
		// Passes a null context and uses the fixed FACE_HEIGHT, unlike contentToView, which sizes
		// faces from the text size.
		return FaceReplace.getInstance(null, false).replace(getContentString(), FACE_HEIGHT);
	}

	/** 只取文字部分（带表情图） */
	public CharSequence getStringOnly() {
		StringBuilder sb = new StringBuilder();
		for (Object obj : contents) {
			// Items are dropped entirely, so a post made only of images gives an empty result.
			if (obj instanceof String) sb.append(obj);
		}
		return FaceReplace.getInstance(null, false).replace(sb.toString(), FACE_HEIGHT);
	}

	public boolean isHide() {
		return state == STATE_HIDE;
	}

	public void changeHideState() {
		// Un-hiding always returns to 0, not to any earlier state such as 1.
		state = isHide() ? 0 : STATE_HIDE;
	}

	/**
	 * 把内容逐项放入 parent：文字与链接合成 TextView，图片为 ImageView，视频为 InsetVideoView。
	 * textColor 为 -1 时用默认颜色，maxWidth 为 0 时按屏幕宽度。
	 */
	public void contentToView(LinearLayout parent, Context ctx, float textSize, int textColor, int maxWidth) {
		// Embedded players are stopped before all children are removed below.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View v = parent.getChildAt(i);
			if (v instanceof InsetVideoView) ((InsetVideoView) v).stopVideo();
		}
		parent.removeAllViews();
		FaceConversionUtil.getInstace(ctx);
		// Width for images and video: maxWidth when positive, else the full screen width in
		// pixels.
		int width = maxWidth > 0 ? maxWidth : ctx.getResources().getDisplayMetrics().widthPixels;
		// Faces are 1.2 times the text size, e.g. 30 px text gives 36 px faces.
		int faceHeight = (int) (textSize * 1.2f);
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (Object obj : contents) {
			if (!(obj instanceof PostContentItem)) {
				text.append(FaceReplace.getInstance(ctx, false).replace(obj.toString(), faceHeight));
				continue;
			}
			final PostContentItem item = (PostContentItem) obj;
			// Old type numbers are mapped to current type values before choosing how to render.
			final int type = XbResourceType.checkOldType(item.type);
			// && binds tighter than ||, so this means an image, or a video base type that is not a
			// series; every other type becomes a clickable link.
			if (type == XbResourceType.XBRESTYPE_IMG || XbResourceType.getBaseType(type) == XbResourceType.XBRESTYPE_VIDEO
					&& !XbResourceType.isSeriesType(type)) {
				// Text gathered so far is flushed first so it appears above the image or player,
				// and a new buffer starts.
				addText(parent, ctx, text, textSize, textColor);
				text = new SpannableStringBuilder();
				if (type == XbResourceType.XBRESTYPE_IMG) {
					ImageView img = new ImageView(ctx);
					img.setAdjustViewBounds(true);
					img.setScaleType(ImageView.ScaleType.FIT_CENTER);
					img.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
					parent.addView(img);
					ImageHelper.setImageWithCache(GroupUtils.getUrl_TopicContentImg(item.img), img, -1, false, false, 0);
				} else {
					XBResourceInfo info = new XBResourceInfo(type);
					info.setOrid(item.id);
					info.setName(item.name);
					InsetVideoView video = new InsetVideoView(ctx);
					video.init(info, width);
					video.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
					parent.addView(video);
				}
			} else {
				// The span covers only the inserted label, from the old end of the buffer to its
				// new end.
				int start = text.length();
				text.append(FaceReplace.getInstance(ctx, false).replace(XbResourceType.getTypeName(type) + item.name, faceHeight));
				text.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(Constant.ACTION_XBRES_OUTLINK);
						// type and item are final so the handler can capture them; the click
						// broadcasts the type and id for a receiver to act on.
						intent.putExtra("type", type);
						intent.putExtra("id", item.id);
						widget.getContext().sendBroadcast(intent);
					}
				}, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// Flushes trailing text; addText skips an empty buffer.
		addText(parent, ctx, text, textSize, textColor);
	}

	private static void addText(LinearLayout parent, Context ctx, SpannableStringBuilder text, float textSize, int textColor) {
		if (text.length() == 0) return;
		TextView tv = new TextView(ctx);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (textColor != -1) tv.setTextColor(textColor);
		tv.setText(text);
		// A movement method is set only when links exist, since a ClickableSpan gets taps only
		// through it.
		if (text.getSpans(0, text.length(), ClickableSpan.class).length > 0) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		parent.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
