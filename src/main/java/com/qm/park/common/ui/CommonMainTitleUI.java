/*
 * Builds the main-screen title bar: a strip with a centred title, a segmented tag row under it, a
 * back icon at the left and a search icon at the right, with every size a base pixel value times
 * uiScale. The constructor creates the fixed views, and setData then fills the tag row and reports
 * the first selection. Taps on back, search or a tag, and calls to setSelected, all report to one
 * Callback, while selectedIndex and items keep the tag highlighting in step. In child-app mode
 * back and search are hidden, and a button that opens a store page or a download link may be
 * added.
 */
package com.qm.park.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.Identify;
import com.qm.common.Manager;
import com.qm.park.common.Constant;
import com.qm.park.ui.ParkUIUtils;
import com.fennovo.qmpark.R;

import java.util.ArrayList;

/**
 * 
 * 用于主界面的标题栏UI
 *
 */
public class CommonMainTitleUI extends RelativeLayout implements View.OnClickListener {
	/**
	 * Base sizes in design pixels; each use multiplies by uiScale and truncates to int, so at
	 * uiScale 0.5 the bar is 85 px high and the tag strip is 282 by 32.
	 */
	private static final int BASE_HEIGHT = 170;
	private static final int BASE_TITLE_TEXTSIZE = 40;
	private static final int BASE_TITLE_TOP = 23;
	private static final int BASE_TAG_WIDTH = 564;
	private static final int BASE_TAG_HEIGHT = 64;
	private static final int BASE_TAG_TOP = 82;
	private static final int BASE_TAG_TEXTSIZE = 30;
	private static final int BASE_TAG_BODER = 2;
	private static final int BASE_TAG_RADIUS = 15;
	private static final int BASE_BACK_WIDTH = 82;
	private static final int BASE_BACK_HEIGHT = 170;
	private static final int BASE_BACK_PV = 62;
	private static final int BASE_BACK_PH = 25;
	private static final int BASE_SEARCH_WIDTH = 97;
	private static final int BASE_SEARCH_HEIGHT = 170;
	private static final int BASE_SEARCH_PV = 61;
	private static final int BASE_SEARCH_PH = 25;
	
	/**
	 * The normal and selected tag colors are the same two values swapped, so a selected tag is
	 * drawn in the bar color on white and the others in white on the bar color.
	 */
	private static final int COLOR_BG = 0xff18b4ed;
	private static final int COLOR_TAG_NORMAL_TEXTCOLOR = 0xffffffff;
	private static final int COLOR_TAG_NORMAL_TEXTBG = 0xff18b4ed;
	private static final int COLOR_TAG_SELECTED_TEXTCOLOR = 0xff18b4ed;
	private static final int COLOR_TAG_SELECTED_TEXTBG = 0xffffffff;
	private static final int COLOR_TAG_BG_COLOR = 0xffffffff;
	
	/**
	 * Gets every user action on the bar; clickItem's delay is 150 when setData reports the first
	 * selection and 0 for taps and setSelected.
	 */
	public static interface Callback {
		void clickBack();
		void clickSearch();
		void clickItem(int idx, int delay);
	}
	
	private TextView title;
	private LinearLayout tagLayout;
	private ImageView back;
	private ImageView search;
	private ArrayList<TextView> items;
	private float uiScale;
	private int selectedIndex = -1;
	private Callback callback;
	private Activity act;
	private boolean hideSearch = false;

	@SuppressLint("NewApi")
	public CommonMainTitleUI(Activity act, float uiScale, Callback callback, boolean hideSearch) {
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
		this.hideSearch = hideSearch;
		
		setBackgroundColor(COLOR_BG);
		items =new ArrayList<>();
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(BASE_HEIGHT * uiScale));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setLayoutParams(rlp);
		
		Context context = act.getApplicationContext();
		int top; int width; int height; float textsize;
		
		// title
		top = (int)(BASE_TITLE_TOP * uiScale);
		width = LayoutParams.WRAP_CONTENT;
		height = LayoutParams.WRAP_CONTENT;
		textsize = BASE_TITLE_TEXTSIZE * uiScale;
		
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		title.setTextColor(COLOR_TAG_NORMAL_TEXTCOLOR);
		
