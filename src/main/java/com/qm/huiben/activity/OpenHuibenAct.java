/*
 * Opens one picture book by id on a small screen that shows a spinner and text while the book's
 * details are fetched on the shared thread pool. The result is then handed to
 * HuibenReadingActivity, or a toast is shown instead. On creation the screen first asks the app's
 * music service to stop. Each resume starts a fetch, and results come back through UIHandler,
 * which drops them once the activity is paused or gone. Leaving the screen finishes it, and most
 * handled results finish it too, so it lives only for the length of one fetch.
 */
package com.qm.huiben.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.huiben.bean.HuibenBean;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

/**绘本-打开绘本**/
public class OpenHuibenAct extends BaseActivity {
	
	/**
	 * Extra key shared by open() and onCreate; the value must match exactly for the id to be
	 * found.
	 */
	public static final String INTENT_ID			= " com.qm.huiben.activity.OpenHuibenAct.INTENT_ID"		;
	
	private String                  id				;
	
	/**
	 * Set in onPause and read by UIHandler, so results that arrive after the screen is left are
	 * ignored.
	 */
	private boolean					isPause				= false						;
	
	private LinearLayout            dialog			;
	private ProgressBar             dialogImg		;
	private TextView                dialogText		;
	
	private static final int resType = XbResourceType.XBRESTYPE_HUIBEN;
	private final UIHandler uiHandler=new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

				// Sends a stop action to a service in this app's own package; setPackage keeps the
				// intent from resolving to other apps.
				Intent mIntent = new Intent();
				mIntent.setPackage(this.getPackageName());
				mIntent.setAction("com.xingpark.ting.play.musicservice.action.STOP");
				this.startService(mIntent);


		float		scale			= Manager.getUiScale(this)				;
		
		id			= getIntent().getStringExtra(INTENT_ID);
		if (null == id) {
			Toast.makeText(this, "无效的绘本id", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		LinearLayout main					= new LinearLayout(this)											;
		main							.setGravity(Gravity.CENTER)							;
		main							.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)	)		;
		main							.setBackgroundColor(0x00FFFFFF)						;
		
