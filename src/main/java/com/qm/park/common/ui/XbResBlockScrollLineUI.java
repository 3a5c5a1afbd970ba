/*
 * A horizontally scrollable row whose item views are matched against a block's contents one index
 * at a time. A child is reused when its resource type equals the item's type, and otherwise it is
 * replaced by a view the callback creates for that type. Children live in an inner horizontal
 * LinearLayout. When the new block's base type differs from the previous block's, all children are
 * dropped first. Each new child gets a left margin from XbResBlockUIData.getLeft, scaled by
 * uiScale and told whether it sits at index 0.
 */
package com.qm.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.park.bean.XbResourceBlock;

import java.util.ArrayList;

public class XbResBlockScrollLineUI extends HorizontalScrollView implements IBlockUI {

	private final LinearLayout layout;
	private final float uiScale;
	private final IXbResBlockLineUICallback callback;
	private final Activity act;
	
	private XbResourceBlock block;
	
	public XbResBlockScrollLineUI(Activity act, float uiScale,
			IXbResBlockLineUICallback callback) {
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
		Context context=act.getApplicationContext();
		layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		// Trailing padding is the scaled getLeft value for type -1 at the first position.
		layout.setPadding(0, 0, (int)(XbResBlockUIData.getLeft(-1, true) * uiScale), 0);
		addView(layout);
	}
	
	@Override
	public int getResType() {
		// Returns -1 until a block has been set.
		return block != null ? block.getResType() : -1;
	}

	@Override
	public void setData(XbResourceBlock block) {
		setData(block, false);
	}

	@Override
	public void setData(XbResourceBlock block, boolean needTopPadding) {
		// On the first call there is no previous block, so nothing is cleared.
		if(this.block != null && 
				XbResourceType.getBaseType(this.block.getResType()) 
						!= XbResourceType.getBaseType(block.getResType())){
			layout.removeAllViews();
		}
		this.block=block;
		int count = layout.getChildCount();
		ArrayList<XbResource> contents = block.getContents();
		int size = contents.size();
		// With at least as many children as items, the loop walks backwards. Surplus children at
		// the end are then removed without shifting the indices still to visit. For example, with
		// 5 children and 3 items, indices 4 and 3 are removed and indices 2 down to 0 are reused
		// or replaced.
		if(count >= size){
			for(int i = count - 1 ; i >= 0 ; i--){
				if(i < size){
					XbResource item = contents.get(i);
					View child=layout.getChildAt(i);
					if((((IXbResUI)child).getResType() == item.getResType())){
						((IXbResUI)child).setData(contents.get(i), block.getResType(), needTopPadding);
					}else{
						// The mismatched child is replaced at the same index. i == 0 tells getLeft
						// that it is the first position.
						layout.removeViewAt(i);
						IXbResUI ui = callback.getXbResUI(item.getResType());
						if(ui != null){
							ui.setData(contents.get(i), block.getResType(), needTopPadding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = (int) (XbResBlockUIData.getLeft(item.getResType(), i == 0) * uiScale);
							((View)ui).setLayoutParams(params);
							layout.addView((View)ui, i);
						}
					}
				}else{
					layout.removeViewAt(i);
				}
			}
		}else{
			// With fewer children than items, the loop walks forwards. Indices below count are
			// reused or replaced, and the rest are appended at the end.
			for(int i = 0 ; i < size ; i++){
				XbResource item = contents.get(i);
				if(i < count){
					View child=layout.getChildAt(i);
					if((((IXbResUI)child).getResType() == item.getResType())){
						((IXbResUI)child).setData(contents.get(i), block.getResType(), needTopPadding);
					}else{
						layout.removeViewAt(i);
						IXbResUI ui = callback.getXbResUI(item.getResType());
						if(ui != null){
							ui.setData(contents.get(i), block.getResType(), needTopPadding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = (int) (XbResBlockUIData.getLeft(item.getResType(), i == 0) * uiScale);
							((View)ui).setLayoutParams(params);
							layout.addView((View)ui, i);
						}else{
							// empty placeholder keeps the child indices in step with contents
							ui = new DefaultIXbResUI(getContext());
							layout.addView((View)ui, i);
						}
					}
				}else{
					// If the callback returns null for an appended item, nothing is added for it.
					IXbResUI ui = callback.getXbResUI(item.getResType());
					if(ui != null){
						ui.setData(contents.get(i), block.getResType(), needTopPadding);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = (int) (XbResBlockUIData.getLeft(item.getResType(), i == 0) * uiScale);
						((View)ui).setLayoutParams(params);
						layout.addView((View)ui);
					}
				}
			}
		}
	}

	/**
	 * A blank view that reports type -1 and ignores setData, so it draws nothing.
	 */
	private class DefaultIXbResUI extends View implements IXbResUI {

		public DefaultIXbResUI(Context context) {
			super(context);
		}

		@Override
		public int getResType() {
			return -1;
		}

		@Override
		public void setData(XbResource res, int blockResType,
				boolean needTopPadding) {
		}
		
	}

}
