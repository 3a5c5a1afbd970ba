/*
 * Wraps an already inflated input row by finding its icon and EditText inside the given layout.
 * The icon's background switches between two drawables depending on whether the field holds text.
 * setAttr stores the icons and hint, sets the default text, attaches the watcher and applies the
 * state once. After that, every text change applies the state again.
 */
package com.qm.park.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennovo.qmpark.R;

public class InputItemUI  extends RelativeLayout implements View.OnClickListener{
	private int _hIconId;
	private int _nIconId;
	private int _hintStringId;
	private String _defaultString;
	public RelativeLayout mainLayout;
	public EditText textView;
	public ImageView iconView;
	
	/**
	 * The views are looked up in self, not in this layout, so self must already contain both ids
	 * or the fields end up null.
	 */
	public InputItemUI(RelativeLayout self,Context context) {
		super(context);
		mainLayout = self;
		iconView = (ImageView) mainLayout.findViewById(R.id.v_input_item_icon);
		textView = (EditText) mainLayout.findViewById(R.id.v_input_item_text);
	}

	/**
	 * 初始化属性
	 * */
	public void setAttr(int hIconId,int nIconId,int hintStringId,String defaultString,Boolean isSecure){
		// inputControl reads the stored ids, so this must run before the row shows its state;
		// isSecure is unboxed, so passing null throws NullPointerException.
		_hIconId = hIconId;
		_nIconId = nIconId;
		_hintStringId = hintStringId;
		_defaultString = defaultString;
		if (_defaultString != null) {
			textView.setText(_defaultString);
		}

		textView.addTextChangedListener(textWatcher);
		if(isSecure){
			textView.setInputType(0x00000081);
		}
		inputControl();
	}
	
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			System.out.println("-1-onTextChanged-->"+textView.getText().length()+"<--");
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			System.out.println("-2-beforeTextChanged-->"+textView.getText().length()+"<--");
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after each edit, so the icon follows whether the field is empty.
			inputControl();
			System.out.println("-3-afterTextChanged-->"+textView.getText().length()+"<--");
		}
	};

	/**
	 * 状态：图标，input
	 * */
	private void inputControl() {
		// The hint is set again on every call, always from the same stored id.
		textView.setHint(_hintStringId);
		if (hasInput()) {
			// A non-empty field shows the hIconId drawable; an empty one shows nIconId.
			iconView.setBackgroundResource(_hIconId);
		}else {
			iconView.setBackgroundResource(_nIconId);
		}
	}
	
	/**
	 * 是否有输入内容
	 * **/
	private Boolean hasInput() {
		if(textView.getText().toString().length() >0){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
	
}
