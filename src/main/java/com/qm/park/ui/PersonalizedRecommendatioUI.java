/*
 * Builds a vertical recommendation section: an optional section title, an optional three-label
 * segment selector, a RecyclerView container inflated from a layout, and a separator. The title
 * and the segment both get the same ResourceUnitUI.Callback, so segment taps reach
 * callback.onSegmentClicked. The block's resource type is kept for the "more" action handled in
 * onClick.
 */
package com.qm.park.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qm.park.bean.TodayBlock;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

public class PersonalizedRecommendatioUI extends AutoLinearLayout implements
		View.OnClickListener {

	private Context context;

	/**
	 * May be null; onClick checks for null before using it.
	 */
	private final ResourceUnitUI.Callback callback;
	/**
	 * Read from the block once and later passed to openmore.
	 */
	private final int resourceType;

	private AutoLinearLayout mainLayout;

	private MainSectionTitleUI titleUI;
	private MainSegmentUI segmentUI;
	public RecyclerView mRecyclerView;
	private SeparationUI separationUI;

	public PersonalizedRecommendatioUI(Context context,
                                       final ResourceUnitUI.Callback callback,
                                       boolean isHideSectionTitle, boolean isHideSegment,
                                       TodayBlock block) {
		super(context);
		this.context = context;

		// block must not be null, since getResType is called on it here.
		this.resourceType = block.getResType();
		this.callback = callback;

		mainLayout = new AutoLinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(params);
		mainLayout.setOrientation(AutoLinearLayout.VERTICAL);
		this.addView(mainLayout);

		if (!isHideSectionTitle) {
			titleUI = MainSectionTitleUI.setup(context, callback, block);
			mainLayout.addView(titleUI);
		}
		// Section selector box
		if (!isHideSegment) {
			// The explicit indices keep the labels in the order 0, 1, 2, which become the segment
			// tags.
			ArrayList<String> list = new ArrayList<String>();
			list.add(0, "示例书");
			list.add(1, "示例听听");
			list.add(2, "示例视频");
			// Because a ResourceUnitUI.Callback is passed, MainSegmentUI stores it in its callback
			// field and reports the tapped index through it.
			segmentUI = MainSegmentUI.setup(context, callback, list);
			mainLayout.addView(segmentUI);
		}


		AutoRelativeLayout mRecyclerViewLayout = (AutoRelativeLayout) View.inflate(
                context, R.layout.base_reyclerview, null);

		// Public so the owner can set an adapter and a layout manager.
		mRecyclerView = (RecyclerView) mRecyclerViewLayout.findViewById(R.id.base_cyclerview);
		AutoRelativeLayout.LayoutParams param = new AutoRelativeLayout.LayoutParams(AutoRelativeLayout.LayoutParams.MATCH_PARENT,AutoRelativeLayout.LayoutParams.MATCH_PARENT);
		mRecyclerViewLayout.setLayoutParams(param);
		mRecyclerViewLayout.setBackgroundColor(Color.WHITE);

		mainLayout.addView(mRecyclerViewLayout);

		separationUI = SeparationUI.setup(context);
		mainLayout.addView(separationUI);

		setData();
	}

	@Override
	public void onClick(View v) {
		// Acts only for a view carrying the title's more-button id, then asks the callback to open
		// more items of this block's resource type.
		if (v.getId() == R.id.main_section_title_ui_btn_more) {
			if (null != callback) {
				callback.openmore(resourceType);
			}
		}

	}

	public void setData() {

	}

	/**
	 * @param context
	 *            The content context.
	 * @param callback
	 *            The resource callback.
	 * @param params
	 *            The layout parameters.
	 * @param isHideSectionTitle
	 *            Indicates whether the section title will be hidden.
	 * @param isHideSegment
	 *            Indicates whether the segment selector will be hidden.
	 * @param block
	 *            The block to be shown.
	 * @return The setup PersonalizedRecommendatioUI view.
	 */
	public static PersonalizedRecommendatioUI setup(Context context,
                                                    ResourceUnitUI.Callback callback, LayoutParams params,
                                                    boolean isHideSectionTitle,
                                                    boolean isHideSegment, TodayBlock block) {
		// Constructs the section, then applies the caller's layout parameters.
		PersonalizedRecommendatioUI view = new PersonalizedRecommendatioUI(
				context, callback, isHideSectionTitle, isHideSegment, block);
		view.setLayoutParams(params);
		return view;
	}


}
