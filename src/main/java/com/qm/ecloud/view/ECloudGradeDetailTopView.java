/*
 * Builds a course header with a cover image at the top left and the class name scrolling to its
 * right. The row below holds the course name and, at the right, a tappable count text. setData
 * stores the ids and role and fills all four views. Tapping the count calls openCourseDetailAct
 * with whatever ids and role are stored at that moment. initView runs once, from the
 * three-argument constructor, and derives every size from uiScaleX; the one-argument constructor
 * adds no children.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.ImageHelper;
import com.qm.ui.MarqueeTextView;
import com.fennovo.qmpark.R;

/**
 * 家校圈年级课程列表的头部显示的课程封面及班级名称、课程名称、课程数量及进入课程详细的click
 */
public class ECloudGradeDetailTopView extends RelativeLayout {
	// 区分教师、家长
	private boolean isTeacher = false;

	public ECloudGradeDetailTopView(Context context) {
		super(context);
	}

	private ImageView kgIconView;
	private MarqueeTextView gradeNameView;
	private MarqueeTextView courseNameView;
	private TextView numView;
	private IECloudGradeDetailViewCallBack callback;
	private String courseId;
	private String gradeId;
	private String kgIconUrl;

	/**
	 * Read by initView for every size, so it must be assigned before initView runs.
	 */
	private float uiScaleX;

	public ECloudGradeDetailTopView(Context context, float uiScaleX,
			IECloudGradeDetailViewCallBack callback) {
		super(context);
		// The scale and callback are assigned before initView so that the sizes and listener see
		// real values.
		this.uiScaleX = uiScaleX;
		this.callback = callback;
		initView();
	}

	private void initView() {
		this.setBackgroundColor(Color.WHITE);

		final Context context = getContext();
		// At scale 1 the icon is 109x62 px, placed 23 px from the left and 26 px from the top; the
		// class name's right margin equals that left margin.
		final int variableTop = (int) (26 * uiScaleX);
		final int firstItemLeft = (int) (23 * uiScaleX);
		final int variableRight = firstItemLeft;
		final int variableWidth = (int) (109 * uiScaleX);
		final int variableHeight = (int) (62 * uiScaleX);

		// 图标kgIcon
		kgIconView = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				variableWidth, variableHeight);
		params.leftMargin = firstItemLeft;
		params.topMargin = variableTop;
		kgIconView.setLayoutParams(params);
		addView(kgIconView);

		// 年级名称
		// 上下15间距
		int gradeNameLeft = firstItemLeft + variableWidth + firstItemLeft / 2;
		// The class name starts after the icon plus half a margin: at scale 1, 23 + 109 + 11 = 143
		// px from the left.
		gradeNameView = new MarqueeTextView(getContext());
		gradeNameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		gradeNameView.setTextcolor(BASE_GRADE_TITLE_COLOR);
		gradeNameView.setTextsize(BASE_GRADE_TITLE_TEXTSIZE * uiScaleX);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, variableHeight);
		params1.topMargin = variableTop;
		params1.leftMargin = gradeNameLeft;
		params1.rightMargin = variableRight;
		gradeNameView.setLayoutParams(params1);
		addView(gradeNameView);

		// 课程名称
		// 年级名称属性距上方的distance
		int topApart = (int) (variableTop + (variableHeight + 15 * uiScaleX));
		// The second row starts 15 px below the icon row: at scale 1, topApart is 26 + 62 + 15 =
		// 103 px, and the row is 76 px high.
		final int variableHeight2 = (int) (76 * uiScaleX);
		final int p = (int) (10 * uiScaleX);
		final int numRight = (int) (13 * uiScaleX);

		numView = new TextView(context);
		// The id lets courseNameView use it as its LEFT_OF anchor.
		numView.setId(NUMVIEW_ID);
		numView.setPadding(p, 0, p, 0);
		numView.setGravity(Gravity.CENTER);
		numView.setTextColor(BASE_GRADE_SUN_COURSE_COLOR);
		numView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_GRADE_SUN_COURSE
				* uiScaleX);
		numView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != callback) {
					// Fields are read at tap time; before setData, gradeId and courseId are null
					// and isTeacher is false.
					callback.openCourseDetailAct(gradeId, courseId, isTeacher);
				}
			}
		});
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, variableHeight2);
		params3.topMargin = topApart;
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.rightMargin = numRight;
		numView.setLayoutParams(params3);
		this.addView(numView);

		// 课程名
		courseNameView = new MarqueeTextView(context);
		courseNameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		courseNameView.setTextcolor(BASE_GRADE_TITLE_COLOR);
		courseNameView.setTextsize(BASE_COURSE_TITLE_TEXTSIZE * uiScaleX);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, variableHeight2);
		params4.topMargin = topApart;
		params4.leftMargin = firstItemLeft;
		// MATCH_PARENT width bounded by LEFT_OF makes the course name fill the gap up to the
		// count, so a long name scrolls instead of running under it.
		params4.addRule(RelativeLayout.LEFT_OF, NUMVIEW_ID);
		courseNameView.setLayoutParams(params4);
		addView(courseNameView);
	}

	/**
	 * RelativeLayout rules refer to views by id, so a resource id is used.
	 */
	private static final int NUMVIEW_ID = R.id.NUMVIEW_ID;// 使用id资源定义NUMVIEW_ID

	// 适配
	private static final int BASE_COURSE_TITLE_TEXTSIZE = 42;

	private static final int BASE_GRADE_TITLE_TEXTSIZE = 48;

	private static final int BASE_GRADE_SUN_COURSE = 38;

	private static final int BASE_GRADE_TITLE_COLOR = 0xff333333;

	private static final int BASE_GRADE_SUN_COURSE_COLOR = 0xff999999;

	/**
	 * 数据填充入口
	 * 
	 * @param gradeId
	 *            班级ID
	 * @param courseId
	 *            课程ID
	 * @param num
	 *            综述数量
	 * @param gradeName
	 *            班级名称
	 * @param courseName
	 *            课程名称
	 * @param url
	 *            课程封面
	 * @param isTeacher
	 *            用户角色
	 */
	public void setData(String gradeId, String courseId, int num,
			String gradeName, String courseName, String url, boolean isTeacher) {
		this.gradeId = gradeId;
		this.courseId = courseId;
		this.isTeacher = isTeacher;
		this.kgIconUrl = url;
		ImageHelper.setImageWithCache(url, kgIconView, -1, false, false, 0);
		gradeNameView.setTitle(gradeName);
		// 如果课程名称过长如何显示？
		courseNameView.setTitle(courseName);
		// The count text comes from the sum_count_course string resource with num as its format
		// argument.
		numView.setText(getResources().getString(R.string.sum_count_course,
				num));
	}

}
