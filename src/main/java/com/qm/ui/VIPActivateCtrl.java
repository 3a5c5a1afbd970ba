/*
 * Ties a code field to a submit label for activating a membership. The submit control is clickable
 * and recoloured only while the field has text. A click, or a direct call to exchange, trims the
 * code, shows progress and runs the activation request through Manager.threadPool. The result is
 * mapped onto the Callback methods, which are called from inside that pooled Runnable.
 */
package com.qm.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;

public class VIPActivateCtrl {
	public interface Callback {
		public void showProgressDialog(String msg);

		public void dismissProgressDialog();

		public void exchangeSuccess();

		public void exchangeFailed(String msg);

		public void dealUnlogin();

		public void netError();
	}

	private final Callback callback;
	private final Activity context;
	private final EditText edit;
	private final XbLabelView submit;

	public VIPActivateCtrl(Activity context, EditText edit, XbLabelView submit,
			Callback callback) {
		this.context = context;
		this.edit = edit;
		this.submit = submit;
		this.callback = callback;
		this.edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Acts only when emptiness no longer matches the clickable state, so ordinary
				// typing does not repaint each keystroke.
				if ((s.length() > 0) != VIPActivateCtrl.this.submit
						.isClickable()) {
					VIPActivateCtrl.this.submit.setClickable(s.length() > 0);
					VIPActivateCtrl.this.submit.bgColor = s.length() > 0 ? 0xff18b4ed
							: 0xff999999;
					VIPActivateCtrl.this.submit.invalidate();
				}
			}
		});
		this.submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exchange();
			}
		});
	}

	public void exchange() {
		Manager.hideImm(context);
		final String code = edit.getText().toString().trim();
		// Whitespace-only input counts as empty: it gets a toast and no request is made.
		if ("".equals(code)) {
			Toast.makeText(context, "请输入兑换码！", Toast.LENGTH_SHORT).show();
		} else {
			callback.showProgressDialog("小助手正为您激活会员卡");
			Manager.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					ResponseMessage rm = XingBookService.getInstance()
							.activateMember(code);
					// Needs status 200. Result 0 means success, 2004 or 2024 go to dealUnlogin,
					// and any other result passes the server's message on. A null response or
					// another status means netError. dismissProgressDialog runs after each
					// outcome.
					if (rm != null && rm.getStatusCode() == 200) {
						if (rm.getResult() == 0) {
							callback.exchangeSuccess();
						} else if (rm.getResult() == 2004
								|| rm.getResult() == 2024) {
							callback.dealUnlogin();
						} else {
							callback.exchangeFailed(rm.getMessage());
						}
					} else {
						callback.netError();
					}
					callback.dismissProgressDialog();
				}
			});
		}
	}
}
