/*
 * Builds one clickable list row: a grey divider, a white padded block with a square thumbnail and
 * a BaikeListItemRightView to its right, then a second divider. setData casts the resource to
 * BaikeBean, loads the thumbnail through ImageHelper, hands the bean to the info view and shows or
 * hides the row. A click opens the bean's screen through XbResourceType. Child views are built on
 * the application context, and the Activity is kept for starting that screen.
 */
package com.qm.baike.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qm.baike.bean.BaikeBean;
import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.fennovo.qmpark.R;

public class BaikeListItemUI extends LinearLayout implements View.OnClickListener,
		IXbResUI {

	private static final String TAG = BaikeListItemUI.class.getSimpleName();

	private BaikeBean baike;
	private final ImageView icon;
	private final BaikeListItemRightView infoView;
	private final int paddingH;
	private final int paddingV;
	private final int marginV;
	private final int icon_size;
	private final int icon_right;
	private final Activity act;

	private final static int BASE_ICON_SIZE = 200;
	private final static int BASE_ICON_RIGHT = 10;
	private static final int VIEW_ID_ICON = R.id.search_baikeitem_icon;

	public BaikeListItemUI(Activity act, float uiScale) {
		super(act.getApplicationContext());
		this.act = act;
		Context context = act.getApplicationContext();

		// Sizes scale from base pixel values; the vertical margin reuses the horizontal padding.
		paddingH = (int) (13 * uiScale);
		paddingV = (int) (22 * uiScale);
		marginV = paddingH;
		icon_size = (int) (BASE_ICON_SIZE * uiScale);
		icon_right = (int) (BASE_ICON_RIGHT * uiScale);

		setOrientation(VERTICAL);
		setOnClickListener(this);

		// 顶部分割线
		View topline = new View(context);
		topline.setBackgroundColor(Color.LTGRAY);
		LayoutParams params_ll = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		params_ll.topMargin = marginV;
		topline.setLayoutParams(params_ll);
		addView(topline);

		// 主内容区
		RelativeLayout centerView = new RelativeLayout(context);
		centerView.setPadding(paddingH, paddingV, paddingH, paddingV);
		centerView.setBackgroundColor(Color.WHITE);
		// The block height is the icon plus both vertical paddings, e.g. 200 + 2*22 = 244 px at
		// uiScale 1.
		params_ll = new LayoutParams(LayoutParams.MATCH_PARENT, icon_size
				+ paddingV * 2);
		centerView.setLayoutParams(params_ll);
		addView(centerView);

		// 底部分割线
		View bottomline = new View(context);
		bottomline.setBackgroundColor(Color.LTGRAY);
		params_ll = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		bottomline.setLayoutParams(params_ll);
		addView(bottomline);

		// 图标视图
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setPadding(0, 0, icon_right, 0);
		icon.setId(VIEW_ID_ICON);
		// The icon box is icon_size plus the right padding wide, so the FIT_XY image itself stays
		// icon_size square.
		RelativeLayout.LayoutParams params_rl = new RelativeLayout.LayoutParams(
				icon_size + icon_right, icon_size);
		icon.setLayoutParams(params_rl);
		centerView.addView(icon);

		// 右侧信息面板
		infoView = new BaikeListItemRightView(context);
		params_rl = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Placed right of the icon and stretched to its top and bottom, which fixes the height the
		// info view lays out and draws within.
		params_rl.addRule(RelativeLayout.RIGHT_OF, VIEW_ID_ICON);
		params_rl.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_ICON);
		params_rl.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_ICON);
		infoView.setLayoutParams(params_rl);
		centerView.addView(infoView);
	}

	@Override
	public void onClick(View v) {
		if (baike != null) {
			XbResourceType.startResourceActivity(act == null ? getContext()
					: act, baike);
		}
	}

	@Override
	public int getResType() {
		return XbResourceType.XBRESTYPE_BAIKE;
	}

	@Override
	public void setData(XbResource res, int blockResType,
			boolean needTopPadding) {
		// A resource that is not a BaikeBean fails the cast and is only logged, leaving baike as
		// it was; a null res sets baike to null and hides the row.
		try {
			baike = (BaikeBean) res;
		} catch (Exception e) {
			Log.w(TAG, "Method setData throws Exception!");
		}
		if (baike != null) {
			ImageHelper.setImageWithCache(baike.getThumbUrl(false), icon,
					R.drawable.default_baike_thumb, true, true, 0f);
			infoView.updateDate(baike);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

}
