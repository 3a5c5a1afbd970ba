/*
 * A white card view that inflates a picture-and-title layout, fills it from a Domain_ShopItem
 * through setData and setDefault, and passes taps on the picture to a Callback along with the
 * item's jump URL. setDirection shifts the picture container's horizontal margins for cells on the
 * left or right edge.
 */
package com.qm.shop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabeNor.domain.Domain_ShopItem;
import com.qm.common.ImageHelper;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class XBBaseShopItemUI extends AutoRelativeLayout {

	private static final int COLOR_BG = 0xffffffff;
	
	private AutoRelativeLayout mainLayout, layout_pic;
	public TextView text_title;
	public ImageView img_pic;
	
	protected final float uiScale;
	
	private Callback callback;
	
	@SuppressLint("NewApi")
	public XBBaseShopItemUI(Context context, float uiScale, Callback callback, LayoutParams params) {
		super(context);
		this.callback = callback;
		this.setBackgroundColor(COLOR_BG);
		mainLayout = (AutoRelativeLayout) View.inflate(context, R.layout.ui_base_shop_item, null);
		addView(mainLayout);
		
		this.uiScale = uiScale;
		
		layout_pic = (AutoRelativeLayout) mainLayout.findViewById(R.id.resource_unit_base_shop_item_layout_pic);
		img_pic = (ImageView) layout_pic.findViewById(R.id.resource_unit_base_shop_item_pic);
		text_title = (TextView) mainLayout.findViewById(R.id.resource_unit_base_shop_item_text_title);
		text_title.setTextColor(0xffa5a5a5);
	}
	
	public void onDataChange(int dataType, String dataID, String dataName) {
	}
	
	public void createContentLayout() {
	}
	
	/**
	 * Any object that is not a Domain_ShopItem, including null, is ignored, so the view keeps
	 * whatever it showed before.
	 */
	public void setData(Object obj) {
		if (obj instanceof Domain_ShopItem) {
			Domain_ShopItem item = (Domain_ShopItem) obj;
			setDefault(item.getImgURLString(), item.getName(), item.getJumpURLString());
		}
	}
	
	/**
	 * The click listener is attached only when an image URL is given. With a null URL the default
	 * icon is set as the background and no new listener is attached, so a listener from an earlier
	 * call stays on img_pic. A null text is shown as an empty title.
	 */
	public void setDefault(String urlString, String text, final String jumpUrl){
		if (urlString != null) {
			img_pic.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
			ImageHelper.setImageWithCache(urlString, img_pic, -1, false,
					true, 0);
			img_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// callback may be null, in which case a tap does nothing.
					if (callback != null) {
						callback.onShopItemClick(jumpUrl);					
					}
				}
			});
		} else {
			img_pic.setBackgroundResource(R.drawable.default_icon);
		}
		
		text_title.setText(text == null ? "" : text);
	}
	
	/**
	 * Only LEFT and RIGHT change anything; CENTER and any other value keep the current margins.
	 * LEFT gives a left margin of 30 px (60 / 2) and a right margin of 10 px, and RIGHT mirrors
	 * this. The existing LayoutParams object is changed in place.
	 */
	public void setDirection(int type){
		LayoutParams params;
		switch(type){
			case CellType.LEFT://left
				params = (LayoutParams) layout_pic.getLayoutParams();
				params.leftMargin = (int) (60 / 2);
				params.rightMargin = (int) (20 / 2);
				break;
			case CellType.RIGHT://right
				params = (LayoutParams) layout_pic.getLayoutParams();
				params.leftMargin = (int) (20 / 2);
				params.rightMargin = (int) (60 / 2);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Values accepted by setDirection.
	 */
	public static final class CellType {
		public static final int LEFT = 1;
		public static final int CENTER = 2;
		public static final int RIGHT = 3;
	}
	
	public static interface Callback {		
		void onShopItemClick(String url);
	}
}
