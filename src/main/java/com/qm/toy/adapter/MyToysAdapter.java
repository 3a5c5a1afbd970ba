/*
 * Backs a list view with toy labels held in an internal list, building or reusing a ToyItemUI row
 * per label and giving each row the shared callback. setData and addData replace or extend the
 * list and then notify observers. unbindToy and toyLoginSetting change matching entries in place
 * by NFC ID without notifying, so callers must refresh the view themselves.
 */
package com.qm.toy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brabeNor.domain.Domain_NFCLabel;
import com.qm.common.Manager;
import com.qm.toy.ui.ToyItemUI;

import java.util.ArrayList;
import java.util.List;

public class MyToysAdapter extends BaseAdapter {

	protected final Activity act;

	protected final float uiScale;

	protected List<Domain_NFCLabel> data;

	private final ToyItemUI.Callback toyItemUICallback;

	public MyToysAdapter(Activity act, ToyItemUI.Callback toyItemUICallback) {
		this.act = act;
		// Read once here, so every row created later is sized with this same scale.
		this.uiScale = Manager.getUiScaleX(act);
		this.toyItemUICallback = toyItemUICallback;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Negative or too-large positions yield null, and getView then builds no row.
		return data != null && position < data.size() && position >= 0 ? data.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Domain_NFCLabel domain_nfcLabel = ((Domain_NFCLabel) getItem(position));
		if (domain_nfcLabel != null) {
			// A recycled row is reused only when it is a ToyItemUI; any other view is replaced by
			// a new row.
			if (convertView != null && convertView instanceof ToyItemUI) {
				((ToyItemUI) convertView).setData(domain_nfcLabel);
			} else {
				ToyItemUI ui = new ToyItemUI(act, this.uiScale, this.toyItemUICallback);
				ui.setData(domain_nfcLabel);
				convertView = ui;
			}
		}
		return convertView;

	}
	
	public boolean hasData() {
		return data != null && data.size() > 0;
	}
	
	/**
	 * Runs on each setData or addData, before notifyDataSetChanged; it does nothing in this class,
	 * and subclasses may override it.
	 */
	public void onDataChange() {

	}

	public void setData(List<Domain_NFCLabel> data) {
		// The old list is emptied before the copy is made, so passing null leaves an empty list
		// and getCount returns 0.
		if (this.data != null)
			this.data.clear();
		if (data != null) {
			this.data = new ArrayList<Domain_NFCLabel>();
			this.data.addAll(data);
		}
		onDataChange();
		notifyDataSetChanged();
	}

	public void addData(List<Domain_NFCLabel> data) {
		if (this.data == null)
			this.data = new ArrayList<Domain_NFCLabel>();
		this.data.addAll(data);
		onDataChange();
		notifyDataSetChanged();
	}
	
	public void unbindToy(String NFCID) {
		// Stops at the first entry whose NFC ID string equals the argument; later duplicates are
		// left untouched.
		for (int i = 0; i < data.size(); i++) {
			Domain_NFCLabel toyBean = data.get(i);
			if (toyBean.getNFCID().toString().equals(NFCID)) {
				data.remove(i);
				break;
			}
		}
	}
	
	public void toyLoginSetting (String NFCID, boolean isAllowedLogin) {
		for (int i = 0; i < data.size(); i++) {
			Domain_NFCLabel toyBean = data.get(i);
			if (toyBean.getNFCID().toString().equals(NFCID)) {
				if (isAllowedLogin) {
					toyBean.setAllowedLogin(true);
				}else{
					toyBean.setAllowedLogin(false);
				}
				break;
			}
		}
	}
}
