/*
 * Shows the user's saved paintings as a list below a title bar, with a loading view over the list
 * area. loadData lists the regular files directly inside Constant.PATH_PAINT on the calling
 * thread, skipping subdirectories, and stores their absolute paths in allData. It then posts
 * LOADING_START, and a pool task posts LOAD_SUCCEED. UIHandler, created on the main thread,
 * handles both: it clears the list and starts the loading view, then binds allData to the adapter
 * when it is not empty. The item callback opens MyArtDetailActivity with the path it receives.
 */
package com.qm.paint.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.paint.adapter.BaseAllAdapter;
import com.qm.paint.adapter.MyArtAdapter;
import com.qm.paint.ui.MyArtListItemUI;
import com.qm.park.activity.BaseActivity;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 我的作品
 */
@SuppressLint({ "NewApi", "HandlerLeak" }) 
public class MyArtActivity extends BaseActivity {
	
	private RelativeLayout mainLayout;
	
	protected HomeTitleUI titleUI;
	private ListView listView;
	ProgressDialog progressDialog;
	/**
	 * 列表数据
	 */
	private BaseAllAdapter allAdapter;
	private ArrayList<Object> allData;
	private LoadingUI loadingUI;
	
	// Weak self-reference used by the item callback as the context for starting the detail screen.
	private WeakReference<MyArtActivity> ref;
	
	/*******UIHandler****** begin**/
	private static class UIHandler extends Handler {
		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = 2;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3;

		private final WeakReference<MyArtActivity> ref;
		
		public UIHandler(MyArtActivity act) {
			ref =new WeakReference<MyArtActivity>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MyArtActivity act =(MyArtActivity)ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
				case MSG_WHAT_LOADING_START:
					act.listView.setAdapter(null);
					act.loadingUI.startLoading(null);
					break;
				case MSG_WHAT_LOAD_FAILED:
					act.loadingUI.failedLoading((String)msg.obj);
					break;
				// With no files the list keeps no adapter, since LOADING_START cleared it, and
				// only the loading view is told the load succeeded.
				case MSG_WHAT_LOAD_SUCCEED:
					if(act.allData.size()>0){
						act.allAdapter.setData(act.allData);
						act.listView.setAdapter(act.allAdapter);
					}
					act.loadingUI.succeedLoading();
					break;
			}
			super.handleMessage(msg); 
		}
	}
	
	private final UIHandler uiHandler = new UIHandler(this);
	/*******UIHandler****** end**/
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because the item callback reads it.
		ref = new WeakReference<MyArtActivity>(this);
		Context context = getApplicationContext();
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		
		titleUI = HomeTitleUI.setupForMyArt(this, mainLayout,
				Manager.getUiScale(this), homeTitleUICallback, true);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("我的作品");
		
		listView = new ListView(context);
		listView.setCacheColorHint(0x00ffffff);
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(0);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list and the loading view share these params, so both fill the space below the
		// title.
		rllp.addRule(RelativeLayout.BELOW, titleUI.getId());
		listView.setLayoutParams(rllp);
		listView.setBackgroundColor(0xffffffff);
		mainLayout.addView(listView);
		
		// Starts empty; it receives data only when LOAD_SUCCEED is handled.
		allAdapter = new MyArtAdapter(this, myArtListItemCallback);
		
		loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this), loadingUICallback);
		loadingUI.setLayoutParams(rllp);
		setContentView(mainLayout);
		super.onCreate(savedInstanceState);
		AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
		
		loadData();
	}
	
	private void loadData() {
		// A fresh list on every call; the handler reads this field when LOAD_SUCCEED arrives.
		allData = new ArrayList<Object>();
		
		/**************froDir begin**********/
		String rootPath = Constant.PATH_PAINT;
		// A missing folder, or a null result from listFiles, leaves the list empty, which the
		// success branch treats as nothing to show.
		if(new File(rootPath).exists())
		{
			File rootFile = new File(rootPath);
			File[] rootFileList = rootFile.listFiles();
			if(rootFileList!=null){
				for (File f : rootFileList) {
					if (f.isDirectory() == false) {
						allData.add(f.getAbsolutePath());
					}else{
						Log.w("1111", "这是一个文件夹,不查询子文件夹");
					}
				}
			}
		}
		/**************froDir end**********/
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, 0, 0).sendToTarget();

		// The scan is already done here; the task only posts LOAD_SUCCEED with a text the handler
		// does not read. LOADING_START was queued before the task was submitted, so the handler
		// processes it first.
		ManagerInterface.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_SUCCEED, 0, 0, "加载成功").sendToTarget();
			}
		});
	}
	
	private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {
		@Override
		public void onSeachClick() {
		}

		@Override
		public void onOptionClick() {
		}

		@Override
		public void onBackClick() {
			finish();
		}
	};
	
	private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
		}
	};
	

	private void finishAct() {
		finish(5);
	}

	

	@Override
	public String getBasePageName() {
		StringBuffer simpleName = new StringBuffer();
		simpleName.append("我的作品");
		return simpleName.toString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
				getSimplePageName(), false);
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, 
				getSimplePageName(), true);
	}
	
	@Override
	public void onDestroy() {
		// Dismisses a progress dialog that is still showing before the activity is destroyed.
		dismissProgressDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Reuses one dialog instance; calling again while it is showing only updates the message and
	// mode.
	private void showProgressDialog(String message, boolean isIndeterminate) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog (this);
		}
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(isIndeterminate);
		progressDialog.setCancelable(false);
		if (!progressDialog.isShowing())
			progressDialog.show();
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * 我的作品详情
	 */
	final MyArtListItemUI.Callback myArtListItemCallback = new MyArtListItemUI.Callback() {
		@Override
		public void showDetail(String imgPath) {
			// Uses the weak self-reference as the launching context.
			MyArtDetailActivity.startCuActivity(ref.get(), imgPath);			
		}
	};
	
}
