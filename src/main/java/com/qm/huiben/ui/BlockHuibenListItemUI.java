/*
 * List row for one single picture book: a cover image on the left and, aligned to its top, a
 * column with name, brief, a recommendation count and the first smart tag. Every size is a base
 * value multiplied by the uiScale passed to the constructor. The views are built once there and
 * refilled by setData. setData hides the row for anything that is not a single book and clears the
 * held resource, so onClick then does nothing. Otherwise a tap opens the book by its orid.
 */
package com.qm.huiben.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.huiben.activity.OpenHuibenAct;
import com.qm.park.common.ui.IXbResUI;
import com.fennovo.qmpark.R;

/**
 * 绘本列表项：封面、名称、简介、推荐数和智能标签，点击打开绘本
 */
public class BlockHuibenListItemUI extends RelativeLayout implements IXbResUI, View.OnClickListener {
	/**
	 * Base row height; the divider line's top margin is derived from it, and that margin also sets
	 * the row's content height.
	 */
	private static final int BASE_HEIGHT = 202;
	private static final int BASE_IMG_WIDTH = 240;
	private static final int BASE_IMG_HEIGHT = 150;
	private static final int BASE_LEFT = 26;
	private static final float BASE_NAME_TEXTSIZE = 33.6f;
	private static final float BASE_BRIEF_TEXTSIZE = 28.8f;
	private static final float BASE_OTHER_TEXTSIZE = 25f;
	private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
	private static final int COLOR_BRIEF_TEXTCOLOR = 0xff666666;
	private static final int COLOR_RECOMMEND_TEXTCOLOR = 0xff999999;
	private static final int COLOR_INTEL_TEXTCOLOR = 0xffff7937;

	private final Activity act;
	private final float uiScale;
	private final ImageView imgView;
	private final TextView nameView, briefView, recommendView, intelView;
	private XbResource huiben;

	public BlockHuibenListItemUI(Activity act, float uiScale) {
		super(act);
		this.act = act;
		this.uiScale = uiScale;
		setOnClickListener(this);

		int left = (int) (BASE_LEFT * uiScale);
		imgView = new ImageView(act);
		// This id is what the info column's RIGHT_OF and ALIGN_TOP rules point to.
		imgView.setId(R.id.huibenitemui_img);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setBackgroundColor(0xffcccccc);
		LayoutParams params = new LayoutParams((int) (BASE_IMG_WIDTH * uiScale), (int) (BASE_IMG_HEIGHT * uiScale));
		params.leftMargin = left;
		// Centres the cover vertically: (202 - 150) / 2 = 26 in integer math before scaling, e.g.
		// 39px at uiScale 1.5.
		params.topMargin = (int) ((BASE_HEIGHT - BASE_IMG_HEIGHT) / 2 * uiScale);
		imgView.setLayoutParams(params);
		addView(imgView);

		LinearLayout infoLayout = new LinearLayout(act);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		params = new LayoutParams(-1, -2);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.huibenitemui_img);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.huibenitemui_img);
		// A 15-unit gap separates the column from the cover, and the right margin mirrors the
		// cover's left margin.
		params.leftMargin = (int) (15 * uiScale);
		params.rightMargin = left;
		infoLayout.setLayoutParams(params);
		addView(infoLayout);

		nameView = newText(BASE_NAME_TEXTSIZE, COLOR_NAME_TEXTCOLOR);
		infoLayout.addView(nameView);
		briefView = newText(BASE_BRIEF_TEXTSIZE, COLOR_BRIEF_TEXTCOLOR);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -2);
		llp.topMargin = (int) (15 * uiScale);
		briefView.setLayoutParams(llp);
		infoLayout.addView(briefView);

		LinearLayout otherLayout = new LinearLayout(act);
		otherLayout.setOrientation(LinearLayout.HORIZONTAL);
		llp = new LinearLayout.LayoutParams(-1, -2);
		llp.topMargin = (int) (18 * uiScale);
		otherLayout.setLayoutParams(llp);
		infoLayout.addView(otherLayout);
		recommendView = newText(BASE_OTHER_TEXTSIZE, COLOR_RECOMMEND_TEXTCOLOR);
		recommendView.setCompoundDrawables(icon(R.drawable.park_today_recommend_blue), null, null, null);
		recommendView.setCompoundDrawablePadding((int) (8 * uiScale));
		otherLayout.addView(recommendView);
		intelView = newText(BASE_OTHER_TEXTSIZE, COLOR_INTEL_TEXTCOLOR);
		intelView.setCompoundDrawables(icon(R.drawable.park_tellstory_star), null, null, null);
		intelView.setCompoundDrawablePadding((int) (5 * uiScale));
		llp = new LinearLayout.LayoutParams(-2, -2);
		llp.leftMargin = (int) (25 * uiScale);
		intelView.setLayoutParams(llp);
		otherLayout.addView(intelView);

		View lineView = new View(act);
		lineView.setBackgroundColor(0xffcccccc);
		params = new LayoutParams(-1, 1);
		// Places a 1px line whose bottom sits at the scaled row height; e.g. uiScale 1 gives a top
		// margin of 201.
		params.topMargin = (int) (BASE_HEIGHT * uiScale) - 1;
		lineView.setLayoutParams(params);
		addView(lineView);
	}

	private TextView newText(float size, int color) {
		TextView tv = new TextView(act);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(color);
		// The size is in pixels, so it follows uiScale rather than the system font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * uiScale);
		return tv;
	}

	private Drawable icon(int resId) {
		Drawable drawable = ContextCompat.getDrawable(act, resId);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here;
		// icons are 28 base units square.
		drawable.setBounds(0, 0, (int) (28 * uiScale), (int) (28 * uiScale));
		return drawable;
	}

	@Override
	public int getResType() {
		// Before any data is set, the row still reports the plain book type.
		return huiben != null ? huiben.getResType() : XbResourceType.XBRESTYPE_HUIBEN;
	}

	@Override
	public void setData(XbResource res, int blockResType, boolean needTopPadding) {
		// 只显示单个绘本
		if (res == null || XbResourceType.getBaseType(res.getResType()) != XbResourceType.XBRESTYPE_HUIBEN
				|| XbResourceType.isSeriesType(res.getResType())) {
			// Clearing huiben makes onClick ignore taps on the hidden row.
			huiben = null;
			setVisibility(View.GONE);
			return;
		}
		huiben = res;
		setVisibility(View.VISIBLE);
		ImageHelper.setImageWithCache(res.getThumbUrl(false), imgView, -1, false, true, 10 * uiScale);
		nameView.setText(res.getName());
		briefView.setText(res.getBrief());
		// The recommend text fills a format resource with the resource's point string.
		recommendView.setText(getResources().getString(R.string.count_parent_recommend, res.getPointStr()));
		String intelName = res.getFirstIntelName();
		// The tag is hidden when its name is null or empty; setText still runs, so a reused row
		// never keeps an old tag.
		intelView.setVisibility(intelName == null || "".equals(intelName) ? View.GONE : View.VISIBLE);
		intelView.setText(intelName);
	}

	@Override
	public void onClick(View v) {
		if (huiben != null) {
			OpenHuibenAct.open(act, huiben.getOrid());
		}
	}
}
