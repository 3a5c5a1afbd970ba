/*
 * Builds a fixed-height title bar with a bold red label on the left and a grey "more" text pinned
 * to the right edge, all sized by uiScaleX. The host stores a group id through setData. Tapping
 * "more" passes that id to the callback's openGroupDetailAct. If the id is null or empty, or no
 * callback was given, it shows a toast instead. The click handler reads the field only when
 * tapped, so setData may run any time before the tap.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 家校圈群组标题栏
 * 线下班级详细界面标题栏
 */
public class ECloudGradeDetailGroupTitleView extends RelativeLayout {
	private static final int BASE_HEIGHT = 80;
	private static final int BASE_MORE_TEXTCOLOR = 0xff999999;// 灰色
	private static final int BASE_TITLE_TEXTCOLOR = 0xffcc0000;// 文字红色
	private static final int BASE_MORE_TEXTSIZE = 38;
	private static final int BASE_TITLE_TEXTSIZE = 38;

	public ECloudGradeDetailGroupTitleView(Context context) {
		super(context);
	}

	public ECloudGradeDetailGroupTitleView(Context context,
			final IECloudGradeDetailViewCallBack callback, float uiScaleX) {
		super(context);

		// Base pixel sizes scale linearly and are truncated: with uiScaleX 1.5 the bar is 120 px
		// high and the side margins are 19 px (19.5 cut down).
		final int h = (int) (BASE_HEIGHT * uiScaleX);
		final int margin_h = (int) (13 * uiScaleX);
		final int padding_h = (int) (10 * uiScaleX);

		// title
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		// The unit is raw pixels, so the text grows only with uiScaleX and not with screen
		// density.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE
				* uiScaleX);
		title.setTextColor(BASE_TITLE_TEXTCOLOR);
		title.setText("课程互动");
		title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, h);
		params.leftMargin = margin_h;
		title.setLayoutParams(params);
		this.addView(title);

		// more
		TextView more = new TextView(context);
		more.setGravity(Gravity.CENTER);
		more.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_MORE_TEXTSIZE
				* uiScaleX);
		more.setTextColor(BASE_MORE_TEXTCOLOR);
		more.setText("更多>");
		more.setPadding(padding_h, 0, padding_h, 0);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != callback) {
					if (null == groupId || "".equals(groupId)) {
						Toast.makeText(context, "圈子数据加载失败",
								Toast.LENGTH_SHORT).show();
					} else {
						callback.openGroupDetailAct(groupId);
					}
				} else {
					Toast.makeText(context, "无法处理点击事件", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, h);
		// Both texts use height h and centered gravity, so the label and "more" sit on the same
		// vertical band.
		params1.addRule(ALIGN_PARENT_RIGHT);
		params1.rightMargin = margin_h;
		more.setLayoutParams(params1);
		this.addView(more);

	}

	/**
	 * Null until setData runs; while it is null or empty, a tap shows the load-failure toast.
	 */
	private String groupId = null;

	public void setData(String groupId) {
		this.groupId = groupId;
	}

}
