/*
 * Shows one filter group: a title from the bean's alias and, under it, selectable option chips
 * built from the bean's id-to-label map. setData rebuilds the chips and hides the whole view when
 * there is nothing to show. A tap selects one chip, writes its id back into the bean and reports
 * the change through Callback. The nested MyViewGroup measures the chips at their natural size,
 * places them in a four-column grid and then resizes itself to fit the rows.
 */
package com.qm.park.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.park.bean.FilterItemBean;
import com.qm.park.ui.ParkUIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterItemUI extends RelativeLayout implements View.OnClickListener {
	private static final int BASE_MARGIN = 20;
	private static final int BASE_TITLE_TEXTSIZE = 30;
	private static final int BASE_TITLE_HEIGHT = 100;
	private static final int BASE_TITLE_LEFT = 20;
	private static final int BASE_ITEM_MARGINV = 40;
	private static final int BASE_ITEM_MARGINH = 26;
	private static final int BASE_ITEM_HEIGHT = 70;
	private static final int BASE_ITEM_BORDER = 2;
	private static final int BASE_ITEM_TEXTSIZE = 32;
	private static final int BASE_ITEM_RADIUS = 10;

	private static final int COLOR_TITLE = 0xff8c6239;
	
	public static interface Callback {
		void onFilterItemSelectedChange(String paramsName, int itemId);
	}
	
	private static class MyViewGroup extends ViewGroup {

		/**
		 * These are static, so each FilterItemUI constructor overwrites them for every instance,
		 * and the most recently constructed one wins.
		 */
		public static int VIEW_MARGINV = 20;
		public static int VIEW_MARGINH = 5;
		/**最大列数*/
		public static final int MAX_COLUMN_SIZE = 3;
		
		private final FilterItemUI ui;
		private final Layout layout = new Layout(0);
		private final ArrayList<Layout> layouts;
		private final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		
		public MyViewGroup(Context context, FilterItemUI ui) {
			super(context);
			this.ui = ui;
			layouts = new ArrayList<Layout>();
		}
		
		public class Layout {
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			int column = 0;
			int add = 0;
			public Layout(int column) {this.column = column;}
			/**
			 * Widening each earlier item in the row by 2 * paddingH shifts this one to the right:
			 * with paddingH 10, a child in column 1 moves its left edge by 20 and its right edge
			 * by 40.
			 */
			public void addPaddingH(int paddingH) {
				add += paddingH;
				left += column * 2 * paddingH;
				right += (column + 1) * 2 * paddingH;
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			for (int index = 0; index < getChildCount(); index++) {
	            final View child = getChildAt(index);
	            // Children are measured without limits, so their sizes come from text, padding and
	            // the minimum width and height set in setData.
	            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	        }
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The first pass packs children into rows of at most MAX_COLUMN_SIZE. A child joins
			// the current row while it still fits within max, or when it is the first in the row,
			// and each box is recorded in layouts.
			int paddingH;
			int column = -1;
			// usable row width
			int max = r - l - VIEW_MARGINH / 2;
			int left = 0;
			int row = 0;
			int top = 0;
			int count = getChildCount();
			layouts.clear();
			
			for(int i = 0, add; i < count; ++i) {
				column ++;
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				final int margins = VIEW_MARGINH;
				if(column < MAX_COLUMN_SIZE && (left + childWidth + margins <= max || column <= 0)) {
					left += i == 0 ? VIEW_MARGINH / 2 : VIEW_MARGINH;
					left += childWidth;
					top = row * (VIEW_MARGINV + childHeight) + VIEW_MARGINV / 2;
					top += childHeight;
				} else {
					// When a row closes, its leftover width is split across both sides of each
					// item: max 600, left 450 and three items give (600 - 450) / 3 / 2 = 25 px per
					// side.
					add = (max - left) / column / 2;
					int len = layouts.size();
					for(int j = 1; j <= column; j ++) {
						if(len - j >= 0) {
							layouts.get(len - j).addPaddingH(add);
						}
					}
					column = 0;
					left = VIEW_MARGINH / 2;
					left += childWidth;
					
					row++;
					top = row * (VIEW_MARGINV + childHeight) + VIEW_MARGINV / 2;
					top += childHeight;
				}
				layout.column = column;
				layout.left = left - childWidth;
				layout.top = top - childHeight;
				layout.right = left;
				layout.bottom = top;
				layouts.add(layout);
				
				// After the last child, column becomes the item count of the final row, and
				// leftover space is spread with a divisor for each count; one item with max 600
				// and left 100 gets (150 - 100) / 2 = 25.
				if(i == count - 1) {
					column++;
					if(column == 1) {
						add = max / 2 / 2;
						add = (add - left) / 2;
						if(add > 0) {
							layout.addPaddingH(add);
						}
					} else if(column == 2) {
						add = max / 2;
						add = (add - left) / 4;
						if(add < 0) {add = max * 2 / 3 - left; add /= 4;} 
						if(add < 0) {add = max - left; add /= 4;}
						int len = layouts.size();
						for(int j = 1; j <= column; j ++) {
							if(len - j >= 0) {
								layouts.get(len - j).addPaddingH(add);
							}
						}
					} else if(column == 3) {
						add = max * 3 / 4;
						add = (add - left) / 6;
						if(add < 0) {add = max - left; add /= 6;}
						int len = layouts.size();
						for(int j = 1; j <= column; j ++) {
							if(len - j >= 0) {
								layouts.get(len - j).addPaddingH(add);
							}
						}
					} else if(column == 4) {
						add = max;
						add = (add - left) / 8;
						int len = layouts.size();
						for(int j = 1; j <= column; j ++) {
							if(len - j >= 0) {
								layouts.get(len - j).addPaddingH(add);
							}
						}
					}
				}
			}
			
			// The second pass puts children in four equal columns, each a quarter of the outer
			// view's width, with rows the first child's height plus BASE_MARGIN apart; child 5
			// lands in row 1, column 1.
			paddingH = (int)(10 * ui.uiScale) / 2;
			int width; int height = 0;
			int top1 = 0;
			int left1 = 0;
			
			width = ui.getWidth() / 4;
			for(int i = 0; i < count; ++i) {
				Layout lo = layouts.get(i);
				TextView v = (TextView)getChildAt(i);
				if(height == 0){
					height = v.getMeasuredHeight();
				}
				v.setGravity(Gravity.CENTER);
				top1 = (i / 4) * (height + BASE_MARGIN);
				left1 = (i % 4) * width;
				v.layout(left1, top1, left1 + width, top1 + height);
				v.setPadding(lo.add + paddingH, paddingH, lo.add + paddingH, paddingH);
				{
					v.setPadding(0, 0, 0, 0);
				}
			}

			// Height is (count + 3) / 4 rows, e.g. 5 items gives 2 * (height + 20).
			params.height = (count == 0 ? 0 : ((count + 3) / 4)) * (height + BASE_MARGIN);
			// The top margin repeats the constructor's value, so replacing the params keeps the
			// grid below the title.
			params.topMargin = (int)((BASE_MARGIN + BASE_TITLE_HEIGHT) * ui.uiScale);
			ui.itemLayout.setLayoutParams(params);
		}
	}

	private final Callback callback;
	private final float uiScale;
	private final MyViewGroup itemLayout;
	private final TextView title;
	/**
	 * The bean last given to setData. Chips exist only after a non-empty setData, so it is set
	 * whenever a chip can be clicked.
	 */
	private FilterItemBean filterItem;

	public FilterItemUI(Context context, float uiScale, Callback callaback) {
		super(context);
		this.uiScale = uiScale;
		this.callback = callaback;
		
		title = new TextView(context);
		title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
		title.setTextColor(COLOR_TITLE);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(BASE_TITLE_HEIGHT * uiScale));
		rlp.topMargin = (int)(BASE_MARGIN * uiScale);
		title.setLayoutParams(rlp);
		addView(title);
		
		MyViewGroup.VIEW_MARGINV = (int)(BASE_ITEM_MARGINV * uiScale);
		MyViewGroup.VIEW_MARGINH = (int)(BASE_ITEM_MARGINH * uiScale);
		
		itemLayout = new MyViewGroup(context, this);
		// Starts one pixel high, and each layout pass replaces the params with a height that fits
		// the rows.
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		rlp.topMargin = (int)((BASE_MARGIN + BASE_TITLE_HEIGHT) * uiScale);
		itemLayout.setLayoutParams(rlp);
		addView(itemLayout);
	}
	
	@SuppressLint("NewApi")
	public void setData(FilterItemBean filterItem) {
		this.filterItem = filterItem;
		if(filterItem == null || filterItem.getCurData() == null || filterItem.getCurData().size() <= 0) {
			setVisibility(GONE);
			return;
		} else {
			setVisibility(VISIBLE);
		}
		title.setText(filterItem.getAlias());
		
		HashMap<Integer, String> cur = filterItem.getCurData();
		itemLayout.removeAllViews();
		
		Context context = getContext();
		TextView tv;
		int[][] states = new int[][]{{android.R.attr.state_selected}, {}};
		ColorStateList textColor = new ColorStateList(states, new int[]{0xffffffff, 0xff8c6239});

		int border = (int)(BASE_ITEM_BORDER * uiScale); border = border < BASE_ITEM_BORDER ? BASE_ITEM_BORDER : border;
		int radius = (int)(BASE_ITEM_RADIUS * uiScale);
		StateListDrawable bg;
		int paddingH = 10;
		// One chip per map key, in HashMap iteration order, which need not match insertion order;
		// the chip's tag holds the key id for onClick.
		for(int id : cur.keySet()) {
			tv = new TextView(context);
			if(id == filterItem.getSelectedId()) {
				tv.setSelected(true);
			}
			tv.setTag(Integer.valueOf(id));
			tv.setText(cur.get(id));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(textColor);
			tv.setSingleLine(true);
			tv.setMaxEms(4);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_ITEM_TEXTSIZE * uiScale);
			
			bg = new StateListDrawable();
			// State order matters: selected comes first, so a selected chip keeps its color while
			// pressed.
			bg.addState(new int[]{android.R.attr.state_selected}, ParkUIUtils.getGradientDrawable(border, 0xfffb9f28, radius, 0xfffb9f28));
			bg.addState(new int[]{android.R.attr.state_pressed}, ParkUIUtils.getGradientDrawable(border, 0xffcccccc, radius, 0xffcccccc));
			bg.addState(new int[]{}, ParkUIUtils.getGradientDrawable(border, 0xffcccccc, radius, 0xffcccccc));
			
			if(android.os.Build.VERSION.SDK_INT >= 16) {
				tv.setBackground(bg);
			} else {
				tv.setBackgroundDrawable(bg);
			}

			tv.setPadding(paddingH,paddingH,paddingH,paddingH);
			tv.setGravity(Gravity.CENTER);
			// A uiScale below 1 is raised to 1, so chips are never smaller than 150 by 70 px; at
			// uiScale 2 they are at least 300 by 140.
			tv.setMinWidth((int)(150 * (uiScale > 1 ? uiScale : 1)));
			tv.setMinHeight((int)(BASE_ITEM_HEIGHT * (uiScale > 1 ? uiScale : 1)));
			MyViewGroup.LayoutParams params = new MyViewGroup.LayoutParams(MyViewGroup.LayoutParams.WRAP_CONTENT, (int)(BASE_ITEM_HEIGHT * (uiScale > 1 ? uiScale : 1)));

			tv.setLayoutParams(params);
			itemLayout.addView(tv);
			tv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(v.isSelected() || obj == null || !(obj instanceof Integer)) {return;}
		
		filterItem.setSelectedId((Integer)obj);
		int count = itemLayout.getChildCount();
		for(int i = 0; i < count; ++i) {
			itemLayout.getChildAt(i).setSelected(false);
		}
		v.setSelected(true);
		
		callback.onFilterItemSelectedChange(filterItem.getParamsName(), (Integer)obj);
	}

}
