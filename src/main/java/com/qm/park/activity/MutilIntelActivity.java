/*
 * Shows a child's learning-result screen: an overall percentage beside a circular arc, eight
 * labelled progress bars, and two rows of four buttons that open a search for one ability label.
 * The layout is built in code in onCreate, then loadData fetches an encoded result string on a
 * thread-pool thread, stores it in data, and posts a status message to uiHandler. On the main
 * thread the handler hides the progress dialog and calls refreshView, which decodes data into
 * percentages for the arc, its text and the bars. The title bar's option button runs the same load
 * again without the startup delay.
 */
package com.qm.park.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.ParkService;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.ParkUIUtils;
import com.qm.park.view.AniProgressBar;
import com.qm.park.view.CircleArc;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;

public class MutilIntelActivity extends  BaseAutoLayoutActivity implements View.OnClickListener{
	private ProgressDialog progressDialog = null;
	private String data;
	/**
	 * Eight color resource ids; index i colors progress bar i and the button showing label i, so
	 * its order must follow the labels array.
	 */
	private int[] colors;
	private CircleArc arc;
	/**
	 * Filled by createContentView in label order and read by refreshView; slot i shows the i-th
	 * three-character field of data.
	 */
	private AniProgressBar[] bars;
	private TextView tv_arc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context ctx = getApplicationContext();

		// The eight-entry colors array and eight-slot bars array must match the eight labels and
		// the eight loop passes in createContentView.
		colors = new int[]{R.color.C_MI_1,R.color.C_MI_2,R.color.C_MI_3,R.color.C_MI_4,R.color.C_MI_5,R.color.C_MI_6,R.color.C_MI_7,R.color.C_MI_8};
		bars = new AniProgressBar[8];
		AutoRelativeLayout mainLayout = new AutoRelativeLayout(ctx);
		mainLayout.setBackgroundColor(Color.WHITE);
		setContentView(mainLayout);

		titleUI = HomeTitleUI.setup(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback,
				true, false);
		// The id lets the ScrollView below be placed under the title bar with
		// RelativeLayout.BELOW.
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle("育儿成果", "刷新");

		ScrollView scroll = new ScrollView(this);
		AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		scroll.setLayoutParams(params);
		mainLayout.addView(scroll);

