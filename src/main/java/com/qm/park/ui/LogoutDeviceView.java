/*
 * Lists the devices bound to an account that has reached its device limit and lets the user unbind
 * them or carry on. initView rebuilds all children with explicit layout bounds: a title bar, a tip
 * text, one labeled row per map entry tagged with its device id, and a continue button at the
 * screen bottom. Tapping a row shows a blocking progress dialog and runs deviceDelete on
 * ManagerInterface.threadPool; the outcome goes as a message to UIHandler, which removes the row
 * by tag and shows a toast. Taps do nothing until callBack is set.
 */
package com.qm.park.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class LogoutDeviceView extends XbLayout implements View.OnClickListener {

	/**
	 * Assigned by the caller; while it is null onClick ignores every tap, including taps on device
	 * rows.
	 */
	public CallBack callBack;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the view, and results posted from the worker are handled there.
	 */
	private final UIHandler handler = new UIHandler(this);
	/**
	 * Every device row shares BTN_ID_LOGOUT; rows are told apart only by their tag.
	 */
	private final static int BTN_ID_LOGOUT = R.id.BTN_ID_LOGOUT;
	private final static int BTN_ID_LOGIN = R.id.BTN_ID_LOGIN;
	private final Context context;
	
	public LogoutDeviceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		callBack = null;
		this.context = context;
	}

	public LogoutDeviceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		callBack = null;
		this.context = context;
	}

	public LogoutDeviceView(Context context) {
		super(context);
		callBack = null;
		this.context = context;
	}
	
	/**
	 * TitleBar标题为“绑定设备达到上限”，
	 * @param devices 需要注销的设备ID和ID的真实含义
	 * @param titleBarListener
	 * @param act,所在的Activity
	 */
	public void initView(final HashMap<String,String> devices,TitleBarView.TitleBarListener titleBarListener,Activity act){
		// Clearing first lets initView be called again with a new device map without stacking a
		// second set of rows.
		this.removeAllViews();
		TitleBarView tbview = new TitleBarView(act, titleBarListener);
		tbview.setTitle("绑定设备达到上限");
		tbview.setBackgroundColor(0xFFFECD06);
		tbview.layout(0, 0, Manager.getScreenWidth(act), TitleBarView.height);
		this.addView(tbview);
		
		float scaleX = Manager.getUiScaleX(act);
		int btnHeight = Math.round(100*scaleX),
				margin = Math.round(20*scaleX),
				padding = Math.round(20*scaleX),
				top = TitleBarView.height,
				right = Manager.getScreenWidth(act)-margin;
		
		String tips = "亲，您登录的账号已经达到绑定设备上限啦，请您注销其他设备上的账号哦~。以下是您可注销的设备：";
		// Estimates the tip's line count by treating each character as wide as the 46-pixel scaled
		// text size: with scaleX 1, a 50-character tip on a 1080-pixel screen gives 2.13, raised
		// to 4.13 by the +2 for a fractional part (+1 when exact), so bottom lands about 200
		// pixels below top after adding half the padding.
		float lineNum = 46*scaleX*tips.length()/Manager.getScreenWidth(act);
		if(lineNum>(int)lineNum){lineNum+=2;}
		else{lineNum+=1;}
		
		int bottom = (int)(top+46*lineNum*scaleX+padding/2);
		
		TextView tv = new TextView(context);
		tv.setText(tips);
		tv.setWidth(right-margin);
		tv.setHeight(bottom-top);
		tv.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setTextColor(0xFF666666);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 46*scaleX);
		tv.layout(margin, top, right, bottom);
		addView(tv);
		
		
		int left = margin,
			bottom2,top2;

		Resources res = context.getResources();
		// HashMap key order is unspecified, so row order need not match the order in which devices
		// were put into the map.
		Iterator<String> iterator = devices.keySet().iterator();
		String did;
		while (iterator.hasNext()) {
			// Each row starts one padding below the previous row's bottom, the first one below the
			// tip text.
			top2= bottom+padding;
			bottom2 = top2 + btnHeight;
			
			XbLabelView v = new XbLabelView(context);
			v.setOnClickListener(this);
			v.setId(BTN_ID_LOGOUT);
			did = iterator.next();
			// The device id stored here is read back by onClick and matched by removeViewByTag.
			v.setTag(did);
			v.text = devices.get(did);
			v.textSize = 46*scaleX;
			v.textColor = 0xFF666666;
			v.optionText = "注销";
			v.optionTextColor = 0xFF5ABBF6;
			v.optionTextSize = 36*scaleX;
			Bitmap bmp = Manager.decodeBitmap(res, R.drawable.user_account);
			v.icon = bmp;
			v.bgColor = Color.WHITE;
			v.roundCornerSize = 10;
			v.textGravity = Gravity.START|Gravity.CENTER_VERTICAL;
			v.setArrow(0xFF9A9A9A, Math.round(26*scaleX), Math.round(48*scaleX),1);
			v.setBorder(0xFF888888, 1, 1, 1, 1);
			v.padding = padding;
			v.setHilighted(0xFFD5D5D5);
			v.layout(left, top2, right, bottom2);
			addView(v);
			
			bottom = bottom2;
		}
		
		// The continue button is pinned one padding above the screen's bottom edge, however many
		// rows were stacked above it.
		top2 = Manager.getScreenHeight(act)-btnHeight-padding;
		bottom2 = top2+btnHeight;
		
		XbLabelView v = new XbLabelView(context);
		v.setOnClickListener(this);
		v.setId(BTN_ID_LOGIN);
		v.roundCornerSize = 10;
		v.text = "继续登录";
		v.textSize = 46*scaleX;
		v.textColor = Color.WHITE;
		v.optionText = null;
		v.bgColor = 0xFF6CD047;
		v.textGravity = Gravity.CENTER|Gravity.CENTER_VERTICAL;
		v.setBorder(0, 1, 1, 1, 1);
		v.padding = 0;
		v.setHilighted(0xFF0066CC);
		v.layout(left, top2, right, bottom2);
		addView(v);
	}
	@Override
	public void onClick(View v) {
		if(callBack!=null){
			if(v.getId()==BTN_ID_LOGOUT){
				// The id comes from the tapped row's tag and is captured as final for the worker
				// thread.
				final String did = (String) v.getTag();
				final ProgressDialog progressDialog =new ProgressDialog(context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("正在注销...");
				progressDialog.show();
				ManagerInterface.threadPool.execute(new Runnable() {
					@Override
					public void run() {
						int what;
						ResponseMessage rm = XingBookService.getInstance().deviceDelete(did);
						// A null response or a non-success status both map to -1, the network
						// failure toast; only a success status gives 200, which still needs the
						// result check in the handler.
						if(rm==null||rm.getStatusCode()!=HttpClient.NET_SUCCESS){what = -1;}
						else{what = 200;}
						
						progressDialog.dismiss();
						handler.obtainMessage(what, rm).sendToTarget();
					}
				});
			}
			else if(v.getId()==BTN_ID_LOGIN){
				callBack.login();
			}
		}
	}
	/**
	 * 注销回调事件类
	 */
	public interface CallBack
	{
		/**
		 * 继续登录，不注销任何设备
		 */
		public void login();
	}
	public void removeViewByTag(final String tag){
		// Null or empty tags are ignored; only the first child with an equal tag is removed, and
		// children without a tag never match because the comparison starts from tag.
		if(tag==null||tag.equals(""))return;
		int count = getChildCount();
		if(count<=0)return;
		
		for(int i=0;i<count;i++){
			View v = getChildAt(i);
			if(tag.equals(v.getTag())){
				removeViewAt(i);
				return;
			}
		}
	}
	private static class UIHandler extends Handler{
		/**
		 * Weak so a queued message does not keep a discarded view alive; if the view has been
		 * collected the message is dropped.
		 */
		final WeakReference<LogoutDeviceView> ref;	
		UIHandler(LogoutDeviceView view){
			super();
			ref = new WeakReference<LogoutDeviceView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			final LogoutDeviceView view = ref.get();
			if(view!=null){
				switch(msg.what){
				case 200:
					ResponseMessage rm = (ResponseMessage)msg.obj;
					if(rm.getResult()==ResponseMessage.RESULT_OK){
						// The row to remove is found from the response object, not from the tapped
						// view, so deviceDelete's result object must be the device id string.
						String did = (String)rm.getObj();
						view.removeViewByTag(did);
						
						Toast.makeText(view.context, "注销成功，您可以继续登录了！", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(view.context, "设备注销失败："+rm.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case -1:
					Toast.makeText(view.context, "由于网络原因设备注销失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
