/*
 * Renders one topic row in search results from an inflated layout, with badge icons, title,
 * author, time and view count. The constructor decodes the badge bitmaps and two compound-drawable
 * icons once per row, scales sizes by uiScale, and makes the inflated layout the click target.
 * setData casts the given resource to Topic, toggles each badge from the topic's flags, and fills
 * the texts. A click then opens the stored topic through XbResourceType.startResourceActivity.
 * getResType reports the topic resource type required by IXbResUI.
 */
package com.qm.park.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.group.bean.Topic;
import com.qm.park.common.ui.IXbResUI;
import com.fennovo.qmpark.R;

public class SearchTopicItemUICtrl extends RelativeLayout implements View.OnClickListener, IXbResUI {
	private static final String TAG = SearchTopicItemUICtrl.class.getSimpleName();

	final Activity act;
	final LinearLayout layout;
	final ImageView iconHot;
	final ImageView iconImg;
	final ImageView iconNew;
	final ImageView iconQuality;
	final ImageView iconRecommend;
	final TextView name;
	final TextView userName;
	final TextView time;
	final TextView viewNum;

	private final Drawable drawable_scan;
	private final Drawable drawable_unameIcon;
	private final Bitmap bitmap_new;
	private final Bitmap bitmap_hot;
	private final Bitmap bitmap_img;
	private final Bitmap bitmap_quality;
	private final Bitmap bitmap_recommend;

	private final float textsize_title;
	private final float textsize_other;
	private final int padding_h;
	private final int padding_v;
	private final int padding_Drawable;
	Topic topic;

	public SearchTopicItemUICtrl(Activity act, float uiScale) {
		// The wrapper view uses the application context, while the Activity is kept for inflating
		// the layout and launching the topic screen.
		super(act.getApplicationContext());
		this.act = act;

		final Resources res = act.getResources();
		Bitmap bitmap;
		bitmap = Manager.decodeBitmap(res, R.drawable.group_scan_icon);
		drawable_scan = new BitmapDrawable(res, bitmap);
		// Bounds must be set by hand because setCompoundDrawables, unlike its intrinsic-bounds
		// variant, draws a drawable at its current bounds, which would otherwise be empty.
		drawable_scan.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bitmap = Manager.decodeBitmap(res, R.drawable.group_detail_usericon);
		drawable_unameIcon = new BitmapDrawable(res, bitmap);
		drawable_unameIcon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

		bitmap_new = Manager.decodeBitmap(res, R.drawable.group_detail_new);
		bitmap_hot = Manager.decodeBitmap(res, R.drawable.group_detail_hot);
		bitmap_img = Manager.decodeBitmap(res, R.drawable.group_detail_img);
		bitmap_quality = Manager.decodeBitmap(res, R.drawable.group_detail_quality);
		bitmap_recommend = Manager.decodeBitmap(res, R.drawable.group_detail_commend);

		// Text sizes stay as floats in pixels, and paddings are truncated: at uiScale 1.5,
		// padding_h is 19 and padding_v is 33.
		textsize_title = uiScale * 34f;
		textsize_other = uiScale * 30f;
		padding_h = (int) (13 * uiScale);
		padding_v = (int) (22 * uiScale);
		padding_Drawable = (int) (7 * Manager.getUiScale(act));
		layout = (LinearLayout) View.inflate(act, R.layout.group_item_detail_topic, null);
		layout.setOnClickListener(this);
		layout.setTag(this);
		iconHot = (ImageView) layout.findViewById(R.id.group_item_detail_topic_hot);
		iconImg = (ImageView) layout.findViewById(R.id.group_item_detail_topic_hasimg);
		iconNew = (ImageView) layout.findViewById(R.id.group_item_detail_topic_new);
		iconQuality = (ImageView) layout.findViewById(R.id.group_item_detail_topic_quality);
		iconRecommend = (ImageView) layout.findViewById(R.id.group_item_detail_topic_recommend);
		name = (TextView) layout.findViewById(R.id.group_item_detail_topic_name);
		viewNum = (TextView) layout.findViewById(R.id.group_item_detail_topic_viewnum);
		time = (TextView) layout.findViewById(R.id.group_item_detail_topic_time);
		userName = (TextView) layout.findViewById(R.id.group_item_detail_topic_username);

		((LinearLayout.LayoutParams) layout.findViewById(
				R.id.group_item_detail_topic_ll_info).getLayoutParams()).setMargins(padding_h
				- padding_Drawable, padding_v, padding_h, 0);

		// Each badge and the title carry padding_Drawable on the left, and the info row's left
		// margin was reduced by the same amount. At uiScale 1 that gives 6 + 7 = 13, so the first
		// visible item starts padding_h from the edge.
		iconImg.setPadding(padding_Drawable, 0, 0, 0);
		iconImg.setImageBitmap(bitmap_img);
		iconHot.setPadding(padding_Drawable, 0, 0, 0);
		iconHot.setImageBitmap(bitmap_hot);
		iconNew.setPadding(padding_Drawable, 0, 0, 0);
		iconNew.setImageBitmap(bitmap_new);
		iconQuality.setPadding(padding_Drawable, 0, 0, 0);
		iconQuality.setImageBitmap(bitmap_quality);
		iconRecommend.setPadding(padding_Drawable, 0, 0, 0);
		iconRecommend.setImageBitmap(bitmap_recommend);

		name.setPadding(padding_Drawable, 0, 0, 0);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_title);
		name.setTextColor(0xFF666666);

		userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		userName.setPadding(padding_h, (int) (10 * uiScale), padding_h, padding_v);
		userName.setCompoundDrawablePadding((int) (7 * uiScale));
		// setCompoundDrawables relies on the bounds set when the drawables were created.
		userName.setCompoundDrawables(drawable_unameIcon,
				null, null, null);
		userName.setTextColor(0xFF999999);

		viewNum.setCompoundDrawables(drawable_scan, null, null, null);
		viewNum.setCompoundDrawablePadding((int) (7 * uiScale));
		viewNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		viewNum.setPadding(padding_h, (int) (10 * uiScale), padding_h, padding_v);
		viewNum.setTextColor(0xFF999999);

		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_other);
		time.setTextColor(0xFF999999);
		time.setPadding(padding_h, (int) (10 * uiScale), 0, padding_v);

		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(layout);
	}

	/**
	 * Returns the inflated inner layout, which is also the view carrying the click listener, not
	 * this wrapper.
	 */
	public View getLayout() {
		return layout;
	}

	/** 单击listitem触发的事件 */
	@Override
	public void onClick(View v) {
		if (topic != null) {
			// Nothing opens until setData has stored a topic.
			XbResourceType.startResourceActivity(act, topic);
		}
	}

	@Override
	public int getResType() {
		return XbResourceType.XBRESTYPE_HUATI;
	}

	@Override
	public void setData(XbResource res, int blockResType, boolean needTopPadding) {
		try {
			// A null resource leaves topic null, which hides the row below.
			topic = (Topic) res;
		} catch (Exception e) {
			Log.w(TAG, "Method setData throws Exception!");
		}
		if (topic == null) {
			layout.setVisibility(View.GONE);
		} else {
			// The top divider's margin is half of padding_v, for example 22 px at uiScale 2, where
			// padding_v is 44.
			layout.setVisibility(View.VISIBLE);

			((LinearLayout.LayoutParams) layout.findViewById(
					R.id.group_item_detail_topic_topline).getLayoutParams())
					.setMargins(0, padding_v / 2, 0, 0);

			iconImg.setVisibility(topic.hasImage ? View.VISIBLE : View.GONE);
			iconHot.setVisibility(topic.isHot ? View.VISIBLE : View.GONE);
			// The new badge shows when the creation time lies within one hour (3,600,000 ms) of
			// the current clock in either direction, because the difference is taken as an
			// absolute value.
			iconNew.setVisibility((Math.abs(System.currentTimeMillis() - topic.ctime) < 3600000L)
					? View.VISIBLE
					: View.GONE);
			iconQuality.setVisibility((topic.isQuality) ? View.VISIBLE : View.GONE);
			iconRecommend.setVisibility((topic.isRecommend) ? View.VISIBLE : View.GONE);
			name.setText(topic.getName());
			userName.setText(topic.getOwner());
			time.setText(StringUtil.getTopicTime(topic.getPtime()));
			viewNum.setText(topic.getPointStr());
		}
	}
}
