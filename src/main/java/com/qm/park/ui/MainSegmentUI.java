/*
 * Builds a horizontal segmented selector. The constructor inflates a layout, adds one TextView per
 * title with its index as the tag, and selects index 0. A click turns the unit's tag back into an
 * index and calls setSelectedTag, which restyles every unit. The index is then passed to whichever
 * callback the constructor's object implements, with the ResourceUnitUI.Callback taking priority.
 * The only selection state is selectedTag, which setSegmentItemBackground reads together with
 * list_title to choose colors and backgrounds.
 */
package com.qm.park.ui;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.fennovo.qmpark.common.CommonFun;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

/**
 * The UI will display a segment like component on the main window.<br/>
 */
public class MainSegmentUI extends AutoRelativeLayout implements
		View.OnClickListener {
	/**
	 * Index of the selected unit; it equals the Integer tag of that unit's TextView.
	 */
	private int selectedTag;
	/**
	 * Set only when the constructor's callback object implements ResourceUnitUI.Callback; when
	 * set, onClick reports to it and never to selfCallback.
	 */
	public ResourceUnitUI.Callback callback;
	/**
	 * Set only when the constructor's callback object implements this class's Callback; used by
	 * onClick only while callback is null.
	 */
	public MainSegmentUI.Callback selfCallback;
	private Context context;
	private AutoRelativeLayout mainLayout;
	private AutoLinearLayout segment;

	private static final int COLOR_BG = 0xffffffff;
	/**
	 * The scale factor times 100, rounded to the nearest pixel by adding 0.5 before truncation;
	 * e.g. a scale of 1.2 gives 120.5, stored as 120.
	 */
	private static final int BASE_HEIGHT = (int) (100
            * CommonFun.getUiScaleByAutoLayout() + 0.5);

	private ArrayList<String> list_title;

	/**
	 * Factory that builds the view and sizes it to full parent width and BASE_HEIGHT.
	 */
	public static MainSegmentUI setup(Context context,
                                      final Object callback, final ArrayList<String> titleList) {
		MainSegmentUI view = new MainSegmentUI(context, callback, titleList);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                BASE_HEIGHT);
		view.setLayoutParams(params);
		return view;
	}

	public MainSegmentUI(Context context,
                         final Object callback, final ArrayList<String> titleList) {
		super(context);
		this.context = context;

		this.list_title = titleList;
		this.setBackgroundColor(COLOR_BG);

		mainLayout = (AutoRelativeLayout) View.inflate(context,
                R.layout.ui_main_segment, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                BASE_HEIGHT);
		mainLayout.setLayoutParams(params);
		this.addView(mainLayout);

		// The two type checks are independent, so an object implementing both interfaces fills
		// both fields.
		if (callback instanceof ResourceUnitUI.Callback) {
			this.callback = (ResourceUnitUI.Callback) callback;
		}
		if (callback instanceof MainSegmentUI.Callback) {
			this.selfCallback = (MainSegmentUI.Callback) callback;
		}
		segment = (AutoLinearLayout) mainLayout
				.findViewById(R.id.main_segment_ui_layout_segment);
		segment.setBackgroundResource(R.drawable.semi_round_backgroud);

		int index = 0;
		for (String title : list_title) {
			TextView segmentUnit = createSegmentUnit(title, index);
			// Every unit shares this one id so onClick can recognize a unit; units are told apart
			// only by their tags.
			segmentUnit.setId(R.id.main_segment_ui_text_unit);
			// With a single title no listener is attached, so a lone segment cannot be tapped.
			if (list_title.size() > 1) {
				segmentUnit.setOnClickListener(this);
			}
			segment.addView(segmentUnit);
			index += 1;
		}

		// Applies the initial styling; with an empty title list no unit is styled, but selectedTag
		// is still 0.
		setSelectedTag(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_segment_ui_text_unit) {
			// createSegmentUnit stores the tag as an Integer, so toString followed by parseInt
			// recovers the index.
			setSelectedTag(Integer.parseInt(v.getTag().toString()));
			if (callback != null) {
				callback.onSegmentClicked(selectedTag);
				Log.w("selectedTag = ", String.valueOf(selectedTag));
			} else if (selfCallback != null) {
				selfCallback.onSegmentClicked(selectedTag);
				Log.w("selectedTag = ", String.valueOf(selectedTag));
			}
		}
	}

	/**
	 * Set the background of the segment items according to the selected one.
	 */
	private void setSegmentItemBackground() {
		for (int i = 0; i < list_title.size(); i++) {
			// findViewWithTag compares with equals, so the boxed i matches the Integer tag set in
			// createSegmentUnit.
			TextView segmentItem = (TextView) segment.findViewWithTag(i);
			if (null != segmentItem) {
				if (i == selectedTag) {
					segmentItem.setTextColor(0xfffb9f28);
					segmentItem
							.setBackgroundResource(R.drawable.semi_selected_round_backgroud);
				} else {
					segmentItem.setTextColor(0xffffffff);
					// Unselected units get a background by position: a lone unit is fully rounded,
					// the first is left-rounded, the last is right-rounded, and a middle one gets
					// a plain color fill. E.g. with three titles and index 1 selected, unit 0 is
					// left-rounded, unit 2 is right-rounded and unit 1 uses the selected drawable.
					if (list_title.size() == 1) {
						segmentItem
								.setBackgroundResource(R.drawable.semi_round_backgroud);
					} else {
						if (i == 0) {
							segmentItem
									.setBackgroundResource(R.drawable.semi_left_round_backgroud);
						} else if (i == list_title.size() - 1) {
							segmentItem
									.setBackgroundResource(R.drawable.semi_right_round_backgroud);
						} else {
							segmentItem.setBackgroundColor(0xfffb9f28);
						}
					}

				}
			}
		}
	}

	public int getSelectedTag() {
		return selectedTag;
	}

	/**
	 * There is no range check; an index outside the list leaves every unit in its unselected
	 * style.
	 */
	public void setSelectedTag(int selectedTag) {
		this.selectedTag = selectedTag;
		setSegmentItemBackground();
	}

	/**
	 * Create a TextView as the segment part.
	 * 
	 * @param system
	 *            The segment title
	 * @param tag
	 *            The index of the segment part, stored as its tag.
	 * @return The text view component for the segment part.
	 */
	private TextView createSegmentUnit(String system, int tag) {
		// Fixed width of 150 scaled pixels, rounded the same way as BASE_HEIGHT; the height fills
		// the segment.
		LayoutParams params = new LayoutParams((int) (150 * CommonFun
                .getUiScaleByAutoLayout() + 0.5), LayoutParams.MATCH_PARENT);

		TextView textView = new TextView(context);
		textView.setLayoutParams(params);
		textView.setText(system);
		// The T3 dimension is multiplied by the scale only when the scale exceeds 1, so at scales
		// of 1 or less the text stays at T3 and never shrinks.
		textView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
                CommonFun.getUiScaleByAutoLayout() > 1 ? CommonFun
						.getUiScaleByAutoLayout()
						* (getResources().getDimension(R.dimen.T3))
						: getResources().getDimension(R.dimen.T3));
		textView.setGravity(Gravity.CENTER);
		textView.setLines(1);
		textView.setTextColor(0xffffffff);
		textView.setTag(tag);
		return textView;
	}

	/**
	 * Implemented by owners that want the tapped index; the constructor detects it by an
	 * instanceof check on its Object argument.
	 */
	public interface Callback {
		/**
		 * Select Listener, return the click position.<br/>
		 * 
		 * @param position
		 *            The position of the click item.
		 */
		void onSegmentClicked(int position);
	}

}
