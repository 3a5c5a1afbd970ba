/*
 * Feeds a list view with mixed search results: title rows, resource blocks and single resources of
 * many media kinds. getItemViewType sorts each data item into one of thirteen row kinds, and
 * getView builds or recycles the matching row UI for that kind. getXbResUI is the shared factory
 * for single-resource rows, and block rows reach it through a callback to build their own cells.
 * The last position is handed to the base adapter's loading-more view. onDataChange regroups
 * XBRESTYPE_ERGE_NORMAL and XBRESTYPE_TINGTING audio items into two albums, which getAlbum returns
 * by series type.
 */
package com.qm.park.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.ui.BlockAudioItemUI_Donghua;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.baike.bean.BaikeBean;
import com.qm.baike.ui.BaikeListItemUI;
import com.qm.bean.XbResource;
import com.qm.bean.XbResourceSeries;
import com.qm.cinema.bean.VideoBean;
import com.qm.cinema.ui.BlockVideoItemUI_DianYing;
import com.qm.cinema.ui.BlockVideoItemUI_Series;
import com.qm.cinema.ui.BlockVideoItemUI_XiaoShiPin;
import com.qm.common.XbResourceType;
import com.qm.group.bean.Topic;
import com.qm.huiben.bean.HuibenBean;
import com.qm.huiben.ui.BlockHuibenListItemUI;
import com.qm.park.bean.XbResourceBlock;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.park.common.ui.IXbResBlockLineUICallback;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.common.ui.XbResBlockBannerUI;
import com.qm.park.common.ui.XbResBlockScrollLineUI;
import com.qm.park.common.ui.XbResBlockSingleLineUI;
import com.qm.park.ui.SearchTitleItemUI;
import com.qm.park.ui.SearchTopicItemUICtrl;
import com.qm.service.download.ViewDownloadListener;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.ui.XingBookListItemUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchAdapter extends BaseAllAdapter {

	/**
	 * Row kinds returned by getItemViewType and switched on in getView; each value must stay
	 * distinct, because the list recycles views only between rows of the same kind.
	 */
	private static final int VIEWTYPE_TITLE = 1;
	private static final int VIEWTYPE_XINGBOOK = 2;
	private static final int VIEWTYPE_HUIBEN = 3;
	private static final int VIEWTYPE_AUDIO = 4;
	private static final int VIEWTYPE_ERGE_DONGHUA = 5;
	private static final int VIEWTYPE_VIDEO_SERIES = 6;
	private static final int VIEWTYPE_VIDEO_DIANYING = 7;
	private static final int VIEWTYPE_VIDEO_XIAOSHIPIN = 8;
	private static final int VIEWTYPE_HUATI = 9;
	private static final int VIEWTYPE_BAIKE = 10;
	private static final int VIEWTYPE_BLOCK_SINGLE = 11;
	private static final int VIEWTYPE_BLOCK_BANNER = 12;
	private static final int VIEWTYPE_BLOCK_SCROLL = 13;

	/**
	 * Passed to every BlockAudioItemUI_Normal that getXbResUI creates, for both TINGTING and ERGE
	 * rows.
	 */
	private final BlockAudioItemUI_Normal.Callback audioItemCallback;
	private final XingBookListItemUI.Callback xingbookListItemCallback;

	/**
	 * Rebuilt on every onDataChange; stays null when the data holds no item of the matching audio
	 * type, and getAlbum then returns null.
	 */
	private AudioAlbum ergeAlbum;
	private AudioAlbum tingtingAlbum;
	private final SearchTitleItemUI.Callback titleItemCallback;

	public SearchAdapter(Activity act, LoadingMoreUI.Callback loadingMoreCb,
						 BlockAudioItemUI_Normal.Callback audioItemCb,
						 XingBookListItemUI.Callback xingbooklistItemCb,
						 SearchTitleItemUI.Callback titleItemCb) {
		// The base adapter receives the loading-more callback; data starts as an empty list that
		// the base class fills and then announces through onDataChange.
		super(act, loadingMoreCb);
		this.act = act;
		data = new ArrayList<Object>();
		this.audioItemCallback = audioItemCb;
		this.xingbookListItemCallback = xingbooklistItemCb;
		this.titleItemCallback = titleItemCb;
	}

	@Override
	public int getItemViewType(int position) {
		// MIN_VALUE is used as an "unclassified" marker: any item not matched below, including
		// null, falls through to the base adapter's view type.
		int viewType = Integer.MIN_VALUE;
		Object obj = getItem(position);
		if (obj != null) {
			if (obj instanceof XbResourceBlockTitle) {
				viewType = VIEWTYPE_TITLE;
			} else if (obj instanceof XbResourceBlock) {
				XbResourceBlock block = (XbResourceBlock) obj;
				int style = block.getStyle();
				// Style 3 means banner and style 1 means horizontal scroll; every other style
				// value, including 0 and 2, is classified as a single-line block.
				if (style == 3) {
					viewType = VIEWTYPE_BLOCK_BANNER;
				} else if (style == 1) {
					viewType = VIEWTYPE_BLOCK_SCROLL;
				} else {
					viewType = VIEWTYPE_BLOCK_SINGLE;
				}
			} else if (obj instanceof XbResource) {
				XbResource res = (XbResource) obj;
				int resType = res.getResType();
				boolean isSeriesType = XbResourceType.isSeriesType(resType);
				int base = XbResourceType.getBaseType(resType);
				// Exact resource types are tested before the video base type, so a type listed
				// here never reaches the video branch.
				if (resType == XbResourceType.XBRESTYPE_XINGBOOK) {// 星宝
					viewType = VIEWTYPE_XINGBOOK;
				} else if (resType == XbResourceType.XBRESTYPE_HUIBEN) {// 绘本
					viewType = VIEWTYPE_HUIBEN;
				} else if (resType == XbResourceType.XBRESTYPE_TINGTING) {// 听听
					viewType = VIEWTYPE_AUDIO;
				} else if (resType == XbResourceType.XBRESTYPE_ERGE_NORMAL || resType == XbResourceType.XBRESTYPE_ERGE) {
					viewType = VIEWTYPE_AUDIO;
				} else if (resType == XbResourceType.XBRESTYPE_ERGE_DONGHUA) {// 儿歌动画
					viewType = VIEWTYPE_ERGE_DONGHUA;
				} else if (base == XbResourceType.XBRESTYPE_VIDEO) {
					// Series types are checked first, so a video series becomes a series row even
					// when its base type also matches DIANYING or XIAOSHIPIN. Unlisted video types
					// fall back to the DIANYING row.
					if (isSeriesType) {// 视频专辑
						viewType = VIEWTYPE_VIDEO_SERIES;
					} else if (resType == XbResourceType.XBRESTYPE_VIDEO_DIANYING) {// 电影
						viewType = VIEWTYPE_VIDEO_DIANYING;
					} else if (resType == XbResourceType.XBRESTYPE_VIDEO_XIAOSHIPIN) {// 小视频
						viewType = VIEWTYPE_VIDEO_XIAOSHIPIN;
					} else {
						viewType = VIEWTYPE_VIDEO_DIANYING;
					}
				} else if(resType == XbResourceType.XBRESTYPE_HUATI){
					viewType =VIEWTYPE_HUATI;
				}else if(resType == XbResourceType.XBRESTYPE_BAIKE){
					viewType = VIEWTYPE_BAIKE;
				}
			}
		}
		if (viewType == Integer.MIN_VALUE) {
			viewType = super.getItemViewType(position);
		}
		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The final position is always the loading-more row, whatever data sits there; getCount is
		// assumed to include that extra slot.
		boolean isLastPosition = position == getCount() - 1;
		if (isLastPosition) {
			view = moreUI;
		} else {
			int type = getItemViewType(position);
			Object obj = getItem(position);
			// Returning null here leaves the list view without a row for this position.
			if (obj == null) {// 数据为空，不处理
				return null;
			}
			switch (type) {
			case VIEWTYPE_TITLE:
				// The instanceof check guards against the view type and the item falling out of
				// step; on a mismatch, view stays null.
				if (obj instanceof XbResourceBlockTitle) {
					if (convertView != null && convertView instanceof SearchTitleItemUI) {
						((SearchTitleItemUI) convertView).setData((XbResourceBlockTitle) obj);
						view = convertView;
					} else {
						// Fresh title rows get a fixed height taken from the UI itself instead of
						// WRAP_CONTENT.
						SearchTitleItemUI itemUI = new SearchTitleItemUI(act, uiScale, titleItemCallback);
						itemUI.setData((XbResourceBlockTitle) obj);
						itemUI.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								itemUI.getRealHeight()));
						view = itemUI;
					}
				}
				break;
			case VIEWTYPE_XINGBOOK:
				if (obj instanceof XingBookStoreBean) {
					// Single-resource cases all use the same pattern: convertView is reused only
					// if it is an IXbResUI reporting the same resType, because rows of one kind
					// can hold different resource types. For example, a TINGTING view offered for
					// an ERGE row is rebuilt. New rows come from getXbResUI with needPaddingH set
					// to true, and the row is full width with wrap-content height.
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_HUIBEN:
				if (obj instanceof HuibenBean) {
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_AUDIO:
				// The ERGE_DONGHUA case below checks the same AudioBean class; only
				// getItemViewType tells the two cases apart.
				if (obj instanceof AudioBean) {
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_ERGE_DONGHUA:
				if (obj instanceof AudioBean) {
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_VIDEO_SERIES:
				// Series rows require an XbResourceSeries instance, whereas single video rows
				// require VideoBean.
				if (obj instanceof XbResourceSeries) {
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_VIDEO_DIANYING:
				if (obj instanceof VideoBean) {
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_VIDEO_XIAOSHIPIN:
				if (obj instanceof VideoBean) {
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_HUATI:
				if (obj instanceof Topic) {
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_BAIKE:
				if (obj instanceof BaikeBean) {
					int resType = ((XbResource) obj).getResType();
					if (convertView != null && convertView instanceof IXbResUI && //
							((IXbResUI) convertView).getResType() == resType) {
						((IXbResUI) convertView).setData((XbResource) obj, resType, false);
						view = convertView;
					} else {
						IXbResUI res_itemUI = getXbResUI(resType, true);
						res_itemUI.setData((XbResource) obj, resType, false);
						((View) res_itemUI).setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
						view = (View) res_itemUI;
					}
				}
				break;
			case VIEWTYPE_BLOCK_SINGLE: {
                  if (obj instanceof XbResourceBlock) {
                      XbResourceBlock block = (XbResourceBlock) obj;
                      int style = block.getStyle();
                      // Only style 0 is drawn here; other styles classified as single-line blocks
                      // leave view null.
                      if (style == 0) {
                         // The block counts as a first line when it starts the list or sits right
                         // after a title row. For example, with rows [title, block], the block at
                         // position 1 sees a title at position 0, so isFirstLine is true.
                         boolean isFirstLine = position == 0 || ( position > 0 && getItemViewType(position - 1) == VIEWTYPE_TITLE);//第一行
                          if (convertView != null && convertView instanceof XbResBlockSingleLineUI) {
                              ((XbResBlockSingleLineUI) convertView).setData((XbResourceBlock) obj, isFirstLine);
                              view = convertView;
                          } else {
                              // Cells inside a block are built through this adapter's factory with
                              // needPaddingH false, so they are also registered for download
                              // updates.
                              XbResBlockSingleLineUI itemUI = new XbResBlockSingleLineUI(act, uiScale, new IXbResBlockLineUICallback() {
                                  @Override
                                  public IXbResUI getXbResUI(int resType) {
                                      return SearchAdapter.this.getXbResUI(resType, false);
                                  }
                              });
                              itemUI.setData((XbResourceBlock) obj, isFirstLine);
                              itemUI.setLayoutParams(new AbsListView.LayoutParams(//
                                      AbsListView.LayoutParams.MATCH_PARENT,//
                                      AbsListView.LayoutParams.WRAP_CONTENT));
                              view = itemUI;
                          }
                      }
                  }
                  break;
              }

			case VIEWTYPE_BLOCK_BANNER: {
				if (obj instanceof XbResourceBlock) {
					XbResourceBlock block = (XbResourceBlock) obj;
					int style = block.getStyle();
					// The style check repeats the classification from getItemViewType, so a block
					// whose style changes between the two calls renders nothing.
					if (style == 3) {
						if (convertView != null && convertView instanceof XbResBlockBannerUI) {
							((XbResBlockBannerUI) convertView).setData(block);
							view = convertView;
						} else {
							XbResBlockBannerUI itemView = new XbResBlockBannerUI(act, uiScale);
							itemView.setData(block);
							itemView.setLayoutParams(new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
							view = itemView;
						}
					}
				}
				break;
			}
			case VIEWTYPE_BLOCK_SCROLL: {
				if (obj instanceof XbResourceBlock) {
					XbResourceBlock block = (XbResourceBlock) obj;
					int style = block.getStyle();
					if (style == 1) {
						if (convertView != null && convertView instanceof XbResBlockScrollLineUI) {
							((XbResBlockScrollLineUI) convertView).setData(block);
							view = convertView;
						} else {
							// The scroll line builds its cells through the same factory callback
							// as the single line.
							XbResBlockScrollLineUI itemView = new XbResBlockScrollLineUI(act, uiScale, new IXbResBlockLineUICallback() {
								@Override
								public IXbResUI getXbResUI(int resType) {
									return SearchAdapter.this.getXbResUI(resType, false);
								}
							});
							itemView.setData(block);
							itemView.setLayoutParams(new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
							view = itemView;
						}
					}
				}
				break;
			}
			default:
				// View types from the base adapter pass the recycled view back unchanged.
				view = convertView;
				break;
			}
		}
		return view;
	}
	
	/**
	 * Counts XingBookBean items from index 0 through postion inclusive, so the result is the
	 * item's one-based rank among them when it is one itself. For example, data [title,
	 * XingBookBean, audio, XingBookBean] with postion 3 gives 2. postion must be below
	 * data.size(), or data.get throws.
	 */
	public int getTellStoryIndex(int postion){ // item 前面星宝个数
		int index = 0;
		for(int i = 0 ; i <= postion ; i++){
			if(data.get(i) instanceof XingBookBean){
				index ++;
			}
		}
		return index;
	}
	
	@Override
	public void onDataChange() {
		// Resetting first makes each rebuild start empty, so items from an earlier data set never
		// stay in an album. Items are added in list order; XBRESTYPE_ERGE items are not collected.
		ergeAlbum = null;
		tingtingAlbum = null;
		for (Object obj : data) {
			if (obj instanceof AudioBean) {
				AudioBean item = (AudioBean) obj;
				int resType = item.getResType();
				if (resType == XbResourceType.XBRESTYPE_ERGE_NORMAL) {
					if (ergeAlbum == null) {
						ergeAlbum = new AudioAlbum(XbResourceType.getSeriesType(resType));
						ergeAlbum.setOrid(AudioAlbum.getErgeSearchAlbumId());
						ergeAlbum.setName("奇米儿歌搜索列表");
					}
					ergeAlbum.addItem(obj);
				} else if (resType == XbResourceType.XBRESTYPE_TINGTING) {
					if (tingtingAlbum == null) {
						tingtingAlbum = new AudioAlbum(XbResourceType.getSeriesType(resType));
						tingtingAlbum.setOrid(AudioAlbum.getTingTingSearchAlbumId());
						tingtingAlbum.setName("奇米听听搜索列表");
					}
					tingtingAlbum.addItem(obj);
				}
			}
		}
		// The base class runs only after both albums reflect the new data.
		super.onDataChange();
	}

	/**
	 * Accepts only the series types of ERGE_NORMAL and TINGTING; any other albumType returns null.
	 */
	public AudioAlbum getAlbum(int albumType) {
		AudioAlbum album = null;
		if (albumType == XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_ERGE_NORMAL)) {
			album = ergeAlbum;
		} else if (albumType == XbResourceType.getSeriesType(XbResourceType.XBRESTYPE_TINGTING)) {
			album = tingtingAlbum;
		}
		return album;
	}

	@Override
	public IXbResUI getXbResUI(int resType, boolean needPaddingH) {
		IXbResUI xbResUI = null;
		boolean isSeriesType = XbResourceType.isSeriesType(resType);
		int base = XbResourceType.getBaseType(resType);
		if (resType == XbResourceType.XBRESTYPE_XINGBOOK) {// 星宝
			xbResUI = new XingBookListItemUI(act, uiScale, xingbookListItemCallback, null);
		} else if (resType == XbResourceType.XBRESTYPE_HUIBEN) {// 绘本
			xbResUI = new BlockHuibenListItemUI(act, uiScale);
		} else if (resType == XbResourceType.XBRESTYPE_TINGTING) {// 听听
			xbResUI = new BlockAudioItemUI_Normal(act, uiScale, audioItemCallback, null, false);
		} else if (resType == XbResourceType.XBRESTYPE_ERGE_NORMAL || resType == XbResourceType.XBRESTYPE_ERGE) {
			xbResUI = new BlockAudioItemUI_Normal(act, uiScale, audioItemCallback, null, false);
		} else if (resType == XbResourceType.XBRESTYPE_ERGE_DONGHUA) {// 儿歌动画
			xbResUI = new BlockAudioItemUI_Donghua(act, uiScale);
		} else {
			if (base == XbResourceType.XBRESTYPE_VIDEO) {
				if (isSeriesType) {// 视频专辑
					xbResUI = new BlockVideoItemUI_Series(act, uiScale, false);
				} else if (resType == XbResourceType.XBRESTYPE_VIDEO_DIANYING) {// 电影
					xbResUI = new BlockVideoItemUI_DianYing(act, uiScale, false);
				} else if (resType == XbResourceType.XBRESTYPE_VIDEO_XIAOSHIPIN) {// 小视频
					xbResUI = new BlockVideoItemUI_XiaoShiPin(act, uiScale, false);
				} else {
					xbResUI = new BlockVideoItemUI_DianYing(act, uiScale, false);
				}

			}else if (resType == XbResourceType.XBRESTYPE_HUATI){
				xbResUI = new SearchTopicItemUICtrl(act, uiScale);
			}else if(resType == XbResourceType.XBRESTYPE_BAIKE){
				xbResUI = new BaikeListItemUI(act,uiScale);
			}
		}

		// Views that take download updates are tracked through weak references, so the list in the
		// base adapter does not keep discarded rows alive.
		if (xbResUI != null && xbResUI instanceof ViewDownloadListener) {
			downViewRefs.add(new WeakReference<ViewDownloadListener>((ViewDownloadListener) xbResUI));
		}

		return xbResUI;
	}
}
