/*
 * Shows a book's front page as a cover screen and opens the reading screen (ReadingAct or
 * SleepAct) from it. onCreate takes the book from the shared reader and wraps its front page in an
 * ImagePageView. It then adds a back button and, depending on the book's copy-info type, one of
 * these: a play button, a painting-thumbnail strip, one list per game, or an FCControlView bar.
 * Each path that starts another screen calls fcView.beforeLeave first. onActivityResult then calls
 * afterEnter and resets the reader to group -1, page 0. A static instance lets other code reach
 * the live activity and its page view. A study-time log starts at the end of onCreate and is
 * submitted in onDestroy.
 */
package com.qm.park.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.Game;
import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.page.ImagePage;
import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.GameBookMark;
import com.qm.common.AudioPlayManager;
import com.qm.common.DisplayHelper;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.park.adapter.GameListAdapter;
import com.qm.park.adapter.PaintThumbsAdapter;
import com.qm.park.helper.GameHelper;
import com.qm.park.helper.MultIntelStudyLogHelper;
import com.qm.park.ui.BookMarkDialog;
import com.qm.park.view.FCControlView;
import com.qm.park.view.PaintThumbView;
import com.qm.reader.BookReader;
import com.qm.reader.MainMenuListener;
import com.qm.ui.overclass.ActivityTouchListener;
import com.qm.ui.page.ImagePageView;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

/**
 * Registers itself as the click, touch, list-item and bookmark-dialog listener for every control
 * it builds, so all cover input is handled in this one class.
 */
public class FCViewAct extends BaseActivity implements MainMenuListener,View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener,BookMarkDialog.BookMarkListener{
	public static final int 	REQUESTCODE=0;
	public static final int		BTN_ID_PLAY = 0;		// 封面播放按钮
	public static final int 	PAINT_LIST_ID=100;		// mengwa画廊列表
	/**
	 * Set only after onCreate finds a front page, and cleared in onDestroy, so it stays null when
	 * the cover failed to open.
	 */
	static private FCViewAct instance = null;
	/**
	 * The value is split at its last comma and the text after it is parsed as the page id, with 0
	 * as the default. For example, "x,y,12" opens page 12, and a value with no comma opens page 0.
	 */
	public static final String EXTRA_FORCE_BOOKMARK	= "com.qm.park.FORCE_BOOKMARK";// 书签，最后一个逗号后为pageID
	private PaintThumbView paintThumbView;
	ImagePageView fcView;
	private BookReader reader;
	private Manager manager;

