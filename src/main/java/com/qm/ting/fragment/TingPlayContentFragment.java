/*
 * Shows the current audio item in the player: album name, a square cover image, lyrics, and
 * recommend, collect and download buttons, flipping between the cover panel and the lyric panel.
 * When the selected item changes, TingRetrieverReceiver posts WHAT_ITEM_CHANGE to CDPlayHandler,
 * which refreshes the buttons and calls loadLyricFile. That calls ExtraBytes.load;
 * TOnExtraBytesReady passes the bytes to LrcParseTool, and TollCallBack sends each parse outcome
 * to PromptHandler, which updates the prompt or fills Lyric for LyricView. Each callback compares
 * its tag with the current item's orid and drops results for any other track. PlayerStateReceiver
 * lives from onCreateView to onDestroyView, the other receivers from onResume to onPause, and
 * collect requests run on a thread pool.
 */
package com.qm.ting.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;
import cn.tallenix.yclrc.bean.LrcLine;

import com.qm.audio.bean.AudioBean;
import com.qm.audio.helper.AudioPurchase;
import com.qm.common.ExtraBytes;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.common.Constant;
import com.qm.park.helper.CollectedRes;
import com.qm.park.helper.RecommendedRes;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.receiver.CollectReceiver;
import com.qm.park.receiver.RecommendReceiver;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.ting.activity.TingPlayAct;
import com.qm.ting.lyric.LrcParseTool;
import com.qm.ting.lyric.Lyric;
import com.qm.ting.lyric.LyricView;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;
import com.qm.ting.receiver.PlayerStateReceiver;
import com.qm.ting.receiver.TingOptionReceiver;
import com.qm.ting.receiver.TingRetrieverReceiver;
import com.qm.ting.service.TingService;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 点播播放器内容Fragment
 * 
 */
