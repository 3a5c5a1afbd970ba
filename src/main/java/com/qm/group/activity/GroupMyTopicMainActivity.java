/*
 * Shows a summary screen with four rows whose counts come from topicNum, postNum, the reply counts
 * and collectNum, and each row opens a detail list. onCreate scales the layout sizes and wires the
 * rows. onResume starts a fetch on the shared thread pool. Its worker posts the counts to
 * UIHandler and queues a refresh one minute later. UIHandler turns each due refresh into another
 * fetch only while the activity is not paused, so polling runs as a one-minute loop between
 * onResume and onPause and stops after a pause.
 */
package com.qm.group.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.bean.MyTopicsInfo;
import com.qm.group.service.GroupService;
import com.qm.park.activity.BaseActivity;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.ui.TitleBarView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

public class GroupMyTopicMainActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Base sizes in unscaled units. onCreate multiplies each one by Manager.getUiScale and
	 * truncates the integer ones, so scale 1.5 gives a top margin of 7 (from 7.5) and icon
	 * paddings of 48, 37, 30 and 22.
	 */
	private static final int BASE_TOPLINE_MARGIN = 5;
	private static final int BASE_TEXTSIZE_TAG = 36;
	private static final int BASE_TEXTSIZE_INFO = 30;
	private static final int BASE_ICON_PADDING_L = 32;
	private static final int BASE_ICON_PADDING_T = 25;
	private static final int BASE_ICON_PADDING_R = 20;
	private static final int BASE_ICON_PADDING_B = 15;
	
	/**
	 * Scaled copies of the base sizes, set once in onCreate. The text sizes stay float because
	 * they are applied in pixels.
	 */
	private int topline_margin;
	private float textsize_tag;
	private float textsize_info;
	private int icon_paddingl;
	private int icon_paddingt;
	private int icon_paddingr;
	private int icon_paddingb;
	
	/**
	 * Count labels are kept as fields so UIHandler can update them when a fetch result arrives.
	 */
	private TextView info_mypublish;
	private TextView info_minepost;
	private TextView info_postmine;
	private TextView info_collect;
	
	/**
	 * Set false in onResume and true in onPause. UIHandler reads it on the UI thread to decide
	 * whether a due refresh starts another fetch.
	 */
	private boolean isPause = false;
	
	/**
	 * The handler reaches the activity only through a weak reference, and it ignores messages once
	 * the activity is gone.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_layout_minetopic);
		
		// All sizes on this screen derive from this single factor.
		float scale = Manager.getUiScale(this);
		topline_margin = (int) (BASE_TOPLINE_MARGIN * scale);
		textsize_tag = BASE_TEXTSIZE_TAG * scale;
		textsize_info = BASE_TEXTSIZE_INFO * scale;
		icon_paddingl = (int) (BASE_ICON_PADDING_L * scale);
		icon_paddingt = (int) (BASE_ICON_PADDING_T * scale);
		icon_paddingr = (int) (BASE_ICON_PADDING_R * scale);
		icon_paddingb = (int) (BASE_ICON_PADDING_B * scale);
		
		TitleBarView titleBar=new TitleBarView(this, null);
		titleBar.title="我的话题";
		titleBar.setBackgroundColor(0xfffecd06);
		// The title bar spans the full screen width at TitleBarView's fixed height.
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(Manager.getScreenWidth(this), TitleBarView.height);
		titleBar.setLayoutParams(paramsTitle);
		((RelativeLayout)findViewById(R.id.group_minetopic_title)).addView(titleBar);
		
		// All four rows share onClick, which picks the target by view id.
		findViewById(R.id.group_minetopic_minepost).setOnClickListener(this);
		findViewById(R.id.group_minetopic_collect).setOnClickListener(this);
		findViewById(R.id.group_minetopic_postmine).setOnClickListener(this);
		findViewById(R.id.group_minetopic_mypublish).setOnClickListener(this);
		
		((LinearLayout.LayoutParams)findViewById(R.id.group_minetopic_topline).getLayoutParams()).setMargins(0, topline_margin, 0, 0);
		
		// Each icon gets the same scaled padding, so at scale 1.5 every icon sits 48 px from the
		// left and 37 px from the top.
		Bitmap bmp = Manager.decodeBitmap(getResources(), R.drawable.group_minetopic_mypublish);
		ImageView topic = (ImageView) findViewById(R.id.group_minetopic_icon_mypublish);
		topic.setPadding(icon_paddingl, icon_paddingt, icon_paddingr, icon_paddingb);
		topic.setImageBitmap(bmp);
		
		bmp = Manager.decodeBitmap(getResources(), R.drawable.group_minetopic_minepost);
		ImageView minetopic = (ImageView) findViewById(R.id.group_minetopic_icon_minepost);
		minetopic.setPadding(icon_paddingl, icon_paddingt, icon_paddingr, icon_paddingb);
		minetopic.setImageBitmap(bmp);
		
		bmp = Manager.decodeBitmap(getResources(), R.drawable.group_minetopic_postmine);
		ImageView talkmine = (ImageView) findViewById(R.id.group_minetopic_icon_postmine);
		talkmine.setPadding(icon_paddingl, icon_paddingt, icon_paddingr, icon_paddingb);
		talkmine.setImageBitmap(bmp);
		
		bmp = Manager.decodeBitmap(getResources(), R.drawable.group_minetopic_collect);
		ImageView collect = (ImageView) findViewById(R.id.group_minetopic_icon_collect);
		collect.setPadding(icon_paddingl, icon_paddingt, icon_paddingr, icon_paddingb);
		collect.setImageBitmap(bmp);
		
		// The arrow bitmap is decoded once and shared by all four rows. Its left padding is half
		// the icon right padding and its right padding equals the icon left padding, which gives
		// 15 and 48 at scale 1.5.
		bmp = Manager.decodeBitmap(getResources(), R.drawable.group_minetopic_enter);
		ImageView enter = (ImageView) findViewById(R.id.group_minetopic_enter_mypublish);
		enter.setPadding(icon_paddingr/2, 0, icon_paddingl, 0);
		enter.setImageBitmap(bmp);
		enter = (ImageView) findViewById(R.id.group_minetopic_enter_minepost);
		enter.setPadding(icon_paddingr/2, 0, icon_paddingl, 0);
		enter.setImageBitmap(bmp);
		enter = (ImageView) findViewById(R.id.group_minetopic_enter_postmine);
		enter.setPadding(icon_paddingr/2, 0, icon_paddingl, 0);
		enter.setImageBitmap(bmp);
		enter = (ImageView) findViewById(R.id.group_minetopic_enter_collect);
		enter.setPadding(icon_paddingr/2, 0, icon_paddingl, 0);
		enter.setImageBitmap(bmp);
		
		((TextView) findViewById(R.id.group_minetopic_tv_mypublish)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_tag);
		((TextView) findViewById(R.id.group_minetopic_tv_minepost)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_tag);
		((TextView) findViewById(R.id.group_minetopic_tv_postmine)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_tag);
		((TextView) findViewById(R.id.group_minetopic_tv_collect)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_tag);
		
		// Text sizes use COMPLEX_UNIT_PX because they are already scaled pixels. At scale 1.5 the
		// row labels are 54 px and these counts are 45 px.
		this.info_mypublish = (TextView)findViewById(R.id.group_minetopic_info_mypublish);
		this.info_minepost = (TextView)findViewById(R.id.group_minetopic_info_minepost);
		this.info_postmine = (TextView)findViewById(R.id.group_minetopic_info_postmine);
		this.info_collect = (TextView)findViewById(R.id.group_minetopic_info_collect);
		this.info_mypublish.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_info);
		this.info_minepost.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_info);
		this.info_postmine.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_info);
		this.info_collect.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize_info);
	}
	
	@Override
	protected void onPause()
	{
		// The flag is raised before super.onPause, so any refresh handled after this point is
		// skipped.
		isPause = true;
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), true);
	}

	@Override
	protected void onResume()
	{
		isPause = false;
		// Each resume starts a new fetch after 150 ms. That fetch then schedules the next refresh
		// itself, so a refresh still queued from before the pause is dropped.
		uiHandler.removeMessages(UIHandler.MSG_WHAT_REFRESH);
		getMyTopicsInfo(150);
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, this.getSimplePageName(), false);
	}

	@Override
	public String getBasePageName() {
		return new StringBuilder().append("圈子").append("-").append("我的话题").toString();
	}

	@Override
	public void onClick(View view) {
		// The published and collected rows open the same topic list with content type 0 and 1. The
		// two post rows open the same post list with type 0 and 1.
		switch (view.getId()) {
		case R.id.group_minetopic_mypublish:
			Intent intent = new Intent(this, GroupMineTopicActivity.class);
			intent.putExtra("com.qm.group.activity.GroupMyTopicActivity.Intent_CONTENT_TYPE", 0);
			startActivity(intent);
			break;
		case R.id.group_minetopic_minepost:
			intent = new Intent(this, GroupMinePostActivity.class);
			intent.putExtra("com.qm.group.activity.GroupMinePostActivity.INTENT_TYPE", 0);
			startActivity(intent);
			break;
		case R.id.group_minetopic_postmine:
			intent = new Intent(this, GroupMinePostActivity.class);
			intent.putExtra("com.qm.group.activity.GroupMinePostActivity.INTENT_TYPE", 1);
			startActivity(intent);
			break;
		case R.id.group_minetopic_collect:
			intent = new Intent(this, GroupMineTopicActivity.class);
			intent.putExtra("com.qm.group.activity.GroupMyTopicActivity.Intent_CONTENT_TYPE", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created on the UI thread with the activity, so it handles messages there, and every view
	 * update from the worker goes through it.
	 */
	private static class UIHandler extends Handler {
		
        protected static final int MSG_WHAT_REFRESH = 1;
        
        private final WeakReference<GroupMyTopicMainActivity> ref;

        protected UIHandler(GroupMyTopicMainActivity act) {
            ref = new WeakReference<GroupMyTopicMainActivity>(act);
        }
        
		@Override
		public void handleMessage(Message msg) {

			// If the activity is no longer reachable, the message is ignored, including a pending
			// refresh, and that ends the polling loop.
			GroupMyTopicMainActivity act = ref.get();
			if (act != null) {
				switch (msg.what) {
				case MSG_WHAT_REFRESH:
					// A refresh that arrives while paused starts no fetch and queues nothing, so
					// the loop stays stopped until onResume starts it again.
					if(!act.isPause) {
						act.getMyTopicsInfo(0);
					}
					break;
				// Result of a successful fetch, with msg.obj holding the MyTopicsInfo from the
				// service. A zero count shows the placeholder text instead of 0, so topicNum 3
				// shows "3" and topicNum 0 shows the placeholder.
				case 200:
					MyTopicsInfo info = (MyTopicsInfo)msg.obj;
					String tips;
					if(info.topicNum == 0) {
						tips = "暂无";
					} else {
						tips = info.topicNum + "";
					}
					act.info_mypublish.setText(tips);
					if(info.postNum == 0) {
						tips = "暂无";
					} else {
						tips = info.postNum + "";
					}
					act.info_minepost.setText(tips);
					// When there are new replies, the row shows the count_new_reply string with
					// newReplyNum in the highlight color. Otherwise it falls back to myReplyNum in
					// gray. The color is set in both branches because the TextView keeps its
					// previous color across updates.
					if(info.newReplyNum > 0) {
						act.info_postmine.setTextColor(0xffff5073);
						act.info_postmine.setText(act.getString(R.string.count_new_reply, info.newReplyNum));
					} else {
						if(info.myReplyNum == 0) {
							tips = "暂无";
						} else {
							tips = info.myReplyNum + "";
						}
						act.info_postmine.setTextColor(0xff999999);
						act.info_postmine.setText(tips);
					}
					if(info.collectNum == 0) {
						tips = "暂无";
					} else {
						tips = info.collectNum + "";
					}
					act.info_collect.setText(tips);
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Sleeps for the given delay on a pool thread, then fetches the counts. Only a response with
	 * NET_SUCCESS status and RESULT_OK reaches the handler, so a null or failed response leaves
	 * the shown counts unchanged.
	 */
	private void getMyTopicsInfo(final int delay) {

		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupted sleep is only logged, and the fetch still runs.
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				ResponseMessage rm = GroupService.getInstance().getMyTopicsInfo();
				if (rm != null && rm.getStatusCode() == HttpClient.NET_SUCCESS && rm.getResult() == ResponseMessage.RESULT_OK) {
					uiHandler.obtainMessage(200, rm.getObj()).sendToTarget();
				}
				// Queued whether or not the fetch succeeded, so a failed request is retried after
				// one minute while the screen stays resumed.
				uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_WHAT_REFRESH, 60 * 1000);
			}
		});
	}

}
