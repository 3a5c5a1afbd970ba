/*
 * Shows a block's contents as an auto-scrolling pager. A translucent bar along the pager's bottom
 * holds a title on the left and a row of indicator points on the right. The bar, the point row and
 * the title are handed to AutoViewPagerAdapter once, in the constructor. setData sizes the pager
 * from the block's image dimensions, gives the contents to the adapter, registers the adapter as
 * page listener and starts scrolling. A null block, or one with no contents, hides the view.
 */
package com.qm.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrolladapter.AutoViewPagerAdapter;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.qm.common.Manager;
import com.qm.park.bean.XbResourceBlock;
import com.fennovo.qmpark.R;

public class XbResBlockBannerUI extends RelativeLayout implements IBlockUI {

	private final LinearLayout pointLinear;
	private final TextView guideTitle;
	private final AutoViewPagerAdapter autoAdapter;
	private final AutoScrollViewPager autoScrollView;
	private final Activity act;
	
	private XbResourceBlock block;

	public XbResBlockBannerUI(Activity act, float uiScale) {
		super(act.getApplicationContext());
		this.act = act;
		Context context=act.getApplicationContext();
		autoScrollView = new AutoScrollViewPager(context);
		// The id is needed so the bottom bar can use ALIGN_BOTTOM against the pager.
		autoScrollView.setId(R.id.xbresblockturnui_gallery);
		addView(autoScrollView);
		
		RelativeLayout bottom = new RelativeLayout(context);
		int paddingh = (int) (13 * uiScale);
		bottom.setBackgroundColor(0x4D000000);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Vertical padding is half the horizontal padding, so with uiScale 2 it is 26 px across
		// and 13 px up and down.
		bottom.setPadding(paddingh, paddingh / 2, paddingh, paddingh / 2);
		param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.xbresblockturnui_gallery);
		bottom.setLayoutParams(param);
		addView(bottom);
		
		pointLinear = new LinearLayout(context);
		// The id lets the title be laid out LEFT_OF the point row.
		pointLinear.setId(R.id.xbresblockturnui_plinear);
		pointLinear.setOrientation(LinearLayout.HORIZONTAL);
		pointLinear.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pointLinear.setLayoutParams(param);
		bottom.addView(pointLinear);
		
		guideTitle = new TextView(context);
		guideTitle.setTextColor(0xffffffff);
		guideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * uiScale);
		guideTitle.setSingleLine(true);
		guideTitle.setEllipsize(TextUtils.TruncateAt.END);
		// The right padding of five times paddingh keeps the title clear of the points. The title
		// is single-line and ellipsized at its end.
		guideTitle.setPadding(0,0, paddingh*5,0);
		param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.LEFT_OF, R.id.xbresblockturnui_plinear);
		// An explicit width of half the screen caps the title however long the text is.
		param.width=Manager.getScreenWidth(act)/2;
		guideTitle.setLayoutParams(param);
		bottom.addView(guideTitle);
		
		autoAdapter = new AutoViewPagerAdapter(act, null, bottom, pointLinear, guideTitle);
		// Sets 7000 ms between automatic page turns.
		autoScrollView.setInterval(7000);
	}
	
	@Override
	public int getResType() {
		// Always 0, whatever block is set.
		return 0;
	}

	@Override
	public void setData(XbResourceBlock block) {
		setData(block, false);
	}

	@Override
	public void setData(XbResourceBlock block, boolean needTopPadding) {
		this.block = block;
		if(block != null && block.getContents().size() > 0){
			setVisibility(View.VISIBLE);
			int w=block.getImgWidth(),h=block.getImgHeight();
			float uiScaleX = Manager.getUiScaleX(act);
			// A quality block with positive image sizes keeps its aspect ratio across the screen
			// width. For example, a 1080 px screen and a 750x300 image give 1080*300/750 = 432 px.
			// Otherwise the height is 380 times uiScaleX.
			if(block.isQuality() && block.getImgWidth() > 0 && block.getImgHeight() > 0){
				h=Manager.getScreenWidth(act)*h/w;
				w=LayoutParams.MATCH_PARENT;
			}else{
				w=LayoutParams.MATCH_PARENT;
				h=(int)(380*uiScaleX);
			}
			RelativeLayout.LayoutParams params=new LayoutParams(
					w, h);
			autoScrollView.setLayoutParams(params);
			autoAdapter.setData(block.getContents());
			// Infinite looping is enabled only when there is more than one page.
			autoAdapter.setInfiniteLoop(block.getContents() != null && block.getContents().size()>1);
			autoScrollView.setAdapter(autoAdapter);
			// Removing before adding keeps the adapter registered once, however often setData is
			// called.
			autoScrollView.removeOnPageChangeListener(autoAdapter);
			autoScrollView.addOnPageChangeListener(autoAdapter);
			autoScrollView.startAutoScroll();
		}else{
			setVisibility(View.GONE);
		}
	}

}