public class TingPlayContentFragment extends TingPlayFlipFragment implements
		View.OnClickListener, DownloadRequestInterface {

	private static final long serialVersionUID = 8425545179707139931L;
	
	private TextView tv_albumName;
	private LyricView lyricView;
	private ImageView img_recommend;
	private ImageView img_collect;
	private ImageView img_download;
	private ImageView img_contentimg;
	
	/**
	 * A new instance is built in every registerReceiver call, so it is null until the first
	 * onResume; onPause unregisters whichever instance was built last.
	 */
	private TingRetrieverReceiver cdRetrieverReceiver = null;
	private TingOptionReceiver cdOptionReceiver = null;
	private RecommendReceiver recommendReceiver;
	private PlayerStateReceiver playerStateReceiver = null;
	final CDPlayHandler cdPlayHandler = new CDPlayHandler(this);
	private final PromptHandler promptHandler = new PromptHandler(this);
	/**
	 * Marks the collect icon only when the broadcast id equals the current item's orid and the
	 * resource type matches or is -1, which matches any type; for example ("a1", -1) against a
	 * current item with orid "a1" and type 3 selects the icon.
	 */
	private final CollectReceiver collectReceiver = new CollectReceiver(
			new CollectReceiver.Callback() {

				@Override
				public void onCollect(String id, int xbResType) {
					AudioBean audio = TingRetriever.getInstance(getActivity())
							.getCurrentItem();
					if (audio != null) {
						if (audio.getResType() == xbResType || xbResType == -1) {
							if (id != null && id.equals(audio.getOrid())) {
								img_collect.setSelected(true);
							}
						}
					}
				}

				@Override
				public void onCancelCollect(String id, int xbResType) {
					AudioBean audio = TingRetriever.getInstance(getActivity())
							.getCurrentItem();
					if (audio != null) {
						if (audio.getResType() == xbResType || xbResType == -1) {
							if (id != null && id.equals(audio.getOrid())) {
								img_collect.setSelected(false);
							}
						}
					}

				}
			});

	private View v_lyric;
	private LrcParseTool lrcTool;
	private TextView tv_lyricprompt;
	/**
	 * Its tag is "right" or "error", set by PromptHandler; onClick retries the lyric load only on
	 * "error".
	 */
	private View v_lyricprompt;
	private Lyric lyric;
	private View v_option;
	private ProgressDialog progressDialog = null;
	private LinearLayout ll_tag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The throwaway RelativeLayout only supplies layout params for the inflated root;
		// attachToRoot is false, so the fragment machinery attaches the view.
		View v = inflater.inflate(R.layout.ting_fragment_play_content,
				new RelativeLayout(getContext()), false);
		lrcTool = new LrcParseTool(new TollCallBack());
		// The listener reads lyricView, which is assigned later in initView; this is harmless
		// because the listener only fires after lines are loaded.
		lyric = new Lyric(new Lyric.onLyricChangeListener() {

			@Override
			public void onLyricChange() {
				lyricView.onLyricChange();
				lyricView.textView.postInvalidate();// 主动刷新一次
			}
		});
		initView(v, Manager.getUiScale(getActivity()));

		// Must follow initView, because lyricView is still null before it.
		lyricView.setLyric(lyric);
		registerReceiverInCreate();
		return v;
	}

	@Override
	public void onResume() {
		// Must run before the direct onSelectedChange call below, because that call goes through
		// the cdRetrieverReceiver built here; the direct call refreshes the view for the current
		// item without waiting for a broadcast.
		registerReceiver();
		TingRetriever rt = TingRetriever.getInstance(getActivity());
		if (rt.getCount() > 0 && rt.getCurrentIndex() >= 0) {
			cdRetrieverReceiver.getCallBack().onSelectedChange();
		}
		// Lyric sync restarts only if the retriever reports Playing and the service instance
		// exists; otherwise it stays paused from onPause.
		if (rt.mState == MusicService.State.Playing
				&& MusicService.instance != null) {
			lyricView.startSync(MusicService.instance.getmPlayer());
		}
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null,
				getSimplePageName(), false);
	}

	@Override
	public void onPause() {
		// Pauses sync and unregisters the four receivers registered in onResume, then sets the
		// collect icon from CollectedRes for the current item, or clears it when there is none.
		lyricView.pauseSync();
		cdRetrieverReceiver.unRegister(getActivity());
		cdOptionReceiver.unRegister(getActivity());
		recommendReceiver.unRegister(getActivity());
		collectReceiver.unRegister(getActivity());
		AudioBean audio = TingRetriever.getInstance(getActivity())
				.getCurrentItem();
		if (audio != null) {
			img_collect.setSelected(CollectedRes.isCollected(audio.getOrid()));
		} else {
			img_collect.setSelected(false);
		}
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_FRAGMENT, null,
				getSimplePageName(), true);
	}

	@Override
	public String getBasePageName() {
		// Builds the page name "音频播放-内容" used by the base page-name logic.
		StringBuilder sb = new StringBuilder();
		sb.append("音频播放");
		sb.append("-");
		sb.append("内容");
		return sb.toString();
	}

	@Override
	public void onDestroyView() {
		// Closes any open progress dialog before the view and its window go away.
		dismissProgressDialog();
		playerStateReceiver.unRegister(getActivity());// 在onCreateView注册的广播,故在onDestroyView注销
		super.onDestroyView();
	}

	/**
	 * 初始化View
	 */
	private void initView(View v, float uiScale) {

		tv_albumName = (TextView) v
				.findViewById(R.id.ting_fragment_play_content_tv_album);
		lyricView = (LyricView) v
				.findViewById(R.id.ting_fragment_play_content_tv_lyric);
		img_recommend = (ImageView) v
				.findViewById(R.id.ting_fragment_play_content_img_recommend);
		img_collect = (ImageView) v
				.findViewById(R.id.ting_fragment_play_content_img_collect);
		img_download = (ImageView) v
				.findViewById(R.id.ting_fragment_play_content_img_download);

		img_contentimg = (ImageView) v
				.findViewById(R.id.ting_fragment_play_content_img_contentimg);
		// The cover is forced square at 700 scaled by the UI factor, so a uiScale of 0.5 gives 350
		// by 350 pixels; the gray background shows until the image loads.
		img_contentimg.setBackgroundColor(Color.LTGRAY);
		img_contentimg.getLayoutParams().height = (int) (700.0F * uiScale);
		img_contentimg.getLayoutParams().width = (int) (700.0F * uiScale);

		v_option = v.findViewById(R.id.ting_fragment_play_content_rl_option);
		ll_tag = (LinearLayout) v.findViewById(R.id.ting_fragment_play_content_ll_tag);
		
		v_lyric = v.findViewById(R.id.ting_fragment_play_content_rl_lyric);
		tv_lyricprompt = (TextView) v.findViewById(R.id.ting_fragment_play_content_tv_lricprompt);
		v_lyricprompt = v.findViewById(R.id.ting_fragment_play_content_ll_lyricprompt);
		v_lyricprompt.setOnClickListener(this);
		img_recommend.setOnClickListener(this);
		img_collect.setOnClickListener(this);
		img_download.setOnClickListener(this);
		// The lyric panel starts hidden, so the cover panel is what checkLeftFlip and
		// checkRightFlip first see as visible.
		v_lyric.setVisibility(View.GONE);
	}

	/**
	 * View Click
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// A selected recommend icon means the item is already recommended, so only a toast is
		// shown and no request is sent.
		if (viewId == R.id.ting_fragment_play_content_img_recommend) {
			if (view.isSelected()) {
				Toast.makeText(getActivity(), "已推荐过了哦~", Toast.LENGTH_SHORT)
						.show();
			} else {
				recommendRes();
			}

		} else if (viewId == R.id.ting_fragment_play_content_img_collect) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (audio != null) {
				// Toggles by the icon's current selection; the icon itself is not changed here but
				// by collectReceiver, onPause or WHAT_ITEM_CHANGE.
				if (view.isSelected()) {
					cancleCollectAudio(audio.getOrid(), audio.getResType());
				} else {
					collectAudio(audio.getOrid(), audio.getResType());
				}
			}

		} else if (viewId == R.id.ting_fragment_play_content_img_download) {
			// Disabled at once so repeated taps cannot start several purchases; AudioPurchase gets
			// this fragment as its DownloadRequestInterface and reaches requestDownload through
			// it.
			view.setEnabled(false);
			AudioPurchase ap = new AudioPurchase(getActivity(),
					TingRetriever.getInstance(getActivity()).getCurrentItem(),
					this);
			ap.transact();

		} else if (viewId == R.id.ting_fragment_play_content_ll_lyricprompt) {
			// Only an "error" prompt is a retry button; taps on the informational "right" states
			// do nothing.
			if ("error".equals(view.getTag())) {
				AudioBean ab = TingRetriever.getInstance(getActivity())
						.getCurrentItem();
				loadLyricFile(ab);
			}

		}
	}
	
	/**
	 * ab must be non-null. This posts WHAT_START so the prompt shows the loading text with tag
	 * "right", fetches the lyric file, then loads the image for ab into img_contentimg.
	 */
	private void loadLyricFile(AudioBean ab) {
		//歌词加载变动
		promptHandler.sendEmptyMessage(PromptHandler.WHAT_START);
		// The orid is passed along with the URL, and the callbacks compare their tag with the
		// current item's orid to drop results from a track that is no longer current.
		ExtraBytes.load(ab.getLyricUrl(), ab.getOrid(), getTOnExtraBytesReady());
		//轮播图变动
		img_contentimg.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageHelper.setImageWithCache(
				ab.getYclrcThumbUrl(false, ab.getOrid()),
				img_contentimg, -1, false, true, 0.0F);
	}
	/**
	 *  直接滑到歌词
	 */
	@Override
	public int checkLeftFlip() {
		// Switches from cover to lyrics and moves tag child 1 to index 2; with children [A,B,C],
		// removing B gives [A,C], and adding at 2 gives [A,C,B]. It returns 0 in both branches,
		// and nothing changes if the lyric panel is already showing.
		if (img_contentimg.getVisibility() == View.VISIBLE) {
			img_contentimg.setVisibility(View.GONE);
			v_option.setVisibility(View.GONE);
			v_lyric.setVisibility(View.VISIBLE);
			View v = ll_tag.getChildAt(1);
			ll_tag.removeViewAt(1);
			ll_tag.addView(v,2);
			return 0;
		}
		return 0;
	}

	/**
	 * 直接滑到轮播图
	 */
	@Override
	public int checkRightFlip() {
		// With the cover already visible it returns 2 and changes nothing; otherwise it restores
		// the cover and moves child 2 back to index 1, turning [A,C,B] into [A,B,C], which undoes
		// checkLeftFlip.
		if (img_contentimg.getVisibility() == View.VISIBLE) {
			return 2;

		} else {
			img_contentimg.setVisibility(View.VISIBLE);
			v_option.setVisibility(View.VISIBLE);
			v_lyric.setVisibility(View.GONE);
			//轮播图和歌词标签调换位置
			View v = ll_tag.getChildAt(2);
			ll_tag.removeViewAt(2);
			ll_tag.addView(v,1);
			return 0;
		}

	}

	/**
	 * Every method first drops the event if the tag is null or empty, there is no current item, or
	 * the tag differs from the current orid; accepted events are posted to promptHandler so the
	 * view changes run on the handler's thread.
	 */
	class TollCallBack implements LrcParseTool.LrcParseToolCallBack {

		@Override
		public void onParsing(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler.sendEmptyMessage(PromptHandler.WHAT_PARSING);
		}

		@Override
		public void onParseSuccess(Object tag, ArrayList<LrcLine> lrcLines) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			// The parsed lines travel as the message object and are cast back in PromptHandler's
			// WHAT_PARSESUCCESS case.
			Message msg = Message.obtain(promptHandler,
					PromptHandler.WHAT_PARSESUCCESS, lrcLines);
			msg.sendToTarget();
		}

		@Override
		public void onParseFailed(Object tag, String error) {
			// The cached file is deleted before the current-item check, so it is removed even when
			// the failed parse belongs to an earlier track.
			deleteLrcCacheFile((String) tag);
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			Message.obtain(promptHandler, PromptHandler.WHAT_PARSEFAILED, error)
					.sendToTarget();
		}

		@Override
		public void onNoLrc(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler.sendEmptyMessage(PromptHandler.WHAT_NOLRC);
		}

		@Override
		public void onLoadingFromNet(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler
					.sendEmptyMessage(PromptHandler.WHAT_LOADINGFROMNET);
		}

		@Override
		public void onLoadFromNetError(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler.sendEmptyMessage(PromptHandler.WHAT_LOADINGFROMNETERROR);

		}

		@Override
		public void onLocalFileNotFound(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler
					.sendEmptyMessage(PromptHandler.WHAT_LOCALFILENOTFOUND);
		}

	}

	/**
	 * TingRetrieverReceiver、TingOptionReceiver等, 在onResume()注册, 在onPause()注销
	 */
	private void registerReceiver() {
		cdRetrieverReceiver = new TingRetrieverReceiver(
				new TingRetrieverReceiver.CallBack() {
					@Override
					public void onSelectedChange() {
						// Clears the old lines first, so stale lyrics do not show while the new
						// file loads.
						lyric.clear();
						Message.obtain(cdPlayHandler,
								CDPlayHandler.WHAT_ITEM_CHANGE).sendToTarget();
					}
				});
		cdRetrieverReceiver.register(getActivity());

		// Built only once and reused; it is registered again on every resume.
		if (cdOptionReceiver == null) {
			cdOptionReceiver = new TingOptionReceiver(
					new TingOptionReceiver.CallBack() {

						@Override
						public void onAudioCollectidsUpdate() {
							// Collect-id updates go through the handler, which rereads
							// CollectedRes for the current item.
							Message.obtain(cdPlayHandler,
									CDPlayHandler.WHAT_UPDATE_COLLECT)
									.sendToTarget();
						}

						@Override
						public void onAlbumCollectidsUpdate() {
						}
					});
		}
		cdOptionReceiver.register(getActivity());
		registRecommendReceiver();
		collectReceiver.register(getActivity());
	}

	/**
	 * PlayerStateReceiver, 在onCreateView()注册, 在onDestroyView()注销
	 */
	private void registerReceiverInCreate() {
		// Created once and registered on each onCreateView; onDestroyView unregisters it, so the
		// same instance can register again when the view is recreated.
		if (playerStateReceiver == null) {
			playerStateReceiver = new PlayerStateReceiver(
					new PlayerStateReceiver.CallBack() {
						@Override
						public void onStopped() {
							// Stopping and completion both stop sync, pausing only pauses it, and
							// playing restarts it against the service's player when the service
							// exists.
							lyricView.stopSync();
						}

						@Override
						public void onRetrieving() {
						}

						@Override
						public void onPreparing() {
						}

						@Override
						public void onPlaying() {
							if (MusicService.instance != null) {
								lyricView.startSync(MusicService.instance
										.getmPlayer());
							}
						}

						@Override
						public void onPause() {
							lyricView.pauseSync();
						}

						@Override
						public void onCompletion() {
							lyricView.stopSync();
						}
					});
		}
		playerStateReceiver.register(getActivity());
	}

	/**
	 * Handler
	 */
	private static class CDPlayHandler extends Handler {
		protected static final int WHAT_SHOW_TOAST = 0;
		protected static final int WHAT_ITEM_CHANGE = 1;
		protected static final int WHAT_UPDATE_COLLECT = 4;
		WeakReference<TingPlayContentFragment> ref = null;

		CDPlayHandler(TingPlayContentFragment fragment) {
			ref = new WeakReference<TingPlayContentFragment>(fragment);
		}

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TingPlayContentFragment fragment = ref.get();
			if (fragment == null) {
				return;
			}
			Activity act = fragment.getActivity();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_SHOW_TOAST:
				// The text comes from msg.obj, or from the string resource id in arg2 when obj is
				// null, and arg1 is the duration; the collect calls pass 0, which is
				// Toast.LENGTH_SHORT.
				Toast.makeText(
						act,
						msg.obj == null ? fragment.getResources().getString(
								msg.arg2) : (String) msg.obj, msg.arg1).show();
				break;
			case WHAT_ITEM_CHANGE:
				AudioBean item = TingRetriever.getInstance(act)
						.getCurrentItem();
				if (item != null) {
					((TingPlayAct) act).setTitle(item.getName(), true, true);
					String albumName = item.getAlbumName();
					// A null or empty album name on the item falls back to the name of the album
					// held by the retriever.
					if (albumName == null || "".equals(albumName)) {
						albumName = TingRetriever.getInstance(act).getAlbum()
								.getName();
					}
					fragment.tv_albumName.setText("专辑："+albumName);

					fragment.img_collect.setSelected(CollectedRes
							.isCollected(item.getOrid()));
					// Download is enabled only when the database has no local copy of this orid
					// and resource type.
					fragment.img_download.setEnabled(Manager.getInstance(act)
							.getDatabaseHelper()
							.isLocalAudioIsExistInDb(item.getOrid(),
									item.getResType()) ? false : true);
					fragment.img_recommend.setSelected(RecommendedRes
							.isRecommend(item.getOrid()));
					// Refreshes the lyric prompt and the cover image for the new item.
					fragment.loadLyricFile(item);
				}

				break;

			case WHAT_UPDATE_COLLECT:
				fragment.img_collect.setSelected(CollectedRes
						.isCollected(TingRetriever.getInstance(act)
								.getCurrentItem().getOrid()));
				break;
			}
		}
	}

	/**
	 * 推荐歌曲
	 */
	private void recommendRes() {
		// With no current item nothing is sent.
		AudioBean audio = TingRetriever.getInstance(getActivity())
				.getCurrentItem();
		if (audio == null) {
			return;
		}
		RecommendedRes.recommendRes(audio.getResType(), audio.getOrid(),
				new RecommendedRes.CallBack() {

					@Override
					public void showToast(String msg) {
						try {
							AudioBean _audio = TingRetriever
									.getInstance(getActivity())
									.getCurrentItem();
							// The toast is shown only if the item recommended earlier is still
							// current; any exception, such as one from a missing current item, is
							// caught and printed.
							if (audio.getOrid().equals(_audio.getOrid())) {
								promptHandler.obtainMessage(
										PromptHandler.WHAT_SHOWTOAST, msg)
										.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 注册推荐广播
	 */
	private void registRecommendReceiver() {
		if (recommendReceiver == null) {
			// Created once and reused; it uses the same id and type matching as collectReceiver,
			// with -1 as the wildcard type.
			recommendReceiver = new RecommendReceiver(new RecommendReceiver.Callback() {
						@Override
						public void onRecommend(String orid, int resType) {
							AudioBean audio = TingRetriever
									.getInstance(getActivity())
									.getCurrentItem();
							if (audio != null) {
								if (audio.getResType() == resType
										|| resType == -1) {
									if (orid != null
											&& orid.equals(audio.getOrid())) {
										img_recommend.setSelected(true);
									}
								}
							}
						}

						@Override
						public void onCancelRecommend(String orid, int resType) {
							AudioBean audio = TingRetriever
									.getInstance(getActivity())
									.getCurrentItem();
							if (audio != null) {
								if (audio.getResType() == resType
										|| resType == -1) {
									if (orid != null
											&& orid.equals(audio.getOrid())) {
										img_recommend.setSelected(false);
									}
								}
							}
						}
					});
		}
		recommendReceiver.register(getActivity());
	}

	/**
	 * Each status case sets the prompt's visibility, its tag ("error" makes a tap retry, "right"
	 * does nothing) and its text, so the latest message wins; success instead hides the prompt and
	 * loads the lines into Lyric.
	 */
	public static class PromptHandler extends Handler {
		public static final int WHAT_SHOWTOAST = 0;
		public static final int WHAT_PARSING = 1;
		public static final int WHAT_PARSESUCCESS = 2;
		public static final int WHAT_PARSEFAILED = 3;
		public static final int WHAT_NOLRC = 4;
		public static final int WHAT_LOADINGFROMNET = 5;
		public static final int WHAT_LOADINGFROMNETERROR = 6;
		public static final int WHAT_LOCALFILENOTFOUND = 7;
		public static final int WHAT_LOCALFILEREADERROR = 8;
		public static final int WHAT_START = 9;

		WeakReference<TingPlayContentFragment> ref = null;

		PromptHandler(TingPlayContentFragment fragment) {
			ref = new WeakReference<TingPlayContentFragment>(fragment);
		}

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TingPlayContentFragment fragment = ref.get();
			if (fragment == null) {
				return;
			}
			Activity act = fragment.getActivity();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_SHOWTOAST:
				if (msg.obj != null && msg.obj instanceof String) {
					Toast.makeText(act, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case WHAT_PARSING:
				fragment.v_lyricprompt.setVisibility(View.VISIBLE);
				fragment.v_lyricprompt.setTag("right");
				fragment.tv_lyricprompt.setText("歌词解析中···");
				break;
			case WHAT_PARSESUCCESS:
				fragment.v_lyricprompt.setVisibility(View.GONE);
				fragment.v_lyricprompt.setTag("right");
				fragment.tv_lyricprompt.setText("");
				ArrayList<LrcLine> lrcLines = (ArrayList<LrcLine>) msg.obj;
				fragment.lyric.init(lrcLines);
				break;
			case WHAT_PARSEFAILED:
				fragment.v_lyricprompt.setVisibility(View.VISIBLE);
				fragment.v_lyricprompt.setTag("error");
				// The error text from the parser fills the resource's format argument.
				fragment.tv_lyricprompt.setText(fragment.getString(
						R.string.lyrc_fail_obj_please_retry, msg.obj));
				break;
			case WHAT_NOLRC:
				fragment.v_lyricprompt.setVisibility(View.VISIBLE);
				fragment.v_lyricprompt.setTag("right");
				fragment.tv_lyricprompt.setText(fragment
						.getString(R.string.no_lyrc));
				break;
			case WHAT_LOADINGFROMNET:
				fragment.v_lyricprompt.setVisibility(View.VISIBLE);
				fragment.v_lyricprompt.setTag("right");
				fragment.tv_lyricprompt.setText(fragment
						.getString(R.string.lyrc_i_loading));
				break;
			case WHAT_LOADINGFROMNETERROR:
				fragment.v_lyricprompt.setVisibility(View.VISIBLE);
				fragment.v_lyricprompt.setTag("error");
				fragment.tv_lyricprompt.setText(fragment
						.getString(R.string.load_lyrc_fail_retry));
				break;
			case WHAT_LOCALFILENOTFOUND:
				fragment.v_lyricprompt.setVisibility(View.VISIBLE);
				fragment.v_lyricprompt.setTag("error");
				fragment.tv_lyricprompt.setText(fragment
						.getString(R.string.can_not_load_lyrc_retry));
				break;
			case WHAT_LOCALFILEREADERROR:
				fragment.v_lyricprompt.setVisibility(View.VISIBLE);
				fragment.v_lyricprompt.setTag("error");
				fragment.tv_lyricprompt.setText(fragment
						.getString(R.string.read_lyrc_fail_retry));
				break;
			case WHAT_START:
				fragment.v_lyricprompt.setVisibility(View.VISIBLE);
				fragment.v_lyricprompt.setTag("right");
				fragment.tv_lyricprompt.setText(fragment
						.getString(R.string.in_loading));
				break;
			}
		}
	}

	/**
	 * 下载/购买资源callback
	 */
	@Override
	public void requestDownload(String id, String name, String url,
			int type) {
		Manager mgr = null;
		// When detached it falls back to the Manager instance that may be null, and it skips the
		// request when no Manager is available.
		Context localContext = getActivity();
		if (localContext == null) {
			mgr = Manager.getInstanceCanNull();
		} else {
			mgr = Manager.getInstance(localContext);
		}
		if (mgr != null) {
			mgr.getDownloadClient().requestDownload(id, name, url,
					type);
		}
	}

	public TOnExtraBytesReady getTOnExtraBytesReady() {
		// A new listener is made for each load; it keeps no state of its own.
		return new TOnExtraBytesReady();
	}

	class TOnExtraBytesReady implements ExtraBytes.OnExtraBytesReady {

		@Override
		public void onExtraBytesReady(ExtraBytes extraBytes) { // 本地歌词加载，网络歌词加载成功回调
			// There is no tag check here; LrcParseTool reports back through TollCallBack, whose
			// methods do the check.
			lrcTool.parseLyric(extraBytes);
		}

		@Override
		public void onLoadingFromNet(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler
					.sendEmptyMessage(PromptHandler.WHAT_LOADINGFROMNET);
		}

		@Override
		public void onNetFileNotFound(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			// A lyric file missing on the server is shown as "no lyrics", not as an error the user
			// can retry.
			promptHandler.sendEmptyMessage(PromptHandler.WHAT_NOLRC);
		}

		@Override
		public void onLoadNetFileError(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler.sendEmptyMessage(PromptHandler.WHAT_LOADINGFROMNETERROR);
		}

		@Override
		public void onLocalFileReadError(Object tag) {
			// As in onParseFailed, the unreadable cache file is removed before the current-item
			// check.
			deleteLrcCacheFile((String) tag);
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler
					.sendEmptyMessage(PromptHandler.WHAT_LOCALFILEREADERROR);

		}

		@Override
		public void onLocalFileNotFound(Object tag) {
			AudioBean audio = TingRetriever.getInstance(getActivity())
					.getCurrentItem();
			if (tag == null || "".equals(tag) || audio == null
					|| !tag.equals(audio.getOrid())) {
				return;
			}
			promptHandler.sendEmptyMessage(PromptHandler.WHAT_LOCALFILENOTFOUND);
		}

	}

	/**
	 * 歌词解析失败或本地歌词文件读取异常时，删除歌词缓存文件
	 */
	private void deleteLrcCacheFile(String orid) {
		// A null or empty orid does nothing; otherwise the target path is CACHE_PATH plus the MD5
		// of the lyric URL that AudioBean.getLyricUrl builds from the orid, and a missing file is
		// left alone.
		if (orid == null || "".equals(orid)) {
			return;
		}
		String cachedKey = StringUtil.MD5(AudioBean.getLyricUrl(orid));
		File f = new File(Constant.CACHE_PATH + cachedKey);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * show progressDialog
	 */
	private void showProgressDialog(String text, boolean indeterminate) {
		// One dialog is reused across calls, and it is made non-cancelable, so it stays until
		// dismissProgressDialog runs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setMessage(text);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * dismiss progressDialog
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}



	/**
	 * 收藏音频
	 * 
	 * @param orid
	 * @param xbResType
	 */
	private void collectAudio(final String orid, final int xbResType) {
		// The network call runs on a pool thread; success needs both a NET_SUCCESS status and a
		// result of 0, which adds the id to CollectedRes, while other results and failed or null
		// responses send a toast through cdPlayHandler, because pool threads cannot touch the
		// view.
		ManagerInterface.threadPool
				.execute(new Runnable() {

					@Override
					public void run() {
						ResponseMessage rm = TingService.getInstance()
								.collectAudio(orid);
						if (rm != null && HttpClient.NET_SUCCESS == rm.getStatusCode()) {
							if (0 == rm.getResult()) {
								CollectedRes.add(orid, xbResType);
							} else {
								Message.obtain(cdPlayHandler,
										CDPlayHandler.WHAT_SHOW_TOAST, 0, 0,
										"收藏失败：" + rm.getMessage())
										.sendToTarget();
							}
						} else {
							Message.obtain(cdPlayHandler,
									CDPlayHandler.WHAT_SHOW_TOAST, 0, 0,
									"无法连接到服务").sendToTarget();
						}
					}
				});

	}

	/**
	 * 取消收藏音频
	 * 
	 * @param orid
	 * @param xbResType
	 */
	private void cancleCollectAudio(final String orid, final int xbResType) {
		// Same flow as collectAudio, but a result of 0 removes the id from CollectedRes.
		ManagerInterface.threadPool
				.execute(new Runnable() {

					@Override
					public void run() {
						ResponseMessage rm = TingService.getInstance()
								.cancelCollectAudio(orid);
						if (rm != null && HttpClient.NET_SUCCESS == rm.getStatusCode()) {
							if (0 == rm.getResult()) {
								CollectedRes.remove(orid, xbResType);
							} else {
								Message.obtain(cdPlayHandler,
										CDPlayHandler.WHAT_SHOW_TOAST, 0, 0,
										"收藏失败：" + rm.getMessage())
										.sendToTarget();
							}
						} else {
							Message.obtain(cdPlayHandler,
									CDPlayHandler.WHAT_SHOW_TOAST, 0, 0,
									"无法连接到服务").sendToTarget();
						}
					}
				});
	}

}
