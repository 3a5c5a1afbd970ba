/*
 * Renders one topic card: a white inner layout with the publisher icon, name and time, a title of
 * at most two lines, and up to three square content images in a row. setData fills it from a Topic
 * and shows only as many image slots as the topic has images. Tapping the card passes the topic's
 * orid to openTopicDetailAct. If the topic or orid is missing, or there is no callback, it shows a
 * toast instead. The tag view gets layout params and text but is not added to itemLayout, so it is
 * not displayed.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.ImageHelper;
import com.qm.group.bean.Topic;
import com.qm.group.common.GroupUtils;
import com.fennovo.qmpark.R;

/**
 * 主题item
 */
public class ECloudGradeDetailTopicItemView extends RelativeLayout {

	private static final int BASE_MARGING_V = 13;
	private static final int BASE_MARGING_H = 23;
	private static final int BASE_CONTENT_IMG_SIZE = 234;
	private static final int BASE_TITLE_TEXTSIZE = 35;
	private static final int BASE_TIME_TEXTSIZE = 28;
	private static final int BASE_USERICON_SIZE = 80;
	private static final int BASE_NAME_TEXTSIZE = 30;
	private static final int BASE_NAME_TEXTCOLOR = 0xff333333;// 333333
	private static final int BASE_TIME_TEXTCOLOR = 0xff999999;
	private static final int BASE_TITLE_TEXTCOLOR = 0xff333333;

	/**
	 * Set by setData and read by the click handler at tap time; until then it is null, and a tap
	 * shows the load-failure toast.
	 */
	public Topic topic;

	public ECloudGradeDetailTopicItemView(Context context) {
		super(context);
	}

	private RelativeLayout itemLayout;
	private ImageView userIcon;
	private TextView userName;
	private TextView time;
	private TextView tag;
	private TextView title;
	private ImageView content1;
	private ImageView content2;
	private ImageView content3;

	public ECloudGradeDetailTopicItemView(Context context,
			final IECloudGradeDetailViewCallBack callback, float uiScaleX) {
		super(context);

		// The outer bottom padding leaves a gap of 13 px at scale 1 under the white card, so the
		// background behind shows between stacked items.
		this.setPadding(0, 0, 0, (int) (BASE_MARGING_V * uiScaleX));
		itemLayout = new RelativeLayout(context);
		itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != callback) {
					// Both null and the empty string count as a missing orid.
					if (null == topic || null == topic.getOrid()
							|| "".equals(topic.getOrid())) {
						Toast.makeText(context, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					} else {
						callback.openTopicDetailAct(topic.getOrid());
					}
				} else {
					Toast.makeText(context, "无法处理点击事件", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		itemLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayout.setLayoutParams(params);
		this.addView(itemLayout);

		final int margin_h = (int) (BASE_MARGING_H * uiScaleX);
		final int margin_v = (int) (BASE_MARGING_V * uiScaleX);
		// The inner padding gives a 23 px horizontal and 13 px vertical inset at scale 1, which is
		// why content3 aligns to the padded right edge.
		itemLayout.setPadding(margin_h, margin_v, margin_h, margin_v);

		int sizeh = (int) (BASE_USERICON_SIZE * uiScaleX);
		int sizew = sizeh;
		userIcon = new ImageView(context);
		// Name, time, tag and title all anchor to this id.
		userIcon.setId(R.id.USERICON_ID);
		userIcon.setScaleType(ScaleType.FIT_XY);
		userIcon.setBackgroundColor(Color.LTGRAY);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				sizew, sizeh);
		userIcon.setLayoutParams(params2);
		itemLayout.addView(userIcon);

		userName = new TextView(context);
		userName.setTextColor(BASE_NAME_TEXTCOLOR);
		userName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BASE_NAME_TEXTSIZE * uiScaleX);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RIGHT_OF, R.id.USERICON_ID);
		// The name aligns to the icon's top and the time to its bottom, so the two lines span the
		// 80 px icon height at scale 1.
		params3.addRule(ALIGN_TOP, R.id.USERICON_ID);
		params3.leftMargin = margin_h / 2;
		userName.setLayoutParams(params3);
		itemLayout.addView(userName);

