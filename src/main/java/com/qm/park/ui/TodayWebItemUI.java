/*
 * Builds and fills one "today" card for a web resource. createContentLayout stacks everything
 * inside contentLayout: the thumbnail image, a rounded badge at its top-right with an eye icon and
 * a points text, and a one-line brief under the image. All sizes are base units multiplied by
 * uiScale. setData shows only the first resource of a web block, or hides the whole item. A tap on
 * the card opens whatever resource setData stored last, so setData must run before a tap can open
 * anything.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.park.bean.TodayBlock;
import com.fennovo.qmpark.R;

@SuppressWarnings("deprecation")
public class TodayWebItemUI extends TodayBaseBlockItemUI
{
	private ImageView img;
	private TextView briefText;
	private TextView recommendText;
	/**
	 * Resource opened on tap; null until setData accepts a block, and replaced on each accepted
	 * call.
	 */
	private XbResource content;
	/**
	 * Badge holding the eye icon and recommendText; setData shows it only when the resource has a
	 * positive point count.
	 */
	private LinearLayout recommendLayout;

	public TodayWebItemUI(Context context, float uiScale, Callback callback)
	{
		super(context, uiScale, callback);
	}

	/**
	 * 创建内容区域的布局
	 */
	@SuppressLint("NewApi")
	@Override
	public void createContentLayout()
	{
		final Context context = getContext();

		// 构造内容布局
		contentLayout = new RelativeLayout(context);
		// The listener reads the content field at tap time, so it opens whichever resource setData
		// stored most recently.
		contentLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				XbResourceType.startResourceActivity(context, content);
			}
		});

		// Each base size is multiplied by uiScale and truncated to int; e.g. uiScale 1.5 gives a
		// 1098x550 px image (367*1.5 = 550.5, truncated) with corner 37.
		int WIDTH = 732;
		int HEIGHT = 367;
		int CORNER = 25;
		int realWidth = (int) (WIDTH * uiScale);
		int realHeight = (int) (HEIGHT * uiScale);
		int realCorner = (int) (CORNER * uiScale);

		// 构造图片
		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// Eight radii: the first four get the scaled corner and the last four are zero, so not
		// every corner of the image background is rounded.
		float[] corners = { realCorner, realCorner, realCorner, realCorner, 0, 0, 0, 0 };
		// setBackground exists only from API 16 (JELLY_BEAN); older devices fall back to the
		// deprecated setBackgroundDrawable, which the class-level suppression covers. The same
		// split recurs for every background below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			img.setBackground(ParkUIUtils.getGradientDrawable(0, 0xffffff, corners, 0xffcccccc));
		} else
		{
			img.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0xffffff, corners, 0xffcccccc));
		}
		RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(realWidth, realHeight);
		img.setLayoutParams(imgLp);
		contentLayout.addView(img);

		// The same locals are reused for the badge: width and height become WRAP_CONTENT so the
		// icon and text size it, and the corner grows to 50 base units.
		CORNER = 50;
		int RIGHT_MARGIN = 12;
		int TOP_MARGIN = 24;
		int TOP_H_PADDING = 29;
		int IMG_LEFT_MARGIN = 8;
		int realTopMargin = (int) (TOP_MARGIN * uiScale);
		int realRightMargin = (int) (RIGHT_MARGIN * uiScale);
		realWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
		realHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
		realCorner = (int) (CORNER * uiScale);
		int realTopHPadding = (int) (TOP_H_PADDING * uiScale);
		int realTopVPadding = (int) (10 * uiScale);
		int realImgLetMargin = (int) (IMG_LEFT_MARGIN * uiScale);

		// 构造容器
		recommendLayout = new LinearLayout(context);
		recommendLayout.setPadding(realTopHPadding, realTopVPadding, realTopHPadding, realTopVPadding);
		recommendLayout.setOrientation(LinearLayout.HORIZONTAL);
		recommendLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams(realWidth, realHeight);
		// Pinned to the right edge of the card, 24 base units from the top and 12 from the right,
		// so it overlays the image.
		itemLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		itemLp.topMargin = realTopMargin;
		itemLp.rightMargin = realRightMargin;
		recommendLayout.setLayoutParams(itemLp);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			recommendLayout.setBackground(ParkUIUtils.getGradientDrawable(0, 0xffffff, realCorner, 0xFF18B4ED));
		} else
		{
			recommendLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0xffffff, realCorner, 0xFF18B4ED));
		}
		contentLayout.addView(recommendLayout);

		// 构造推荐图标
		View recommendIcon = new View(context);
		realWidth = (int) (29 * uiScale);
		realHeight = (int) (16 * uiScale);
		LinearLayout.LayoutParams issLp = new LinearLayout.LayoutParams(realWidth, realHeight);
		recommendIcon.setLayoutParams(issLp);
		recommendIcon.setBackgroundResource(R.drawable.park_today_eye_icon);
		recommendLayout.addView(recommendIcon);

		// 构造推荐文字
		recommendText = new TextView(context);
		// Pixel size is 23 base units enlarged by 1.2, e.g. 27.6 px at uiScale 1.
		recommendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23f * 1.2f * uiScale);
		recommendText.setTextColor(0xffffffff);
		recommendText.setPadding(realImgLetMargin, 0, 0, 0);
		recommendLayout.addView(recommendText);

		// The brief sits right below the image: its top margin of 367 equals the image height. Its
		// height is 450 minus 367, each scaled and truncated first, e.g. 83 px at uiScale 1, or
		// 675 - 550 = 125 at 1.5.
		TOP_MARGIN = 367;
		HEIGHT = 450;
		RIGHT_MARGIN = 120;
		int LEFT_MARGIN = 13;
		// Text stops 120 base units before the right edge, and setSingleLine with END ellipsis
		// cuts a longer brief to one line.
		int mRightMargin = (int) (RIGHT_MARGIN * uiScale);
		realTopMargin = (int) (TOP_MARGIN * uiScale);
		realHeight = (int) (HEIGHT * uiScale);
		realHeight -= realTopMargin;
		realWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
		int realLeftMargin = (int) (LEFT_MARGIN * uiScale);
		realTopHPadding = realLeftMargin;
		briefText = new TextView(context);
		briefText.setGravity(Gravity.CENTER_VERTICAL);
		briefText.setPadding(realTopHPadding, 0, realTopHPadding,0);
		briefText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f * uiScale);
		briefText.setTextColor(0xff333333);
		briefText.setSingleLine();
		briefText.setEllipsize(TextUtils.TruncateAt.END);
		briefText.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams briefLp = new RelativeLayout.LayoutParams(realWidth, realHeight);
		briefLp.topMargin = realTopMargin;
		briefLp.rightMargin = mRightMargin;
		briefText.setLayoutParams(briefLp);
		contentLayout.addView(briefText);
		
		// The whole card is 732x450 base units, placed 92 below the top of this view and centered
		// horizontally in it.
		WIDTH = 732;
		HEIGHT = 450;
		TOP_MARGIN = 92;
		realTopMargin = (int) (TOP_MARGIN * uiScale);
		realWidth = (int) (WIDTH * uiScale);
		realHeight = (int) (HEIGHT * uiScale);
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(realWidth, realHeight);
		contentLp.topMargin = realTopMargin;
		contentLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayout.setLayoutParams(contentLp);

		// 添加内容布局
		addView(contentLayout);
		
		// The base class's border width and a 25-unit corner, the same corner the image uses, go
		// into the card's background drawable.
		realWidth = getBorderWidth();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			contentLayout.setBackground(ParkUIUtils.getGradientDrawable(realWidth, 0xFFCCCCCC, (int) (25 * uiScale), 0xffffffff));
		} else
		{
			contentLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(realWidth, 0xFFCCCCCC, (int) (25 * uiScale), 0xffffffff));
		}
	}

	/**
	 * 设置网页内容
	 * 
	 * @param blockItem
	 * @param hasBottom
	 */
	@Override
	public void setData(TodayBlock blockItem, boolean hasBottom)
	{
		// A block that is not of web type, or has no contents, hides the whole item and leaves
		// img, the texts and content as an earlier call set them.
		if (blockItem.getResType() != XbResourceType.XBRESTYPE_WEB || blockItem.getContents() == null || blockItem.getContents().size() <= 0)
		{
			this.setVisibility(View.GONE);
			return;
		}

		this.setVisibility(View.VISIBLE);

		// Only the first resource of the block is shown; any further entries are ignored.
		XbResource bean = blockItem.getContents().get(0);

		// The header goes to the base class before the card fields are filled; hasBottom is passed
		// through unchanged.
		onDataChange(blockItem.getResType(), blockItem.getName(), blockItem.getFirstIntelName(),hasBottom);
		
		// 设置图片
		String thumbUrl = bean.getThumbUrl(true);
		ImageHelper.setImageWithCache(thumbUrl, img, -1, false, true, 0f);
		// 简介
		briefText.setText(bean.getBrief());
		// 热度
		if (bean.getPoint() > 0)
		{
			this.recommendText.setText(bean.getPointStr());
			this.recommendLayout.setVisibility(View.VISIBLE);
		} else
		{
			// Zero or negative points hide the badge, so a reused item does not keep a previous
			// count.
			this.recommendLayout.setVisibility(View.GONE);
		}

		// Stored after the views are filled; the click listener reads this field.
		this.content = bean;
	}
}