		AutoLinearLayout contentLayout = new AutoLinearLayout(ctx);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.addView(contentLayout);
		// The views must exist before loadData, because the handler's success path calls
		// refreshView, which writes into arc, tv_arc and bars.
		createContentView(contentLayout);
		// A 150 ms delay before the first request; refreshing from the title bar passes 0 instead.
		loadData(150);
	}

	/**
	 * Builds all rows into root from top to bottom: the percentage sentence, eight label-and-bar
	 * rows, a prompt row, then two button rows. Sizes are design values multiplied by the UI
	 * scale, so a scale of 1.5 turns a 54 margin into 81 px.
	 */
	@SuppressLint("NewApi")
	private void createContentView(LinearLayout root){
		float scale = Manager.getUiScale(this);
		Context ctx = getApplicationContext();
		
		// Scratch width, height and margin values, reassigned before each block of rows.
		int w = 0, h = 0, ml = 0, mr = 0, mt = 0, mb = 0;
		
		//第一行标题文字：您的宝宝学习成果已经超过、百分比、的同龄宝宝！
		ml = (int)(54*scale); mr=30; mt = (int)(30*scale); mb = 0;
		LinearLayout.LayoutParams rawparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
    	LinearLayout rawLayout = new LinearLayout(ctx);
    	rawLayout.setGravity(Gravity.CENTER_VERTICAL);
    	rawLayout.setOrientation(LinearLayout.HORIZONTAL);
    	rawparams.setMargins(ml, mt, mr, mb);
    	rawLayout.setLayoutParams(rawparams);
    	root.addView(rawLayout);
    
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
    	// A pixel size from resources, so it is applied with COMPLEX_UNIT_PX to avoid being scaled
    	// a second time.
    	float textsize = getResources().getDimensionPixelSize(R.dimen.T2);
		TextView tv = new TextView(ctx);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
		tv.setTextColor(getResources().getColor(R.color.C2));
		tv.setLayoutParams(params);
		tv.setText("您的宝宝学习成果已经超过");
		rawLayout.addView(tv);
		
		//填充圆弧
		arc = new CircleArc(ctx, (int)(12*scale), textsize, getResources().getColor(R.color.C_MI_6), getResources().getColor(R.color.C6), getResources().getColor(R.color.C_MI_6));
    	w = (int)(133*scale); h = (int)(133*scale);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(w, h);
    	arc.setLayoutParams(params1);
    	// The arc and its label start at 0 until refreshView has decoded data.
    	arc.setPercent(0);
    	rawLayout.addView(arc);
    	
    		
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_arc = new TextView(ctx);
		tv_arc.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimensionPixelSize(R.dimen.T1));
		tv_arc.setTextColor(getResources().getColor(R.color.C_MI_6));
		tv_arc.setLayoutParams(params);
		tv_arc.setText("0%");
		rawLayout.addView(tv_arc);
		
		//第一行标题文字：您的宝宝学习成果已经超过11%的同龄宝宝！
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv = new TextView(ctx);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
		tv.setTextColor(getResources().getColor(R.color.C2));
		tv.setLayoutParams(params);
		tv.setText("的同龄宝宝！");
		rawLayout.addView(tv);
		
		
		//中间8行能力数据
		String[] labels = {"自我认知", "人际交往", "身体运动", "语言能力", "数学逻辑", "音乐智能", "艺术空间", "自然探索"};
		// Each ability row gets the same side margins and 22-unit gaps above and below.
		ml = (int)(54*scale); mr = ml; mt = (int)(22*scale); mb = (int)(22*scale);
		int pw = (int)(30*scale);
		int pMargin = (int)(20*scale);
		int ph = (int)(36*scale);
		// Corner radius of the bars, kept at 2 px or more so very small scales still draw rounded
		// ends.
		int radium = (int)(7*scale); radium = radium<2?2:radium;
		
		// Row i pairs labels[i] with a bar colored colors[i]; the bar is kept in bars[i] so
		// refreshView can update it later.
		for(int i=0; i<8; i++){
			rawparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
	    	rawLayout = new LinearLayout(ctx);
	    	rawLayout.setGravity(Gravity.CENTER_VERTICAL);
	    	rawLayout.setOrientation(LinearLayout.HORIZONTAL);
	    	rawparams.setMargins(ml, mt, mr, mb);
	    	rawLayout.setLayoutParams(rawparams);
	    	root.addView(rawLayout);
	    	
			TextView tv1 = new TextView(ctx);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimensionPixelSize(R.dimen.T3));
			tv1.setTextColor(getResources().getColor(R.color.C2));
			LinearLayout.LayoutParams params2  = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv1.setLayoutParams(params2);
			tv1.setText(labels[i]);
	    	rawLayout.addView(tv1);
	    	
	    	AniProgressBar abar= new AniProgressBar(ctx, radium, this.getResources().getColor(R.color.C6),
	    			getResources().getColor(colors[i]));
	    	// MATCH_PARENT inside the horizontal row lets the bar take the width the label leaves
	    	// over, after its left margin.
	    	params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ph);
	    	params2.leftMargin = pMargin;
	    	abar.setLayoutParams(params2);
	    	abar.setPercent(0);
	    	rawLayout.addView(abar);
	    	bars[i] = abar;
		}
		
		//提示行：迅速提升
		ml = (int)(34*scale); mr = ml; mt = 0; mb = 0;
		// The prompt row has a fixed height of 90 design units, not WRAP_CONTENT.
		h = (int)(90*scale);
		rawparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				h);
    	rawLayout = new LinearLayout(ctx);
    	rawLayout.setGravity(Gravity.CENTER_VERTICAL);
    	rawLayout.setOrientation(LinearLayout.HORIZONTAL);
    	rawparams.setMargins(ml, mt, mr, mb);
    	rawLayout.setLayoutParams(rawparams);
    	root.addView(rawLayout);
    	
    	
		// Here the size is computed from the scale directly rather than read from a dimension
		// resource.
		textsize = 36*scale;
		tv = new TextView(ctx);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
		tv.setTextColor(Color.WHITE);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)(10*scale);
		tv.setLayoutParams(params);
		tv.setText("迅速提升");
		rawLayout.addView(tv);
	    
		
		
		//按钮行：
		//按钮1：自我认知，人际交往，身体运动，语言能力
		ml = (int)(34*scale); mr = ml; mt = (int)(13*scale); mb = mt;
    	int margin = (int)(13*scale); 
		h = (int)(86*scale);
		radium = (int)(20*scale);
    	rawLayout = new LinearLayout(ctx);
    	// With weightSum 4 and weight 1 on each button, the four buttons share the row's spare
    	// width equally.
    	rawLayout.setWeightSum(4);
    	rawLayout.setGravity(Gravity.CENTER_VERTICAL);
    	rawLayout.setOrientation(LinearLayout.HORIZONTAL);
    	rawparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
    	rawparams.setMargins(ml, mt, mr, mb);
    	rawLayout.setLayoutParams(rawparams);
    	root.addView(rawLayout);
    	
    	
		textsize = 30*scale;
		// Indices run from 1 to 4, so i-1 selects the first four labels and colors.
		for(int i=1; i<5; i++){
			TextView tv2 = new TextView(ctx);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
			tv2.setGravity(Gravity.CENTER);
			tv2.setTextColor(Color.WHITE);
			// onClick reads this String tag and passes it to the search screen as the query.
			tv2.setTag(labels[i-1]);
			tv2.setOnClickListener(this);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					h);
			params.weight = 1;
			// Only buttons after the first get a left margin, so gaps appear between buttons and
			// not at the row edge.
			if(i!=1) params.leftMargin = margin;
			tv2.setLayoutParams(params);
			tv2.setText(labels[i-1]);
			// setBackground exists only from API 16, so older devices take the
			// setBackgroundDrawable branch.
			if(Build.VERSION.SDK_INT>=16)
				tv2.setBackground(ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, getResources().getColor(R.color.C7), radium, getResources().getColor(colors[i-1])));
			else
				tv2.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, getResources().getColor(R.color.C7), radium, getResources().getColor(colors[i-1])));
	    	rawLayout.addView(tv2);
		}
		
		//按钮2：数学逻辑，音乐智能，艺术空间，自然探索
		ml = (int)(34*scale); mr = ml; mt = (int)(13*scale); mb = mt;
    	margin = (int)(13*scale); 
		radium = (int)(20*scale);
    	rawLayout = new LinearLayout(ctx);
    	rawLayout.setWeightSum(4);
    	rawLayout.setGravity(Gravity.CENTER_VERTICAL);
    	rawLayout.setOrientation(LinearLayout.HORIZONTAL);
    	rawparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
    	rawparams.setMargins(ml, mt, mr, mb);
    	rawLayout.setLayoutParams(rawparams);
    	root.addView(rawLayout);
    	
    	
		textsize = 30*scale;
		// The second row covers i from 5 to 8, which is label and color indices 4 to 7.
		for(int i=5; i<=8; i++){
			TextView tv2 = new TextView(ctx);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
			tv2.setGravity(Gravity.CENTER);
			tv2.setTextColor(Color.WHITE);
			tv2.setTag(labels[i-1]);
			tv2.setOnClickListener(this);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					h);
			params.weight = 1;
			if(i!=5) params.leftMargin = margin;
			tv2.setLayoutParams(params);
			tv2.setText(labels[i-1]);
			if(Build.VERSION.SDK_INT>=16)
				tv2.setBackground(ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, getResources().getColor(R.color.C7), radium, getResources().getColor(colors[i-1])));
			else
				tv2.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(GradientDrawable.RECTANGLE, getResources().getColor(R.color.C7), radium, getResources().getColor(colors[i-1])));
	    	rawLayout.addView(tv2);
		}

	}
	
	/**
	 * 延迟指定毫秒后在线程池中加载多元智能结果
	 * @param delayMills 延迟毫秒数
	 */
	private void loadData(final int delayMills){
		// Sent at once so the progress dialog shows before the background work starts.
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
		
		ManagerInterface.threadPool.execute(new Runnable() {
			public void run() {
				try {
					// An interrupt only logs the exception and the request still runs.
					Thread.sleep(delayMills);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Stays the network-error code when the analyzed result matches none of the four
				// known values.
				int result = UIHandler.WHAT_LOAD_NETERROR;
				String msg = null;
				
				ResponseMessage rm = ParkService.getInstance().getSuberMutilIntelResult();
				int repResult = HttpClient.analyzeResponseResult(rm);
				try {
					// Any exception while reading or casting the payload leaves data null, which
					// refreshView treats as bad input.
					data = (String) rm.getObj();
				} catch (Exception e) {
					data = null;
				}
				
				// A cached response still counts as success and refreshes the views, but it
				// carries a message saying network data could not be loaded.
				if(repResult==ResponseMessage.ANALYZE_RESULT_OK) result = UIHandler.WHAT_LOAD_SUCCEED;
				else if(repResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK){
					result = UIHandler.WHAT_LOAD_SUCCEED;
					msg = "网络数据加载失败，请稍后再试！";
				}
				else if(repResult == ResponseMessage.ANALYZE_RESULT_FAILED){
					result = UIHandler.WHAT_LOAD_FAILED;
					msg = rm.getMessage();
				}
				else if(repResult == ResponseMessage.ANALYZE_RESULT_ERROR) result = UIHandler.WHAT_LOAD_NETERROR;
				
				// The result code becomes msg.what and the optional text becomes msg.obj, so
				// UIHandler runs on the main thread and reads them there.
				uiHandler.obtainMessage(result, msg).sendToTarget();
			}
		});
	}
	
	/**
	 * 刷新数据ui，根据变量data
	 */
	private void refreshView(){
		// data must hold exactly 24 characters, eight fields of three; anything else resets every
		// display to 0 and shows an error toast.
		if(data==null || data.length()!=24){
			arc.setPercent(0);
			tv_arc.setText("0%");
			for(int i=0;i<8; i++){
				if(bars[i]==null) continue;
				bars[i].setPercent(0);
			}
			Toast.makeText(this, "信息错误，请刷新重试！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		int[] infos = new int[8];
		int len=3, total=0;
		// Field i is characters 3i to 3i+2, read as hexadecimal; a field that does not parse
		// counts as 0. For example "1F4" gives 500.
		for(int i=0; i<8; i++){
			int off = i*len;
			int p = 0;
			try {
				p = Integer.valueOf(data.substring(off, off+len), 16);
			} catch (Exception e) {
				p = 0;
			}
			infos[i] = p;
			total += p;
		}
		
		// Integer average of the eight fields. If every field is "1F4", total is 4000, then 500,
		// and the arc shows 500/10 = 50%.
		total/=8;
		if(total>0){
			arc.setPercent(total/10);
			tv_arc.setText(String.valueOf(total/10)+"%");
		}
		else{
			arc.setPercent(0);
			tv_arc.setText("0%");
		}
		
		for(int i=0; i<8; i++){
			if(bars[i]==null) continue;
			// Each bar uses its own field divided by 10, so 500 becomes 50; a zero or negative
			// field shows 0.
			if(infos[i]>0) bars[i].setPercent(infos[i]/10);
			else bars[i].setPercent(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page statistics call passes false on resume and true in onPause for the same page
		// name.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	public String getBasePageName() {
		return "育儿成果";
	}
	
	/**
	 * The dialog is created once and then reused, with only its message updated; it cannot be
	 * cancelled by touch or by the back key.
	 */
	public void showProgressDialog(String message){
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		// Calling show only when it is hidden keeps repeated start messages from showing it again.
		if(!progressDialog.isShowing())progressDialog.show();
	}
	
	public void dismissProgressDialog(){
		if(progressDialog!=null && progressDialog.isShowing())progressDialog.dismiss();
	}
	

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps no dialog window attached to an activity that is
		// being destroyed.
		dismissProgressDialog();
		super.onDestroy();
	}
	
	/**
	 * 消息句柄，处理界面显示
	 */
	private static class UIHandler extends Handler{
		/**
		 * Values for Message.what; loadData sends START first and then exactly one of SUCCEED,
		 * FAILED or NETERROR.
		 */
		protected final static int WHAT_LOAD_SUCCEED = 1; 
		protected final static int WHAT_LOAD_FAILED = 2; 
		protected final static int WHAT_LOAD_NETERROR = 3; 
		protected final static int WHAT_LOAD_START = 0; 
		protected final static int WHAT_SHOW_TOAST = 4; 
		
		/**
		 * A weak reference, so messages still queued do not keep a closed activity alive.
		 */
		private final WeakReference<MutilIntelActivity> ref;
		 UIHandler(MutilIntelActivity act){
			ref = new WeakReference<MutilIntelActivity>(act);
		}
		 
		 @Override
		public void handleMessage(Message msg) {
			 MutilIntelActivity act = ref.get();
			 // Once the activity has been collected, messages are passed to the base handler and
			 // nothing is shown.
			 if(act==null){
				super.handleMessage(msg);
				return;
			}
			 
			switch(msg.what){
			case WHAT_SHOW_TOAST:
				if(msg.obj!=null && (msg.obj instanceof String)){
					// For this message arg1 holds the Toast duration.
					Toast.makeText(act, (String)msg.obj, msg.arg1).show();
				}
				break;
			case WHAT_LOAD_START:
				act.showProgressDialog("请稍等···");
				break;
			case WHAT_LOAD_SUCCEED:
				act.dismissProgressDialog();
				// The dialog is dismissed first and the views are refreshed, then any cache
				// warning carried in obj is shown as a toast.
				act.refreshView();
				if(msg.obj!=null && (msg.obj instanceof String)){
					Toast.makeText(act, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_LOAD_FAILED:
				act.dismissProgressDialog();
				Toast.makeText(act, "获取失败："+msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case WHAT_LOAD_NETERROR:
				act.dismissProgressDialog();
				Toast.makeText(act, "!-_-由于网络原因获取失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Created during construction with the no-argument Handler constructor, so it binds to the
	 * looper of the thread building the activity.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	
	private HomeTitleUI titleUI;
	final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

		@Override
		public void onSeachClick() {
			
		}

		@Override
		public void onOptionClick() {
			// Refresh runs the same load path with no delay.
			loadData(0);
		}

		@Override
		public void onBackClick() {
			finish();
		}
	};

	@Override
	public void onClick(View v) {
		// A String tag opens the search screen with that label as the query. Integer tags -1 and
		// -2 each open GroupTopicDetail with a fixed topic id.
		if(v.getTag()==null) return;
		if(v.getTag() instanceof String){
			SearchAct.startSearchAct(this, -1, (String)v.getTag(), true);
		}else if((v.getTag() instanceof Integer) && (Integer)v.getTag()==-1){
			Intent mapIntent = new Intent(this, GroupTopicDetail.class);
			mapIntent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", "e084d7a116c94aaea60f043d2b1969af");
			startActivity(mapIntent);
		}else if((v.getTag() instanceof Integer) && (Integer)v.getTag()==-2){
			Intent mapIntent = new Intent(this, GroupTopicDetail.class);
			mapIntent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", "e5c9ddb5dad64097ba31c1218bc1e4c6");
			startActivity(mapIntent);
		}
		
	}
}