		time = new TextView(context);
		time.setId(R.id.TIME_ID);
		time.setTextColor(BASE_TIME_TEXTCOLOR);
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TIME_TEXTSIZE
				* uiScaleX);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.addRule(RIGHT_OF, R.id.USERICON_ID);
		params4.addRule(ALIGN_BOTTOM, R.id.USERICON_ID);
		params4.leftMargin = margin_h / 2;
		time.setLayoutParams(params4);
		itemLayout.addView(time);

		// tag 只设置布局，不加入itemLayout
		tag = new TextView(context);
		tag.setTextColor(BASE_TIME_TEXTCOLOR);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TIME_TEXTSIZE
				* uiScaleX);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.addRule(RIGHT_OF, R.id.TIME_ID);
		params5.addRule(ALIGN_BOTTOM, R.id.USERICON_ID);
		params5.leftMargin = margin_h / 2;
		tag.setLayoutParams(params5);

		title = new TextView(context);
		title.setId(R.id.TITLE_ID);
		title.setTextColor(BASE_TITLE_TEXTCOLOR);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE
				* uiScaleX);
		// The title shows at most two lines and ends with an ellipsis.
		title.setMaxLines(2);
		title.setEllipsize(TruncateAt.END);
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params6.addRule(BELOW, R.id.USERICON_ID);
		params6.topMargin = margin_v / 2;
		title.setLayoutParams(params6);
		itemLayout.addView(title);

		// The content images are 234 px squares at scale 1; three of them need 702 px of width
		// inside the padding.
		sizeh = (int) (BASE_CONTENT_IMG_SIZE * uiScaleX);
		sizew = sizeh;
		content1 = new ImageView(context);
		content1.setScaleType(ScaleType.FIT_XY);
		content1.setBackgroundColor(Color.LTGRAY);
		// Starting GONE means the slot takes no space below the title until setData shows it.
		content1.setVisibility(GONE);
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
				sizew, sizeh);
		params7.addRule(BELOW, R.id.TITLE_ID);
		params7.topMargin = margin_v / 2;
		content1.setLayoutParams(params7);
		itemLayout.addView(content1);

		content2 = new ImageView(context);
		content2.setScaleType(ScaleType.FIT_XY);
		content2.setBackgroundColor(Color.LTGRAY);
		content2.setVisibility(GONE);
		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(
				sizew, sizeh);
		params8.addRule(BELOW, R.id.TITLE_ID);
		params8.topMargin = margin_v / 2;
		// content1 has no horizontal rule and sits at the left, content2 is centered and content3
		// is right-aligned, which forms a three-column row.
		params8.addRule(CENTER_HORIZONTAL);
		content2.setLayoutParams(params8);
		itemLayout.addView(content2);

		content3 = new ImageView(context);
		content3.setScaleType(ScaleType.FIT_XY);
		content3.setBackgroundColor(Color.LTGRAY);
		content3.setVisibility(GONE);
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(
				sizew, sizeh);
		params9.addRule(BELOW, R.id.TITLE_ID);
		params9.topMargin = margin_v / 2;
		params9.addRule(ALIGN_PARENT_RIGHT);
		content3.setLayoutParams(params9);
		itemLayout.addView(content3);

	}

	/**
	 * topic and topic.publisher are dereferenced directly, so both must be non-null.
	 */
	public void setData(Topic topic) {
		this.topic = topic;

		// 设置用户头像
		ImageHelper.setImageWithCache(
				GroupUtils.getUrl_UserIcon(topic.publisher.iconDetail),
				userIcon, -1, false, true, 0);

		// The visible slots follow the image count: with 2 images, content1 and content2 show and
		// content3 is hidden. A null array counts as 0, and images after the third are ignored.
		String[] imgs = topic.getImgs();
		int len = 0;
		if (null != imgs) {
			len = imgs.length;

		}
		if (len > 0) {
			content1.setVisibility(VISIBLE);
			ImageHelper.setImageWithCache(imgs[0], content1, -1, false, true,
					0);
		} else {
			content1.setVisibility(GONE);
		}

		// Each slot is set to VISIBLE or GONE on every call, so a reused card does not keep images
		// from an earlier topic.
		if (len > 1) {
			content2.setVisibility(VISIBLE);
			ImageHelper.setImageWithCache(imgs[1], content2, -1, false, true,
					0);
		} else {
			content2.setVisibility(GONE);
		}

		if (len > 2) {
			content3.setVisibility(VISIBLE);
			ImageHelper.setImageWithCache(imgs[2], content3, -1, false, true,
					0);
		} else {
			content3.setVisibility(GONE);
		}

		userName.setText(topic.publisher.getuName());
		// The time text is built from the topic's ctime by StringUtil.getTopicTime.
		time.setText(StringUtil.getTopicTime(topic.ctime));
		// The text is set even though this view is never attached.
		tag.setText(topic.getFilter());
		title.setText(topic.getName());

	}
}
