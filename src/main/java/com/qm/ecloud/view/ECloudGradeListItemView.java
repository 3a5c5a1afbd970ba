/*
 * Builds a class list row with the class name on top and the head teacher and pupil count side by
 * side below it. A thin grey divider sits under them, and everything is scaled by uiScaleX.
 * setData fills the three texts from an ECloudGrade through formatted string resources. Given
 * null, it shows a failure message, an empty teacher and a count of 0 instead. Only the
 * two-argument constructor creates the child views.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.ecloud.bean.ECloudGrade;
import com.fennovo.qmpark.R;

/**
 * 班级的item-- 点击后进入班级详细界面
 * 
 */
public class ECloudGradeListItemView extends RelativeLayout {
	private TextView gradeName;// 班级名称
	private TextView name;// 班主任
	private TextView num;// 班级人数
	private static final int BASE_PADDING_H = 40;
	private static final int BASE_PADDING_V = 32;

	private static final int BASE_NUM_TEXTSIZE = 28;
	private static final int BASE_NUM_TEXTCOLOR = 0xffff0000;// 红色
	private static final int BASE_NUM_LEFT = 40;

	private static final int BASE_NAME_TEXTSIZE = 28;
	private static final int BASE_NAME_TEXTCLOR = 0xff999999;

	private static final int BASE_GRADENAME_TEXTSIZE = 32;
	private static final int BASE_GRADENAME_TEXTCOLOR = 0xff333333;

	public ECloudGradeListItemView(Context context) {
		super(context);
	}

	public ECloudGradeListItemView(Context context, float uiScaleX) {
		super(context);

		final int padding_h = (int) (BASE_PADDING_H * uiScaleX);
		final int padding_v = (int) (BASE_PADDING_V * uiScaleX);

		gradeName = new TextView(context);
		// The ids for the class name and teacher views are anchors for the BELOW and RIGHT_OF
		// rules of the views that follow.
		gradeName.setId(R.id.GRADENAME_ID);// 使用R文件
		gradeName.setGravity(Gravity.START);
		gradeName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BASE_GRADENAME_TEXTSIZE * uiScaleX);
		gradeName.setTextColor(BASE_GRADENAME_TEXTCOLOR);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = padding_h;
		params.rightMargin = padding_h;
		params.topMargin = padding_v;
		gradeName.setLayoutParams(params);
		addView(gradeName);

		name = new TextView(context);
		name.setId(R.id.NAME_ID);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE
				* uiScaleX);
		name.setTextColor(BASE_NAME_TEXTCLOR);
		name.setGravity(Gravity.START);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(BELOW, R.id.GRADENAME_ID);
		// The teacher line sits 8 px below the class name at scale 1, matching the count's top
		// margin so both share one line.
		params1.topMargin = (int) (8 * uiScaleX);
		params1.leftMargin = padding_h;
		name.setLayoutParams(params1);
		addView(name);

		num = new TextView(context);
		num.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NUM_TEXTSIZE
				* uiScaleX);
		num.setTextColor(BASE_NUM_TEXTCOLOR);
		num.setGravity(Gravity.START);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(BELOW, R.id.GRADENAME_ID);
		params2.topMargin = (int) (8 * uiScaleX);
		// The count follows the teacher name on the same line with a 40 px gap at scale 1, so a
		// longer teacher name pushes the count right.
		params2.addRule(RIGHT_OF, R.id.NAME_ID);
		params2.leftMargin = (int) (BASE_NUM_LEFT * uiScaleX);
		params2.rightMargin = padding_h;
		num.setLayoutParams(params2);
		addView(num);

		View bottom = new View(context);
		bottom.setBackgroundColor(Color.LTGRAY);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, uiScaleX > 1 ? 2 : 1);
		// The divider is anchored below the teacher line and not the count. It is inset by half
		// the horizontal padding on each side, 20 px at scale 1.
		params3.addRule(BELOW, R.id.NAME_ID);
		params3.topMargin = padding_v;
		params3.leftMargin = padding_h / 2;
		params3.rightMargin = padding_h / 2;
		bottom.setLayoutParams(params3);
		addView(bottom);
	}

	public void setData(ECloudGrade gradeInfo) {

		// A null grade still fills every text, so a reused row never keeps an earlier class's
		// values.
		if (null == gradeInfo) {
			gradeName
					.setText(getResources().getString(R.string.get_info_fail));
			// The headTeacher resource is formatted with an empty string, leaving only its fixed
			// text.
			name.setText(getResources().getString(R.string.headTeacher, ""));
			num.setText(getResources().getString(R.string.count_people, 0));
		} else {
			gradeName.setText(gradeInfo.getName());
			name.setText(getResources().getString(R.string.headTeacher,
					gradeInfo.getChargerName()));
			// The pupil count is passed as the format argument of the count_people resource, the
			// same one that receives 0 in the null case.
			num.setText(getResources().getString(R.string.count_people,
					gradeInfo.getChildNum()));
		}
	}

}