		LinearLayout.LayoutParams			ll_params		= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)				;
	    
	    dialog							= new LinearLayout(this)											;
	    dialog							.setOrientation(LinearLayout.HORIZONTAL)							;
	    dialog							.setLayoutParams(ll_params)											;
	    // Padding scales with the UI scale and is truncated: at a scale of 1.5 it is 52 px (52.5
	    // cut down).
	    int				padding			= (int) (35 * scale)												;
	    dialog							.setPadding(padding, padding, padding, padding)						;
	    dialog							.setBackgroundColor(Color.TRANSPARENT )								;
	    dialog							.setGravity(Gravity.CENTER )										;
	    main							.addView(dialog)													;
	    
	    dialogImg						= new ProgressBar(this)												;
	    dialogImg.setIndeterminateDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.video_loading_bar));
		// The spinner is a square of 80 × scale px, so at a scale of 1.5 it is 120 px.
		dialogImg						.setLayoutParams(new LinearLayout.LayoutParams((int) (80 * scale), (int) (80 * scale)))			;
	    dialogImg						.setIndeterminate(false)											;
	    dialog							.addView(dialogImg)													;
	    
	    dialogText						= new TextView(this)												;
	    dialogText						.setTextColor(Color.WHITE)											;
	    // Text size is given in raw pixels scaled the same way, so it follows the UI scale rather
	    // than the user's font-size setting.
	    dialogText						.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * scale)				;
	    dialogText						.setLayoutParams(ll_params)											;
	    dialogText						.setPadding(padding, 0, 0, 0)										;
	    dialog							.addView(dialogText)												;

		
		setContentView(main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT ,this, getSimplePageName(), false);
		// A fetch starts on every resume, and the 150 ms wait happens on the worker thread.
		getHuiben(150);
	}

	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT ,this, getSimplePageName(), true);

		// Once finished here, the activity never resumes; together with isPause, this means a
		// fetch still in flight has no effect.
		finish();
	}
	
	@Override
	public String getBasePageName(){
		StringBuilder sb = new StringBuilder("绘本");
		sb.append("-");
		sb.append("打开绘本"); 
		return sb.toString() ;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**获取绘本数据**/
	private void getHuiben(final int delay){
		showProgressDialog("精彩即将开始···");
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				 try {
					 Thread.sleep(delay);
				 } catch (InterruptedException e) {
					 e.printStackTrace();
				 }
				ResponseMessage rm = NewParkService.xqData(resType, id, null);
				// A null response or a non-success status code is sent as what -1, which shows the
				// network-error toast.
				if (rm==null || rm.getStatusCode()!=HttpClient.NET_SUCCESS) {
					uiHandler.sendEmptyMessage(-1);
				}else {
					// Only an OK result whose payload is a HuibenBean counts as success; anything
					// else sends the server's message as a failure.
					if (rm.getResult()==ResponseMessage.RESULT_OK && rm.getObj()!=null && rm.getObj() instanceof HuibenBean) {
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_GETURL_SUCCESS,rm.getObj()).sendToTarget();
					}else {
						uiHandler.obtainMessage(UIHandler.MSG_WHAT_GETURL_FAILED,rm.getMessage()).sendToTarget();
					}
				}
			}
		});
	}
	private synchronized void showProgressDialog(String message){
		dialogText.setText(message);
		dialog.setVisibility(View.VISIBLE);
	}
	
	public static void open(Context context, String id) {
		// A null or empty id shows a toast and starts nothing.
		if (null == id || "".equals(id)) {
			Toast.makeText(context, "无效的绘本ID", Toast.LENGTH_SHORT).show();
		}else {
			Intent		intent = new Intent(context, OpenHuibenAct.class)			;
			intent				.putExtra(OpenHuibenAct.INTENT_ID, id)			;
			if(!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)	;
			context.startActivity(intent);
		}
	}
	
	
	private static final class UIHandler extends Handler{
		static final int MSG_WHAT_GETURL_SUCCESS 	= 10	;
		static final int MSG_WHAT_GETURL_FAILED 	= 11	;
		final WeakReference<OpenHuibenAct> ref	;
		
		UIHandler(OpenHuibenAct act){
			ref		= new WeakReference<OpenHuibenAct>(act)	;
		}
		
		@Override
		public void handleMessage(Message msg) {
			OpenHuibenAct act = ref.get();
			// Messages are dropped once the activity is collected or has paused, because onPause
			// has already finished it.
			if( act == null || act.isPause)	{
				return;
			}
			switch(msg.what){
				case -1:
					Toast.makeText(act, "连不上网哦，再试试！", Toast.LENGTH_SHORT).show();
					break;
				case MSG_WHAT_GETURL_SUCCESS:
					if (msg.obj!=null && msg.obj instanceof HuibenBean) {
						// A book with no entries in getOffsets() shows an empty-content toast
						// instead of opening the reader.
						if (((HuibenBean)msg.obj).getOffsets().size()==0) {
							Toast.makeText(act, "绘本内容为空", Toast.LENGTH_SHORT).show();
							break;
						}						
						Intent intent = new Intent(act,HuibenReadingActivity.class);
						intent.putExtra("com.qm.huiben.activity.HuibenReadingActivity.INTENT_BEAN", (HuibenBean)msg.obj);
						act.startActivity(intent);
					}else {
						Toast.makeText(act, "无效的绘本信息！", Toast.LENGTH_SHORT).show();
						// Returns before the finish() below, so in this branch the activity is not
						// finished here.
						return;
					}
					break;
				case MSG_WHAT_GETURL_FAILED:
					Toast.makeText(act, "绘本信息获取失败："+msg.obj+"，再试试！", Toast.LENGTH_SHORT).show();
					break;
			}	
			// Every path that reaches here, including unknown what codes, closes this screen after
			// its toast or after starting the reader.
			act.finish();	
			super.handleMessage(msg);
		}
	};
}
