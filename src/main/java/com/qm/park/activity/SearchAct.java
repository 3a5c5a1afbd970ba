/*
 * Builds a search screen entirely in code: a title bar with a keyword box, clear and search
 * buttons, a scrollable row of five resource-type tabs with a sliding marker, a paged result list,
 * an error panel and a hot-keyword panel. Searches can start from the search button, the error
 * panel, a tab change, a hot keyword, a "show all" tap in a result header, or a keyword passed at
 * launch, and every one of them goes through doSearch, which queries on the shared thread pool.
 * Each request stamps searchCondition with a fresh UUID tag, and UIHandler drops any response
 * whose tag no longer matches, so only the latest request updates the screen. Results come back
 * through postResult, which stores the list in data before the handler reads it, and paging
 * advances searchCondition's start by its limit.
 */
package com.qm.park.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.audio.helper.AudioPurchase;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.park.adapter.SearchAdapter;
import com.qm.park.bean.SearchCondition;
import com.qm.park.common.Constant;
import com.qm.park.common.ui.LoadingMoreUI;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.ParkUIUtils;
import com.qm.park.ui.SearchHotKeyUI;
import com.qm.park.ui.SearchTitleItemUI;
import com.qm.service.download.DownloadRequestInterface;
import com.qm.ting.activity.TingPlayAct;
import com.qm.ui.InsufficientView;
import com.qm.ui.TitleBarView;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.qm.ui.XbLoadingBar;
import com.qm.ui.XbMessageBox;
import com.qm.xingbook.bean.XingBookBean;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.qm.xingbook.helper.PurchasedXingBook;
import com.qm.xingbook.helper.XingBookPurchase;
import com.qm.xingbook.ui.XingBookListItemUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements DownloadRequestInterface so the purchase helpers can hand download requests back to
 * this activity, which forwards them to the shared download client.
 */