	/**
	 * One adapter per game, indexed by the ListView id given in initGameView. It is only filled
	 * for type 8 books and stays null otherwise, which is why onActivityResult checks it.
	 */
	private GameListAdapter[] gameListAdapter;
	AudioPlayManager audioPlayManager;
	public static FCViewAct getInstance() {
		return instance;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  	  	String forceBookMark	= this.getIntent().getStringExtra(EXTRA_FORCE_BOOKMARK);
		manager 	= Manager.getInstance(this.getApplicationContext());
		reader		= manager .getReader();
		Book book 	= reader.getBook();
		// Assumes the front page is an ImagePage; getFrontPage returning null is the only failure
		// handled here.
		ImagePage page	= (ImagePage)book.getFrontPage();
		// Exits before instance and fcView are set. onDestroy checks for the null fcView this
		// leaves behind.
		if(page == null){
			Toast.makeText(this, this.getString(R.string.orf_unkown_error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		instance = this;
		// 界面保持常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioPlayManager = AudioPlayManager.getInstance();
  	  	RelativeLayout contentLayout = new RelativeLayout(FCViewAct.this);
		// Orientation is set from the page's direction and the book setup before any view is
		// created.
		DisplayHelper.changeScreenOrientation(FCViewAct.this, page.getScrDirection(), book.getSetup().getScreenOrient());
		//添加显示View到页面RelativeLayout
        RelativeLayout.LayoutParams fcViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fcView = new ImagePageView(this, page, manager, null);
        fcView.setLayoutParams(fcViewLp);
        // refresh(0) and beforeEnter prepare the page now, but afterEnter waits until after
        // setContentView.
        fcView.refresh(0);
        fcView.beforeEnter();
        contentLayout.addView(fcView);
        // The type picks the controls. Types 1 and 3 get FCControlView. Types 2, 4 and 7 get a
        // touch-driven play button, and type 5 gets a click-driven one. Type 6 gets the thumbnail
        // strip and type 8 the game lists. Any other type gets only the about button.
        int type = book.getCopyInfo().getType();
  	  	// 自定义封面的书不添加控制组件，只添加返回按钮
        if(!book.getSetup().isUserDefinedCover()){
        	 // 添加BTN_ID_BACK
      		ImageView back_shelf = new ImageView(this);
      		back_shelf.setId(R.id.BTN_ID_BACK);
      		back_shelf.setOnClickListener(this);
      		back_shelf.setBackgroundResource(R.drawable.fc_img_back_shelf_selector);
            RelativeLayout.LayoutParams back_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            back_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            back_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            back_params.setMargins(10, 10, 0, 0);
            contentLayout.addView(back_shelf, back_params);
            // 类型1、3显示控制条，其余类型显示播放按钮、画廊或游戏列表
            if(type!=1&&type!=3){
        		ImageView btnAbout = new ImageView(this);
        		btnAbout.setId(R.id.BTN_ID_ABOUT);
        		btnAbout.setOnClickListener(this);
        		btnAbout.setBackgroundResource(R.drawable.game_prompt_selector);
                RelativeLayout.LayoutParams aboutViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                aboutViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                aboutViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                aboutViewParams.setMargins(0, 0, 10, 10);
            	RelativeLayout.LayoutParams layoutParams;
            	switch (type) {
				case 2:
					// Uses a touch listener, so onTouch does the press dimming and launch. The
					// type 5 button instead goes through onClick, which also switches the reader
					// to group 1.
					final ImageView playBtn = new ImageView(this);
					playBtn.setImageResource(R.drawable.fc_control_audio_play);
					playBtn.setId(BTN_ID_PLAY);
					playBtn.setOnTouchListener(this);
					layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					contentLayout.addView(playBtn, layoutParams);
					break;
				case 5:
					final ImageView btn_paly1 = new ImageView(this);
					btn_paly1
							.setImageResource(R.drawable.fc_control_picture_play_selector);
					btn_paly1.setId(BTN_ID_PLAY);
					btn_paly1.setOnClickListener(this);
					layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					contentLayout.addView(btn_paly1, layoutParams);
					break;
				case 7:
					final ImageView btn_paly = new ImageView(this);
					btn_paly.setImageResource(R.drawable.fc_control_audio_play);
					btn_paly.setId(BTN_ID_PLAY);
					btn_paly.setOnTouchListener(this);
					layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					contentLayout.addView(btn_paly, layoutParams);
					break;
				case 4:
					final ImageView btn_play = new ImageView(this);
					btn_play.setImageResource(R.drawable.fc_control_audio_play);
					btn_play.setId(BTN_ID_PLAY);
					btn_play.setOnTouchListener(this);
					layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					contentLayout.addView(btn_play, layoutParams);
					break;
            	case 6:
                    // Group 1 is selected before the thumbnail adapter reads book.getPages(). The
                    // end of onCreate resets the group to -1.
                    reader.onGroupChange(1);
            		// For this type the about button keeps its bottom-right rules, but its bottom
            		// margin becomes 0 and a top margin of 10 is added.
            		aboutViewParams.setMargins(0, 10, 10, 0);
            		View paint_parent = View.inflate(this, R.layout.paint_thumb_list, null);
            		HorizontalScrollView paintScrollView=(HorizontalScrollView)paint_parent.findViewById(R.id.paint_scrollview_parent);
            		paintThumbView=(PaintThumbView)paint_parent.findViewById(R.id.paint_linear_parent);
            		PaintThumbsAdapter flowAdapter = new PaintThumbsAdapter(this, book.getPages());
            		paintThumbView.setAdapter(flowAdapter,paintScrollView);
                    RelativeLayout.LayoutParams gallery_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    gallery_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    gallery_params.setMargins(0, 0, 0, 10);
                    contentLayout.addView(paint_parent,gallery_params);

					break;
				case 8:
					View parent = View.inflate(this, R.layout.game_list, null);
					LinearLayout gameParent = (LinearLayout) parent
							.findViewById(R.id.game_linear_parent);
					RelativeLayout.LayoutParams patent_params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// Places the game lists below the back button, which relies on that button's
					// id having been set above.
					patent_params.addRule(RelativeLayout.BELOW,
							back_shelf.getId());
					patent_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					patent_params.setMargins(30, 10, 0, 20);
					initGameView(gameParent);
					contentLayout.addView(parent, patent_params);
					break;
				default:
					break;
				}
            	// Added after the switch, so for every type other than 1 and 3 it is drawn above
            	// the other controls.
            	contentLayout.addView(btnAbout, aboutViewParams);
            }else{
				// The control bar shares the reader, page view and audio manager with this
				// activity.
				FCControlView controlView = new FCControlView(this, reader,fcView, audioPlayManager);
				RelativeLayout.LayoutParams control_params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				control_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				contentLayout.addView(controlView, control_params);
           	}
        }else{
        	// 添加BTN_ID_BACK
    		ImageView back_shelf = new ImageView(this);
    		back_shelf.setId(R.id.BTN_ID_BACK);
    		back_shelf.setOnClickListener(this);
    		back_shelf.setBackgroundResource(R.drawable.fc_img_back);
    		// With a user-defined cover, only this back button is added, sized and placed from
    		// dimension resources rather than by its content.
    		RelativeLayout.LayoutParams back_params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.act_fcview_backw),getResources().getDimensionPixelSize(R.dimen.act_fcview_backh));
            back_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            back_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            back_params.setMargins(getResources().getDimensionPixelSize(R.dimen.act_fcview_backm_left), getResources().getDimensionPixelSize(R.dimen.act_fcview_backm_top), 0, 0);
            contentLayout.addView(back_shelf, back_params);
        }
	    setContentView(contentLayout);
        fcView.afterEnter();
        // Plays only when the setup names a background track the reader can resolve and music is
        // turned on.
        playBgMusic(true);
        // Resets the reader to group -1, page 0 for the cover. onActivityResult repeats this after
        // every return.
        reader.onGroupChange(-1);
        reader.onPageChange(0);
	    // 判断外部指定书签
	    if(forceBookMark!=null){
	    	int indexOf	= forceBookMark.lastIndexOf(',');
	    	int pageId	= 0;
	    	if(indexOf>-1) pageId	= StringUtil.toInt(forceBookMark.substring(indexOf+1), 0);
	    	this.onBookMarkSelected(pageId);
	    }else if(reader.getBookmark()!=null&&reader.getBookmark().hasMark()){
	    	// 若无外部指定书签，类型1、5、3的书弹出书签对话框
	    	if( type==1||type==5||type==3){
	    	 	BookMarkDialog markDialog=new BookMarkDialog(this,R.style.dialog);
	        	markDialog.setCanceledOnTouchOutside(true);
	        	markDialog.show();
	    	}
	    }
        // Runs last, so an early exit at the missing-page check leaves the resource id null and no
        // log is submitted.
        startMultIntelStudyLog();
	}
	
	/**
	 * Builds one ListView per game into gameParent. Each list's id is the game's index, so
	 * onItemClick can find its adapter and bookmark slot.
	 */
	private void initGameView(LinearLayout gameParent){
		Game[] games	= reader.getBook().getGames();
  		int size = games.length;
  		// Type 8 books are expected to keep a GameBookMark, which each adapter gets together with
  		// its game index.
  		GameBookMark gameBookMark	= (GameBookMark)reader.getBookmark();
  		gameListAdapter	= new GameListAdapter[size];
  		for(int i=0;i<size;i++){
  			BasePage[] pages = games[i].getPages();
  			// 每个列表顶部为游戏标题
  			View topView	= View.inflate(this, R.layout.game_list_top, null);
  			ImageView imageType	= (ImageView)topView.findViewById(R.id.game_img_type);
  			TextView textName	= (TextView)topView.findViewById(R.id.game_tv_name);
  			ListView listView	= new ListView(this);
  			listView.setFadingEdgeLength(0);
            listView.setCacheColorHint(0);
            listView.setVerticalScrollBarEnabled(false);
            listView.setOnItemClickListener(this);
            listView.setDivider(ContextCompat.getDrawable(getApplicationContext(), R.drawable.audio_list_line));
            // 设置LIST ID，点击时据此取对应的适配器
			listView.setId(i);
			// 设置LISTVIEW组件的TAG
			listView.setTag(games[i].getType());
			// 如果HeaderView和FooterView添加了Item用于显示，则adapter包含这两项，不用去处理总数和索引的问题
			listView.addHeaderView(topView,null,false);
            
            imageType.setImageResource(GameHelper.getIconByType(games[i].getType()));
            textName.setText(GameHelper.getTitleByType(games[i].getType()));
            gameListAdapter[i]	= new GameListAdapter(this, R.layout.game_list_item, pages);
            gameListAdapter[i].setBookMark(gameBookMark, i);
            listView.setAdapter(gameListAdapter[i]);
            // 获取单项的高度
            View listItem		= gameListAdapter[i].getView(0, null, listView);
            listItem.measure(0, 0);
        	int itemHeight	= listItem.getMeasuredHeight()+listView.getDividerHeight();
            int itemCount	= gameListAdapter[i].getCount();
        	// Width is fixed at 200, and height is rows × (row height + divider) + 46. For
        	// example, 5 rows of 60px with a 2px divider give 5×62+46 = 356.
        	RelativeLayout.LayoutParams list_params = new RelativeLayout.LayoutParams(200, itemCount*itemHeight+44+2);
        	gameParent.addView(listView ,list_params);
  		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close so the music stops and the reader finishes. Other keys return
		// false without calling super.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			this.close();
			return true;
		}
		return false;
	}

	/**
	 * 开始播放，跳转到播放页。
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the play button is handled. ACTION_DOWN and any action other than UP dim it to
		// alpha 100. UP restores 255 and opens ReadingAct with no page id. Returning true consumes
		// every event for the button.
		if(view.getId()!=BTN_ID_PLAY){
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			DisplayHelper.setImageAlpha((ImageView)view, 100);
	        break;
		case MotionEvent.ACTION_UP:
			DisplayHelper.setImageAlpha((ImageView)view, 255);
			audioPlayManager.playEffectSound(0);
			fcView.beforeLeave();
	   		Intent intent = new Intent(FCViewAct.this, ReadingAct.class);
	   		startActivityForResult(intent, REQUESTCODE);
	   		overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			break;
		default:
			DisplayHelper.setImageAlpha((ImageView)view, 100);
			break;
		}
		return true;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Forwards screen touches to the page view's drag listener when it has one. UP ends the
    	// drag at raw coordinates and returns true. Any other event marks movement and adds the
    	// floating view only on the first move, then redraws at the touch point.
    	ActivityTouchListener touchListener	= fcView.getActivityTouchListener();
    	if(touchListener!=null){
    		if(event.getAction()== MotionEvent.ACTION_UP){
    			int x	= (int)event.getRawX();
    			int y	= (int)event.getRawY();
    			touchListener.doUp(x, y, true);
    			return true;
    		}
			touchListener.setNoMove(false);
    		if(!touchListener.getMovingState()){
    			touchListener.windownManagerAddView((int)event.getRawX(), (int)event.getRawY());
    		}
    		touchListener.DrawView((int)event.getRawX(), (int)event.getRawY());
    	}
    	return fcView.actOnTouch();
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 页面修改为点击的列表数据源
		reader.getBook().setPages(gameListAdapter[parent.getId()].getPages());
		Intent intent = new Intent();
		intent.setClass(this, ReadingAct.class);
		// 列表含头部项，传递0-n
		intent.putExtra("com.qm.park.PAGE_ID", pos-1);
		fcView.beforeLeave();
   		startActivityForResult(intent, REQUESTCODE);
		overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
		((GameBookMark)reader.getBookmark()).setSelected(parent.getId());
	}
	
	@Override
	public void onClick(View view) {
		// The effect sound plays for every click, including ids that have no case below.
		audioPlayManager.playEffectSound(0);
		switch(view.getId()){
		case BTN_ID_PLAY:
			//封面的播放点击事件
			reader.onGroupChange(1);
			fcView.beforeLeave();
	   		Intent intent = new Intent(FCViewAct.this, ReadingAct.class);
	   		startActivityForResult(intent, REQUESTCODE);
	   		overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			break;
		case R.id.BTN_ID_BACK:
			close();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMainMenuClicked(int event) {
	}

	@Override
	protected void onDestroy() {
		// A NullPointerException from any of these steps is swallowed, so the log submission and
		// super.onDestroy still run. If onCreate exited early, fcView is null and afterLeave is
		// skipped.
		try{
			if(fcView!=null){
				fcView.afterLeave();
			}
			ImageHelper.clearBookCache();
			reader.close();
			instance = null;
		}catch(NullPointerException e){
			// 忽略异常
		}
		submitMultIntelStudyLog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AudioPlayManager.getInstance().startBgSound();
		fcView.resume();
		// Reader state is saved to the database on every resume and again in onStop.
		reader.saveTo(manager.getDatabaseHelper());
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AudioPlayManager.getInstance().pauseBgSound();
		fcView.pause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	@Override
	protected void onStop() {
		reader.saveTo(manager.getDatabaseHelper());
		fcView.afterLeave();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 书签修改立刻体现在列表中
		if(gameListAdapter!=null){
			for(GameListAdapter aGameListAdapter:gameListAdapter){
				aGameListAdapter.notifyDataSetChanged();
			}
		}
		fcView.afterEnter();
	    reader.onGroupChange(-1);
	    reader.onPageChange(0);
		// For PAINT_LIST_ID requests, the result code is used as the thumbnail index to scroll to.
		if(requestCode==PAINT_LIST_ID&&paintThumbView!=null){
			paintThumbView.scrollTo(resultCode);
		}
	}

	@Override
	public String getBasePageName() {
		return new StringBuilder("奇米书-阅读封面").toString();
	}

	public ImagePageView getFcView(){	
		return fcView;
	}

	/**
	 * Dispatches on numeric action codes. Codes 17 and 20 read actionParams[0] as an Integer, and
	 * the other codes ignore the params.
	 */
	public void performNavigateAction(int actionType, Object... actionParams){
		switch(actionType){
		case 18:
			reader.setAutoFlip(true);
			break;
		case 19:
			reader.setAutoFlip(false);
			break;
		case 12:
			reader.setRead(0);
			reader.setVoiceOpen(false);
			break;
		case 11:
			reader.setRead(0);
			reader.setVoiceOpen(true);
			break;
		case 13:
			reader.setRead(1);
			break;
		case 14:
			reader.setRead(2);
			break;
		case 17:
			int pageId	= (Integer)actionParams[0];
	  		Intent intent = new Intent(this, ReadingAct.class);
	  		intent.putExtra("com.qm.park.PAGE_ID", pageId);
	  		fcView.beforeLeave();
	  		startActivityForResult(intent, REQUESTCODE);
	  		overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
			break;
		case 20:
			int materialId	= (Integer)actionParams[0]; 
			reader.useMaterial(materialId);
			// 重新加载封面页
			fcView.beforeLeave();
			fcView.afterLeave();
			fcView.refresh(0);
			fcView.beforeEnter();
			fcView.afterEnter();
			fcView.postInvalidate();
			break;
		case 22:
			// Switches to group 1. Read mode 2 opens SleepAct only if the setup has a sleep mode
			// and otherwise shows a toast; any other mode opens ReadingAct at page 0.
			reader.onGroupChange(1);
			if(reader.getRead()==2){
	  			if(reader.getBook().getSetup().hasSleepMode()){
	  				Intent intentSleep = new Intent(this, SleepAct.class);
	  				fcView.beforeLeave();
	  				startActivityForResult(intentSleep, REQUESTCODE);
	  				overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
	  			}else {
	  				Toast.makeText(this, R.string.fc_no_sleep, Toast.LENGTH_SHORT).show();
	  			}
	  		}else {
	  			Intent intentRead = new Intent(this, ReadingAct.class);
	  			intentRead.putExtra("com.qm.park.PAGE_ID", 0);
	  			fcView.beforeLeave();
		   		startActivityForResult(intentRead, REQUESTCODE);
		   		overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
	  		}
			break;
		default:
			break;
		}
	}

	public void close(){
		// Leaves the page and stops music before finishing. The transition is set after finish so
		// it applies to this exit.
		fcView.beforeLeave();
		playBgMusic(false);
		this.finish();
		reader.finishRead(this);
		overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out_back);
	}

