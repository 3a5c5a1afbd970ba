/*
 * Shows a scan-failure screen: the layout's info text is replaced with the "errInfo" argument when
 * one is supplied, and the close button finishes the host activity.
 */
package com.qm.toy.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennovo.qmpark.R;

public class ScanFailFragment extends Fragment implements View.OnClickListener {

	private TextView info_tv;
	private Button close_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_toy_scan_fail, container, false);
		
		this.info_tv = (TextView) rootView.findViewById(R.id.toy_scan_fail_info_tv);
		this.close_btn = (Button) rootView.findViewById(R.id.toy_scan_fail_close_btn);
		this.close_btn.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without an errInfo string, the text from the layout stays in place.
			if (bundle.getString("errInfo") != null) {
				this.info_tv.setText(bundle.getString("errInfo"));
			}
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toy_scan_fail_close_btn:
			Activity activity = getActivity();
			// Ends the whole host activity, not just this fragment.
			activity.finish();
			break;
		}
	}
}
