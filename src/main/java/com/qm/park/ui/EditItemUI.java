/*
 * Builds a bar with two overlapping rows: a play-mode row (icon and name) that steps the mode held
 * by TingRetriever on each tap, and an optional edit row with select-all, delete, edit and cancel
 * controls that drive an ISelectInterface. Both rows sit at the top-left of this RelativeLayout at
 * the same height, so visibility alone decides which one shows. refresh(boolean) re-reads the play
 * mode and the selection state and sets the visibilities. onClick handles taps: it switches
 * between edit and normal mode locally and forwards select, clear and delete to the interface.
 */
package com.qm.park.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.ting.play.TingRetriever;
import com.fennovo.qmpark.R;

public class EditItemUI extends RelativeLayout implements View.OnClickListener {
	/**
	 * Base sizes are unscaled units; each is multiplied by the constructor's scale and truncated
	 * to int, e.g. BASE_HEIGHT 66 at scale 1.5 gives 99 px for both rows.
	 */
	private static final int BASE_HEIGHT = 66;
	private static final int BASE_LEFT = 34;
	private static final int BASE_ICON_WIDTH = 41;
	private static final int BASE_ICON_HEIGHT = 30;
	private static final int BASE_NAME_PADDINGLEFT = 15;
	private static final int BASE_TEXTSIZE = 32;
	private static final int BASE_EDIT_WIDTH = 42;
	private static final int BASE_EDIT_HEIGHT = 39;

	private static final int COLOR_TEXTCOLOR = 0xff666666;
	private static final int COLOR_BGCOLOR = 0xfff7f7f7;
	private static final int BASE_SPLITLINE_HEIGHT = 50;
	private static final int BASE_TEXTBTN_PADDINGH = 28;
	private static final int COLOR_DISABLE_TEXTCOLOR = 0xffcccccc;

	private final ISelectInterface selectInterface;
	/**
	 * Holds the last refresh argument and stays false until refresh runs, so after an edit tap
	 * hides the play-mode row, cancel brings it back only if refresh was last called with true.
	 */
	private boolean canShowCycle = false;

	private ImageView iconView;
	private TextView nameView, allSelectView, cancleView, deleteView;
	private LinearLayout cycleLayout;
	private RelativeLayout editLayout;
	private ImageView editView;
	
	private Callback callback;

	/**
	 * Lets the owner take over the cancel tap: returning true skips the local switch back to
	 * normal mode and the setSelectMode(false) call, while false or a null callback runs them.
	 */
	public interface Callback {
		public boolean cancle();
	}

	/**
	 * When hasEditLayout is false, editLayout and its controls stay null and refresh skips its
	 * edit-mode block.
	 */
	public EditItemUI(Context context, float scale, ISelectInterface selectInterface, boolean hasEditLayout) {
		super(context);
		this.selectInterface = selectInterface;
		
		setBackgroundColor(COLOR_BGCOLOR);

		createCycleLayout(context, scale);

		if (hasEditLayout) {
			createEditLayout(context, scale);
		}
	}
	public EditItemUI(Context context, float scale, ISelectInterface selectInterface, boolean hasEditLayout,Callback callback) {
		super(context);
		this.selectInterface = selectInterface;
		this.callback=callback;
		setBackgroundColor(COLOR_BGCOLOR);

		createCycleLayout(context, scale);

		if (hasEditLayout) {
			createEditLayout(context, scale);
		}
	}