		rlp = new RelativeLayout.LayoutParams(width, height);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.topMargin = top;
		title.setLayoutParams(rlp);
		
		addView(title);
		
		// tagLayout
		top = (int)(BASE_TAG_TOP * uiScale);
		width = (int)(BASE_TAG_WIDTH * uiScale);
		height = (int)(BASE_TAG_HEIGHT * uiScale);
		// The scaled border is never less than 2 px: at uiScale 0.5 it computes to 1 and is raised
		// to 2.
		int border = (int)(BASE_TAG_BODER * uiScale); border = border < BASE_TAG_BODER ? BASE_TAG_BODER : border;
		int radius = (int)(BASE_TAG_RADIUS * uiScale);
		
		tagLayout = new LinearLayout(context);
		tagLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The padding and the white rounded background form a frame around the tags, and the
		// border-wide left gap setData leaves between tags lets the white show through as
		// separators.
		tagLayout.setPadding(border, border, border, border);
		if(android.os.Build.VERSION.SDK_INT >= 16) {
			tagLayout.setBackground(ParkUIUtils.getGradientDrawable(0, 0xffffff, radius, COLOR_TAG_BG_COLOR));
		} else {
			tagLayout.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0xffffff, radius, COLOR_TAG_BG_COLOR));
		}
		
		rlp = new RelativeLayout.LayoutParams(width, height);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.topMargin = top;
		tagLayout.setLayoutParams(rlp);
		
		addView(tagLayout);
		
		// back
		width = (int)(BASE_BACK_WIDTH * uiScale);
		height = (int)(BASE_BACK_HEIGHT * uiScale);
		int ph = (int)(BASE_BACK_PH * uiScale); 
		int pv = (int)(BASE_BACK_PV * uiScale);
		
		back = new ImageView(context);
		back.setScaleType(ScaleType.FIT_XY);
		// Padding shrinks the drawn image inside a larger touch area: at uiScale 1 the 82 by 170
		// view draws the image in 32 by 46 px.
		back.setPadding(ph, pv, ph, pv);
		back.setImageResource(R.drawable.park_title_back);
		
		rlp = new RelativeLayout.LayoutParams(width, height);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back.setLayoutParams(rlp);
		back.setOnClickListener(this);
		
		addView(back);
		
		// search
		width = (int)(BASE_SEARCH_WIDTH * uiScale);
		height = (int)(BASE_SEARCH_HEIGHT * uiScale);
		ph = (int)(BASE_SEARCH_PH * uiScale); 
		pv = (int)(BASE_SEARCH_PV * uiScale);
		
		search = new ImageView(context);
		search.setScaleType(ScaleType.FIT_XY);
		search.setPadding(ph, pv, ph, pv);
		search.setImageResource(R.drawable.park_title_search);
		
		rlp = new RelativeLayout.LayoutParams(width, height);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		search.setLayoutParams(rlp);
		search.setOnClickListener(this);
		search.setVisibility(View.VISIBLE);
		
		addView(search);
		// The search icon is always added and only hidden, so onClick can still compare against
		// it, and addOptionView places its view at the same right edge.
		if(hideSearch) {search.setVisibility(View.GONE);}
		
		//下载父应用
		if(Constant.isChildApp()) {
			back.setVisibility(View.GONE);
			search.setVisibility(View.GONE);
			boolean isHigh = false;
			Identify identify = Manager.getIdentify();
			if(identify != null) {
				if(identify.getVersion().getVersionMini() > 20150602L) {
					isHigh = true;
				}
			}
			if(isHigh) {
				width = (int)(BASE_SEARCH_WIDTH * uiScale);
				height = (int)(BASE_SEARCH_HEIGHT * uiScale);
				ph = (int)(18 * uiScale); 
				pv = (int)(55 * uiScale);
				
				ImageView more = new ImageView(context);
				more.setScaleType(ScaleType.FIT_XY);
				more.setPadding(ph, pv, ph, pv);
				more.setImageResource(R.drawable.park_title_downpark);
				
				rlp = new RelativeLayout.LayoutParams(width, height);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				more.setLayoutParams(rlp);
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.qm.park"));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								act.startActivity(intent);
								act.overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
						} catch (ActivityNotFoundException e) {
							// The fallback link carries pid, the values from getUid,
							// getVersionCode and getDid, and a fixed appId of 100, read from
							// Manager's identity at click time.
							StringBuilder s = new StringBuilder(Constant.APK_URL);
							s.append("?pid=").append(Constant.PID).append("&suberId=").append(Manager.getIdentify().getUid());
							s.append("&versionCode=").append(Manager.getIdentify().getVersion().getVersionCode());
							s.append("&did=").append(Manager.getIdentify().getDid());
							s.append("&appId=").append(100);
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");  
							Uri content_url = Uri.parse(s.toString());   
							intent.setData(content_url);
							try {
								act.startActivity(intent);
							} catch (ActivityNotFoundException ex) {//系统中没有安装浏览器时，就不会匹配到能处理上面意图的Activity，因此，一定要捕获这个异常
							}
						}
					}
				});
				
				addView(more);
			}
		}
	}
	
	/**
	 * Creates an empty bar with no child views and every field at its default; items stays null,
	 * which onClick checks.
	 */
	public CommonMainTitleUI(Context context) {
		super(context);
	}
	
	/**
	 * Only allowed when the bar was built with hideSearch true; otherwise it logs and returns
	 * false. Existing RelativeLayout params keep their size and gain the right-align rule, and any
	 * other params are replaced by wrap-content width and full height.
	 */
	public boolean addOptionView(View optView) {
		if(!hideSearch) {
			System.err.println("CommonMainTitleUI.addOptionView can't add this view when hideSearch=false");
			return false;
		}
        
        ViewGroup.LayoutParams vlp = optView.getLayoutParams();
        if (vlp != null && vlp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) vlp).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            vlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            ((RelativeLayout.LayoutParams) vlp).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            optView.setLayoutParams(vlp);
        }
        addView(optView);
        
        return true;
	}

	@SuppressLint("NewApi")
	public void setData(String title, int selectedIndex, String ... tags) {
		this.title.setText(title);

		int size = tags == null ? 0 : tags.length;

		this.selectedIndex = -1;
		items.clear();
		tagLayout.removeAllViews();
		
		if(size == 0){
			return;
		}
		
		float textsize = BASE_TAG_TEXTSIZE * uiScale;
		int border = (int)(BASE_TAG_BODER * uiScale); border = border < BASE_TAG_BODER ? BASE_TAG_BODER : border;
		int radius = (int)(BASE_TAG_RADIUS * uiScale);
		
		// With weightSum equal to the tag count and each tag at width 0 and weight 1, the strip is
		// split evenly, e.g. three tags each get a third minus the separators.
		tagLayout.setWeightSum(size);
		
		int height = (int)(BASE_TAG_HEIGHT * uiScale);
		float[] radii; int weight; LinearLayout.LayoutParams llp;
		StateListDrawable bg;
		// ColorStateList uses the first state set that matches, so the selected entry must come
		// before the empty set, which matches every state.
		int[][] states = new int[][]{{android.R.attr.state_selected}, {}};
		ColorStateList textColor = new ColorStateList(states, new int[]{COLOR_TAG_SELECTED_TEXTCOLOR, COLOR_TAG_NORMAL_TEXTCOLOR});
		
		int i = 0;
		for(i = 0; i < size; ++i) {
			TextView v = new TextView(getContext());
			items.add(v);
			v.setTag(Integer.valueOf(i));
			v.setGravity(Gravity.CENTER);
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			v.setTextColor(textColor);
			
			bg = new StateListDrawable();
			// Only the strip's outer ends are rounded: the first tag puts the radius in the first
			// and last pairs of the radii array, the last tag in the middle pairs, and middle tags
			// use 0. With a single tag, only the first-tag branch runs.
			if(i == 0) {
				radii = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
				bg.addState(new int[]{android.R.attr.state_selected}, ParkUIUtils.getGradientDrawable(0, 0xffffff, radii, COLOR_TAG_SELECTED_TEXTBG));
				bg.addState(new int[]{}, ParkUIUtils.getGradientDrawable(0, 0xffffff, radii, COLOR_TAG_NORMAL_TEXTBG));
			} else if(i == size - 1) {
				radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
				bg.addState(new int[]{android.R.attr.state_selected}, ParkUIUtils.getGradientDrawable(0, 0xffffff, radii, COLOR_TAG_SELECTED_TEXTBG));
				bg.addState(new int[]{}, ParkUIUtils.getGradientDrawable(0, 0xffffff, radii, COLOR_TAG_NORMAL_TEXTBG));
			} else {
				bg.addState(new int[]{android.R.attr.state_selected}, ParkUIUtils.getGradientDrawable(0, 0xffffff, 0, COLOR_TAG_SELECTED_TEXTBG));
				bg.addState(new int[]{}, ParkUIUtils.getGradientDrawable(0, 0xffffff, 0, COLOR_TAG_NORMAL_TEXTBG));
			}
			
			if(android.os.Build.VERSION.SDK_INT >= 16) {
				v.setBackground(bg);
			} else {
				v.setBackgroundDrawable(bg);
			}
			
			weight = 1;
			// The height leaves out the strip's top and bottom padding, e.g. at uiScale 1 a tag is
			// 64 - 2 * 2 = 60 px high.
			llp = new LinearLayout.LayoutParams(0, height - border * 2);
			llp.weight = weight;
			if(i > 0) {llp.leftMargin = border;}
			v.setLayoutParams(llp);
			
			tagLayout.addView(v);
			v.setOnClickListener(this);
		}
		
		// Texts and selection are set once all tags exist; a selectedIndex outside 0 to size - 1
		// highlights no tag.
		for(i = 0; i < size; ++i) {
			items.get(i).setText(tags[i]);
			items.get(i).setSelected(selectedIndex == i);
		}
		// The requested index is stored and reported without a range check.
		this.selectedIndex = selectedIndex;
		callback.clickItem(selectedIndex, 150);
	}

	public static CommonMainTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback) {
		CommonMainTitleUI view = new CommonMainTitleUI(act, uiScale, callback, false);
		parent.addView(view);
		return view;
	}

	public static CommonMainTitleUI setup(Activity act, RelativeLayout parent, float uiScale, Callback callback, boolean hideSearch) {
		CommonMainTitleUI view = new CommonMainTitleUI(act, uiScale, callback, hideSearch);
		parent.addView(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Back and search are matched by identity, and any other view is treated as a tag whose
		// Integer tag is its index. Unlike setSelected, tapping the tag that is already selected
		// reports it again.
		if(v.equals(back)) {
			callback.clickBack();
		} else if(v.equals(search)) {
			callback.clickSearch();
		} else {
			Object tag = v.getTag();
			if(tag != null && (tag instanceof Integer) && items != null) {
				int len = items.size(); int index = (Integer)tag;
				if(index < len) {
					// The callback runs before selectedIndex and the highlight change, so inside
					// clickItem getSelectedIndex still returns the previous tag.
					callback.clickItem(index, 0);
					selectedIndex = index;
					for(int i = 0; i < len; ++i) {
						items.get(i).setSelected(i == index);
					}
				}
			}
		}
	}
	
	public int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	/**
	 * Ignores an index that is out of range or already selected; otherwise it reports the index
	 * with no delay and then moves the highlight, in the same order as onClick.
	 */
	public void setSelected(int index) {
		int len = items.size();
		if(index >= 0 && index < len) {
			if(index == selectedIndex) {return;}
			callback.clickItem(index, 0);
			selectedIndex = index;
			for(int i = 0; i < len; ++i) {
				items.get(i).setSelected(i == index);
			}
		}
	}
}
