/*
 * Turns a TextView into a drop-down picker. createDropList builds a modal ListPopupWindow anchored
 * to the text. A tap on the text opens or closes the popup, and choosing a row writes that string
 * into the text, reports its index and closes the popup.
 */
package com.qm.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.fennovo.qmpark.common.CommonFun;

import java.util.ArrayList;
import java.util.List;

public class DropListView {
	private View anchorView;
	private ListPopupWindow popupWindow;
	private ListPopupWindowAdapter mListPopupWindowAdapter;
	private List<String> dataList = new ArrayList<String>();

	public ListPopupWindow createDropList(Context context, final TextView anchorView, final List<String> dataList ,final Callback callback) {
		popupWindow = new ListPopupWindow(context);
		this.dataList = dataList;
		this.anchorView = anchorView;
		// The width is 250 units converted by the app's auto-layout scaling; the height follows
		// the content.
		popupWindow.setWidth(CommonFun.getRealSizeByAutoLayout(250));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnchorView(this.anchorView);
		mListPopupWindowAdapter = new ListPopupWindowAdapter(dataList, context);
		popupWindow.setAdapter(mListPopupWindowAdapter);
		popupWindow.setModal(true);
		popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The text is set before the callback runs, so the callback already sees the new
				// choice in the view.
				anchorView.setText(dataList.get(position));
				
				if(callback != null){
					callback.itemClick(position);
				}
				
				popupWindow.dismiss();
			}
		});
		anchorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the popup is open closes it instead of showing it again.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					return;
				} else {
					popupWindow.show();
				}
			}
		});
		return popupWindow;

	}

	public static interface Callback{
		public void itemClick(int index);
	}
}
