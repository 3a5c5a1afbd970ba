/*
 * A row in a collection list that shows an item's picture, title, age range, publisher,
 * intelligence attribute and description, with a select toggle shown only in edit mode. setData
 * stores the edit and selection flags, wires the select area to Callback.onSelect and picks the
 * checked or unchecked button image. It then fills the views through setDefault and setText. The
 * isEdit field is shared with the row's click listener: while it is true, taps on the row are not
 * reported as jump-URL clicks, so the row acts as a selection target rather than a link.
 */
package com.qm.shop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabeNor.domain.Domain_ShopItem;
import com.qm.common.ImageHelper;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class XBShopCollectionItemUI extends AutoRelativeLayout {
	
	private static final int COLOR_BG = 0xffffffff;
	protected final Context context;
	
	private AutoRelativeLayout mainLayout, layout_pic, layout_select;
	private AutoLinearLayout layout_info;
	public TextView text_title, text_age, text_publisher, text_mi, text_description;
	private ImageButton btn_select;
	public ImageView img_pic;
	
	protected final float uiScale;
	
	protected final Callback callback;
	
	@SuppressLint("NewApi")
	public XBShopCollectionItemUI(Context context, float uiScale, Callback callback, LayoutParams params) {
		super(context);
		this.context = context;
		this.uiScale = uiScale;
		this.callback = callback;
		this.setBackgroundColor(COLOR_BG);
		
		mainLayout = (AutoRelativeLayout) View.inflate(context, R.layout.ui_shop_collection_item, null);
		// Unlike the base shop item, the caller's params are applied to the inflated layout.
		mainLayout.setLayoutParams(params);
		addView(mainLayout);
		
		layout_select = (AutoRelativeLayout) mainLayout.findViewById(R.id.ui_shop_collection_item_edit_layout);
		btn_select = (ImageButton) layout_select.findViewById(R.id.ui_shop_collection_item_edit_btn);
		
		layout_pic = (AutoRelativeLayout) mainLayout.findViewById(R.id.ui_shop_collection_item_layout_pic);
		img_pic = (ImageView) layout_pic.findViewById(R.id.ui_shop_collection_item_pic);
		
		layout_info = (AutoLinearLayout) mainLayout.findViewById(R.id.ui_shop_collection_item_layout_info);
		text_title = (TextView) mainLayout.findViewById(R.id.ui_shop_collection_item_text_title);
		text_age = (TextView) mainLayout.findViewById(R.id.ui_shop_collection_item_text_age);
		text_publisher = (TextView) mainLayout.findViewById(R.id.ui_shop_collection_item_text_publisher);
		text_mi = (TextView) mainLayout.findViewById(R.id.ui_shop_collection_item_text_mi);
		text_description = (TextView) mainLayout.findViewById(R.id.ui_shop_collection_item_text_description);
	}
	
	public void createContentLayout() {
		
	}
	
	/**
	 * 更新ui数据
	 * @param item
	 */
	public void setData(final Domain_ShopItem item, boolean isEdit, boolean isSelect) {
		this.isEdit = isEdit;
		this.isSelect = isSelect;
		// A new listener is created on each bind and captures that call's item, so a reused row
		// always reports the item it was bound to most recently.
		layout_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSelect(item);
				}
			}
		});
		if (isEdit) {
			layout_select.setVisibility(VISIBLE);
		} else {
			layout_select.setVisibility(GONE);
		}
		if (isSelect) {
			btn_select.setBackgroundResource(R.drawable.btn_yixuan);
		} else {
			btn_select.setBackgroundResource(R.drawable.btn_weixuan);
		}
		// The numeric mi value is turned into a display label by getMiName before it reaches
		// setDefault.
		setDefault(item.getImgURLString(), item.getName(), item.getAgeSection(), item.getPublisherName(), getMiName(item.getMi()), item.getDescription(), item.getJumpURLString());
		setEditMode(isEdit);
	}
	
	/**
	 * 更新ui布局
	 * @param urlString 图片url
	 * @param title 标题
	 * @param age 年龄段
	 * @param publisher 出版社
	 * @param mi 多元智能属性
	 * @param jumpUrl 
	 */
	public void setDefault(final String urlString, String title, String age, String publisher, String mi, String description, final String jumpUrl){
		// The listener reads isEdit when the row is tapped, not when the listener is set. A later
		// setEditMode call therefore changes whether taps reach the callback without binding the
		// row again.
		mainLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (callback != null && !isEdit) {
					callback.onShopCollectionItemClick(jumpUrl);					
				}
			}
		});
		// A null URL leaves the picture on the default icon background, and no cached image is
		// loaded.
		if (urlString != null) {
			img_pic.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
			ImageHelper.setImageWithCache(urlString, img_pic, -1, false,
					true, 0);
		} else {
			img_pic.setBackgroundResource(R.drawable.default_icon);
		}
		
		setText(text_title, "", title, "");
		// The prefix and suffix are written even when the content is null. For example, age "3-6"
		// shows "年龄: 3-6岁", and a null age still shows "年龄: 岁".
		setText(text_age, "年龄: ", age, "岁");
		setText(text_publisher, "出版社: ", publisher, "");
		setText(text_mi, "多元智能属性: ", mi, "");
		setText(text_description, "简介: ", description, "");
	}
	
	/**
	 * 设置标签样式
	 * @param obj 要设置文字的TextView
	 * @param perfix 前缀
	 * @param content 具体文字
	 * @param suffix 后缀
	 */
	private void setText(@NonNull TextView obj, @NonNull String perfix, String content, String suffix) {
		// A null content or suffix is written as an empty string. The prefix is appended as given,
		// so callers pass a non-null value.
		StringBuilder _builder = new StringBuilder();
		_builder.append(perfix);
		_builder.append(content == null ? "" : content);
		_builder.append(suffix == null ? "" : suffix);
		obj.setText(_builder.toString());
	}
	
	private boolean isEdit;
	
	public void setEditMode(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	/**
	 * 获取多元智能属性
	 * @param mi
	 * @return
	 */
	private String getMiName(@NonNull int mi) {
		// Only 0 maps to "自我认知"; every other value, such as 1 or -1, maps to "智利开发".
		return mi == 0 ? "自我认知" : "智利开发";
	}
	
	public void onDataChange(int dataType, String dataID, String dataName) {
		
	}
	
	/**
	 * Implemented by the list owner. Row taps outside edit mode go to onShopCollectionItemClick,
	 * and taps on the select area go to onSelect in any mode.
	 */
	public static interface Callback {		
		/**
		 * 点击事件的回调
		 * @param url
		 */
		void onShopCollectionItemClick(@NonNull String url);
		
		void onSelect(Domain_ShopItem item);
	}
	
	private boolean isSelect;
}
