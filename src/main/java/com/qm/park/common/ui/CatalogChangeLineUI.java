/*
 * Builds a horizontally scrolling row of tab-like titles from a set of blocks, with a thin gray
 * line along the bottom and a colored underline under the selected title. Sizes are base pixel
 * values multiplied by uiScale. setData rebuilds the row and reports the initial selection through
 * Callback, clicks move the selection and report it again, and the getters read the size, index
 * and resource type back from the same set and index.
 */
package com.qm.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.park.bean.XbResourceBlockTitle;
import com.fennovo.qmpark.R;

import java.util.Set;

/**
 * 类目连线---图书类目切换
 *
 */
public class CatalogChangeLineUI extends RelativeLayout implements View.OnClickListener{
	
	private final Activity act;
	/**UI缩放比例*/
	private final float uiScale;

	
	/**
	 * Base sizes in pixels before scaling by uiScale; the text size is also applied as raw pixels.
	 */
	private final static int BASE_MARGIN = 10;
	private final static int BASE_PADDINGV = 26;
	private final static int BASE_PADDINGH = 37;
	private final static int BASE_LINE_NORMALH = 2;
	private final static int BASE_LINE_SELECTEDH = 8;
	private final static int BASE_TEXTSIZE = 30;
	private final static int COLOR_BOTTOMLINE = 0xffe0e0e0;
	private final static int COLOR_SELECTED = 0xff18b4ed;
	private final static int COLOR_TEXTCOLOR = 0xff666666;
	/**选中颜色*/
	private int selectedColor = 0xff18b4ed;
	
	private Set<XbResourceBlockTitle> set;
	/**选中位置*/
	private int selectedIndex;
	
	/**布局容器*/
	private LinearLayout itemLayout;
	
	private final Callback callback;
	
	public CatalogChangeLineUI(Activity act,float uiScale , Callback callback) {
		// The view and all its children are created on the application context; the Activity is
		// kept only to reach that context.
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;

		initView();
	}
	
	public CatalogChangeLineUI(Activity act,float uiScale ,int selectedColor , Callback callback) {
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.selectedColor = selectedColor;
		this.callback = callback;

		initView();
	}
	
	private void initView(){
		final Context appContext = act.getApplicationContext();
		HorizontalScrollView scrollView = new HorizontalScrollView(appContext);
		// The id lets the bottom line align to the scroll view through RelativeLayout rules.
		scrollView.setId(R.id.catalogchangelineui_scroll);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView);
		
		int viewH = (int) (BASE_LINE_NORMALH*uiScale);
		// Clamps the gray line to at least 2 px: with uiScale 0.5, 2*0.5 = 1 becomes 2.
		if(viewH < BASE_LINE_NORMALH){
			viewH = BASE_LINE_NORMALH;
		}
		View bottomLine = new View(appContext);
		bottomLine.setBackgroundColor(COLOR_BOTTOMLINE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, viewH);
		params.addRule(ALIGN_BOTTOM, scrollView.getId());
		params.addRule(ALIGN_LEFT, scrollView.getId());
		params.addRule(ALIGN_RIGHT, scrollView.getId());
		bottomLine.setLayoutParams(params);
		addView(bottomLine);

