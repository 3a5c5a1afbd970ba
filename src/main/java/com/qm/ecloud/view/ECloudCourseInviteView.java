/*
 * Shows an invite-code entry page: a title image, a prompt, a numeric text field, a submit image
 * button and three lines of information, all placed with top margins scaled by uiScaleX. Clicking
 * submit trims the entered text and passes it to Callback.invite only when it is exactly 8
 * characters long; otherwise it shows a toast and the callback is not called.
 */
package com.qm.ecloud.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovo.qmpark.R;

public class ECloudCourseInviteView extends RelativeLayout {
	private static final int BASE_TITLE_TOP = 38;
	private static final int BASE_TITLE_WIDTH = 737;
	private static final int BASE_TITLE_HEIGHT = 134;

	private static final int BASE_EDIT_PROMPT_TEXTCOLOR = 0xFF333333;
	private static final int BASE_EDIT_PROMPT_TOP = 236;
	private static final int BASE_EDIT_PROMPT_TEXTSIZE = 48;

	private static final int BASE_EDIT_TEXTCOLOR = 0xFF46AFFE;
	private static final int BASE_EDIT_TEXTSIZE = 48;
	private static final int BASE_EDIT_TOP = 313;
	private static final int BASE_EDIT_HEIGHT = 100;

	private static final int BASE_SUBMIT_TOP = 452;
	private static final int BASE_SUBMIT_WIDTH = 371;
	private static final int BASE_SUBMIT_HEIGHT = 82;

	private static final int BASE_INFO_TOP = 636;
	private static final int BASE_INFO_TEXTSIZE = 35;
	private static final int BASE_INFO_TEXTCOLOR = 0xFF666666;

	/**
	 * Horizontal margin applied to both sides of the prompt, the field and the information text.
	 */
	private static final int BASE_MARGINH = 20;

	private EditText editText;
	private ImageView submitBtn;
	private Callback callback;

	/**
	 * Builds no children and sets no callback, so the page is empty when made this way.
	 */
	public ECloudCourseInviteView(Context context) {
		super(context);
	}

	/**
	 * Each child's vertical position comes from its own top margin, not from rules relative to
	 * other views, so they stack at fixed scaled offsets.
	 */
	public ECloudCourseInviteView(Context context, Callback callback, float uiScaleX) {
		super(context);

		setBackgroundColor(Color.WHITE);

		this.callback = callback;
		int marginH = (int) (BASE_MARGINH * uiScaleX);
		ImageView titleImg = new ImageView(context);
		titleImg.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(
				(int) (BASE_TITLE_WIDTH * uiScaleX), (int) (BASE_TITLE_HEIGHT * uiScaleX));
		temp.topMargin = (int) (BASE_TITLE_TOP * uiScaleX);
		temp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleImg.setLayoutParams(temp);
		titleImg.setImageResource(R.drawable.ecloud_invite_img);
		addView(titleImg);

		{

			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_EDIT_PROMPT_TEXTSIZE * uiScaleX);
			textView.setTextColor(BASE_EDIT_PROMPT_TEXTCOLOR);
			textView.setText("请输入邀请码开启课程");
			temp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			temp.leftMargin = marginH;
			temp.rightMargin = marginH;
			temp.topMargin = (int) (BASE_EDIT_PROMPT_TOP * uiScaleX);
			textView.setLayoutParams(temp);
			addView(textView);
		}

		{

			editText = new EditText(context);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_EDIT_TEXTSIZE * uiScaleX);
			editText.setTextColor(BASE_EDIT_TEXTCOLOR);
			editText.setBackgroundColor(0xFFDFDFDF);
			editText.setHint("请输入8位邀请码");
			// Restricts the soft keyboard to digits; the length check happens only on submit.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			temp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					(int) (BASE_EDIT_HEIGHT * uiScaleX));
			temp.leftMargin = marginH;
			temp.rightMargin = marginH;
			temp.topMargin = (int) (BASE_EDIT_TOP * uiScaleX);
			editText.setLayoutParams(temp);
			addView(editText);
		}

		{

			submitBtn = new ImageView(context);
			submitBtn.setScaleType(ImageView.ScaleType.FIT_XY);
			submitBtn.setImageResource(R.drawable.ecloud_invite_btn_selector);
			submitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Trimming first means surrounding spaces do not count towards the required 8
					// characters.
					String no = editText.getText().toString().trim();
					if (no != null && !"".equals(no) && no.length() == 8) {
						// The callback comes from the constructor and is called without a null
						// check, so it must be non-null.
						ECloudCourseInviteView.this.callback.invite(no);
					} else {
						Toast.makeText(getContext(), "请输入正确的邀请码", Toast.LENGTH_SHORT).show();
					}
				}
			});
			temp = new RelativeLayout.LayoutParams((int) (BASE_SUBMIT_WIDTH * uiScaleX),
					(int) (BASE_SUBMIT_HEIGHT * uiScaleX));
			temp.topMargin = (int) (BASE_SUBMIT_TOP * uiScaleX);
			temp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			submitBtn.setLayoutParams(temp);
			addView(submitBtn);
		}
		
		{

			TextView infoView = new TextView(context);
			infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_INFO_TEXTSIZE * uiScaleX);
			infoView.setTextColor(BASE_INFO_TEXTCOLOR);
			temp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Three lines of information, separated by blank lines through the embedded line
			// breaks.
			infoView.setText("☆本课程由示例公司和示例合作方联合打造"+"\n\n☆请与孩子所在幼儿园联系获取邀请码"+"\n\n☆全国统一客服热线：400 000 0000");
			temp.topMargin = (int) (BASE_INFO_TOP * uiScaleX);
			temp.leftMargin = marginH;
			temp.rightMargin = marginH;
			infoView.setLayoutParams(temp);
			addView(infoView);
		}

	}

	/**
	 * Receives the trimmed 8-character code on each valid submit.
	 */
	public interface Callback {
		void invite(String code);
	}
}
