/*
 * Shows an audio album's header and track list, building the layout in code from intent extras
 * that carry either a serialized album or an album ID. With only an ID, loadData first looks for a
 * downloaded copy in the local database and otherwise fetches the album on a shared thread pool.
 * Each stage is posted to UIHandler, which swaps the loading view and the list on the main thread.
 * The adapter is registered as a download listener in onCreate and removed in onDestroy, and the
 * track and header callbacks hand off to the player, the purchase helpers and the collection
 * service.
 */
package com.qm.audio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qm.audio.adapter.AudioAllAdapter;
import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.helper.AudioAlbumPurchase;
import com.qm.audio.helper.AudioPurchase;
import com.qm.audio.ui.AudioSeriesTopUI;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.helper.CollectedRes;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.ting.activity.TingPlayAct;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;

/**
 * 音频专辑详情页
 * 依据专辑ID查询对应的专辑数据，会同步检测下载状态
 */
public class AudioAlbumDetailActivity extends BaseActivity implements DownloadRequestInterface {

	/**
	 * Holds a serialized AudioAlbum; when present the page shows it directly and starts no load.
	 */
	private static final String INTENT_ALBUM = "com.qm.park.activity.AudioAlbumDetailAct.INTENT_ISPLAYLIST";

	private static final String INTENT_ALBUMID = "com.qm.park.activity.AudioAlbumDetailAct.INTENT_ALBUMID";
	
	private static final String INTENT_ALBUMNAME = "com.qm.park.activity.AudioAlbumDetailAct.INTENT_ALBUMNAME";
	/**
	 * Default combined type flags, used as the request type in loadData and to pick the page name
	 * in getBasePageName.
	 */
	private int albumType = XbResourceType.XBRESTYPE_MARK_SERIES | XbResourceType.XBRESTYPE_ERGE;
	private static final String INTENT_ALBUMTYPE = "com.qm.park.activity.AudioAlbumDetailAct.INTENT_ALBUMTYPE";
 
	private AudioAlbum album;
	private String albumId; 
 
	/**
	 * Set when a load starts and cleared once its result is posted, so retry or option taps during
	 * a load return at once.
	 */
	private boolean loading = false;
	
	private RelativeLayout mainLayout;
	private ListView listView;
	private HomeTitleUI titleUI;
	private AudioSeriesTopUI seriesTop;
	private LoadingUI loadingUI;
	
