/*
 * Shows one NFC-labelled toy as a row with an image, a name, a description, a login switch and an
 * optional delete button, all inflated from one layout. The constructor wires the delete button
 * once. setData fills the row and rebinds the switch each time a label is shown, so it must run
 * before the delete button is used. User actions reach the Callback as the label's NFC id.
 */
package com.qm.toy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brabeNor.domain.Domain_NFCLabel;
import com.qm.common.ImageHelper;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class ToyItemUI extends LinearLayout {
	/**
	 * Receives the user's actions on the row, each with the NFC id of a label passed to setData.
	 */
	public interface Callback {
		public void showDetail(String nfcid);

		public void allowedLogin(String nfcid);

		public void denyLogin(String nfcid);

		public void deleteToy(String nfcid);
	}

	private WeakReference<ToyItemUI> ref;
	private final Activity activity;
	private final Context context;
	private final LinearLayout mainLayout;
	private final ImageView iv_icon;
	private final TextView tv_name;
	private final TextView tv_des;
	private Domain_NFCLabel bean;
	@SuppressWarnings("unused")
	private final float uiScale;
	private final Callback callback;

	@SuppressLint("NewApi")
	public ToyItemUI(Activity act, float uiScale, Callback callback) {
		// Both the view itself and the inflated layout use the application context, not the
		// activity.
		super(act.getApplicationContext());
		this.uiScale = uiScale;
		this.callback = callback;
		this.activity = act;
		this.context = act.getApplicationContext();
		this.mainLayout = (LinearLayout) View.inflate(context,
				R.layout.ui_toy_items, null);
		this.iv_icon = (ImageView) mainLayout
				.findViewById(R.id.toy_my_ui_img);
		this.tv_name = (TextView) mainLayout
				.findViewById(R.id.toy_my_ui_name_tv);
		this.tv_des = (TextView) mainLayout
				.findViewById(R.id.toy_my_ui_des_tv);
		this.addView(mainLayout);
		Button delBtn = (Button) mainLayout.findViewById(R.id.toy_my_ui_del_btn);
		if(delBtn != null){
			delBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Reads the bean field at click time, so the id comes from the latest setData
					// call.
					callback.deleteToy(bean.getNFCID());
				}
			});
		}
	}

	public void setData(final Domain_NFCLabel bean) {
		this.bean = bean;
		final Switch aSwitch = (Switch) mainLayout
				.findViewById(R.id.toy_my_ui_reg_switch);

		// When the layout has no switch, nothing in the row is filled in, not just the switch.
		if (aSwitch != null) {
			iv_icon.setTag(R.id.imageview_tag_scaletype,
					ImageView.ScaleType.FIT_XY);
			ImageHelper.setImageWithCache(bean.getImgURLString(),
					iv_icon, -1, true,false, 0.0f);
			this.tv_name.setText(bean.getName());
			this.tv_des.setText(bean.getDescription());
			// Detaching the listener first stops the setChecked below from reporting the stored
			// state back as a user change through allowedLogin or denyLogin.
			aSwitch.setOnCheckedChangeListener(null);
			if (bean.getIsAllowedLogin())
				aSwitch.setChecked(true);
			else
				aSwitch.setChecked(false);
			aSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							// Checked means login is allowed; the id comes from the bean captured
							// by this setData call.
							if (arg1) {
								callback.allowedLogin(bean.getNFCID());
							} else {
								callback.denyLogin(bean.getNFCID());
							}
						}
					});
		}
	}

}