		itemLayout = new LinearLayout(appContext);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setPadding((int) (BASE_MARGIN*uiScale), 0, (int) (BASE_MARGIN*uiScale), 0);
		ViewGroup.LayoutParams itemLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		itemLayout.setLayoutParams(itemLayoutParams);
		scrollView.addView(itemLayout);
	}
	
	public void setData(Set<XbResourceBlockTitle> set , int selectedIndex){
		this.set = set;
		this.selectedIndex = selectedIndex;

		// Null or empty data hides the whole view and returns before any callback.
		if(set == null || set.size() <= 0){
			this.selectedIndex = 0;
			this.setVisibility(View.GONE);
			return;
		}
		// An out-of-range index falls back to 0; for example, index 5 with three titles becomes 0.
		if(selectedIndex < 0 || selectedIndex >= set.size()){
			selectedIndex = 0;
			this.selectedIndex = selectedIndex;
		}
		this.setVisibility(View.VISIBLE);
		itemLayout.removeAllViews();
		
		final Context appContext = act.getApplicationContext();
		float textsize = BASE_TEXTSIZE*uiScale;
		// The first matching state wins: selected text uses selectedColor, and the empty state set
		// matches everything else and gives gray.
		int[][] states  = new int[][]{new int[]{android.R.attr.state_selected},new int[]{}};
		int[] colors = new int[]{selectedColor , COLOR_TEXTCOLOR};
		ColorStateList textColor = new ColorStateList(states, colors);
		
		int selectedH = (int) (BASE_LINE_SELECTEDH*uiScale);
		// An underline below 4 px drops to 2 px: uiScale 0.4 gives 3, which becomes 2, while 0.5
		// gives 4 and is kept.
		if(selectedH < BASE_LINE_NORMALH+2){
			selectedH = BASE_LINE_NORMALH;
		}
		
		int padding_v = (int) (BASE_PADDINGV*uiScale);
		int padding_h = (int) (BASE_PADDINGH*uiScale);
		
		int index = 0;
		for(XbResourceBlockTitle xbTitle : set){
			RelativeLayout itemView = new RelativeLayout(appContext);
			index++;
			// Positions follow the set's iteration order; the Holder stored as the tag carries
			// that 0-based position for onClick.
			Holder holder = new Holder(index-1);
			itemView.setTag(holder);
			itemView.setOnClickListener(this);
			itemView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			itemLayout.addView(itemView);
			
			TextView tv = new TextView(appContext);
			// Every item reuses the same id, which works because each TextView sits in its own
			// RelativeLayout and its underline aligns to it there.
			tv.setId(R.id.catalogchangelineui_tv);
			tv.setPadding(padding_h, padding_v, padding_h, padding_v);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			tv.setTextColor(textColor);
			itemView.addView(tv);
			holder.tv = tv;

			View selectedLine = new View(appContext);
			selectedLine.setBackgroundColor(selectedColor);
			LayoutParams selectedParams = new LayoutParams(LayoutParams.WRAP_CONTENT, selectedH);
			selectedParams.addRule(ALIGN_BOTTOM, tv.getId());
			selectedParams.addRule(ALIGN_LEFT, tv.getId());
			selectedParams.addRule(ALIGN_RIGHT, tv.getId());
			selectedLine.setLayoutParams(selectedParams);
			itemView.addView(selectedLine);
			holder.selectedLine = selectedLine;
			
			tv.setText(xbTitle.getTitle());
			tv.setSelected(index-1 == selectedIndex);
			if(index-1 == selectedIndex){
				selectedLine.setVisibility(View.VISIBLE);
			}else{
				selectedLine.setVisibility(View.GONE);
			}
		}
		
		/* 选择初始位置 */
		if(selectedIndex >= 0 && selectedIndex < set.size()){
			// Always true here because the index was corrected above, so every non-empty setData
			// reports the selection; callback must not be null.
			callback.onChangeSelected(selectedIndex);
		}
	}

	public class Holder{
		View selectedLine;
		TextView tv;
		int index = -1;
		public Holder(int id) {
			index = id;
		}
		
		public void setSelected(boolean isSelected){
			tv.setSelected(isSelected);
			if(isSelected){
				selectedLine.setVisibility(View.VISIBLE);
			}else{
				selectedLine.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicking the title that is already selected does nothing; otherwise the old child at
		// selectedIndex is unselected, which relies on child order matching Holder indices.
		Holder holder = (Holder) v.getTag();
		if(holder.index != selectedIndex){
			/* 老选中项置为未选中 */
			if(selectedIndex >= 0 && selectedIndex < itemLayout.getChildCount()){
				View oldView = itemLayout.getChildAt(selectedIndex);
				Holder oldHolder = (Holder) oldView.getTag();
				oldHolder.setSelected(false);
			}
			selectedIndex = holder.index;
			holder.setSelected(true);
			
			callback.onChangeSelected(selectedIndex);
		}
	}
	
	public int getSelectedIndex(){
		return selectedIndex;
	}
	
	/**
	 * 返回(组合)序列：两位的数量 + 两位的选中位置
	 */
	public String getSelectedTag(){
		String tag = "";
		int tagSize = set != null ? set.size() : 0;
		// Each part is zero-padded to two digits: 3 titles with index 1 give 0301; values of 100
		// or more add a third digit.
		tag = (tagSize < 10 ? "0" : "")+tagSize + (selectedIndex < 10 ? "0" : "")+selectedIndex ;
		return tag;
	}
	
	public int getTagSize(){
		return set != null ? set.size() : 0;
	}
	
	public int getResType(){
		if(set != null){
			int index = 0;
			// Walks the set in the same iteration order used to build the views; returns -1 when
			// the set is null or the index is never reached.
			for(XbResourceBlockTitle block : set){
				if(index == selectedIndex){
					return block.getResType();
				}
				index ++;
			}
		}
		return -1;
	}
	
	public interface Callback{
		void onChangeSelected(int index);
	}
}