	private AudioAllAdapter adapter;
	/**
	 * Created during construction on the main thread, so messages from the worker are handled
	 * there.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = this.getIntent().getExtras();
		String titleName = null;
		if (bundle != null) {
			if (bundle.containsKey(INTENT_ALBUMID)) {
				albumId = bundle.getString(INTENT_ALBUMID);
			}
			if(bundle.containsKey(INTENT_ALBUM)) {
				album = (AudioAlbum) bundle.getSerializable(INTENT_ALBUM);
			}
			if(bundle.containsKey(INTENT_ALBUMTYPE)) {
				albumType = bundle.getInt(INTENT_ALBUMTYPE);
			}
			if(bundle.containsKey(INTENT_ALBUMTYPE)) {
				titleName = bundle.getString(INTENT_ALBUMNAME);
			}
			
		}
		
		// The page needs a non-empty ID or an album; super.onCreate is still called before finish
		// because Android requires it in every onCreate.
		if(!(albumId != null && !"".equals(albumId)) && !(album != null)) {
			super.onCreate(savedInstanceState);
			Toast.makeText(this, "抱歉，当前页面数据错误，请重新获取！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		final Context context = getApplicationContext();
		
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		this.setContentView(mainLayout);
		
		// Title falls back from the name extra, to the album's name, to generic text.
		if (titleName == null || "".equals(titleName)) {
			if (album != null) {
				titleName = album.getName();
			} else {
				titleName = "专辑详情";
			}
		}
		float scale = Manager.getUiScaleX(this);
		titleUI = HomeTitleUI.setup(this, mainLayout, scale, new HomeTitleUI.Callback() {
			@Override
			public void onSeachClick() { }
			@Override
			public void onOptionClick() {
				if (album == null) {
					Toast.makeText(AudioAlbumDetailActivity.this, "请等待专辑信息加载完成~", Toast.LENGTH_SHORT).show();
					loadData(0);
				}
			}
			@Override
			public void onBackClick() {
				AudioAlbumDetailActivity.this.finish();
			}
		}, true, false);
		// 0x33000000 is black at alpha 0x33, about 20% opaque.
		titleUI.setUIBg(0x33000000);
		titleUI.setId(R.id.hometitleui);
		titleUI.setTitle(titleName);
		if(album != null && !album.isVirtual()) {
			
			
		}
		
		seriesTop = new AudioSeriesTopUI(this, scale, seriesTopCallback);
		
		listView = new ListView(context);
		listView.setCacheColorHint(0xffffff);
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(0);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp1);
		mainLayout.addView(listView);
		// The title was added before the full-screen list, so it must be raised to stay drawn
		// above it.
		titleUI.bringToFront();
		// On older Android versions a header must be added before setAdapter, which happens later.
		listView.addHeaderView(seriesTop);
		
		loadingUI = LoadingUI.setup(this,mainLayout, Manager.getUiScale(this), loadingUICallback);
		loadingUI.setLayoutParams(lp1);
		
		AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this),
				0, 0, 0, 0);
		
		super.onCreate(savedInstanceState);
		
		adapter = new AudioAllAdapter(this, audioItemCallback);
		adapter.getMoreUI().endLoading(false, null);
		
		// Without an album the load starts after 150 ms; a passed album is only checked against
		// the local database for marks and download state, with no network request.
		if(album == null) {
			loadData(150);
		}else {
			album.checkAlbumMarkAndAudioDownstate(Manager.getInstance(this).getDatabaseHelper());
			adapter.setData(album.getItems());
			seriesTop.setData(album);
			listView.setAdapter(adapter);
		}
		Manager.getInstance(this).getDownloadClient().addViewDownloadListener(adapter);
	}
	/**
	 * Synchronized because the worker thread clears the flag in loadData.
	 */
	public synchronized boolean isLoading() {
		return loading;
	}

