/*
 * Base tile view for one resource: the constructor inflates the unit layout into itself and wires
 * a picture, two white counters found inside the picture's layout, and a grey title. setDefault
 * fills these views with fallbacks for null input. Subclasses must provide setData and
 * createContentLayout. The nested Callback interface lists the navigation actions that a host
 * implements.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.cinema.bean.VideoBean;
import com.qm.common.ImageHelper;
import com.qm.park.bean.HuodongBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

public abstract class ResourceUnitUI extends AutoRelativeLayout {
	protected final float uiScale;
	private AutoRelativeLayout mainLayout;
	public ImageView img_pic;
	public TextView text_up;
	public TextView text_comment;
	public TextView text_title;
	private static final int COLOR_BG = 0xffffffff;

	@SuppressLint("NewApi")
	public ResourceUnitUI(Context context, float uiScale, Callback callback, AutoRelativeLayout.LayoutParams layoutParams) {
		super(context);
		setBackgroundColor(COLOR_BG);
		// Inflating with a null root means no parent params are set on the inflated layout, so the
		// caller's layoutParams are applied before it is added.
		mainLayout = (AutoRelativeLayout) View.inflate(context, R.layout.ui_resource_unit, null);
		mainLayout.setLayoutParams(layoutParams);
		addView(mainLayout);

		this.uiScale = uiScale;

		AutoRelativeLayout layout_pic = (AutoRelativeLayout) mainLayout.findViewById(R.id.resource_unit_ui_layout_pic);
		img_pic = (ImageView) layout_pic.findViewById(R.id.resource_unit_ui_img_pic);
		// The info layout is looked up inside the picture layout, so both counters are children of
		// the picture area.
		AutoRelativeLayout layout_info = (AutoRelativeLayout) layout_pic.findViewById(R.id.resource_unit_ui_layout_info);
		// The left text view is bound to the comment count and the right one to the up count.
		text_comment = (TextView) layout_info.findViewById(R.id.resource_unit_ui_info_text_left);
		text_comment.setTextColor(0xffffffff);
		text_up = (TextView) layout_info.findViewById(R.id.resource_unit_ui_info_text_right);
		text_up.setTextColor(0xffffffff);

		text_title = (TextView) mainLayout.findViewById(R.id.resource_unit_ui_text_title);
		text_title.setTextColor(0xffa5a5a5);
	}

	public abstract void setData(Object data, int type);

	/**
	 * 创建Layout
	 */
	public abstract void createContentLayout();

	/**
	 * A null URL leaves the picture unloaded and shows the default icon as its background. Null
	 * counts show "0" and a null title shows an empty string.
	 */
	public void setDefault(String imgUrlString, String up, String comment, String title) {
		if (imgUrlString != null) {
			// The scale-type tag is set before the load call so it is already on the view when
			// ImageHelper receives it.
			img_pic.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
			ImageHelper.setImageWithCache(imgUrlString, img_pic, -1, false, true, 10f);
		} else {
			img_pic.setBackgroundResource(R.drawable.default_icon);
		}

		text_up.setText(up == null ? "0" : up);
		text_comment.setText(comment == null ? "0" : comment);
		text_title.setText(title == null ? "" : title);

	}

	/**
	 * This method does nothing here; subclasses may override it.
	 */
	public void onDataChange(int type, String title, String catalog) {

	}

	/**
	 * 回调方法
	 */
	public interface Callback {
		public void openTellStory(XingBookStoreBean bean);

		public void downTellStory(XingBookStoreBean bean);

		public void openTellStoryDetail(XingBookStoreBean bean);

		public void openCinemaVideo(VideoBean bean);

		public void openMoreActivity();

		public void openActivity(HuodongBean bean);

		/**
		 * 分段切换
		 */
		public void onSegmentClicked(int type);

		/**
		 * 更多
		 */
		public void openmore(int type);

		/**
		 * 打开对应的图audio
		 */
		public void openPictureAudio(String id);
	}
}