	private void createEditLayout(Context context, float scale) {
		int height;
		RelativeLayout.LayoutParams params;
		height = (int) (BASE_HEIGHT * scale);
		editLayout = new RelativeLayout(context);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		editLayout.setLayoutParams(params);
		addView(editLayout);

		// A ColorStateList uses the first state set that matches: enabled views get 0xff666666,
		// and the empty set matches everything else, so disabled select-all and delete show
		// 0xffcccccc.
		int[][] states = { { android.R.attr.state_enabled }, {} };

		ColorStateList scl = new ColorStateList(states, new int[] { COLOR_TEXTCOLOR, COLOR_DISABLE_TEXTCOLOR });

		int textpadingH = (int) (BASE_TEXTBTN_PADDINGH * scale), textpadingV = 0;

		int left = (int) (BASE_LEFT * scale);
		allSelectView = new TextView(context);
		allSelectView.setId(R.id.parkeditlayout_allselect);
		allSelectView.setOnClickListener(EditItemUI.this);
		allSelectView.setGravity(Gravity.CENTER);
		// Select-all has no position rule, so it sits at the left edge; its left padding equals
		// the icon's left margin in the play-mode row, lining the two rows up.
		allSelectView.setPadding(left, textpadingV, textpadingH, textpadingV);
		allSelectView.setTextColor(scl);
		allSelectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		allSelectView.setLayoutParams(params);
		editLayout.addView(allSelectView);
		
		View view = new View(context);
		view.setId(R.id.parkeditlayout_splitline);
		view.setBackgroundColor(COLOR_DISABLE_TEXTCOLOR);
		// A 2 px divider, vertically centered right of select-all; delete is then placed right of
		// the divider, so this chain relies on the ids set above.
		params = new RelativeLayout.LayoutParams(2, (int) (BASE_SPLITLINE_HEIGHT * scale));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.parkeditlayout_allselect);
		view.setLayoutParams(params);
		editLayout.addView(view);
		
		
		deleteView = new TextView(context);
		deleteView.setId(R.id.parkeditlayout_delete);
		deleteView.setOnClickListener(this);
		deleteView.setGravity(Gravity.CENTER);
		deleteView.setText("删除");
		deleteView.setPadding(textpadingH, textpadingV, left, textpadingV);
		deleteView.setTextColor(scl);
		deleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.parkeditlayout_splitline);
		deleteView.setLayoutParams(params);
		editLayout.addView(deleteView);

		editView = new ImageView(context);
		editView.setId(R.id.parkeditlayout_edit);
		editView.setOnClickListener(EditItemUI.this);
		editView.setImageResource(R.drawable.park_mydownload_edit);
		// Vertical padding centers the image in the row: at scale 1, (66 - 39) / 2 = 13.5,
		// truncated to 13 px, and the width adds the margin on both sides, 42 + 2 * 34 = 110 px.
		int editPadding = (int) ((height - BASE_EDIT_HEIGHT * scale) / 2);
		editView.setPadding(left, editPadding, left, editPadding);
		params = new RelativeLayout.LayoutParams((int) (BASE_EDIT_WIDTH * scale + left * 2), height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		editView.setLayoutParams(params);
		editLayout.addView(editView);
		
		cancleView = new TextView(context);
		cancleView.setId(R.id.parkeditlayout_cancle);
		cancleView.setOnClickListener(this);
		cancleView.setGravity(Gravity.CENTER);
		cancleView.setPadding(left, textpadingV, left, textpadingV);
		cancleView.setTextColor(COLOR_TEXTCOLOR);
		cancleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		cancleView.setText("取消");
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		// Edit and cancel both align to the right edge and overlap; refresh and onClick show one
		// and hide the other, though both are visible until the first of those calls.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancleView.setLayoutParams(params);
		editLayout.addView(cancleView);
	}

	private void createCycleLayout(Context context, float scale) {
		LinearLayout.LayoutParams params;
		cycleLayout = new LinearLayout(context);
		cycleLayout.setOrientation(LinearLayout.HORIZONTAL);
		cycleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (BASE_HEIGHT * scale)));
		addView(cycleLayout);

		// Centers the icon inside a full-height box: at scale 1, (66 - 30) / 2 = 18 px top and
		// bottom.
		int iconPadding = (int) ((BASE_HEIGHT - BASE_ICON_HEIGHT) * scale / 2);
		int left = (int) (BASE_LEFT * scale);

		iconView = new ImageView(context);
		iconView.setScaleType(ScaleType.FIT_XY);
		iconView.setPadding(0, iconPadding, 0, iconPadding);
		params = new LinearLayout.LayoutParams((int) (BASE_ICON_WIDTH * scale), (int) (BASE_HEIGHT * scale));
		params.leftMargin = left;
		iconView.setLayoutParams(params);
		// Icon and name share this listener but have no id, so onClick's last branch handles them
		// and advances the play mode.
		iconView.setOnClickListener(this);
		cycleLayout.addView(iconView);

		nameView = new TextView(context);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setPadding((int) (BASE_NAME_PADDINGLEFT * scale), 0, 0, 0);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * scale);
		nameView.setTextColor(0xff666666);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (BASE_HEIGHT * scale));
		nameView.setLayoutParams(params);
		nameView.setOnClickListener(this);
		cycleLayout.addView(nameView);

		// cycle type: 0 = list, 1 = single, 2 = order
		int cycleType = TingRetriever.getInstance(context).getCycleType();
		nameView.setText(TingRetriever.getCycleName(cycleType));
		// A cycle type outside 0 to 2 still sets the name but leaves the icon without a new image.
		if (cycleType == 0) {
			iconView.setImageResource(R.drawable.park_hotaudio_cycle_list);
		} else if (cycleType == 1) {
			iconView.setImageResource(R.drawable.park_hotaudio_cycle_single);
		} else if (cycleType == 2) {
			iconView.setImageResource(R.drawable.park_hotaudio_cycle_order);
		}
	}

	/**
	 * Forces the bar visible first, then may hide it again; the edit block runs only when both the
	 * edit row and selectInterface exist.
	 */
	public void refresh(boolean canShowCycle) {
		setVisibility(View.VISIBLE);
		this.canShowCycle=canShowCycle;
		if (canShowCycle) {
			int cycleType = TingRetriever.getInstance(getContext()).getCycleType();
			nameView.setText(TingRetriever.getCycleName(cycleType));
			if (cycleType == 0) {
				iconView.setImageResource(R.drawable.park_hotaudio_cycle_list);
			} else if (cycleType == 1) {
				iconView.setImageResource(R.drawable.park_hotaudio_cycle_single);
			} else if (cycleType == 2) {
				iconView.setImageResource(R.drawable.park_hotaudio_cycle_order);
			}
		}else{
			cycleLayout.setVisibility(View.GONE);
			// Hides the whole bar when the play-mode row is not allowed and the interface reports
			// no data; with a null interface the bar stays visible.
			if(selectInterface != null && !selectInterface.hasData()){
				setVisibility(View.GONE);
			}
		}
		if (editLayout != null && selectInterface != null) {
			// Select mode shows select-all, delete and cancel and hides edit and the play-mode
			// row; normal mode reverses this, but the play-mode row returns only when canShowCycle
			// is true.
			if(selectInterface.isSelectMode()){
				deleteView.setVisibility(View.VISIBLE);
				allSelectView.setVisibility(View.VISIBLE);
				cancleView.setVisibility(View.VISIBLE);
				editView.setVisibility(View.GONE);
				cycleLayout.setVisibility(View.GONE);
			}else{
				deleteView.setVisibility(View.GONE);
				allSelectView.setVisibility(View.GONE);
				cancleView.setVisibility(View.GONE);
				editView.setVisibility(View.VISIBLE);
				if(canShowCycle){
					cycleLayout.setVisibility(View.VISIBLE);
				}
			}
			// Enabling drives the text colors through the state list: select-all needs data and
			// delete needs a selection.
			allSelectView.setEnabled(selectInterface.hasData());
			deleteView.setEnabled(selectInterface.hasSeleted());
			boolean isAllSelected = selectInterface.isAllSelected();
			// The selected flag is the state onClick reads: tapping a selected select-all clears
			// the selection, otherwise it selects all.
			allSelectView.setSelected(isAllSelected);
			if (isAllSelected) {
				allSelectView.setText("取消全选");
			} else {
				allSelectView.setText("全选");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A view whose id matches none of the four falls through to the play-mode branch at the
		// end.
		if (v.getId() == R.id.parkeditlayout_allselect) {
			if (v.isSelected()) {
				if(selectInterface != null){
					selectInterface.clearSelected();
				}
			} else {
				if(selectInterface != null){
					selectInterface.selectAll();
				}
			}
		} else if (v.getId() == R.id.parkeditlayout_cancle) {
			boolean cancle=false;
			if(callback != null){
				cancle=callback.cancle();
			}
			// This local reset matches the normal-mode branch of refresh but leaves the enabled
			// states and the select-all label as they were.
			if(!cancle){
				if(canShowCycle){
					cycleLayout.setVisibility(View.VISIBLE);
				}
				editView.setVisibility(View.VISIBLE);
				cancleView.setVisibility(View.GONE);
				allSelectView.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
				selectInterface.setSelectMode(false);
			}
		} else if (v.getId() == R.id.parkeditlayout_delete) {
			if(selectInterface != null){
				selectInterface.deleteSelected();
			}
		} else if (v.getId() == R.id.parkeditlayout_edit) {
			// Switches to select mode locally before telling the interface; enabled states and the
			// select-all label change only on the next refresh.
			cycleLayout.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
			cancleView.setVisibility(View.VISIBLE);
			allSelectView.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
			selectInterface.setSelectMode(true);
		} else {
			if (cycleLayout != null) {
				// changeCycleType's return value is taken as the new type and shown at once with
				// the same mapping as refresh.
				int cycleType = TingRetriever.getInstance(getContext()).changeCycleType();
				nameView.setText(TingRetriever.getCycleName(cycleType));
				if (cycleType == 0) {
					iconView.setImageResource(R.drawable.park_hotaudio_cycle_list);
				} else if (cycleType == 1) {
					iconView.setImageResource(R.drawable.park_hotaudio_cycle_single);
				} else if (cycleType == 2) {
					iconView.setImageResource(R.drawable.park_hotaudio_cycle_order);
				}
			}
		}
	}
}
