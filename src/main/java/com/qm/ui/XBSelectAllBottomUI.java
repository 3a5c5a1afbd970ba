/*
 * Builds a bottom bar from an inflated layout with a select-all toggle and a delete button, and
 * forwards clicks on each to a Callback. The select-all state lives here: each click flips it,
 * updates the icon and then notifies the callback, and setSelectMode lets the owner set the state
 * from outside.
 */
package com.qm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class XBSelectAllBottomUI extends AutoRelativeLayout
{
	public static interface Callback
	{
		void onOpen(boolean opened);
		void onClickSelectAll();
		void onDelete();
	}
	
	private Context mContext;
	
	private Callback callback;
	
	protected float uiScale;
	
	private AutoRelativeLayout mLayout;
	
	private AutoRelativeLayout selectAllBtnLayout;
	private ImageButton selectAllBtn;
	private TextView selectAllTitle;
	private TextView deleteBtn;
	
	private boolean isSelectedAll = false;
	
	@SuppressLint("NewApi")
	public XBSelectAllBottomUI(Context context, float virtualScale, Callback callback, AutoRelativeLayout.LayoutParams aparams)
	{
		super(context);
		this.callback = callback;
		this.mContext = context;
		this.uiScale = virtualScale;
		// The inflated layout gets the caller's params and becomes the only child added here.
		this.mLayout = (AutoRelativeLayout) AutoRelativeLayout.inflate(context, R.layout.ui_select_all_bottom, null);
		mLayout.setLayoutParams(aparams);
		addView(mLayout);
		
		selectAllBtnLayout = (AutoRelativeLayout) mLayout.findViewById(R.id.ui_select_all_bottom_btn_select_all_layout);
		selectAllBtn = (ImageButton) selectAllBtnLayout.findViewById(R.id.ui_select_all_bottom_btn_select_all);
		selectAllTitle = (TextView) mLayout.findViewById(R.id.ui_select_all_bottom_lbl_select_all);
		deleteBtn = (TextView) mLayout.findViewById(R.id.ui_select_all_bottom_txt_delete);
		
		// Must come after the lookups above, because it sets the background of selectAllBtn.
		setSelectMode(isSelectedAll);
		
		selectAllBtnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no callback, a click changes neither the state nor the icon.
				if(callback != null){
					isSelectedAll = !isSelectedAll;
					setSelectMode(isSelectedAll);
					callback.onClickSelectAll();
				}
			}
		});
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(callback != null)
					callback.onDelete();
			}
		});
	}
	
	/**
	 * Stores the state and switches the button to its selected or unselected drawable; it does not
	 * call the callback.
	 */
	public void setSelectMode(boolean isSelected){
		this.isSelectedAll = isSelected;
		if(isSelected){
			selectAllBtn.setBackgroundResource(R.drawable.btn_yixuan);
			
		}else{
			selectAllBtn.setBackgroundResource(R.drawable.btn_weixuan);
		}
	}
}
