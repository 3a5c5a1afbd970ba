package com.qm.park.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fennovo.qmpark.R;

/**
 * Recording a prompt box.<br/>
 */
public class RecordDialog extends Dialog {

	/**
     * @param context context
     * @param l Click the event listener.
     */
    public RecordDialog(Context context, View.OnClickListener l) {
        super(context, R.style.dialog);
        setContentView(R.layout.record_dialog);
        // OK and cancel share one listener, which must tell them apart by view id; the dialog does
        // not dismiss itself.
        findViewById(R.id.btn_ok).setOnClickListener(l);
        findViewById(R.id.btn_cancel).setOnClickListener(l);
    }

}
