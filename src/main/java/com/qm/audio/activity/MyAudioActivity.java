/*
 * Shows the user's audio of one resource type in two tabs: local downloads read from the database,
 * and favorites fetched from the server on a pool thread. Each tab keeps an insertion-ordered map
 * from block title to item list, and a catalog line chooses which block its adapter shows. Loads
 * report through UIHandler with the tab index in arg1, and the UI changes only if that tab is
 * still selected. onCreate sets a flag so the first onResume skips reloading, while later resumes
 * clear both tabs and reload the current one. The local tab also has an edit mode, switched by the
 * title's manage button.
 */
package com.qm.audio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.audio.adapter.AudioCollectAdapter;
import com.qm.audio.adapter.AudioLocalAdapter;
import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.helper.AudioPurchase;
import com.qm.audio.ui.AudioEditItemUI;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.activity.BaseActivity;
import com.qm.park.activity.BaseFragmentActivity;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.park.common.ui.CatalogChangeLineUI;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.LoadingUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.ting.activity.TingPlayAct;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 下载电台界面
 * 
 */
public class MyAudioActivity extends BaseActivity implements DownloadRequestInterface {
	/**
	 * Intent extra carrying the resource type; startCurActivity writes it and onCreate reads it,
	 * finishing when it is absent or -1.
	 */
	public static final String INTENT_RESTYPE = "com.qm.audio.activity.MyDownAudioActivity.INTENT_RESTYPE";
	private int resType = -1;
	private LinearLayout menuLayout;

	/**
	 * Tab indices match the order of the two titles given to titleUI.setData (download first,
	 * favorites second); they are also sent as arg1 of handler messages to tag which tab a load
	 * belongs to.
	 */
	private static final int FROMTYPE_INDEX_COLLECT = 1;
	private static final int FROMTYPE_INDEX_LOCAL = 0;
	/**
	 * Starts at -1 so the first changeFromType call runs for either tab.
	 */
	private int curFromTypeIndex = -1;
	private CatalogChangeLineUI catalogChangeLineUI;
	private AudioLocalAdapter localAdapter;
	/**
	 * Insertion order matters: the catalog line's position N is resolved by walking this map's
	 * keys N steps.
	 */
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> localData;
	private AudioCollectAdapter collectAdapter;
	private LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> collectData;
	private ListView listView;

	private RelativeLayout mainLayout;
	private CommonMainTitleUI titleUI;
	private LoadingUI loadingUI;

	private AudioEditItemUI editUI;
	private TextView optionView;
	
	/**
	 *标识onCreate是否是最新的，防止onCreate和onResume重复冗余刷新数据
	 */
	private boolean createToOnResume = false;

	/**
	 * Created during construction on the main thread, so its messages and posted runnables run on
	 * the UI thread.
	 */
	private final UIHandler uiHandler = new UIHandler(this);

	/**
	 * 标题切换回调
	 */
	private final CommonMainTitleUI.Callback titleCallback = new CommonMainTitleUI.Callback() {
		@Override
		public void clickSearch() {
		}

		@Override
		public void clickItem(int index, int id) {
			changeFromType(index, id);
		}

		@Override
		public void clickBack() {
			finishAct();
		}
	};

	private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {
		@Override
		public void reload() {
			// Reads the title's selected index rather than the field, so reload follows whatever
			// tab is visible.
			int curFromTypeIndex = titleUI.getSelectedIndex();
			if (curFromTypeIndex == FROMTYPE_INDEX_LOCAL)
				getLocalData(0);
			else if (curFromTypeIndex == FROMTYPE_INDEX_COLLECT)
				getCollectData();

		}
	};

