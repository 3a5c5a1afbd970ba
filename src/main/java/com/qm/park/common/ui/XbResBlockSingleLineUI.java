/*
 * A horizontal LinearLayout that holds one item view per entry of a block's contents. Existing
 * children are reused when their resource type matches the item at the same index, and otherwise
 * replaced by a view from the callback. A change in the block's base type clears every child
 * first. New children get a left margin from XbResBlockUIData.getLeft, scaled by uiScale, with
 * index 0 flagged as first. There is no scroll container, so items beyond the width are not
 * reachable by scrolling.
 */
package com.qm.park.common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.park.bean.XbResourceBlock;

import java.util.ArrayList;

public class XbResBlockSingleLineUI extends LinearLayout implements IBlockUI {

	private final float uiScale;
	private final IXbResBlockLineUICallback callback;
	private final Activity act;

	private XbResourceBlock block;
	
	public XbResBlockSingleLineUI(Activity act, float uiScale,
			IXbResBlockLineUICallback callback) {
		super(act.getApplicationContext());
		this.act = act;
		this.uiScale = uiScale;
		this.callback = callback;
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
		// Dropping all children on a base-type change means views built for a different kind of
		// block are never reused.
		if(this.block != null && 
				XbResourceType.getBaseType(this.block.getResType()) 
						!= XbResourceType.getBaseType(block.getResType())){
			removeAllViews();
		}
		this.block = block;
		int count = getChildCount();
		ArrayList<XbResource> contents = block.getContents();
		int size = contents.size();
		// Going backwards from the last child lets surplus children be removed without disturbing
		// lower indices. For example, 4 children and 2 items remove indices 3 and 2, then update 1
		// and 0.
		if(count >= size){
			for(int i = count - 1 ; i >= 0 ; i--){
				if(i < size){
					XbResource item = contents.get(i);
					View child=getChildAt(i);
					if((((IXbResUI)child).getResType() == item.getResType())){
						((IXbResUI)child).setData(contents.get(i), block.getResType(), needTopPadding);
					}else{
						// The old child is removed and the callback's view is inserted at the same
						// index with fresh layout params.
						removeViewAt(i);
						IXbResUI ui = callback.getXbResUI(item.getResType());
						if(ui != null){
							ui.setData(contents.get(i), block.getResType(), needTopPadding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = (int) (XbResBlockUIData.getLeft(item.getResType(), i == 0) * uiScale);
							((View)ui).setLayoutParams(params);
							addView((View)ui, i);
						}
					}
				}else{
					removeViewAt(i);
				}
			}
		}else{
			// More items than children: indices below count are updated or replaced in place, and
			// later items are appended.
			for(int i = 0 ; i < size ; i++){
				XbResource item = contents.get(i);
				if(i < count){
					View child=getChildAt(i);
					if((((IXbResUI)child).getResType() == item.getResType())){
						((IXbResUI)child).setData(contents.get(i), block.getResType(), needTopPadding);
					}else{
						removeViewAt(i);
						IXbResUI ui = callback.getXbResUI(item.getResType());
						if(ui != null){
							ui.setData(contents.get(i), block.getResType(), needTopPadding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.leftMargin = (int) (XbResBlockUIData.getLeft(item.getResType(), i == 0) * uiScale);
							((View)ui).setLayoutParams(params);
							addView((View)ui, i);
						}else{
							// empty placeholder keeps the child indices in step with contents
							ui = new DefaultIXbResUI(getContext());
							addView((View)ui, i);
						}
					}
				}else{
					// Appended only when the callback supplies a view; a null result skips that
					// item.
					IXbResUI ui = callback.getXbResUI(item.getResType());
					if(ui != null){
						ui.setData(contents.get(i), block.getResType(), needTopPadding);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = (int) (XbResBlockUIData.getLeft(item.getResType(), i == 0) * uiScale);
						((View)ui).setLayoutParams(params);
						addView((View)ui);
					}
				}
			}
		}
	}

	/**
	 * A placeholder with type -1 whose setData does nothing, so it shows no content.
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