public class SearchAct extends BaseActivity implements View.OnClickListener
		, TitleBarView.TitleBarListener, DownloadRequestInterface {
    // 一、引用变量定义
	// 1、引用全局变量定义
    // 检索条件对象定义
	private SearchCondition searchCondition;
    // 检索相关，对一个UI的引用定义
	private EditText searchBox;
	/**
	 * Holder below the tab row that XbLoadingBar is built into. It is rebuilt on every onResume.
	 */
	private RelativeLayout pbParent;
	/**
	 * Error panel shown after a failed search. It has its own id, so a tap on it reruns the search
	 * through onClick.
	 */
	private LinearLayout failedView;
	private TextView failedText;
	private ImageView failedIcon;
	private RelativeLayout mainLayout;
	/**
	 * 引用的UI对象
	 */
	public XbMessageBox msgBox;
	/**
	 * 加载进度条
	 */
	private XbLoadingBar loadingBar;
	/**
	 * 对隐藏状态的对象使用的占位UI引用
	 */
	private InsufficientView insufficientView;
	/**
	 * Panel of hot keywords laid over everything below the title bar. It is hidden whenever a
	 * search runs and shown again by the clear button.
	 */
	private SearchHotKeyUI hotKeyUI;
	// 2、引用非全局变量定义
	// 检索相关，加载展现列表的适配器的引用定义
	private SearchAdapter adapter;
	// 检索相关，加载展现列表的List引用定义
	private ArrayList<Object> data;
	private LinearLayout searchLayout;
	private ListView listView;
	/**
	 * Parallel arrays indexed by currentTypeIndex hold the type id sent with the search, the tab
	 * label, the tab color and the marker x. Index 0 holds Integer.MAX_VALUE, which the code
	 * treats as the combined tab: scrolling to the end never loads more there, and its first page
	 * always closes paging.
	 */
	private final int[] resourceTypeIds = {
			Integer.MAX_VALUE
			, 48
			, 80
			, 96
			, 192
		};
	private final int[] resourceNames = {
			R.string.searchType_All
			, R.string.searchType_Book
			, R.string.searchType_Listen
			, R.string.searchType_Movie
			, R.string.searchType_Topic
		};
	/**
	 * Each color is shared by the tab button, the marker and the bottom line while that tab is
	 * selected.
	 */
	private final int[] resourceColors = {
			-765379, -8930049, -8854938
			, -4737033, -13312
		};
	/**
	 * Left x of the marker under each tab. setupUi fills these, and all of them stay zero until it
	 * does.
	 */
	private final int[] resourcePositions = {
			0, 0, 0, 0, 0
		};
	private int currentTypeIndex = 0;
	private LinkLineView linkLineView;
	/**
	 * Top y of the marker, equal to the bottom edge of the tab buttons.
	 */
	private int linkLineTop;
	private View bottomLineView;
	/**
	 * Tab button ids start here and skip 102 and 104, giving 100, 101, 103, 105 and 106. onClick
	 * maps these ids back to indices 0 to 4.
	 */
	private static final int BASE_TYPE_BTN_ID = 100;
	/**
	 * These ids stay below BASE_TYPE_BTN_ID, so onClick can tell them apart from the tabs.
	 */
	private static final int TAG_SEARCH_BTN = 1
			, TAG_SEARCH_CLEAR_BTN = 2
			, TAG_SEARCH_FAILED_LAYOTU = 3
			;
	// 启动时传入的搜索关键字
	private String intent_hint = null;
	/**
	 * Intent extra keys written by startSearchAct and read in onCreate.
	 */
	private static final String EXTRA_SEARCH_KEY = "com.qm.park.activity.EXTRA_SEARCH_KEY"
			, EXTRA_ISMULTINTEL = "com.qm.park.activity.EXTRA_ISMULTINTEL"
			, EXTRA_RESOURCE_TYPE = "com.qm.park.activity.EXTRA_RESOURCE_TYPE";
	// 加载更多列表标识
	private boolean loadingMore = false;
	/**
	 * The handler is created during activity construction on the main thread, so both search
	 * workers post their results to the main looper.
	 */
	private final UIHandler uiHandler = new UIHandler(this);
	/**
	 * Row callbacks for audio items. An album is resolved through the adapter, so these work only
	 * on rows the adapter currently holds.
	 */
	private final BlockAudioItemUI_Normal.Callback audioItemCallback
			= new BlockAudioItemUI_Normal.Callback() {
        // 播放音频
		@Override
		public void playAudio(AudioBean song) {
			AudioAlbum aa = adapter.getAlbum(song.getSeriesType());
			// Playback starts at getOd() minus one within the album found by the song's series
			// type.
			TingPlayAct.startPlay(aa, song.getOd()-1, SearchAct.this, false, false);
        }

		// 下载音频
		@Override
		public void downAudio(AudioBean audio) {
			// Passing this activity as the download requester routes the purchased download back
			// through requestDownload.
			new AudioPurchase(SearchAct.this, audio, SearchAct.this).transact();
		}
	};
	private final XingBookListItemUI.Callback xingBookListItemCallback = new XingBookListItemUI.Callback() {
		@Override
		public void down(XingBookBean story) {
			if(story!=null) {
				if(story instanceof XingBookStoreBean) {
					// A priced store item goes to its detail page instead of a direct purchase
					// when the user is not one of Constant.MEMBERIDS and does not already own it.
					// Free items, members and owned items are bought with the item's price.
					if(story.getSprice()!=0 && !Manager.getIdentify().isSuchMember(Constant.MEMBERIDS) && !PurchasedXingBook.isPurchased(story.getOrid())) {
						XbResourceType.startResourceActivity(SearchAct.this, story);
					} else {
						new XingBookPurchase(SearchAct.this, story, SearchAct.this, iPurchase).transact(0, story.getSprice());
					}
				} else {
					// Beans that are not store beans are bought without a price argument.
					new XingBookPurchase(SearchAct.this, story, SearchAct.this, iPurchase).transact(0);
				}
			}
		}

		@Override
		public void openBook(XingBookBean book) {
			Intent intent = new Intent(SearchAct.this, OpenBookAct.class);
			intent.putExtra("com.qm.park.BOOK_ID", book.getOrid());
			intent.putExtra("com.qm.park.TO_STORE", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		@Override
		public void openDetailAct(XingBookBean story) {
			XbResourceType.startResourceActivity(SearchAct.this, story);
		}
	};
	/**
	 * Bridges purchase progress to this activity's single progress dialog. The cancelable flag is
	 * ignored, because that dialog is always non-cancelable.
	 */
	private final XingBookPurchase.ITellStoryPurchase iPurchase = new XingBookPurchase.ITellStoryPurchase() {
		@Override
		public void showProgressDialog(String message, boolean cancelable) {
			SearchAct.this.showProgressDialog(message);
		}

		@Override
		public void onInsufficient() {
			XbResourceType.startXingbiAct(SearchAct.this);
			Toast.makeText(SearchAct.this, "您的金币不足~", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPaySucceed() {

		}

		@Override
		public void dismissProgressDialog() {
			SearchAct.this.dismissProgressDialog();
		}
	};

    // 加载框相关
    ProgressDialog progressDialog=null;
    // 四、回调函数定义
    final SearchTitleItemUI.Callback titleItemCallback = new SearchTitleItemUI.Callback() {
        // Switches to the tab whose type id equals classifyResId and searches for key there.
        // Setting the box text fires the text watcher, which clears the isintel flag. If no tab
        // matches, the search still runs under the current tab.
        @Override
        public void showAll(int classifyResId, String key) {
        	// 显示全部检索单类结果
        	searchBox.setText(key);
        	searchCondition.setKey(key);
    		// Scans from the end of the array. The matching tab gets the same recoloring and
    		// marker move as a tab tap in onClick.
    		int i = resourceTypeIds.length - 1;
    		for(; i>=0; i--) {
    			if(resourceTypeIds[i]==classifyResId) {
					Manager.hideImm(SearchAct.this);
    				adapter.setData(null);
					linkLineView.setBackgroundColor(resourceColors[i]);
					linkLineView.layout(resourcePositions[i], linkLineTop
							, resourcePositions[i] + linkLineView.width
							, linkLineTop + linkLineView.height);
					bottomLineView.setBackgroundColor(resourceColors[i]);
					setCurrentTypeIndex(i);
    				break;
    			}
    		}
        	doSearch();
        }
    };

    /**
     * Reads the launch extras and builds the adapter before setupUi, because setupUi fills the
     * search box from intent_hint and gives the list this adapter. setCurrentTypeIndex runs here
     * while adapter is still null, which its null check allows. The launch search itself is
     * deferred to onPostResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras();
		int intent_type = resourceTypeIds[0];
        // 设置全局变量并初始化
        searchCondition = new SearchCondition();
        data = new ArrayList<Object>();

        if(args!=null) {
			// With extras present, the requested type is matched against resourceTypeIds. A type
			// that matches no entry leaves currentTypeIndex at 0.
			intent_type = args.getInt(EXTRA_RESOURCE_TYPE, resourceTypeIds[0]);
			intent_hint = args.getString(EXTRA_SEARCH_KEY);//获取跳转启动的关键字
			int i = resourceTypeIds.length - 1;
			for(; i>=0; i--) {
				if(resourceTypeIds[i]==intent_type) {
					setCurrentTypeIndex(i);
					break;
				}
			}
        } else setCurrentTypeIndex(0);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Hot keyword taps ignore null or empty keys. Any other key fills the box and runs a
		// search.
		hotKeyUI = new SearchHotKeyUI(this, Manager.getUiScale(this), new SearchHotKeyUI.Callback() {
			@Override
			public void doSearch(String key) {
				if(key!=null && !"".equals(key)) {
					searchBox.setText(key);
					searchCondition.setKey(key);
					SearchAct.this.doSearch();
				}
			}
		});
		// A non-empty launch keyword is stored as the key for the search that onPostResume runs.
		if(intent_hint==null || "".equals(intent_hint)) hotKeyUI.hide();
		else searchCondition.setKey(intent_hint);

		// The adapter's load-more row calls getMoreData, the same path used when the list is
		// scrolled to its end.
		adapter = new SearchAdapter(this, new LoadingMoreUI.Callback() {
			@Override
			public void loadMore() {
				getMoreData();
			}
		}, audioItemCallback, xingBookListItemCallback, titleItemCallback);

        setupUi();
		// Applies the marker color and position for the tab chosen from the extras, now that
		// setupUi has filled resourcePositions.
		linkLineView.setBackgroundColor(resourceColors[currentTypeIndex]);
		linkLineView.layout(resourcePositions[currentTypeIndex], linkLineTop
				, resourcePositions[currentTypeIndex] + linkLineView.width
				, linkLineTop + linkLineView.height);
		bottomLineView.setBackgroundColor(resourceColors[currentTypeIndex]);
		loadingBar = XbLoadingBar.build(pbParent, this);

        super.onCreate(savedInstanceState);

        // Registers the adapter for download updates. onDestroy removes it again.
        Manager.getInstance(this).getDownloadClient().addViewDownloadListener(adapter);
		AudioPlayingAniUI.setup(this, mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);

		// The panel is added after setupUi's views, so it draws above the tab row, the list, the
		// error panel and the loading holder, starting just under the title bar.
		if(hotKeyUI!=null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.topMargin = TitleBarView.height;
			hotKeyUI.setLayoutParams(params);
			mainLayout.addView(hotKeyUI);
			hotKeyUI.show();
		}

        // The intelligent flag is applied only when there is a launch keyword, and only after
        // setupUi. By then the text watcher, which resets the flag on any edit, is attached. The
        // box text was set before that watcher existed, so the flag survives until the first
        // search.
        if(args!=null && intent_hint!=null && !"".equals(intent_hint))
			searchCondition.setIsintel(args.getBoolean(EXTRA_ISMULTINTEL, false));
    }

    /**
     * Builds every view in code, sized by Manager's scale factors. Most children of the XbLayout
     * containers are placed with explicit layout() calls rather than layout params. This method
     * also fills resourcePositions, linkLineTop and the view fields that the rest of the class
     * uses, so it must run before anything reads them.
     */
    @SuppressLint("NewApi")
	private void setupUi() {
		mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(0xffffffff);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

    	searchLayout = new LinearLayout(this);
    	searchLayout.setOrientation(LinearLayout.VERTICAL);
    	searchLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    	mainLayout.addView(searchLayout);

        // 1、建立Layout对象引用
        XbLayout containerLayout = new XbLayout(this);
        float mScale = Manager.getUiScaleX(this);
        int mScreenWidth = Manager.getScreenWidth(this);
        
        // 2、添加顶部的工具条
		TitleBarView titleBar = new TitleBarView(this, this);
		titleBar.setTitle(null);
		titleBar.bgColor = 0xff18b4ed;
		titleBar.hilightedColor = 0xffd5d5d5;
		titleBar.layout(0, 0, mScreenWidth, TitleBarView.height);
		containerLayout.addView(titleBar);

        // 3、在titleBar上添加检索相应组件
        // 背景色
        final int SEARCH_OUT_COLOR = Color.argb(255, 72, 206, 255);
        // 文字字体大小
        final float SEARCH_TEXT_SIZE = 30.86f*mScale;
        // 文字外边距
        final int textMargin = Math.round(20*mScale);
        // 检索按钮固定宽度
        final int SEARCH_BTN_WIDTH = Math.round(126*mScale);
        searchBox = new EditText(this);
        searchBox.setFocusable(true);
		searchBox.setFocusableInTouchMode(true);
        searchBox.setSingleLine();
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, SEARCH_TEXT_SIZE);
        searchBox.setTextColor(Color.argb(255, 0, 0, 0));
        searchBox.setHint("搜索奇米乐园");
        if(intent_hint!=null && !"".equals(intent_hint)) {
			searchBox.setText(intent_hint);
		}
		Paint.FontMetrics fm = searchBox.getPaint().getFontMetrics();
		// This vertical padding centers one line of text in the box; ascent is negative, so
		// descent minus ascent is the text height. For example, with a title bar of 120,
		// textMargin 20 and a text height of 36, the padding is (120 - 40 - 36) / 2 = 22.
		int vMargin = Math.round((
				TitleBarView.height - textMargin * 2 - fm.descent + fm.ascent)/2);
		searchBox.setPadding(textMargin, vMargin, textMargin, vMargin);
        // The background is cleared and then replaced with a rounded white drawable. setBackground
        // exists only from API 16, so older versions use setBackgroundDrawable instead.
        if(Build.VERSION.SDK_INT>=16) searchBox.setBackground(null);
		else searchBox.setBackgroundDrawable(null);
        if(Build.VERSION.SDK_INT>=16)
        	searchBox.setBackground(ParkUIUtils.getGradientDrawable(
					Color.TRANSPARENT, 0xffffff, (int)(10*mScale), Color.WHITE));
        else searchBox.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(
        		Color.TRANSPARENT, 0xffffff, (int)(10*mScale), Color.WHITE));
		// The box runs from the title bar's back area to just left of the search button. The clear
		// button is placed over the right end of the box.
		searchBox.layout(
				TitleBarView.hotBackX, textMargin
				, mScreenWidth - textMargin * 2 - SEARCH_BTN_WIDTH
				, TitleBarView.height - textMargin);
        containerLayout.addView(searchBox);

        // 检索清空按钮
        final int curBtnW = TitleBarView.height - textMargin * 2;
        final View searchClearBtn = new View(this);
        searchClearBtn.setId(TAG_SEARCH_CLEAR_BTN);
        searchClearBtn.setClickable(true);
        searchClearBtn.setOnClickListener(this);
        searchClearBtn.setVisibility(View.GONE);
		searchClearBtn.setBackgroundResource(R.drawable.park_search_clear);
		searchClearBtn.layout(
				mScreenWidth - textMargin * 2 - SEARCH_BTN_WIDTH - curBtnW, textMargin
				, mScreenWidth - textMargin * 2 - SEARCH_BTN_WIDTH
				, TitleBarView.height - textMargin);
        containerLayout.addView(searchClearBtn);

        // Any edit, including setText calls made from code, toggles the clear button, hides the
        // loading bar and the error panel, and clears the isintel flag. loadingBar is built only
        // after setupUi returns. The launch text was set before this watcher was attached, so the
        // watcher did not fire for it.
        searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				if(e.length()>0) {
					searchClearBtn.setVisibility(View.VISIBLE);
				}
				else searchClearBtn.setVisibility(View.GONE);
				loadingBar.hide();
				failedView.setVisibility(View.GONE);
				searchCondition.setIsintel(false);
			}
        });

        XbLabelView searchBtn = new XbLabelView(this);
        searchBtn.setId(TAG_SEARCH_BTN);
        searchBtn.setClickable(true);
        searchBtn.setOnClickListener(this);
        searchBtn.text = "搜索";
        searchBtn.textColor = Color.WHITE;
        searchBtn.textSize = SEARCH_TEXT_SIZE;
        searchBtn.bgColor = SEARCH_OUT_COLOR;
        searchBtn.roundCornerSize = 20f*mScale;
        searchBtn.setHilighted(0xffd5d5d5);
        searchBtn.layout(
        		mScreenWidth - textMargin - SEARCH_BTN_WIDTH, textMargin
        		, mScreenWidth - textMargin, TitleBarView.height - textMargin);
        containerLayout.addView(searchBtn);

        // 4、建立资源类型选择条
        linkLineView = new LinkLineView(this, mScale);
        final int RESOURCE_TYPE_NUM = resourceNames.length;
        final int TYPEBTN_WIDTH = Math.round(120*mScale);
    	// Sets the gap between tabs. On a 1080-wide screen at scale 1, buttons are 120 wide, the
    	// gap is (1080 - 600) / 7 = 68, the top margin is (176 - 120) / 2 = 28, and linkLineTop is
    	// 28 + 120 = 148.
    	final int typeMargin = Math.round((mScreenWidth - TYPEBTN_WIDTH * 5) / 7);
    	final int typeMarginTop = (Math.round(176*mScale) - TYPEBTN_WIDTH) / 2;
    	int typeBtnX = 0;
    	XbLayout resourceTypeUI = new XbLayout(this);
    	linkLineTop = typeMarginTop + TYPEBTN_WIDTH;
        for(int i=0; i<RESOURCE_TYPE_NUM; i++)
        {
        	XbLabelView typeBtn = new XbLabelView(this);
        	// Ids skip 102 and 104 for tabs 2 to 4, and onClick reverses this mapping.
        	switch(i) {
        	case 0:
        		typeBtn.setId(i + BASE_TYPE_BTN_ID);
        		break;
        	case 1:
        		typeBtn.setId(i + BASE_TYPE_BTN_ID);
        		break;
        	case 2:
        		typeBtn.setId(i + BASE_TYPE_BTN_ID + 1);
        		break;
        	case 3:
        		typeBtn.setId(i + BASE_TYPE_BTN_ID + 2);
        		break;
        	case 4:
        		typeBtn.setId(i + BASE_TYPE_BTN_ID + 2);
        		break;
        	}
            typeBtn.setClickable(true);
            typeBtn.setOnClickListener(this);
            typeBtn.bgColor = resourceColors[i];
        	typeBtn.text = getString(resourceNames[i]);
            typeBtn.textColor = Color.WHITE;
            typeBtn.textSize = 35f*mScale;
            typeBtn.textGravity = 1;
            typeBtn.roundCornerSize = TYPEBTN_WIDTH/2f;
            typeBtnX += typeMargin;
            int typeBtnEndX = typeBtnX + TYPEBTN_WIDTH;
            typeBtn.layout(typeBtnX, typeMarginTop
            		, typeBtnEndX, linkLineTop);
            resourceTypeUI.addView(typeBtn);
            // Centers the marker under its button. With a button x of 68 and a marker width of 20,
            // the marker x is 68 + (120 - 20) / 2 = 118.
            resourcePositions[i] = Math.round((typeBtnX
            		+ (typeBtnEndX - typeBtnX - linkLineView.width)/2f));
            typeBtnX = typeBtnEndX;
        }

        final int BOTTOM_LINE_HEIGHT = Math.round(3*mScale);
        // This offset makes the colored bottom line pass through the marker dot's center. At scale
        // 1 the radius is 10 and the line height is 3, so the offset is -(10 + 1) = -11. With
        // bottomY = 148 + 36 = 184, the line spans y 173 to 176, and the dot's center sits at 148
        // + 26 = 174.
        final int linkLineOffsetY = -(linkLineView.path[6] + BOTTOM_LINE_HEIGHT/2);
        bottomLineView = new View(this);
        bottomLineView.setBackgroundColor(0xffcc0014);
       	resourceTypeUI.addView(bottomLineView);

      	linkLineView.setBackgroundColor(
        		resourceColors[currentTypeIndex]);
        linkLineView.layout(resourcePositions[currentTypeIndex], linkLineTop
        		, resourcePositions[currentTypeIndex] + linkLineView.width
        		, linkLineTop + linkLineView.height);
        resourceTypeUI.addView(linkLineView);

        int bottomY = linkLineTop + linkLineView.height;
       	// The tab strip is five buttons plus six gaps wide, 600 + 408 = 1008 in the example above.
       	// The strip scrolls horizontally when it is wider than the screen.
       	int resourceTabWidth = TYPEBTN_WIDTH * RESOURCE_TYPE_NUM + typeMargin * (RESOURCE_TYPE_NUM + 1);
              
    	bottomLineView.layout(0, bottomY + linkLineOffsetY
            		, resourceTabWidth, bottomY + linkLineOffsetY + BOTTOM_LINE_HEIGHT);

    	HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
    	horizontalScrollView.setHorizontalScrollBarEnabled(false);
    	horizontalScrollView.addView(resourceTypeUI);
    	containerLayout.addView(horizontalScrollView);
    	horizontalScrollView.layout(0, TitleBarView.height
        		, mScreenWidth, TitleBarView.height + bottomY);
    	resourceTypeUI.layout(0, 0
        		, resourceTabWidth, bottomY);

    	// The header container is given the title bar height plus the tab row height. The list
    	// below it takes the rest of the screen height.
    	searchLayout.addView(containerLayout, mScreenWidth, bottomY + TitleBarView.height);
        // 5、创建列表，加载列表项
		listView = new ListView(SearchAct.this);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(R.color.transparent);
		listView.setOnScrollListener(null);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		listView.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setMinimumHeight(Manager.getScreenHeight(this) - (bottomY + TitleBarView.height));
		listView.setMinimumWidth(Manager.getScreenWidth(this));
		// Stopping a scroll at the end of the list requests the next page, except on the combined
		// tab.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && mLastItemVisible) {
					if(resourceTypeIds[currentTypeIndex]!=Integer.MAX_VALUE)
                	getMoreData();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // True when the last or next-to-last row is on screen. For example, with 21 rows,
                // a first visible row of 15 and 5 rows visible, 15 + 5 = 20 >= 20.
                mLastItemVisible = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
		
        searchLayout.addView(listView, Manager.getScreenWidth(this)
        		, Manager.getScreenHeight(this) - (bottomY + TitleBarView.height));

        // The error panel and the loading holder both start below the tab row, so the tabs stay
        // usable while either one is shown.
        failedView = new LinearLayout(this);
        failedView.setId(TAG_SEARCH_FAILED_LAYOTU);
        failedView.setVisibility(View.GONE);
        failedView.setOrientation(LinearLayout.HORIZONTAL);
        failedView.setOnClickListener(this);
        failedView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams parmas_rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parmas_rl.topMargin = bottomY + TitleBarView.height;
        failedView.setLayoutParams(parmas_rl);
		mainLayout.addView(failedView);

        failedIcon = new ImageView(this);
        failedIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams((int)(65*mScale),(int)(69*mScale));
        failedIcon.setLayoutParams(llP);
        failedIcon.setImageResource(R.drawable.net_failed_icon);
        failedView.addView(failedIcon);

        failedText = new TextView(this);
        failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35*mScale);
        failedText.setTextColor(0xff999999);
        LinearLayout.LayoutParams llP1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llP1.leftMargin = (int)(10*mScale);
        failedText.setLayoutParams(llP1);
        failedText.setText("加载失败，轻触屏幕重新加载！");
        failedView.addView(failedText);
        pbParent = new RelativeLayout(this);
        RelativeLayout.LayoutParams parmas_rl1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parmas_rl1.topMargin = bottomY + TitleBarView.height;
        pbParent.setLayoutParams(parmas_rl1);
        mainLayout.addView(pbParent);

		// Added last and hidden, so when it is shown it covers the whole screen.
		insufficientView = new InsufficientView(this);
		insufficientView.setVisibility(View.GONE);
		mainLayout.addView(insufficientView, new ViewGroup.LayoutParams(-1, -1));
		setContentView(mainLayout);
    }

    /**
     * Starts a fresh first-page search. The list is detached from its adapter until the success
     * case reattaches it, so old rows vanish at once. An empty key only shows a toast. When
     * Manager.checkUserData fails, the worker posts WHAT_LOAD_USERDATAERROR with no response.
     * Otherwise it stamps a new UUID tag on searchCondition before querying, so any earlier
     * request still in flight is ignored when it returns.
     */
    private void doSearch() {
		if(hotKeyUI!=null) hotKeyUI.hide();
		listView.setAdapter(null);
		if(searchCondition.getKey()==null || searchCondition.getKey().equals("")) {
			Toast.makeText(SearchAct.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		} else {
			uiHandler.sendEmptyMessage(UIHandler.WHAT_LOAD_START);
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					int what = UIHandler.WHAT_LOAD_USERDATAERROR;
					ResponseMessage rm = null;
					final ArrayList<Object> list = new ArrayList<Object>();
					if(Manager.checkUserData()){
						// 生成一个标识出来
						String tag = UUID.randomUUID().toString();
						searchCondition.setUuidTagLast(tag);
						searchCondition.reset();
						rm = NewParkService.ssData(list,searchCondition, tag);
						// Live and cached answers both count as success. A failed answer shows the
						// server's message, while errors and unknown results show the network
						// error.
						int analyzeResult = HttpClient.analyzeResponseResult(rm);
						if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
							what = UIHandler.WHAT_LOAD_SUCCEED;
						} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
							what = UIHandler.WHAT_LOAD_SUCCEED;
						} else if(analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
							what = UIHandler.WHAT_LOAD_FAILED;
						} else if(analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
							what = UIHandler.WHAT_LOAD_NETERROR;
						} else {
							what = UIHandler.WHAT_LOAD_NETERROR;
						}
					}
					// The list travels with the message. postResult assigns it to data on the main
					// thread before the message is handled.
					postResult(list, uiHandler.obtainMessage(what, rm));
				}
			});
		}
    }
	/**
	 * Back finishes the activity through finishAct. Other keys return false without reaching the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			finishAct();
			handled = true;
		}
		return handled;
	}
    /**
     * Ids from BASE_TYPE_BTN_ID upward are tabs. Smaller ids are the search button, the error
     * panel and the clear button.
     */
    @Override
	public void onClick(View v) {
		int id = v.getId();
		if(id>=BASE_TYPE_BTN_ID) {
			int i;
			// Maps a button id to a tab index: 100 to 0, 101 to 1, 103 to 2, 105 to 3 and 106 to
			// 4. Any other id maps to 0.
			switch(id) {
    		case BASE_TYPE_BTN_ID:
    			i = id - BASE_TYPE_BTN_ID;
    			break;
    		case BASE_TYPE_BTN_ID + 1:
    			i = id - BASE_TYPE_BTN_ID;
    			break;
    		case BASE_TYPE_BTN_ID + 3:
    			i = id - BASE_TYPE_BTN_ID - 1;
    			break;
    		case BASE_TYPE_BTN_ID + 5:
    			i = id - BASE_TYPE_BTN_ID - 2;
    			break;
    		case BASE_TYPE_BTN_ID + 6:
    			i = id - BASE_TYPE_BTN_ID - 2;
    			break;
    		default:
    			i = 0;
    			break;
    		}
            // Tapping the current tab does nothing. A new tab clears the results and moves the
            // marker. It searches only if the box holds non-blank text, and whitespace-only text
            // is silently cleared.
            if(i>=0 && i<resourceNames.length && i!=currentTypeIndex) {
				Manager.hideImm(this);
				adapter.setData(null);
                linkLineView.setBackgroundColor(
                		resourceColors[i]);
                linkLineView.layout(resourcePositions[i], linkLineTop
                		, resourcePositions[i] + linkLineView.width
                		, linkLineTop + linkLineView.height);
                bottomLineView.setBackgroundColor(resourceColors[i]);
                setCurrentTypeIndex(i);
				Editable e = searchBox.getText();
                if(e.length()>0) {
                	String kw = e.toString().trim();
                	if(kw.length()==0) {
                		searchBox.setText("");
                		searchCondition.setKey("");
                	} else {
                		searchCondition.setKey(kw);
                		doSearch();
                	}
                }
            }
		} else if(id==TAG_SEARCH_BTN || id==TAG_SEARCH_FAILED_LAYOTU) {
			Manager.hideImm(this);
			Editable e = searchBox.getText();
			if(e.length()>0) {
				String kw = e.toString().trim();
        		if(kw.length()==0) {
        			Toast.makeText(SearchAct.this, "请输入有效关键词", Toast.LENGTH_SHORT).show();
        			searchBox.setText("");
        			searchCondition.setKey("");
        		} else {
        			searchCondition.setKey(kw);
        			doSearch();
        		}
			} else Toast.makeText(SearchAct.this, "请输入关键词", Toast.LENGTH_SHORT).show();
			if(hotKeyUI!=null) hotKeyUI.hide();
		} else if(id==TAG_SEARCH_CLEAR_BTN) {
			searchBox.setText("");
			adapter.setData(null);
			if(hotKeyUI!=null) {
				hotKeyUI.show();
				Manager.hideImm(this);
			}
		}
	}
    
    /**
     * The loading bar and the message box are rebuilt on each resume, and the adapter is told to
     * redraw its rows.
     */
    @Override
    protected void onResume() {
        loadingBar = XbLoadingBar.build(pbParent, this);

        // 重新刷新一下
        adapter.notifyDataSetChanged();
        msgBox = XbMessageBox.build(mainLayout, this);
        super.onResume();
        // Reports the page under getSimplePageName with false here and with true in onPause.
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
    }
    /**
     * Runs the launch keyword search once, after the activity has resumed, following the same
     * steps as the search button. Clearing intent_hint first stops later resumes from repeating
     * it.
     */
    @Override
	protected void onPostResume() {
		super.onPostResume();
    	if(intent_hint!=null && !"".equals(intent_hint)) {
    		intent_hint = null;
        	// 点击搜索事件处理
    		Manager.hideImm(this);
    		Editable e = searchBox.getText();
			if(e.length()>0) {
				String kw = e.toString().trim();
        		if(kw.length()==0) {
        			Toast.makeText(SearchAct.this, "请输入有效关键词", Toast.LENGTH_SHORT).show();
        			searchBox.setText("");
        			searchCondition.setKey("");
        		} else {
        			searchCondition.setKey(kw);
        			doSearch();
        		}
			} else Toast.makeText(SearchAct.this, "请输入关键词", Toast.LENGTH_SHORT).show();
        }
	}
    @Override
    protected void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }
    @Override
	public String getBasePageName() {
	    return new StringBuilder("搜索").toString();
	}
	/**
	 * Only the back action is handled.
	 */
	@Override
	public void onTitleBarClicked(int index) {
		switch (index) {
		case TitleBarView.ACTION_BACK:
			finishAct();
			break;
		default:
			break;
		}
	}
	/**
	 * 以下为加载列表功能用到的方法
	 */
	public synchronized boolean isLoadingMore() {
		return loadingMore;
	}
	/**
	 * Both accessors lock the activity, because the flag is set on the worker thread and read on
	 * the main thread.
	 */
	public synchronized void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}
	/**
	 * Loads the next page unless one is already loading or searchCondition reports no more pages.
	 * The busy flag is set before the worker starts and cleared by the worker after it posts its
	 * result, so another scroll or load-more tap in between is ignored. Each page request gets a
	 * new UUID tag, so starting a new search meanwhile causes this page's response to be dropped.
	 */
	protected void getMoreData() {
		// List还有更多时检索
    	if(!isLoadingMore() && (searchCondition.canLoadMore())) {
    		setLoadingMore(true);
    		uiHandler.obtainMessage(UIHandler.WHAT_LOADMORE_START).sendToTarget();
    		ManagerInterface.threadPool.execute(new Runnable() {
    			@Override
                public void run() {
     				// 生成一个标识出来
    				int what = UIHandler.WHAT_LOADMORE_NETERROR;
    				final ArrayList<Object> list = new ArrayList<Object>();
    				String tag = UUID.randomUUID().toString();
    				searchCondition.setUuidTagLast(tag);
    				ResponseMessage rm = NewParkService.ssData(list,searchCondition
    						,tag);
    				int analyzeResult = HttpClient.analyzeResponseResult(rm);
    				if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
    					what = UIHandler.WHAT_LOADMORE_SUCCEED;
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {
						what = UIHandler.WHAT_LOADMORE_SUCCEED;
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
						what = UIHandler.WHAT_LOADMORE_FAILED;
					} else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
						what = UIHandler.WHAT_LOADMORE_NETERROR;
					} else {
						what = UIHandler.WHAT_LOADMORE_NETERROR;
					}
    				postResult(list, uiHandler.obtainMessage(what
    						, rm));
    				setLoadingMore(false);
                }
            });
    	}
	}
	/**
	 * Runs on the main thread: data is replaced with the worker's list, and the message is then
	 * handled directly, without being queued, so the handler reads this exact list.
	 */
	private void postResult(final ArrayList<Object> list, final Message msg) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				data = list;
				uiHandler.handleMessage(msg);
			}
		});
	}
	/**
	 * Holds the activity only weakly, so messages that outlive it are ignored once it has been
	 * collected. Codes 1 to 5 belong to the first page and codes 6 to 9 to load-more.
	 */
	private static class UIHandler extends Handler {

		protected static final int WHAT_LOAD_START = 1;
		protected static final int WHAT_LOAD_SUCCEED = 2;
		protected static final int WHAT_LOAD_FAILED = 3;
		protected static final int WHAT_LOAD_NETERROR = 4;
		protected static final int WHAT_LOAD_USERDATAERROR = 5;

		protected static final int WHAT_LOADMORE_START = 6;
		protected static final int WHAT_LOADMORE_SUCCEED = 7;
		protected static final int WHAT_LOADMORE_FAILED = 8;
		protected static final int WHAT_LOADMORE_NETERROR = 9;

		private final WeakReference<SearchAct> ref;
		public UIHandler(SearchAct act) {
			ref = new WeakReference<SearchAct>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			SearchAct act = ref.get();
			if(act==null) {
				super.handleMessage(msg);
				return ;
			}
			ResponseMessage rm = null;

            // Start messages and the user-data-error message carry no response. Every other
            // message must carry a ResponseMessage whose tag equals the latest request's tag, or
            // it is dropped. For example, if a new search replaces tag A with tag B, a late
            // response tagged A is ignored.
            if(msg.what!=WHAT_LOAD_START && msg.what!=WHAT_LOAD_USERDATAERROR  && msg.what!=WHAT_LOADMORE_START
					) {
    			if(msg.obj!=null && (msg.obj instanceof ResponseMessage))
                    rm = (ResponseMessage)msg.obj;
                if(rm==null || rm.getUuidTag()==null
    					|| !rm.getUuidTag().equals(act.searchCondition.getUuidTagLast())) {
    				super.handleMessage(msg);
    				return ;
    			}
            }
    		switch (msg.what) {
    		case WHAT_LOAD_START:
    			act.loadingBar.show();
    			act.failedView.setVisibility(View.GONE);
    			break;
    		case WHAT_LOAD_SUCCEED:
    			// 加载完成
        		act.loadingBar.hide();
    			// Paging stays open only off the combined tab and only when a full page came back.
    			// With a limit of 20, 20 rows keep it open and 19 close it.
    			if(act.resourceTypeIds[act.currentTypeIndex] == Integer.MAX_VALUE)
        			act.adapter.getMoreUI().endLoading(false, null);
        		else if(act.data.size()<act.searchCondition.getLimit())
        			act.adapter.getMoreUI().endLoading(false, null);
        		else
        			act.adapter.getMoreUI().endLoading(true, null);
        		// An empty result shows an explanatory message in the load-more row instead of the
        		// error panel.
        		if(act.data.size()==0) {
        			act.loadingBar.hide();
        			act.failedView.setVisibility(View.GONE);
        			act.adapter.getMoreUI().endLoading(false, "暂时没有相关内容，试试其他检索条件吧~");
        		}
        		act.adapter.setData(act.data);
        		act.listView.setAdapter(act.adapter);
        		// The next page starts after the first limit rows, for example at start 20 when
        		// the limit is 20.
        		act.searchCondition.setStart(act.searchCondition.getLimit());
    			break;
    		case WHAT_LOAD_FAILED:
    			// 加载完成，加载失败
        		act.loadingBar.hide();
        		// The failure text embeds the server's message from the response.
        		act.failedText.setText(act.getString(R.string.load_err_retry
        				, rm.getMessage()));
        		act.failedView.setVisibility(View.VISIBLE);
				act.failedView.setEnabled(true);
    			break;
    		case WHAT_LOAD_NETERROR:
    			// 加载完成，网络错误
        		act.loadingBar.hide();
        		act.failedText.setText(act.getString(R.string.net_err_retry));
        		act.failedView.setVisibility(View.VISIBLE);
				// After a network error, a server failure or a user-data error the error view can
				// be tapped to search again.
				act.failedView.setEnabled(true);
    			break;
            case WHAT_LOAD_USERDATAERROR:
                act.loadingBar.hide();
                act.failedText.setText(act.getString(R.string.userData_Error));
                act.failedView.setVisibility(View.VISIBLE);
				act.failedView.setEnabled(true);
                break;
    		case WHAT_LOADMORE_START:
    			act.adapter.getMoreUI().startLoading();
    			break;
    		case WHAT_LOADMORE_SUCCEED:
    			// 追加列表加载完成
        		act.searchCondition.setStart(act.searchCondition.getStart() + act.searchCondition.getLimit());
        		boolean hasData = act.data.size()>0;
        		// 追加显示加载更多项
				act.adapter.getMoreUI().endLoading(
						(act.data.size() < act.searchCondition.getLimit()) ? false : true
						, null);
        		// An empty page keeps the earlier rows. The empty-result message appears only if
        		// the adapter holds no rows at all.
        		if(hasData) {
        			// 追加列表项
                    act.adapter.addData(act.data);
        		} else if(!act.adapter.hasData()) {
    				// 没有更多数据了
    				act.adapter.getMoreUI().endLoading(false, "暂时没有相关内容，试试其他检索条件吧~");
    			}
    			break;
    		case WHAT_LOADMORE_FAILED:
    			// 追加列表加载完成，加载失败
    			act.adapter.getMoreUI().endLoading(true, "加载失败：" + rm.getMessage());
    			break;
    		case WHAT_LOADMORE_NETERROR:
    			// 追加列表加载完成，网络错误
    			act.adapter.getMoreUI().endLoading(true, "网络连接失败");
    			break;
    		}
    		super.handleMessage(msg);	
		}
	}

	/**
	 * Switching type also sets the search type on searchCondition and clears the adapter's data
	 * once the adapter exists. onCreate calls this before the adapter is built.
	 */
	private void setCurrentTypeIndex(int i) {
		currentTypeIndex = i;
		searchCondition.setType(resourceTypeIds[i]);
        if(adapter!=null) adapter.setData(null);
	}

	/**
	 * Creates the dialog once and reuses it. Neither back nor an outside tap can dismiss it, so
	 * only dismissProgressDialog hides it.
	 */
	public void showProgressDialog(String message) {
		if(progressDialog == null){
			progressDialog=new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
			progressDialog.setCancelable(false);//设置点击屏幕和点击后退按钮Dialog都不会消失
		}
		progressDialog.setMessage(message);
		if(!progressDialog.isShowing()) progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the window goes away, then unregisters the adapter that
		// onCreate added as a download listener.
		dismissProgressDialog();
		Manager.getInstance(this).getDownloadClient().removeViewDownloadListener(adapter);
		super.onDestroy();
	}

	/**
	 * Forwards download requests from the purchase helpers to the shared download client.
	 */
	@Override
	public void requestDownload(String id, String name, String url, int type) {
		Manager.getInstance(this).getDownloadClient().requestDownload(id, name, url, type);
	}

	/**
	 * Launches this activity. The type is sent only with a non-empty key and only when it is
	 * non-negative; otherwise onCreate falls back to the first tab. The multi-intel flag is always
	 * put, so launches through here always carry extras.
	 */
	public static void startSearchAct(Context context, int type, String key, boolean isMultIntel) {
		Intent intent = new Intent(context, SearchAct.class);
		if(key!=null && !"".equals(key)) {
			intent.putExtra(EXTRA_SEARCH_KEY, key);
			if(type>=0) intent.putExtra(EXTRA_RESOURCE_TYPE, type);
		}
		intent.putExtra(EXTRA_ISMULTINTEL, isMultIntel);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (context instanceof Activity) {
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if(context instanceof BaseActivity)
			((BaseActivity)context).startActivity(intent, 6);
		else if(context instanceof BaseFragmentActivity)
			((BaseFragmentActivity)context).startActivity(intent, 6);
		else context.startActivity(intent);
	}

	public void finishAct() {
		finish(5);
	}

	/**
	 * Draws the marker under the selected tab: a short stem above a filled dot. path holds the
	 * stem rectangle as left, top, right and bottom, then the dot's center x, center y and radius.
	 * At scale 1 the width is 20 and the height is 16 + 20 = 36, which reaches the bottom of the
	 * dot.
	 */
	class LinkLineView extends View {
		private Paint paint;
		private final int[] path = {8, 0, 12, 16, 10, 26, 10};
		public final int width, height;
		public LinkLineView(Context context, float scale) {
			super(context);
			if(scale!=1f) {
    			// Scales path in place once, before width and height are derived from it. setupUi
    			// later reads path[6] as the dot's radius.
    			for(int i=path.length-1; i>=0; i--) path[i] = Math.round(scale * path[i]);
    		}
			width = path[6] * 2;
			height = path[3] + width;
		}
		@Override
	    protected void onDraw(Canvas canvas) {
			if(paint==null) paint = new Paint();
			canvas.drawRect(path[0], path[1], path[2], path[3], paint);
			canvas.drawCircle(path[4], path[5], path[6], paint);
		}
		@Override
		public void setBackgroundColor(int color) {
			if(paint==null) paint = new Paint();
			paint.setColor(color);
			invalidate();
		}
	}
}