	/**
	 * 回到封面前调用，进入封面页面。
	 */
	public void beforeBackFcView(){
		fcView.beforeEnter();
	}

	/**
	 * 设置背景音乐播放暂停
	 * @param play 背景音乐播放状态
	 */
	public void playBgMusic(boolean play){
		if(play){
			MediaInfo bg_media = reader.getMediaInfo(reader.getBook().getSetup().getBgMusic());
			if(bg_media!=null&&reader.isMusicOpen()){
				AudioPlayManager.getInstance().playBgSound(
						bg_media.getFd(),bg_media.getOffset(),bg_media.getLength(),true);
			}
		} else {AudioPlayManager.getInstance().stopBgSound();}
	}
	
	@Override
	public void onBookMarkSelected(int pageId) {
  		Intent intent = new Intent(this, ReadingAct.class);
  		intent.putExtra("com.qm.park.PAGE_ID", pageId);
  		// Reaches the page view through getFcView, and launches the same way as the other entry
  		// points.
  		this.getFcView().beforeLeave();
  		startActivityForResult(intent, REQUESTCODE);
  		overridePendingTransition(R.anim.slidein_rtl, R.anim.slideout_rtl);
	}

    /** 奇米书多元智能开始学习时间 */
    private long multIntelStudyStartTime;
    /** 奇米书多元智能是否学完 */
    private boolean multIntelStudyIsComplete = false;
    /** 奇米书多元智能资源id */
    private String multIntelStudyResId;
    private void startMultIntelStudyLog(){
        multIntelStudyResId = reader.getBookId();
        multIntelStudyStartTime = System.currentTimeMillis();
    }
    /**
     * Submits only when a start was recorded, and only when the user is logged in. The duration is
     * elapsed milliseconds cast to int (90 s gives 90000). Clearing the id afterwards makes any
     * later call do nothing.
     */
    private void submitMultIntelStudyLog() {
        if (multIntelStudyResId != null) {
            if (Manager.accountInfo.isLogin()) {
                Log.w("++++", "已登录,增加奇米书多元智能");
                MultIntelStudyLogHelper.submitLog(48, multIntelStudyResId,
                        (int) (System.currentTimeMillis() - multIntelStudyStartTime), multIntelStudyIsComplete);
            } else {
                Log.w("++++", "未登录,不增加奇米书多元智能");
            }
            multIntelStudyResId = null;
            multIntelStudyStartTime = 0;
        }
    }
    /**
     * Only ever sets the flag to true; nothing in this class resets it.
     */
    public void setMultIntelStudyComplete() {
        multIntelStudyIsComplete = true;
    }

}
