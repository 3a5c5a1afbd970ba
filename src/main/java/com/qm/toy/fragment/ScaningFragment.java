/*
 * Sends an NFC ID to the server for identification and reports the outcome to a ScaningCallback
 * set by the host. identifyToy fires the request, and its network callbacks post numbered messages
 * to UIHandler. handleMessage turns success into getIdentifyResult(true, label, null) and failure
 * into getIdentifyResult(false, null, message). onSuccess stores the identified label in a field
 * before posting the success message, which is how the handler reaches it.
 */
package com.qm.toy.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabeNor.domain.Domain_NFCLabel;
import com.brabeNor.request.Request_ManageNFCLabel;
import com.brabeNor.response.Response_ManageNFCLabel;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.fennovo.qmpark.R;
import com.alrevel.client.ALREVEL_Client;
import com.alrevel.client.response.BaseResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

public class ScaningFragment extends Fragment {

	public interface ScaningCallback {
		void getIdentifyResult(Boolean result, Domain_NFCLabel domain_nfcLabel,String errInfo);
	}

	private View rootView;

	/**
	 * Assigned by the host; while it is null, results are silently discarded.
	 */
	public ScaningCallback scaningCallback;

	private final UIHandler uiHandler = new UIHandler(this);

	private Domain_NFCLabel domain_nfcLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_toy_scan_scaning, container, false);
		return rootView;
	}

	//发送识别请求
	public void identifyToy(String NFCID) {

		Request_ManageNFCLabel request_manageNFCLabel = new Request_ManageNFCLabel();// 定义好具体请求对象
		// Points the client at the server prefix on every call, before the request is sent.
		ALREVEL_Client.config(Constant.SERVER_URL_PREFIX);// 配置ip
		request_manageNFCLabel.setnFCID(NFCID);
		// The request carries the signed-in sub-account ID alongside the NFC ID.
		request_manageNFCLabel.setSuberId(String.valueOf(Manager.accountInfo.getSuberId()));
		ALREVEL_Client.sendRequest(request_manageNFCLabel.getBaseRequest(), null, 2,
				new ALREVEL_Client.OkHttpCallBack() {

					@Override
					public void onStart() {
						// Start and finish messages are posted, but handleMessage has no case for
						// them, so they only reach super.handleMessage.
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_IDENTIFY_START, 0, 0).sendToTarget();
					}

					@Override
					public void onFinish() {
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_IDENTIFY_FINISH, 0, 0).sendToTarget();

					}

					@Override
					public void onFailure(Call arg0, IOException arg1) {
						// Read through the view: the fragment may be detached by the time a request fails.
						String message = rootView.getResources().getString(R.string.netWork_Error);
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_IDENTIFY_FAILED, 0, 0, message).sendToTarget();

					}

					@Override
					public void onResponse(Call arg0, Response arg1) throws IOException {

					}

					@Override
					public void onSuccess(Call arg0, BaseResponse baseResponse) {

						Response_ManageNFCLabel response_manageNFCLabel = new Response_ManageNFCLabel();
						response_manageNFCLabel.setBaseResponse(baseResponse);

						// Stored before the success message is sent so handleMessage can read it;
						// each new request overwrites it, and a null label reaches the callback as
						// null.
						domain_nfcLabel = response_manageNFCLabel.getDomain_nfcLabel();
						if (domain_nfcLabel != null) {
							Log.w("111", String.valueOf(domain_nfcLabel.getName()));
							Log.w("222", String.valueOf(domain_nfcLabel.getImgURLString()));
						}
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_IDENTIFY_SUCCEED, 0, 0).sendToTarget();
					}

					@Override
					public void onError(Call arg0, BaseResponse baseResponse) {
						// The server's message becomes errInfo for the failure callback.
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_IDENTIFY_FAILED, 0, 0, baseResponse.getMessage()).sendToTarget();
					}
				});

	}

	// 使用专门的Handler类用来处理异步消息
	private static class UIHandler extends Handler {

		/**
		 * Message codes; handleMessage only needs their values to be distinct.
		 */
		protected static final int MSG_WHAT_IDENTIFY_FAILED = 2;
		protected static final int MSG_WHAT_IDENTIFY_FINISH = 4;
		protected static final int MSG_WHAT_IDENTIFY_SUCCEED = 3;
		protected static final int MSG_WHAT_IDENTIFY_START = 1;

		private final WeakReference<ScaningFragment> ref;

		public UIHandler(ScaningFragment frag) {
			this.ref = new WeakReference<ScaningFragment>(frag);
		}

		@Override
		public void handleMessage(Message msg) {

			ScaningFragment frag = ref.get();

			// Only a garbage-collected fragment drops the message; a detached fragment still gets
			// its callback.
			if (null == frag) {
				super.handleMessage(msg);
				return;
			} else {
				switch (msg.what) {
				case MSG_WHAT_IDENTIFY_FAILED:// 识别失败
					
					if (frag.scaningCallback != null) {
						frag.scaningCallback.getIdentifyResult(false, null, (String) msg.obj);
					}
					
					break;

				case MSG_WHAT_IDENTIFY_SUCCEED:// 识别成功

					if (frag.scaningCallback != null) {
						// Success messages carry no obj, so errInfo is null here.
						frag.scaningCallback.getIdentifyResult(true, frag.domain_nfcLabel, (String) msg.obj);
					}

					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
