/*
 * Shows a toy found by a scan, with its name and cached image, and routes the register, bind and
 * manage buttons to a ScanSuccessCallback set by the host. The toy comes from the
 * "Domain_NFCLabel" parcelable argument. When its state is 3, the register and bind buttons are
 * hidden. If such a toy allows login and is bound to an account other than the current one,
 * toyLogin runs a login on the shared thread pool. The result comes back through UIHandler, which
 * finishes the activity on success or shows a toast otherwise.
 */
package com.qm.toy.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabeNor.domain.Domain_NFCLabel;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.bean.SNSBean;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;

public class ScanSuccessFragment extends Fragment implements View.OnClickListener {

	public interface ScanSuccessCallback {
		void RegisterByToy(String nfcId);

		void BindByToy(String nfcId);
		
		void ManageByToy();
	}

	/**
	 * Assigned by the host after creation; while it is null, the register, bind and manage buttons
	 * do nothing.
	 */
	public ScanSuccessCallback callback;
	/**
	 * Built with the fragment, so it uses the looper of the thread that constructs the fragment.
	 */
	private final UIHandler uiHandler = new UIHandler(ScanSuccessFragment.this);
	private ImageView iv_icon;
	private TextView info_tv;
	private View rootView;
	private Domain_NFCLabel domain_nfcLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_toy_scan_success, container, false);

		this.info_tv = (TextView) rootView.findViewById(R.id.toy_scan_success_info_tv);
		this.iv_icon = (ImageView) rootView.findViewById(R.id.toy_scan_success_icon_iv);

		setOnClickListener(R.id.toy_scan_success_register_btn);
		setOnClickListener(R.id.toy_scan_success_bind_btn);
		setOnClickListener(R.id.toy_scan_success_manage_btn);
		setOnClickListener(R.id.toy_scan_success_close_btn);

		// The register button starts hidden for every toy, whatever its state.
		this.setBtnHeightForHidden(R.id.toy_scan_success_register_btn);

		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.getParcelable("Domain_NFCLabel") != null) {
				domain_nfcLabel = (Domain_NFCLabel) bundle.getParcelable("Domain_NFCLabel");
				if (domain_nfcLabel != null) {
					// Shows the toy name inside brackets; a null name gives an empty bracket pair.
					this.info_tv.setText("发现玩具["+
							(null!=domain_nfcLabel.getName() ? domain_nfcLabel.getName():"")
							+"]");
					this.iv_icon.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
					ImageHelper.setImageWithCache(domain_nfcLabel.getImgURLString(),iv_icon, -1, true, false, 0);
					switch (domain_nfcLabel.getState()) {
					case 3:
						setBtnHeightForHidden(R.id.toy_scan_success_register_btn);
						setBtnHeightForHidden(R.id.toy_scan_success_bind_btn);
						// Login runs only when the toy permits it and its bound target differs
						// from the sub-account in Manager.accountInfo.
						if (domain_nfcLabel.getIsAllowedLogin()
								&& domain_nfcLabel.getBindedTargetID() != Manager.accountInfo.getSuberId()) {
							toyLogin(domain_nfcLabel.getNFCID());
						}
						break;
					default:
						break;
					}
				} else {
					setBtnHeightForHidden(R.id.toy_scan_success_register_btn);
					setBtnHeightForHidden(R.id.toy_scan_success_bind_btn);
				}

			}
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {

		Activity activity = getActivity();
		Boolean exit = this.callback != null;
		// Without a label, the callbacks receive an empty NFC ID.
		String NFCID = domain_nfcLabel!=null?domain_nfcLabel.getNFCID():"";
		switch (v.getId()) {
		case R.id.toy_scan_success_register_btn:// 注册并添加
			if (exit) {
				this.callback.RegisterByToy(NFCID);
			}
			break;
		case R.id.toy_scan_success_bind_btn:// 添加
			if (exit) {
				this.callback.BindByToy(NFCID);
			}
			break;
		case R.id.toy_scan_success_manage_btn:// 管理
			if (exit) {
				this.callback.ManageByToy();
			}
			break;
		case R.id.toy_scan_success_close_btn:// 关闭
			activity.finish();
			break;
		}
	}
	
	//玩具登录
	private void toyLogin(String NFCID){
		// Not cancelable, so the user waits until the background task dismisses it.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在登录...");
		progressDialog.show();
		final String nfcID = NFCID;
		// Captured before the background task runs, since getActivity may return null once the
		// fragment is detached.
		final Context appContext = getActivity().getApplicationContext();
		ManagerInterface.threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				SNSBean snsBean = new SNSBean(4);
				// what stays -1 unless the status code is NET_SUCCESS, and the handler treats any
				// value other than 200 as a network failure. The local account is saved only when
				// the server result is also RESULT_OK.
				int what = -1;
				snsBean.setUnionid(nfcID);
				ResponseMessage rm = XingBookService.getInstance().login(null,
						null, snsBean, snsBean.getSnsType());
				if (null != rm && rm.getStatusCode() == HttpClient.NET_SUCCESS) {
					what = 200;
					if (rm.getResult() == ResponseMessage.RESULT_OK) {
						Manager.getInstance(appContext).saveLocalAccountInfo(true);
					}
				}
				progressDialog.dismiss();
				// The response travels in msg.obj so handleMessage can read its result and
				// message.
				uiHandler.obtainMessage(what, rm).sendToTarget();
			}
		});
	}

	private static class UIHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep a destroyed fragment alive; messages for
		 * a released or detached fragment are dropped.
		 */
		private final WeakReference<ScanSuccessFragment> ref;

		public UIHandler(ScanSuccessFragment frag) {
			this.ref = new WeakReference<ScanSuccessFragment>(frag);
		}

		@Override
		public void handleMessage(Message msg) {
			ScanSuccessFragment frag = ref.get();
			if (frag == null || frag.getActivity() == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case 200:
				ResponseMessage rm = (ResponseMessage) msg.obj;
				// On RESULT_OK, account info is flagged for refresh and the activity closes. For
				// any other result, including the device upper-limit code, the server message is
				// shown as a toast.
				if (rm.getResult() == ResponseMessage.RESULT_OK) {
					Manager.needRefreshAccountInfo = true;
					frag.getActivity().finish();
				} else if (rm.getResult() == ResponseMessage.RESULT_DEVICE_UPPERLIMIT) {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(frag.getActivity(), rm.getMessage(), 0).show();
				} else {
					Toast.makeText(frag.getActivity(), rm.getMessage(), 0).show();
				}
				break;

			default:
				Toast.makeText(frag.getActivity(), "由于网络原因未能登录成功，请稍后再试！", 0).show();
				break;
			}
			super.handleMessage(msg);
		}
	}

	private void setBtnHeightForHidden(int btnID) {
		// 隐藏按钮
		Button btn = (Button) rootView.findViewById(btnID);
		// Expects the button to sit in a RelativeLayout; zero height, INVISIBLE and disabled
		// together remove its space and stop clicks.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		lp.height = 0;
		btn.setLayoutParams(lp);
		btn.setEnabled(false);
		btn.setVisibility(View.INVISIBLE);
	}
	
	private void setOnClickListener(int btnID) {
		rootView.findViewById(btnID).setOnClickListener(this);
	}
	
	private void btnLoginControl(int id) {
		if (!Manager.accountInfo.isLogin()) {
			setBtnHeightForHidden(id);
		}
	}

}
