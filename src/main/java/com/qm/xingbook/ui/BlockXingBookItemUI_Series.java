/*
 * Shows a series as a wide thumbnail tile, with an optional title or a spacer of the same padding
 * height under it. The constructor fixes the layout from uiScale and its two flags; setData binds
 * a XingBookSeries, toggles the top spacer and hides the whole tile when the resource is not a
 * series. A tap opens the bound series through XbResourceType.
 */
package com.qm.xingbook.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.ui.ParkUIUtils;
import com.qm.xingbook.bean.XingBookSeries;
import com.fennovo.qmpark.R;

/**
 * 系列
 */
public class BlockXingBookItemUI_Series extends RelativeLayout implements IXbResUI, View.OnClickListener {

	/**
	 * Stays null when the tile is built with hasName false, so setData must check it before use.
	 */
	private TextView nameView;
	private final ImageView thumbView;
	private final View topPaddingView;
	private static final int BASE_THUMB_WIDTH = 326;
	private static final int BASE_THUMB_HEIGHT = 160;
	private static final int BASE_NAME_TEXTSIZE = 28;
	private static final int BASE_NAME_PADDINGV = 24;
	private static final int COLOR_NAME_TEXTCOLOR = 0xff666666;
	private XingBookSeries series;
	private final Context context;


	@SuppressLint("NewApi")
	public BlockXingBookItemUI_Series(Context context, float uiScale, boolean needPaddingH, boolean hasName) {
		super(context);
		this.context = context;
		setOnClickListener(this);
		if (needPaddingH) {
			// 26 design pixels on each side, scaled; with uiScale 2 that is 52 px left and right.
			int paddingH = (int) (26 * uiScale);
			setPadding(paddingH, 0, paddingH, 0);
		}

		// A 1 px wide spacer that setData shows or hides. While it is GONE, RelativeLayout places
		// the thumbnail as if the spacer were absent, so the thumbnail moves to the top.
		topPaddingView = new View(context);
		topPaddingView.setId(R.id.blockui_toppadding);
		int paddingHeightTopPadding = (int) (26 * uiScale);
		topPaddingView.setLayoutParams(new RelativeLayout.LayoutParams(1,
				paddingHeightTopPadding));
		topPaddingView.setVisibility(View.GONE);
		addView(topPaddingView);

		thumbView = new ImageView(context);
		// The id is needed because the name or spacer below is positioned with BELOW and ALIGN
		// rules on it.
		thumbView.setId(R.id.videoitemui_thumb);
		thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (Build.VERSION.SDK_INT >= 16)
			thumbView.setBackground(ParkUIUtils.getTellStoryIconBg(uiScale));
		else
			thumbView.setBackgroundDrawable(ParkUIUtils.getTellStoryIconBg(uiScale));
		int thumbWidth = (int) (BASE_THUMB_WIDTH * uiScale);
		int thumbHeight = (int) (BASE_THUMB_HEIGHT * uiScale);
		RelativeLayout.LayoutParams thumbViewParams = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
		thumbViewParams.addRule(RelativeLayout.BELOW, topPaddingView.getId());
		thumbView.setLayoutParams(thumbViewParams);
		addView(thumbView);

		if (hasName) {
			nameView = new TextView(context);
			nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
			int paddingV = (int) (BASE_NAME_PADDINGV * uiScale);
			nameView.setPadding(0, paddingV, 0, paddingV);
			nameView.setMaxLines(2);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nameViewParams.addRule(RelativeLayout.BELOW, thumbView.getId());
			// Aligning both edges with the thumbnail limits the title to the thumbnail's width, so
			// long names wrap and then end in an ellipsis after two lines.
			nameViewParams.addRule(RelativeLayout.ALIGN_LEFT, thumbView.getId());
			nameViewParams.addRule(RelativeLayout.ALIGN_RIGHT, thumbView.getId());
			nameView.setLayoutParams(nameViewParams);
			addView(nameView);
		} else {
			// Without a title, this invisible spacer keeps the same bottom gap that the title's
			// vertical padding would give.
			View paddingView = new View(context);
			int paddingHeightDown = (int) (BASE_NAME_PADDINGV * uiScale);
			RelativeLayout.LayoutParams paddingViewParams = new RelativeLayout.LayoutParams(1,
					paddingHeightDown);
			paddingViewParams.addRule(RelativeLayout.BELOW, thumbView.getId());
			paddingView.setLayoutParams(paddingViewParams);
			addView(paddingView);
		}
	}

	@Override
	public int getResType() {
		// An unbound tile reports a fixed fallback type code.
		return series != null ? series.getResType() : 97;
	}

	@Override
	public void setData(XbResource res, int blockResType, boolean needTopPadding) {
		// A resource of another type makes the cast throw ClassCastException, and series becomes
		// null. A null res casts to null, so both cases hide the tile.
		try {
			series = (XingBookSeries) res;
		} catch (Exception e) {
			e.printStackTrace();
			series = null;
		}
		if (series == null) {
			// The tile is hidden instead of showing data from an earlier binding.
			setVisibility(GONE);
			return;
		} else {
			setVisibility(VISIBLE);
		}
		if (needTopPadding) {
			topPaddingView.setVisibility(View.VISIBLE);
		} else {
			topPaddingView.setVisibility(View.GONE);
		}
		ImageHelper.setImageWithCache(series.getThumbUrl(false), thumbView, -1, false, true, 0f);
		if (nameView != null) {
			nameView.setText(series.getName());
		}
	}


	@Override
	public void onClick(View v) {
		if (series == null) {
			return;
		}
		// Uses the context given to the constructor.
		XbResourceType.startResourceActivity(context, series);
	}
}
