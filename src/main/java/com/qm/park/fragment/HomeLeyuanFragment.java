/*
 * Builds the learning-park home tab as a scrolling grid of round, labelled buttons, and sends each
 * button tap to the activity it opens. onCreateView lays out every child by hand, using absolute
 * pixel bounds scaled by Manager.getUiScaleX. It keeps the resulting ScrollView in a field, so
 * later calls return the same tree. onActivityCreated and onResume each schedule a background task
 * that waits and then posts to UIHandler, which reports the load to the hosting activity and calls
 * relaod. The host must be a HomeActivity, because both the task and the handler cast getActivity
 * to it.
 */
package com.qm.park.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.qm.audio.activity.XingAudioMainActivity;
import com.qm.baike.activity.XingBaikeMainActivity;
import com.qm.bean.AccountInfo;
import com.qm.cinema.activity.XingVideoMainActivity;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.huiben.activity.HuibenMainActivity;
import com.qm.paint.PaintGameAct;
import com.qm.park.activity.HomeActivity;
import com.qm.park.activity.MyLeyuanActivity;
import com.qm.shop.activity.XBShopMainActivity;
import com.qm.toy.activity.MyToysActivity;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.qm.xingbook.activity.XingBookMainActivity;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.ref.WeakReference;

/**
 * The fragment is the click listener for every grid button, so the view ids set in onCreateView
 * must equal the BTN_ID constants matched in onClick.
 */