	// catlog list上点击
	private final CatalogChangeLineUI.Callback catalogChangeCallback = new CatalogChangeLineUI.Callback() {

		@Override
		public void onChangeSelected(int which) {
			int curFromTypeIndex = titleUI.getSelectedIndex();
			if (curFromTypeIndex == FROMTYPE_INDEX_LOCAL) {
				// The bounds check guarantees tmpKey is set; for which=2 the loop skips two keys
				// and keeps the third.
				if (which >= 0 && which < localData.size()) {
					Iterator<XbResourceBlockTitle> kit = localData.keySet().iterator();
					XbResourceBlockTitle tmpKey = null;
					for (int i = 0; i <= which; i++) {
						if (i == which) {
							tmpKey = kit.next();
							break;
						} else
							kit.next();
					}

					// Swaps the adapter to the chosen block and jumps back to the top of the list.
					localAdapter.setData(localData.get(tmpKey), tmpKey.getResType(), tmpKey.getTitle(),
							catalogChangeLineUI.getSelectedTag());
					listView.setSelection(0);
				}
			} else if (curFromTypeIndex == FROMTYPE_INDEX_COLLECT) {
				if (which >= 0 && which < collectData.size()) {
					Iterator<XbResourceBlockTitle> kit = collectData.keySet().iterator();
					XbResourceBlockTitle tmpKey = null;
					for (int i = 0; i <= which; i++) {
						if (i == which) {
							tmpKey = kit.next();
							break;
						} else
							kit.next();
					}

					collectAdapter.setData(collectData.get(tmpKey), tmpKey.getResType(), tmpKey.getTitle(),
							catalogChangeLineUI.getSelectedTag());
					listView.setSelection(0);
				}
			}
		}
	};

	private final BlockAudioItemUI_Normal.Callback audioItem_NormalCallback = new BlockAudioItemUI_Normal.Callback() {
		@Override
		public void playAudio(AudioBean audio) {
			int curFromTypeIndex = titleUI.getSelectedIndex();
			if (curFromTypeIndex == FROMTYPE_INDEX_COLLECT) {
				AudioAlbum album = MyAudioActivity.this.collectAdapter.getAlbum();
				// Plays from the album of the block currently shown by the selected tab's adapter,
				// passing the item's getOd() value minus one as the start position.
				TingPlayAct.startPlay(album, audio.getOd() - 1, MyAudioActivity.this,false,false);
			} else if (curFromTypeIndex == FROMTYPE_INDEX_LOCAL) {
				AudioAlbum album = MyAudioActivity.this.localAdapter.getAlbum();
				TingPlayAct.startPlay(album, audio.getOd() - 1, MyAudioActivity.this,false,false);
			}
		}

		@Override
		public void downAudio(AudioBean audio) {
			(new AudioPurchase(MyAudioActivity.this, audio, MyAudioActivity.this)).transact();
		}
	};

	private final LoadingMoreUI.Callback loadingMoreCallback = new LoadingMoreUI.Callback() {
		@Override
		public void loadMore() {
			// Opens the main audio screen for the base type of resType.
			XingAudioMainActivity.startCurActivity(MyAudioActivity.this, XbResourceType.getBaseType(resType));
		}
	};

