/*
 * Builds the title bar above one block of search results: a type icon and title on the left, a
 * tappable total count on the right, and 1 px borders top and bottom. setData shows the bar only
 * when the block's more-params string starts with a positive count. It then picks the icon and
 * title by resource type and stores the block. Clicking the count reads the stored block's local
 * extra info and, when it carries the expected prefix, passes the block's type and the remaining
 * key to Callback.showAll. getRealHeight reports the bar's fixed scaled height.
 */
package com.qm.park.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.XbResourceType;
import com.qm.park.bean.XbResourceBlockTitle;
import com.fennovo.qmpark.R;

public class SearchTitleItemUI extends RelativeLayout {
	/**
	 * Base dimensions are multiplied by uiScale when used; the 88 base height becomes 132 px at
	 * uiScale 1.5.
	 */
	private static final int BASE_HEIGHT = 88;

	private static final int COLOR_BG_COLOR = 0xFFF7F7F7;
	private static final int COLOR_BODER_COLOR = 0xFFE4E4E4;

	private static final int BASE_ICON_HEIGHT = 44;
	private static final int BASE_ICON_WIDTH = 54;
	private static final int BASE_ICON_LEFT = 29;

	private static final int BASE_TITLE_LEFT = 90;
	private static final int BASE_TITLE_TEXTSIZE = 36;
	private static final int COLOR_TITLE_TEXTCOLOR = 0xFF333333;

	private static final int BASE_OPTION_TEXTSIZE = 36;
	private static final int COLOR_OPTION_TEXTCOLOR = 0xFF999999;
	private static final int COLOR_OPTION_TEXTCOLOR_PRESSED = 0xFFCCCCCC;
	private static final int BASE_OPTION_RIGHT = 18;

	private final float uiScale;

	private final Callback callback;
	private final ImageView iconView;
	private final TextView titleView;
	private final TextView optionView;

	private XbResourceBlockTitle block;

	public SearchTitleItemUI(Context context, float uiScale, Callback callback) {
		super(context);
		this.uiScale = uiScale;
		this.callback = callback;

		setBackgroundColor(COLOR_BG_COLOR);

		iconView = new ImageView(context);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (BASE_ICON_WIDTH * uiScale), (int) (BASE_ICON_HEIGHT * uiScale));
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_LEFT);
		params.leftMargin = (int) (BASE_ICON_LEFT * uiScale);
		iconView.setLayoutParams(params);
		addView(iconView);

		titleView = new TextView(context);
		titleView.setTextColor(COLOR_TITLE_TEXTCOLOR);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_LEFT);
		params.leftMargin = (int) (BASE_TITLE_LEFT * uiScale);
		titleView.setLayoutParams(params);
		addView(titleView);

		optionView = new TextView(context);
		// ColorStateList uses the first matching state set, and the empty set matches everything,
		// so the text is lighter while pressed and mid-gray otherwise.
		int[][] states = { { android.R.attr.state_pressed }, {} };
		ColorStateList textColor = new ColorStateList(states, new int[] {
				COLOR_OPTION_TEXTCOLOR_PRESSED, COLOR_OPTION_TEXTCOLOR });
		optionView.setTextColor(textColor);
		optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OPTION_TEXTSIZE * uiScale);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.rightMargin = (int) (BASE_OPTION_RIGHT * uiScale);
		optionView.setLayoutParams(params);
		addView(optionView);
		optionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SearchTitleItemUI.this.callback != null && block != null) {
					String localExInfo = block.getLocalExInfo();
					// Requires the eight-character prefix plus at least one more character.
					// Splitting with limit 2 keeps any later colons inside the key: "$@sskey:a:b"
					// passes "a:b".
					if (localExInfo != null && localExInfo.length() > 8
							&& localExInfo.startsWith("$@sskey:")) {
						String[] infos = localExInfo.split(":", 2);
						SearchTitleItemUI.this.callback.showAll(block.getResType(), infos[1]);
					}
				}
			}
		});

		View line = new View(context);
		line.setBackgroundColor(COLOR_BODER_COLOR);
		// The border height is a raw 1 px and is not scaled.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.addRule(ALIGN_PARENT_TOP);
		line.setLayoutParams(params);
		addView(line);

		line = new View(context);
		line.setBackgroundColor(COLOR_BODER_COLOR);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.addRule(ALIGN_PARENT_BOTTOM);
		line.setLayoutParams(params);
		addView(line);
	}

	public void setData(XbResourceBlockTitle block) {
		boolean visible = false;
		if (block == null) {
			visible = false;
		} else {
			if (block.getMoreParams() == null) {
				visible = false;
			} else {
				// The first comma-separated field is read as the total; only a number above zero
				// shows the bar, so "12,…" shows it and "0" hides it.
				String[] infos = block.getMoreParams().split(",");
				int total = StringUtil.toInt(infos[0], 0);
				if (total > 0) {
					visible = true;
				} else {
					visible = false;
				}
			}
		}

		if (visible) {
			this.block = block;
			setVisibility(View.VISIBLE);

			// Types not listed in the switch keep the generic icon and results title.
			int resId = R.drawable.icon;
			String title = getResources().getString(R.string.searchResult);
			switch (block.getResType()) {
			case XbResourceType.XBRESTYPE_XINGBOOK:
				resId = R.drawable.search_icon_tellstory;
				title = getResources().getString(R.string.searchType_Book);
				break;
			case XbResourceType.XBRESTYPE_ERGE:
				resId = R.drawable.search_icon_babymusic;
				title = getResources().getString(R.string.searchType_Music);
				break;
			case XbResourceType.XBRESTYPE_TINGTING:
				resId = R.drawable.search_icon_listenstory;
				title = getResources().getString(R.string.searchType_Listen);
				break;
			case XbResourceType.XBRESTYPE_VIDEO:
				resId = R.drawable.search_icon_video;
				title = getResources().getString(R.string.searchType_Movie);
				break;
			case XbResourceType.XBRESTYPE_HUIBEN:
				resId = R.drawable.search_icon_huiben;
				title = getResources().getString(R.string.searchType_HuiBen);
				break;
			case XbResourceType.XBRESTYPE_HUATI:
				resId = R.drawable.search_icon_topic;
				title = getResources().getString(R.string.searchType_Topic);
				break;
			case XbResourceType.XBRESTYPE_BAIKE:
				resId = R.drawable.search_icon_baike;
				title = getResources().getString(R.string.searchType_Baike);
				break;
			}
			iconView.setImageResource(resId);
			titleView.setText(title);

			// The total is parsed again the same way; the visibility check above already
			// guarantees it is positive here.
			String[] infos = block.getMoreParams().split(",");
			int total = StringUtil.toInt(infos[0], 0);
			optionView.setText(getResources().getString(R.string.all_count_result, total));
		} else {
			// Dropping the block makes a click on a hidden or reset bar do nothing.
			this.block = null;
			setVisibility(View.GONE);
		}
	}

	public int getRealHeight() {
		return (int) (BASE_HEIGHT * uiScale);
	}

	public static interface Callback {
		public void showAll(int resType, String key);
	}
}