public class HomeLeyuanFragment extends BaseFragment implements View.OnClickListener,
		IHomeFragment 
{
	/**
	 * Built on the first onCreateView and returned again on later calls instead of rebuilding the
	 * layout.
	 */
	private ScrollView scrollView;
	private ImageView childHeadView;
	
	private IHomeFragment fragment;
	
	
	/**
	 * The ids run one after another from 1: BOOK is 1, LISTEN 3, MOVIE 5, SKETCHPAD 7, SHOP 8 and
	 * GOTO_MY_LEYUAN 11. Inserting a constant shifts every later value and breaks the id mapping
	 * in onCreateView.
	 */
	private static final int BTN_ID_LEYUAN_BOOK = 1;
	private static final int BTN_ID_LEYUAN_HUIBEN = BTN_ID_LEYUAN_BOOK + 1;
	private static final int BTN_ID_LEYUAN_LISTEN = BTN_ID_LEYUAN_HUIBEN + 1;
	private static final int BTN_ID_LEYUAN_MUSIC = BTN_ID_LEYUAN_LISTEN + 1;
	private static final int BTN_ID_LEYUAN_MOVIE = BTN_ID_LEYUAN_MUSIC + 1;
	private static final int BTN_ID_LEYUAN_BAIKE = BTN_ID_LEYUAN_MOVIE + 1;
	private static final int BTN_ID_LEYUAN_SKETCHPAD = BTN_ID_LEYUAN_BAIKE + 1;
	private static final int BTN_ID_LEYUAN_SHOP = BTN_ID_LEYUAN_SKETCHPAD + 1;
	private static final int BTN_ID_LEYUAN_ACTIVE = BTN_ID_LEYUAN_SHOP + 1;
	private static final int BTN_ID_LEYUAN_UPLOAD = BTN_ID_LEYUAN_ACTIVE + 1;
	private static final int BTN_ID_GOTO_MY_LEYUAN = BTN_ID_LEYUAN_UPLOAD + 1;
	
	/**
	 * Created together with the fragment, so it delivers messages on the looper of the thread that
	 * constructs the fragment.
	 */
	private final UIHandler uiHandler = new UIHandler(
			   HomeLeyuanFragment.this);
	private static final String TOPIC_ID_UPLOAD = "f1404fa5f6c740d8aeb76f46f183d8f9";
	
	
	/**
	 * Does nothing when no account is loaded; otherwise it shows the child head bitmap decoded
	 * through this fragment's resources.
	 */
	public void refreshHead() {
		AccountInfo info = Manager.accountInfo;
		if (info != null) {
			Bitmap head = info.getChildHeadBitmap(getResources());
			childHeadView.setImageBitmap(head);
		}
	}

	@Override
	public void setCallback(Object callback) 
	{	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		Context context = getActivity();
		// A reused view may still be attached to the container from an earlier creation, and a
		// View can have only one parent, so it is detached before being returned.
		if (scrollView != null) 
		{
			ViewGroup parent = (ViewGroup) scrollView.getParent();
			if (parent != null) 
			{
				parent.removeView(scrollView);
			}

		} 
		else 
		{

			Activity act = getActivity();
			int fullScreenWidth = Manager.getScreenWidth(act);  
			
			XbLayout baseXbLayout = new XbLayout(act);  
			
			int titleWidth,titleHeight, titleLeft, titleTop;  
			
			float scaleX = Manager.getUiScaleX(act);
			titleWidth = (int)(311 * scaleX);
			titleHeight = (int)(75 * scaleX);
			// Centres the title horizontally; with a width of 1080 and scale 1, the 311-pixel
			// title starts at 384.
			titleLeft = (fullScreenWidth - titleWidth) / 2;
			titleTop = (int)(39*scaleX);
			
			View titleView = new View(act);
			titleView.setBackgroundResource(R.drawable.leyuan_title);
			titleView.layout(titleLeft, titleTop, titleLeft + titleWidth, titleTop + titleHeight);
			
			baseXbLayout.addView(titleView);
			
			
			int splitetop = (int)(153 * scaleX);
			View spliteView = new View(act);
			spliteView.setBackgroundColor(0xFFC5C5C5);
			// The divider is at least 2 pixels thick, because the scale only enlarges it when
			// above 1; at scale 1 it runs from 153 to 155.
			spliteView.layout(0, splitetop, fullScreenWidth, (int) (2 * (scaleX > 1 ? scaleX : 1) + 153 * scaleX));
			
			baseXbLayout.addView(spliteView);
			
			int labelMiniTop, horizontalSpace;
	
			int btnSize, labelTopSpace;
			float labelTextSize;
			Resources res = getResources();
			// The three arrays are indexed together by block position, so they must keep the same
			// length and order as the loop bound of five.
			int labelTextArray[] = {R.string.app_name_xingbook,R.string.app_name_listen, 
					R.string.app_name_movie, R.string.app_name_sketchpad, R.string.app_name_shop};
			int labelIconArray[] = {R.drawable.leyuan_xingbook, R.drawable.leyuan_listen,
					R.drawable.leyuan_movie, R.drawable.leyuan_sketchpad, R.drawable.leyuan_shop};
			int labelBgColorArray[] = {0xFF77BCFF, 0xFF78E266, 0xFFB7B7F7, 0xFFBEDB4B, 0xFFFE8A8B};
					
	
			
			labelMiniTop = (int) (207* scaleX);
			labelTopSpace = (int) (28 * scaleX);
			horizontalSpace = (int) (280 * scaleX);
			
			int labelStartLeft = (int) (54 * scaleX);
			int labelSpace = (int) (66 * scaleX);
			
			// three round buttons per row between the side margins
			btnSize = (fullScreenWidth - labelStartLeft * 2 - labelSpace * 2) / 3;
			
			labelTextSize = 34 * scaleX;
			
			int labelLeft = labelStartLeft;
			XbLabelView labelMin;
			// With width 1080 and scale 1 the button size is (1080 - 108 - 132) / 3 = 280, and the
			// lefts are 54, 400 and 746. The fourth and fifth buttons start a second row at top
			// 207 + 280 = 487.
			for(int i=0; i < 5; i ++) 
			{
				if ( i % 3 == 0) 
				{
					labelLeft = labelStartLeft;
					
					if (i >0)
						labelMiniTop += horizontalSpace;
					
				}
				else
					labelLeft += btnSize + labelSpace;
	
				labelMin = new XbLabelView(act);
				
				// map the block index to its button id
				switch (i) {
				// Positions 0 to 4 get ids 1, 3, 5, 7 and 8, which match BOOK, LISTEN, MOVIE,
				// SKETCHPAD and SHOP in the same order as the label arrays.
				case 0:
					labelMin.setId(i + 1);
					break;
				case 1:
					labelMin.setId(i + 2);
					break;
				case 2:
					labelMin.setId(i + 3);
					break;
				case 3:
					labelMin.setId(i + 4);
					break;
				case 4:
					labelMin.setId(i + 4);
					break;
				default:
					labelMin.setId(i);
					break;
				}
				labelMin.setOnClickListener(this);
				labelMin.isVertical = true;
				labelMin.iconCenter = true;
				labelMin.icon = Manager.decodeBitmap(res, labelIconArray[i]);
				labelMin.bgColor = labelBgColorArray[i];
				// A corner radius of half the button size makes each square button draw as a
				// circle.
				labelMin.roundCornerSize = btnSize/2; 
	
				labelMin.setHilighted(0xFFCC0014);
	
				labelMin.layout(labelLeft, labelMiniTop,  labelLeft + btnSize,
						labelMiniTop + btnSize);
				baseXbLayout.addView(labelMin);
				
				
				XbLabelView nameLab = new XbLabelView(act);
				nameLab.textColor = 0xff333333;
				nameLab.textSize = labelTextSize;
				nameLab.textGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				nameLab.text = getString(labelTextArray[i]);
				// The name label is widened by half the side margin on each side and fills the
				// space from below the button down to the next row's top.
				nameLab.layout(labelLeft - labelStartLeft/2, labelMiniTop + btnSize
						+ labelTopSpace, labelLeft + btnSize + labelStartLeft/2, labelMiniTop
						+ horizontalSpace);
				baseXbLayout.addView(nameLab);
				
			}
			
			// After the loop, labelMiniTop holds the last row's top, so adding a row height and a
			// bottom margin gives the content height: 487 + 280 + 54 = 821 in the example above.
			labelMiniTop = labelMiniTop + horizontalSpace + labelStartLeft;
			
			baseXbLayout.inScrollView = true;
			baseXbLayout.layout(0, 0, fullScreenWidth, labelMiniTop);
	
			scrollView = new ScrollView(context);
			scrollView.setScrollContainer(true);
	
			AutoRelativeLayout.LayoutParams itemsLayoutParams = new AutoRelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			scrollView.setLayoutParams(itemsLayoutParams);
			scrollView.addView(baseXbLayout);
		}
		return scrollView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// This runs before onResume, which schedules a second load with no delay, so a fresh
		// creation produces two load messages.
		getHomeLeyuanDataFormNet(150);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause; the two calls differ only in the final flag, false on
		// resume and true on pause.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null, getSimplePageName(), false);
		getHomeLeyuanDataFormNet(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null, getSimplePageName(), true);
	}
	
	@Override
	public String getBasePageName() 
	{
		return new StringBuilder("主界面-学习乐园").toString();
	}

	@Override
	public void onClick(View v)
	{
		// Cases that build an Intent are started below with a zoom transition. Cases that call a
		// startCurActivity helper leave intent null, so no transition is applied here.
		Intent intent = null;
		Activity act = getActivity();
		// A tap that arrives after the fragment is detached does nothing.
		if (act != null) {
			switch (v.getId()) {
			case BTN_ID_LEYUAN_BOOK:
				intent = new Intent(act, XingBookMainActivity.class);
				break;
	
			case BTN_ID_LEYUAN_HUIBEN:
				HuibenMainActivity.startCurActivity(act);
				break;
				
			case BTN_ID_LEYUAN_LISTEN:
				XingAudioMainActivity.startCurActivity(act, 80);
				break;
				
			case BTN_ID_LEYUAN_MUSIC:
				XingAudioMainActivity.startCurActivity(act, 64);
				break;
	
			case BTN_ID_LEYUAN_MOVIE:
				XingVideoMainActivity.startCurActivity(act);
				break;
	
			case BTN_ID_LEYUAN_BAIKE:
				intent = new Intent(act, XingBaikeMainActivity.class);
				break;
			case BTN_ID_LEYUAN_SKETCHPAD:
				intent = new Intent(act, PaintGameAct.class);
				break;
			case BTN_ID_LEYUAN_SHOP:
				intent = new Intent(act, XBShopMainActivity.class);
				break;
			case BTN_ID_LEYUAN_ACTIVE:
				intent = new Intent(act, MyToysActivity.class);
				break;
			case BTN_ID_LEYUAN_UPLOAD:
				intent = new Intent(act, GroupTopicDetail.class);
				
				// The extra key is a literal string, so it must match the key the target activity
				// reads.
				intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", TOPIC_ID_UPLOAD);
				break;
	
			case BTN_ID_GOTO_MY_LEYUAN:
				intent = new Intent(act, MyLeyuanActivity.class);
				break;
			}
	
			if (intent != null) {
				startActivity(intent);
				act.overridePendingTransition(R.anim.zoom_in_enter,
											  R.anim.zoom_in_exit);
			}
		}
	
	}

	@Override
	public void relaod() {
		
	}


	/**
	 * The delay is in milliseconds, as passed to Thread.sleep. An interrupt only prints its stack
	 * trace, and the message is still sent, carrying an empty string as its payload.
	 */
	private void getHomeLeyuanDataFormNet(final int delay) 
	{
		HomeActivity act = (HomeActivity) getActivity();
		if (act != null) 
		{
			// The task runs on the shared pool, so it touches no views; it only posts to
			// uiHandler, which delivers on its own looper.
			ManagerInterface.threadPool.execute(new Runnable()
			{
	
				@Override
				public void run() {
					
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					String data = "";
	
					Message msg = uiHandler.obtainMessage(UIHandler.WHAT_LOADING_SUCCEED, data);
					msg.sendToTarget();
				}
			});
		}
	}
	
	/**
	 * Holds the fragment weakly, so a message still queued after the fragment is gone does not
	 * keep it in memory; such messages are dropped.
	 */
	static class UIHandler extends Handler {
		protected static final int WHAT_LOADING_SUCCEED = 1;

		private final WeakReference<HomeLeyuanFragment> ref;

		UIHandler(HomeLeyuanFragment fragment) {
			ref = new WeakReference<HomeLeyuanFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeLeyuanFragment fragment = ref.get();
			if (fragment != null) {
				HomeActivity act = (HomeActivity) fragment.getActivity();
				if (act != null) {
					// onLoadSucceed is reported only for WHAT_LOADING_SUCCEED, but relaod runs for
					// every message once both fragment and activity are present.
					switch (msg.what) {
					case WHAT_LOADING_SUCCEED:
						act.onLoadSucceed(fragment);
						break;
					}
					fragment.relaod();
				}
			}
		}
	}
}