	public synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}
	

	/**
	 * delay is in milliseconds and applies only to the network path, slept on the worker thread.
	 */
	private void loadData(final int delay) {
		if (isLoading())
			return;
		setLoading(true);

		// Hides and empties the list and shows the spinner before any result arrives.
		uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);

		// 优先读取本地已下载的专辑，没有时再请求网络
		album = Manager.getInstance(AudioAlbumDetailActivity.this).getDatabaseHelper().getDownAudioAlbum(albumId);
		// A downloaded copy found locally posts success at once; otherwise album stays null until
		// the worker sets it, so UI code reading it meanwhile sees null.
		if(album == null) {
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Network error is the default, so any result code not matched below ends as a
					// network error.
					int what = UIHandler.WHAT_LOAD_NETERROR;
					String msg = null;
					
					// Without user data no request is made and the load fails with the
					// upload-failed string.
					if(Manager.checkUserData()) {
						ResponseMessage rm = NewParkService.xlData(albumType, albumId, null);
						int result = HttpClient.analyzeResponseResult(rm);
						if(result == ResponseMessage.ANALYZE_RESULT_OK) {
							what = UIHandler.WHAT_LOAD_SUCCEED;
						} else if (result == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							what = UIHandler.WHAT_LOAD_SUCCEED;
							msg = "网络数据加载失败，请稍后再试！";
						} else if (result == ResponseMessage.ANALYZE_RESULT_FAILED) {
							what = UIHandler.WHAT_LOAD_FAILED;
							msg = rm.getMessage();
						} else if (result == ResponseMessage.ANALYZE_RESULT_ERROR) {
							what = UIHandler.WHAT_LOAD_NETERROR;
						}
						// Success with no object is downgraded, e.g. OK with a null obj becomes
						// WHAT_LOAD_NETERROR with msg cleared, so no toast shows.
						if(what == UIHandler.WHAT_LOAD_SUCCEED) {
							if(rm.getObj() != null) {
								album = (AudioAlbum) rm.getObj();
								album.checkAlbumMarkAndAudioDownstate(Manager.getInstance(AudioAlbumDetailActivity.this).getDatabaseHelper());
							} else {
								what = UIHandler.WHAT_LOAD_NETERROR;
								msg = null;
							}
						}
					} else {
						what = UIHandler.WHAT_LOAD_FAILED;
						msg = getResources().getString(R.string.user_upload_failed);
					}
					
					// The flag is cleared right after posting, so it may be false before the main
					// thread has handled the result.
					uiHandler.obtainMessage(what, msg).sendToTarget();
					setLoading(false);
				}
			});
		} else {
			uiHandler.obtainMessage(UIHandler.WHAT_LOAD_SUCCEED, null).sendToTarget();
			setLoading(false);
		}
		
	}

	@Override
	protected void onResume() {
		// Redraws rows on each resume so the list reflects the adapter's current state.
		adapter.notifyDataSetChanged();		
		super.onResume();
		Third_UM.statistics(
				Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, 
				this, getBasePageName(),
				true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Third_UM.statistics(
				Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, 
				this, getBasePageName(),
				true);
	}
	
	@Override
	public String getBasePageName() {
		// Matches the exact combined flags; any other combination gets the generic page name.
		if(albumType == (XbResourceType.XBRESTYPE_MARK_SERIES | XbResourceType.XBRESTYPE_ERGE)) {
			return new StringBuilder("奇米儿歌").append("-").append("专辑详情").toString();
		}else if(albumType == (XbResourceType.XBRESTYPE_MARK_SERIES | XbResourceType.XBRESTYPE_TINGTING)) {
			return new StringBuilder("奇米听听").append("-").append("专辑详情").toString();
		}
		return new StringBuilder("音频专辑详情").toString();
	}

	/**
	 * Holds the activity weakly so a pending message does not keep a finished page alive; if it is
	 * gone the message is passed to super.
	 */
	private static class UIHandler extends Handler{

		
		protected static final int WHAT_LOAD_START = 0; 				//开始加载
		static final int WHAT_LOAD_SUCCEED = 1;							//加载成功		
		static final int WHAT_LOAD_FAILED = 2;							//加载失败
		static final int WHAT_LOAD_NETERROR = 3;						//网络问题加载失败
		
		/**
		 * For this message arg1 is the toast duration; showToast sends 0, which is
		 * Toast.LENGTH_SHORT.
		 */
		static final int WHAT_SHOW_TOAST = 4;							//显示提示
		
		private final WeakReference<AudioAlbumDetailActivity> ref;
		
		UIHandler(AudioAlbumDetailActivity act){
			ref = new WeakReference<AudioAlbumDetailActivity>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AudioAlbumDetailActivity act = ref.get();
			if(act == null) {
				super.handleMessage(msg);
				return;
			}
			
			switch (msg.what) {
			case WHAT_LOAD_START:
				// Detaching the adapter keeps the hidden list from showing stale rows during the
				// reload.
				act.listView.setAdapter(null);
				act.listView.setVisibility(View.GONE);
				act.loadingUI.startLoading(null);
				break;
			case WHAT_SHOW_TOAST:
				if(msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, (String)msg.obj, msg.arg1).show();
				}
				break;
			case WHAT_LOAD_SUCCEED:
				act.loadingUI.succeedLoading();
				// Relies on album having been set by loadData before success was posted.
				act.titleUI.setTitle(act.album.getName());
				act.adapter.setData(act.album.getItems());
				act.seriesTop.setData(act.album);
				
				act.listView.setAdapter(act.adapter);
				act.listView.setVisibility(View.VISIBLE);
				
				if(msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_LOAD_FAILED:
				act.loadingUI.failedLoading("!-_-加载失败："+msg.obj+",轻触屏幕重试！");
				break;
			case WHAT_LOAD_NETERROR:
				act.loadingUI.failedLoading("!-_-由于网络原因加载失败，请检查网络后重试！");
				break;
			default:
				break;
			}
			
		
			super.handleMessage(msg);			
		}
	}
	
	final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			loadData(0);
		}
	};
	
	final BlockAudioItemUI_Normal.Callback audioItemCallback = new BlockAudioItemUI_Normal.Callback() {
		@Override
		public void playAudio(AudioBean audioInfo) {
			// The track's getOd() value minus one is the start index, so a value of 1 starts
			// playback at index 0.
			TingPlayAct.startPlay(album, audioInfo.getOd() - 1, AudioAlbumDetailActivity.this, false,false);
		}
		@Override
		public void downAudio(AudioBean audioInfo) {
			// The activity is passed as the DownloadRequestInterface, so any download it requests
			// goes through requestDownload.
			AudioPurchase bought = new AudioPurchase(AudioAlbumDetailActivity.this, audioInfo, AudioAlbumDetailActivity.this);
			bought.transact();
		}
	};
	final AudioSeriesTopUI.Callback seriesTopCallback = new AudioSeriesTopUI.Callback() {
		private final CollectedRes.CallBack callback = new CollectedRes.CallBack() {
			@Override
			public void showToast(String msg) {
				// arg1 of 0 makes the handler show a short toast.
				Message.obtain(uiHandler, UIHandler.WHAT_SHOW_TOAST, 0, 0, msg).sendToTarget();
			}
			
		};
		@Override
		public void collect(AudioAlbum album) {
			// Collects by the resource type and orid of the album the header passes in.
			CollectedRes.collectRes(album.getResType(), album.getOrid(), callback);
		}
		
		@Override
		public void cancelCollect(AudioAlbum album) {
			CollectedRes.cancelCollectRes(album.getResType(), album.getOrid(), callback);
		}
		

		@Override
		public void playAll() {
			// Plays the whole album from index 0.
			TingPlayAct.startPlay(album, 0, AudioAlbumDetailActivity.this, false, false);
		}
		@Override
		public void downAll() {
			AudioAlbumPurchase ap = new AudioAlbumPurchase(AudioAlbumDetailActivity.this, 
					album, AudioAlbumDetailActivity.this, iAudioAlbumPurchase);
			ap.transact();
		}
	};
	
	private final AudioAlbumPurchase.IAudioAlbumPurchase iAudioAlbumPurchase = new AudioAlbumPurchase.IAudioAlbumPurchase() {
		@Override
		public void onPaySucceed() {
			// After payment the album is marked downloaded and the header redrawn to show it.
			album.setDownloaded();
			seriesTop.refresh();
		}
	};


	
	/**
	 * Builds the same ID, name and type extras as the ID overload of startAlbumDetailActivity.
	 */
	public static void openAlbumDetailAct(Context ct, String orid, String title, int albumType) {
		Intent intent = new Intent(ct, AudioAlbumDetailActivity.class);
		intent.putExtra(INTENT_ALBUMID, orid);
		intent.putExtra(INTENT_ALBUMNAME, title);
		intent.putExtra(INTENT_ALBUMTYPE, albumType);
		
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
		// context.
		if(!(ct instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ct.startActivity(intent);
	}
	/**
	 * Passes the whole album, so the page skips loading and reads its title from the album.
	 */
	public static void startAlbumDetailActivity(Context ct, AudioAlbum album) {
		Intent intent = new Intent(ct, AudioAlbumDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(INTENT_ALBUM, album);
		intent.putExtras(bundle);
		
		if(!(ct instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ct.startActivity(intent);
	}
	
	public static void startAlbumDetailActivity(Context ct, String orid, String title, int albumType) {
		Intent intent = new Intent(ct, AudioAlbumDetailActivity.class);
		intent.putExtra(INTENT_ALBUMID, orid);
		intent.putExtra(INTENT_ALBUMNAME, title);
		intent.putExtra(INTENT_ALBUMTYPE, albumType);
		
		if(!(ct instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ct.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the listener added at the end of onCreate.
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(adapter);
		super.onDestroy();
	}
	@Override
	public void requestDownload(String id, String name, String url,
			int type) {
		// Forwards purchase-triggered download requests to the shared download client.
		Manager.getInstance(this).getDownloadClient().requestDownload(id, name, url, type);
	}
	
	
}