	@Override
	public String getBasePageName() {
		// Falls back to the music title unless resType shares a base type with the two checked
		// types.
		String pageName = getResources().getString(R.string.myMusic_Str);
		if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE, resType))
			pageName = getResources().getString(R.string.myChildSong_Str);
		else if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING, resType))
			pageName = getResources().getString(R.string.myListen_Str);
		return pageName;
	}

	@Override
	public void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, MyAudioActivity.this, getBasePageName(),
				false);
		// Consumes the flag set at the end of onCreate, so only resumes after the first one reload
		// data.
		if (createToOnResume)
			createToOnResume = false;
		else {
			// Clearing both maps and adapters makes the unselected tab fail its cached-data check
			// in changeFromType, so it refetches when opened.
			localData.clear();
			localAdapter.setData(null, -1, null, null);
			collectData.clear();
			collectAdapter.setData(null, -1, null, null);
			int curFromTypeIndex = titleUI.getSelectedIndex();
			if (curFromTypeIndex == FROMTYPE_INDEX_COLLECT) {
				getCollectData();
			} else if (curFromTypeIndex == FROMTYPE_INDEX_LOCAL) {
				getLocalData(0);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, MyAudioActivity.this, getBasePageName(),
				true);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the two adapters that onCreate added as download listeners.
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(collectAdapter);
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(localAdapter);
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		if (intent != null)
			resType = intent.getIntExtra(INTENT_RESTYPE, -1);
		if (resType == -1) {
			// TODO 错误语言移到语言系统里面
			Toast.makeText(this, getResources().getString(R.string.unsupport_AudioType), Toast.LENGTH_SHORT).show();
			finish();
		}
		Context context = getApplicationContext();
		mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(Color.WHITE);
		// The whole layout is built in code on a white RelativeLayout root.
		setContentView(mainLayout);

		// 加载控制
		float uiScale = Manager.getUiScale(this);
		loadingUI = LoadingUI.setup(this, mainLayout, uiScale, loadingUICallback);

		// 类型栏(大分类里面再分的分类：电台)
		catalogChangeLineUI = new CatalogChangeLineUI(this, uiScale, catalogChangeCallback);
		catalogChangeLineUI.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		collectData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
		localData = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
		collectAdapter = new AudioCollectAdapter(this, loadingMoreCallback, audioItem_NormalCallback);
		// Lets the local adapter refresh the edit bar and trigger a fresh local load.
		localAdapter = new AudioLocalAdapter(this, loadingMoreCallback, audioItem_NormalCallback, new AudioLocalAdapter.Callback() {
			@Override
			public void refreshEditUI() {
				editUI.refresh();
			}

			@Override
			public void reloadData() {
				getLocalData(0);
			}
		});

		menuLayout = new LinearLayout(context);
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		// This id anchors the list view below the menu area.
		menuLayout.setId(R.id.quality_menulayout);

		// listView
		listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0x00ffffff);

		// 编辑列表
		editUI = new AudioEditItemUI(this, uiScale, localAdapter);
		editUI.setId(R.id.parkeditlayout);
		editUI.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// title管理按钮
		optionView = new TextView(context);
		optionView.setText(" 管理  ");
		optionView.setGravity(Gravity.CENTER);
		optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * uiScale);
		optionView.setTextColor(Color.WHITE);
		// The button's selected state is the edit-mode flag, so each click flips it.
		optionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSelectedMode(!v.isSelected());
			}
		});
		// Stays hidden until the local tab has data to manage.
		optionView.setVisibility(View.GONE);

		titleUI = CommonMainTitleUI.setup(this, mainLayout, uiScale, titleCallback, true);
		titleUI.setId(R.id.hometitleui);
		titleUI.setData(getSimplePageName(), 0, getResources().getString(R.string.myDownLoad_Str), getResources()
				.getString(R.string.myFavor_Str));

		titleUI.addOptionView(optionView);

		// 布局
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,

		LayoutParams.WRAP_CONTENT);
		// Vertical chain: title, then menuLayout below it, then listView below menuLayout.
		layoutParams.addRule(RelativeLayout.BELOW, R.id.hometitleui);
		menuLayout.setLayoutParams(layoutParams);
		mainLayout.addView(menuLayout);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,

		LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.quality_menulayout);
		listView.setLayoutParams(layoutParams);
		mainLayout.addView(listView);

		// The loading view reuses the list's params, so it covers the list area and is raised
		// above it.
		loadingUI.setLayoutParams(layoutParams);
		loadingUI.bringToFront();

		// 声音播放动画
		AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);

		super.onCreate(savedInstanceState);
		
		// Registered here and removed in onDestroy, so the adapters receive download events while
		// the activity lives.
		Manager.getInstance(this).getDownloadClient().addViewDownloadListener(collectAdapter);
		Manager.getInstance(this).getDownloadClient().addViewDownloadListener(localAdapter);
		createToOnResume = true;

	}

	/**
	 * 设置是否是编辑模式下
	 * 
	 * @param isSelectedMode
	 *            (true为编辑模式，false为非编辑模式)
	 */
	public void changeSelectedMode(boolean isSelectedMode) {
		// Does nothing when the requested mode already matches the button's selected state.
		if (isSelectedMode != optionView.isSelected()) {
			ViewParent tempParent = null;
			if (isSelectedMode) {
				// A view can have only one parent, so each view is detached before being added to
				// menuLayout, which would otherwise throw.
				tempParent = catalogChangeLineUI.getParent();
				if (tempParent != null && tempParent instanceof ViewGroup)
					((ViewGroup) tempParent).removeView(catalogChangeLineUI);
                tempParent = editUI.getParent();
				if (tempParent != null && tempParent instanceof ViewGroup)
					((ViewGroup) tempParent).removeView(editUI);
				menuLayout.addView(editUI);
				localAdapter.setSelectMode(true);
				editUI.refresh();
				optionView.setSelected(true);
				optionView.setText(getString(R.string.finished_Str));
			} else {
                tempParent = editUI.getParent();
				if (tempParent != null && tempParent instanceof ViewGroup)
					((ViewGroup) tempParent).removeView(editUI);
				// Leaving edit mode restores the catalog line only when the local map holds more
				// than one block, e.g. with a single block menuLayout stays empty.
				localAdapter.setSelectMode(false);
				optionView.setSelected(false);
				optionView.setText(getString(R.string.management_Str));
				tempParent = catalogChangeLineUI.getParent();
				if (tempParent != null && tempParent instanceof ViewGroup)
					((ViewGroup) tempParent).removeView(catalogChangeLineUI);
				if (localData.size() > 1) {
					menuLayout.addView(catalogChangeLineUI);
				}
			}

		}

	}

	/**
	 * 获取收藏数据
	 */
	public void getCollectData() {
		// 开始加载,UI处理
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, 1, 0).sendToTarget();
		// The network call runs on the shared pool; everything touching views or collectData goes
		// back through uiHandler.
		ManagerInterface.threadPool.execute(new Runnable() {

			@Override
			public void run() {
				// Starts as a failure with the user-data error, which is what gets sent when
				// checkUserData returns false and no request is made.
				int what = UIHandler.MSG_WHAT_LOAD_FAILED;
				String msg = getResources().getString(R.string.userData_Error);
				if (Manager.checkUserData()) {
					// 获取远程数据
					final LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> result = new LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>>();
					ResponseMessage rm = NewParkService.wd(result,
							XbResourceType.getMixedType(XbResourceType.getBaseType(resType)), 0);
					// The map is filled off the UI thread and copied into collectData on the UI
					// thread, ahead of the result message below.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// collectData is replaced wholesale, so a failed or empty response
							// leaves it holding whatever wd put into result.
							collectData.clear();
							collectData.putAll(result);
						}
					});
					// A cache hit counts as success; the handler never reads msg.obj for success
					// messages, so the warning text set here is not shown.
					int analyzeResult = HttpClient.analyzeResponseResult(rm);
					if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {// 加载成功
						what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
						msg = "网络数据加载失败，请稍后再试！";

					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {// 加载失败
						// Server-side failures show the server's own message.
						msg = rm.getMessage();
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {// 加载失败
						msg = getResources().getString(R.string.netWork_Error);
					}
				}

				// arg1=1 marks this as a favorites result.
				uiHandler.obtainMessage(what, 1, 0, msg).sendToTarget();
			}
		});
	}

	/**
	 * 获取本地数据
	 * 
	 * @param selectedTag
	 */
	public void getLocalData(int selectedTag) {
		// 开始加载,UI处理
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOADING_START, 0, 0).sendToTarget();
		// 加载数据
		Manager.getInstance(this).getDatabaseHelper()
				.listMyAudios(XbResourceType.getBaseType(resType), localData);
		// listMyAudios fills localData synchronously on the calling thread before this, so the
		// local load always reports success.
		uiHandler.obtainMessage(UIHandler.MSG_WHAT_LOAD_SUCCEED, 0, 0, null).sendToTarget();
	}

	/**
	 * 切换标题（index 为标题索引值,0：本地电台/1:收藏电台）
	 * 
	 * @param index
	 * @param selectedTag
	 */
	private void changeFromType(int index, int selectedTag) {
		// Acts only on a real tab change, leaving edit mode and clearing the menu area before
		// showing the new tab.
		if (curFromTypeIndex != index) {
			changeSelectedMode(false);
			curFromTypeIndex = index;
			menuLayout.removeAllViews();
			loadingUI.resetState();
			if (index == FROMTYPE_INDEX_COLLECT) {
				optionView.setVisibility(View.GONE);
				// Reuses data already loaded for the tab; otherwise starts a fresh load.
				if (collectAdapter.hasData() && collectData.size() > 0) {
					listView.setAdapter(collectAdapter);
					int catalogIndex = 0;
					String tmpTag = collectAdapter.getCurDataTag();
					// A four-character tag has its last two characters parsed as the block index,
					// e.g. "0102" gives 2; a failed parse gives -1 and the first block is reloaded
					// instead.
					if (tmpTag != null && tmpTag.length() == 4)
						catalogIndex = StringUtil.toInt(tmpTag.substring(2, 4), -1);
					if (catalogIndex >= 0)
						catalogChangeLineUI.setData(collectData.keySet(), catalogIndex);
					else {
						catalogChangeLineUI.setData(collectData.keySet(), 0);
						Iterator<XbResourceBlockTitle> kit = collectData.keySet().iterator();
						XbResourceBlockTitle tmpKey = kit.next();
						collectAdapter.setData(collectData.get(tmpKey), tmpKey.getResType(), tmpKey.getTitle(),
								catalogChangeLineUI.getSelectedTag());
					}
					if (collectData.size() > 1) {
						menuLayout.addView(catalogChangeLineUI);
					}
				} else
					getCollectData();
			} else if (index == FROMTYPE_INDEX_LOCAL) {
				if (localAdapter.hasData() && localData.size() > 0) {
					listView.setAdapter(localAdapter);
					int catalogIndex = 0;
					String tmpTag = localAdapter.getCurDataTag();
					if (tmpTag != null && tmpTag.length() == 4)
						catalogIndex = StringUtil.toInt(tmpTag.substring(2, 4), -1);
					if (catalogIndex >= 0)
						catalogChangeLineUI.setData(localData.keySet(), catalogIndex);
					else {
						catalogChangeLineUI.setData(localData.keySet(), 0);
						Iterator<XbResourceBlockTitle> kit = localData.keySet().iterator();
						XbResourceBlockTitle tmpKey = kit.next();
						localAdapter.setData(localData.get(tmpKey), tmpKey.getResType(), tmpKey.getTitle(),
								catalogChangeLineUI.getSelectedTag());
					}
					if (localData.size() > 1) {
						menuLayout.addView(catalogChangeLineUI);
					}
					// The manage button appears only on the local tab and only when it has data.
					optionView.setVisibility(View.VISIBLE);
				} else
					getLocalData(selectedTag);
			}
		}

	}

	/**
	 * Static with a weak reference, so messages still queued after the activity is gone neither
	 * keep it alive nor touch its views.
	 */
	private static class UIHandler extends Handler {
		private final WeakReference<MyAudioActivity> ref;
		protected static final int MSG_WHAT_LOADING_START = 1;
		protected static final int MSG_WHAT_LOAD_FAILED = 2;
		protected static final int MSG_WHAT_LOAD_SUCCEED = 3;

		public UIHandler(MyAudioActivity activity) {
			this.ref = new WeakReference<MyAudioActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyAudioActivity act = ref.get();
			if (act == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case MSG_WHAT_LOADING_START:
				// Messages for a tab that is no longer selected are ignored, except that a success
				// still ends the loading view.
				if (msg.arg1 == act.titleUI.getSelectedIndex()) {
					act.menuLayout.removeAllViews();
					act.listView.setAdapter(null);
					act.loadingUI.startLoading(null);
				}
				break;
			case MSG_WHAT_LOAD_FAILED:
				if (msg.arg1 == act.titleUI.getSelectedIndex()) {
					act.loadingUI.failedLoading((String) msg.obj);
				}
				break;
			case MSG_WHAT_LOAD_SUCCEED:
				int catalogIndex = 0;
				// 通知数据加载完备
				int curIndex = msg.arg1;
				if (curIndex == act.titleUI.getSelectedIndex()) {
					// 收藏listview
					String moreMsg = null;
					if (curIndex == FROMTYPE_INDEX_COLLECT) {
						// Non-empty favorites always restart at block 0, with a prompt that
						// depends on the base type.
						if (act.collectData.size() > 0) {
							act.catalogChangeLineUI.setData(act.collectData.keySet(), catalogIndex);
							act.menuLayout.removeAllViews();
							if (act.collectData.size() > 1)
								act.menuLayout.addView(act.catalogChangeLineUI);

							moreMsg = null;
							if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE, act.resType))
								moreMsg = "更多精彩，点击进入『星谷童谣』看看吧~";
							else if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING, act.resType))
								moreMsg = "更多精彩，点击进入『星谷聆听』看看吧~";
							act.collectAdapter.getMoreUI().endLoading(false, moreMsg);
						} else {
							moreMsg = null;
							if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE, act.resType))
								moreMsg = "没有内容哦,点击进入『星谷童谣』看看吧~";
							else if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING, act.resType))
								moreMsg = "没有内容哦,点击进入『星谷聆听』看看吧~";
							// An empty result clears the adapter and shows the "no content" prompt
							// in its more-view.
							act.collectAdapter.getMoreUI().endLoading(false, moreMsg);
							act.collectAdapter.setData(null, -1, null, null);
						}
						act.listView.setAdapter(act.collectAdapter);

						// 下载及本地listview
					} else if (curIndex == FROMTYPE_INDEX_LOCAL) {
						if (act.localData.size() > 0) {

							// In edit mode the current block is kept if the block count is
							// unchanged, e.g. deleting an item inside one of 3 blocks stays on
							// that block; if a block vanished, selection goes back to 0.
							boolean isSelectedModel = act.localAdapter.isSelectMode();
							if (isSelectedModel) {
								int tmpTagSize = act.catalogChangeLineUI.getTagSize();
								if (act.localData.size() == tmpTagSize)
									catalogIndex = act.catalogChangeLineUI.getSelectedIndex();
								else
									catalogIndex = 0;
							} else
								catalogIndex = 0;
							act.catalogChangeLineUI.setData(act.localData.keySet(), catalogIndex);
							if (isSelectedModel) {
								// In edit mode the edit bar takes the menu slot instead of the
								// catalog line; LOADING_START has already emptied menuLayout.
								act.menuLayout.addView(act.editUI);
								act.editUI.refresh();
							} else if (act.localData.size() > 1)
								act.menuLayout.addView(act.catalogChangeLineUI);

							moreMsg = null;
							if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE, act.resType))
								moreMsg = "更多精彩，点击进入『星谷童谣』看看吧~";
							else if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING, act.resType))
								moreMsg = "更多精彩，点击进入『星谷聆听』看看吧~";
							act.localAdapter.getMoreUI().endLoading(false, moreMsg);
							act.optionView.setVisibility(View.VISIBLE);
						} else {
							moreMsg = null;
							if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_ERGE, act.resType))
								moreMsg = "没有内容哦,点击进入『星谷童谣』看看吧~";
							else if (XbResourceType.sameBaseType(XbResourceType.XBRESTYPE_TINGTING, act.resType))
								moreMsg = "没有内容哦,点击进入『星谷聆听』看看吧~";
							act.localAdapter.getMoreUI().endLoading(false, moreMsg);
							// An empty local list forces edit mode off before clearing the
							// adapter.
							act.changeSelectedMode(false);
							act.localAdapter.setData(null, -1, null, null);
						}
						act.listView.setAdapter(act.localAdapter);
					}
				}
				// Runs for every success message, even when the tab check above failed.
				act.loadingUI.succeedLoading();

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

	public void refreshEditUI(boolean needScrollToBottom) {
	}

	private void finishAct() {
		finish();
	}

	/**
	 * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the two base activity types use their
	 * own two-argument startActivity with 6.
	 */
	public static void startCurActivity(final Context context, int resType) {
		Intent intent = new Intent(context, MyAudioActivity.class);
		intent.putExtra(INTENT_RESTYPE, resType);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context instanceof BaseActivity)
			((BaseActivity) context).startActivity(intent, 6);
		else if (context instanceof BaseFragmentActivity)
			((BaseFragmentActivity) context).startActivity(intent, 6);
		else
			context.startActivity(intent);
	}

	/**
	 * Callback used by AudioPurchase in downAudio; it passes the request on to the shared download
	 * client unchanged.
	 */
	@Override
	public void requestDownload(String resID, String title, String post_url, int resType) {
		Manager.getInstance(this).getDownloadClient().requestDownload(resID, title, post_url, resType);
	}

}
