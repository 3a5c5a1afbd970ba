/*
 * Shows a warning dialog with a single OK button. setMessage puts text in the title view, from
 * either a string resource id or a literal string, and OK plays effect sound 0 and then dismisses
 * the dialog.
 */
package com.qm.park.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qm.common.AudioPlayManager;
import com.fennovo.qmpark.R;

/**
 * Recording a prompt box.<br/>
 */
public class RecordWarningDialog extends Dialog implements View.OnClickListener {

	/**
	 * Looked up once in the constructor; both setMessage overloads write to it.
	 */
	private final TextView text;

	/**
	 * @param context
	 *            context
	 * @param theme
	 *            Theme of the dialog.
	 */
	public RecordWarningDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.record_waring_dialog);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		text = (TextView) findViewById(R.id.record_waring_dlg_title);
	}

	/**
	 * The int overload treats mes as a string resource id.
	 */
	public void setMessage(int mes) {
		text.setText(mes);
	}
	
	public void setMessage(String mes) {
		text.setText(mes);
	}

	@Override
	public void onClick(View v) {
		// Button sound effects.
		AudioPlayManager.getInstance().playEffectSound(0);
		dismiss();
	}

}
