/*
 * A form row that is either a free-text input or a selection display; setDefault chooses the mode.
 * The constructors only inflate the layout and look up the child views. setDefault must run before
 * hasResult, because it creates bean and the lists. Selected values arrive through setData, which
 * keeps ids and names in parallel lists, stores them in a SelecterItemBean and shows the names
 * joined by "-" in the placeholder text. hasResult checks either the typed text or the list sizes,
 * depending on the bean's selector flag and the level saved by setData.
 */
package com.qm.park.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.common.FormatUtil;
import com.qm.park.bean.SelecterItemBean;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PerfectInformationItemUI extends AutoRelativeLayout implements
		View.OnClickListener {

	/**
	 * Holds the selector flag and, after setData, the id and name lists that getResult reads.
	 */
	private SelecterItemBean bean;

	/**
	 * Level last passed to setData: 0 is a single value, 1 to 4 are positions in a four-level
	 * chain; it stays 0 until setData runs.
	 */
	private int type;

	/**
	 * idList and nameList are parallel: the same index refers to the same entry.
	 */
	private List<String> idList;
	private List<String> nameList;

	private String placeholder;
	private ImageView _img_left_icon;
	private EditText _txt_input;

	private TextView _txt_placeHolder;
	private ImageView _img_right_icon;
	private ImageView _img_bottom_line;

	private AutoRelativeLayout mainLayout;

	public enum PerfectInfomationItemUITYPE {
		PerfectInfomationItemUITYPE_INPUT, // Input
		PerfectInfomationItemUITYPE_SELECT // Selection box
	}

	public PerfectInformationItemUI(Context context) {
		super(context);
		mainLayout = (AutoRelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.ui_perfect_information_item, null);
		this.addView(mainLayout);

		_img_left_icon = (ImageView) mainLayout
				.findViewById(R.id.ui_perfect_information_left_icon);
		_txt_input = (EditText) mainLayout
				.findViewById(R.id.ui_perfect_information_input);
		_txt_placeHolder = (TextView) mainLayout
				.findViewById(R.id.ui_perfect_information_place_holder);
		_img_right_icon = (ImageView) mainLayout
				.findViewById(R.id.ui_perfect_information_right_icon);
		_img_bottom_line = (ImageView) mainLayout
				.findViewById(R.id.ui_perfect_information_bottom_icon);

	}

	public PerfectInformationItemUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		mainLayout = (AutoRelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.ui_perfect_information_item, null);
		this.addView(mainLayout);

		_img_left_icon = (ImageView) mainLayout
				.findViewById(R.id.ui_perfect_information_left_icon);
		_txt_input = (EditText) mainLayout
				.findViewById(R.id.ui_perfect_information_input);
		_txt_placeHolder = (TextView) mainLayout
				.findViewById(R.id.ui_perfect_information_place_holder);
		_img_right_icon = (ImageView) mainLayout
				.findViewById(R.id.ui_perfect_information_right_icon);
		_img_bottom_line = (ImageView) mainLayout
				.findViewById(R.id.ui_perfect_information_bottom_icon);

	}

	/**
	 * An instance method that builds and returns a new, separate view; the view it is called on is
	 * left unchanged.
	 */
	public PerfectInformationItemUI setup(final Context context,
			LayoutParams params, int leftIconID, String placeHolder,
			PerfectInfomationItemUITYPE type) {
		PerfectInformationItemUI view = new PerfectInformationItemUI(
				context);
		view.setLayoutParams(params);
		view.setDefault(leftIconID, placeHolder, type);
		return view;
	}

	public void setDefault(int leftIconID, String placeHolder,
			PerfectInfomationItemUITYPE type) {

		// New lists drop any selection made earlier.
		idList = new ArrayList<String>();
		nameList = new ArrayList<String>();

		// Set the default properties.
		switch (type) {
		case PerfectInfomationItemUITYPE_INPUT:

			bean = new SelecterItemBean(false);
			break;
		case PerfectInfomationItemUITYPE_SELECT:

			bean = new SelecterItemBean(true);
			break;
		default:

			bean = new SelecterItemBean(true);
			break;
		}
		// Set default left icon.
		if (leftIconID != -1) {
			_img_left_icon.setImageResource(leftIconID);

		} else {
			_img_left_icon.setVisibility(View.INVISIBLE);
		}
		// Set default tip.
		if (null != placeHolder) {
			_txt_placeHolder.setText(placeHolder);
		} else {
			_txt_placeHolder.setVisibility(View.GONE);
		}

		switch (type) {
		case PerfectInfomationItemUITYPE_INPUT:
			_img_right_icon.setVisibility(View.INVISIBLE);
			_txt_input.setVisibility(View.VISIBLE);
			// All three callbacks run the same check, so the placeholder hides once the field has
			// text and shows again when it is cleared; beforeTextChanged sees the text before the
			// edit.
			_txt_input.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					if (null == _txt_input.getText().toString()
							|| _txt_input.getText().toString().length() == 0) {
						_txt_placeHolder.setVisibility(View.VISIBLE);
					} else {
						_txt_placeHolder.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (null == _txt_input.getText().toString()
							|| _txt_input.getText().toString().length() == 0) {
						_txt_placeHolder.setVisibility(View.VISIBLE);
					} else {
						_txt_placeHolder.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (null == _txt_input.getText().toString()
							|| _txt_input.getText().toString().length() == 0) {
						_txt_placeHolder.setVisibility(View.VISIBLE);
					} else {
						_txt_placeHolder.setVisibility(View.INVISIBLE);
					}
				}
			});
			break;
		case PerfectInfomationItemUITYPE_SELECT:
			_txt_input.setVisibility(View.INVISIBLE);
			_img_right_icon.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	// Check if it has a result.
	public boolean hasResult() {
		// In input mode the lists are rebuilt from the trimmed text, with "-1" as the id; blank or
		// whitespace-only input returns false.
		if(bean.isSelecter()==false){
			idList = new ArrayList<String>();
			nameList = new ArrayList<String>();
			if (null == _txt_input.getText().toString().trim()
					|| _txt_input.getText().toString().trim().equals("")) {
				return false;
			} else {
				idList.add("-1");
				nameList.add(_txt_input.getText().toString().trim());
				return true;
			}
		}else{
			// In selection mode, level 0 needs at least one entry, levels 1 to 4 need exactly four
			// entries, and any other level returns false.
			switch (type) {
			case 0:
				if(idList.size()<=0||nameList.size()<=0){
					return false;
				}else{
					return true;
				}
			case 1:
			case 2:
			case 3:
			case 4:
				if(idList.size()!=4||nameList.size()!=4){
					return false;
				}else{
					return true;
				}
			case 5:
				return false;

			default:
				return	false;
			}

		}

	}

	/**
	 * Obtaining the item value.
	 * 
	 * @param isFirst
	 *            If true, returns the selected id at the given index, or an
	 *            empty string if there is none. If false, returns the input
	 *            text.
	 */
	public String getResult(Boolean isFirst, int Type) {
		// When isFirst is true, the id at index Type is read from the bean's id list, and "" is
		// returned if the bean or list is null or too short. When false, the input text is
		// returned after FormatUtil cleans up its spaces and line breaks.
		if (isFirst) {
			if (bean != null && bean.getIdList() != null && bean.getIdList().size() > Type) {
				return bean.getIdList().get(Type);
			} else {
				return "";
			}
		} else {
			// Input item values.
			return FormatUtil.removeRedundantSpaceAndNewLine(_txt_input.getText().toString());
		}
	}

	public void setData(String idString, String nameString, int type) {
		// Save the data to be displayed.

		this.type = type;
		// A new bean is created on each call; the lists carry over in the fields and are passed
		// into it below.
		bean = new SelecterItemBean();
		switch (type) {
		case 0:
			idList = new ArrayList<String>();
			idList.add(idString);
			nameList = new ArrayList<String>();
			nameList.add(nameString);
			bean.setData(true, idList, nameList);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			bean.setSelecter(true);
			// The new value replaces its level and drops deeper ones. E.g. with [a,b,c] and level
			// 2, the first 1 entry is kept and the new value is appended, giving [a,x]. With [a]
			// and level 3 the size is below the level, so the value is simply appended, giving
			// [a,x].
			if (idList.size() >= this.type) {
				List<String> temId = new ArrayList<String>();
				List<String> temName = new ArrayList<String>();
				for (int i = 0; i < this.type - 1; i++) {
					temId.add(idList.get(i));
					temName.add(nameList.get(i));
				}
				temId.add(idString);
				temName.add(nameString);
				idList = temId;
				nameList = temName;
			} else {
				idList.add(idString);
				nameList.add(nameString);
			}
			bean.setData(true, idList, nameList);
			break;
		}
		// Display the names, joined with "-", in the placeholder text.

		this.type = type;
		// Joins the names with "-"; e.g. names [A,B] become "A-B".
		StringBuffer buffer = new StringBuffer();
		for (String str : nameList) {
			if (buffer.length() > 0) {
				buffer.append("-");
			}
			buffer.append(str);
		}
		// Level 0 shows its name at once; levels 1 to 4 update the placeholder only when the chain
		// holds four ids, so a partial chain leaves the earlier text.
		if (this.type == 0) {
			placeholder = FormatUtil.removeRedundantSpaceAndNewLine(buffer.toString());
			_txt_placeHolder.setText(placeholder);
		} else {
			if (idList.size() == 4) {
				placeholder = FormatUtil.removeRedundantSpaceAndNewLine(buffer.toString());
				_txt_placeHolder.setText(placeholder);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

}
