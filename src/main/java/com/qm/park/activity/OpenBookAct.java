/*
 * Shows a small "opening" dialog while a worker thread opens a book in the shared reader, then
 * either moves to the reading screen or turns the dialog into an error notice. Intent extras
 * choose the source: a course id opened directly, or a shelf book found in the local database,
 * which must be fully downloaded and may start at a material named in the bookmark. The worker
 * puts one result code on a message, and a static handler turns that code into the next screen or
 * an error text on the main thread. After each successful open, a separate pool task appends an
 * entry to a JSON read-log file, uploads it, and clears or rewrites the file depending on the
 * reply. Static helpers close any open reading screens and launch this activity.
 */
package com.qm.park.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import cn.tallenix.xbook.Setup;
import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Constant;
import com.qm.common.DisplayHelper;
import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;
import com.qm.reader.BookReader;
import com.qm.ting.play.MusicService;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.qm.xingbook.activity.XingBookDetailActivity;
import com.qm.xingbook.bean.XingBookShelfBean;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class takes a book id and opens a specific book.
 */
public class OpenBookAct extends BaseActivity implements View.OnClickListener {
	/** A unique string representing the id of a book to open. */
	public static final String EXTRA_BOOK_ID = "com.qm.park.BOOK_ID";
	
	/** A unique string representing the read position of the book. */
	public static final String EXTRA_BOOKMARK = "com.qm.park.BOOKMARK";
	
	/** A unique string representing the id of a course to open */
	public static final String EXTRA_ECLOUDBOOKID = "com.qm.park.EXTRA_ECLOUDBOOKID";
	
	/** A unique string for force hide levels */
	public static final String EXTRA_FORCE_HIDELEVEL = "com.qm.park.EXTRA_FORCE_HIDELEVEL";
	
	/** A unique string to indicate that the book's detail page opens if the book is not on the shelf. */
	public static final String EXTRA_TO_STORE = "com.qm.park.TO_STORE";
	
	/**
	 * When true, the book id is read from EXTRA_ECLOUDBOOKID and the shelf lookup, download check
	 * and bookmark parsing are all skipped.
	 */
	public static final String EXTRA_IS_COURSE = "com.qm.park.IS_COURSE";

	 
	/**
	 * Result codes the worker thread puts in Message.what; OpenBookHandler maps each one to a
	 * screen change or an error text.
	 */
	public static final int WHAT_OPENBOOK_SUCCESS           = 0;
    public static final int WHAT_OPENBOOK_NO_ID             = 1;
    public static final int WHAT_OPENBOOK_NOT_EXIST         = 2;
    public static final int WHAT_OPENBOOK_STATE_ERROR       = 3;
    public static final int WHAT_OPENBOOK_FAILED            = 4;
    public static final int WHAT_TO_STORE                   = 5;
    public static final int WHAT_OPENBOOK_NO_COURSECONTENT  = 6;
	
	/**
	 * Size of the dialog box in base units; onCreate multiplies both by the UI x scale so the 3:2
	 * shape is kept on every screen.
	 */
	private static final int BASE_LAYOUT_WIDTH = 600;
	private static final int BASE_LAYOUT_HEIGHT = 400;
	
	private XbLabelView msgView;
	private XbLabelView dismissBtn;
	/**
	 * Read from the intent in onCreate, then read again by the worker thread and by the handler on
	 * the main thread.
	 */
	private String bookId;
	private String bookMark;
	
	/**
	 * Static and holding only a weak reference, so a message still in the queue does not keep a
	 * closed activity alive; handleMessage drops messages once the activity is gone or finishing.
	 */
	static class OpenBookHandler extends Handler {
		private final WeakReference<OpenBookAct> ref;
		
		OpenBookHandler(OpenBookAct act) {
			ref = new WeakReference<OpenBookAct>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			OpenBookAct act = ref.get();
			if (act == null || act.isFinishing()) {
				return;
			}
			switch (msg.what) {
				// Before the reading screen starts, a STOP action is sent to the music service,
				// and only while its static instance is set.
				case WHAT_OPENBOOK_SUCCESS:	//success
					// 在打开书籍的时候，关闭后台服务
				    Context context = MusicService.instance;
				    if(null != context){
                         Intent mIntent = new Intent();
                         mIntent.setAction("com.xingpark.ting.play.musicservice.action.STOP");
                         mIntent.setPackage(context.getPackageName());
                         context.startService(mIntent);
	                }
	                
					Intent intent = new Intent(act, FCViewAct.class);
					if (act.bookMark != null) {
						// The full bookmark string is passed on unchanged, even when the worker
						// already used its leading number to choose the material.
						intent.putExtra("com.qm.park.FORCE_BOOKMARK", act.bookMark);
					}
					act.startActivity(intent);
					act.setResult(RESULT_OK);
					act.finish();
					// The transition override has to come right after finish so it applies to this
					// closing activity.
					act.overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);
					break;
				case WHAT_OPENBOOK_FAILED:	//error
					int message = -1;
					// arg1 holds the non-zero return code of reader.openBook: 1, 2, 3 and 5 share
					// the parse_error text, 4 and 6 each have their own string, and any other
					// value shows unknown_error.
					switch (msg.arg1) {
						case 1:
						case 2:
						case 3:
						case 5:
							message = R.string.parse_error;
							break;
						case 4:
							message = R.string.unsupport_version;
							break;
						case 6:
						    message = R.string.orflower_version;
						    break;
						default:
							message = R.string.unknown_error;
					}
					act.showError(act.getResources().getString(message));
					break;
				case WHAT_OPENBOOK_NO_ID:	//error
					act.showError("没有提供奇米书ID");
					break;
				case WHAT_OPENBOOK_NO_COURSECONTENT:    //error
                    act.showError("没有提供课程图书信息");
                    break;
				case WHAT_OPENBOOK_NOT_EXIST:	//error
					act.showError("您还没有这本书");
					break;
				case WHAT_OPENBOOK_STATE_ERROR:	//error
					act.showError("这本书当前不能打开！");
					break;
				case WHAT_TO_STORE: //to store
					// Reached only when the book is not on the shelf and the caller asked for
					// EXTRA_TO_STORE; the detail page replaces this dialog.
					XingBookDetailActivity.startCuActivity(act, act.bookId, false);
					act.setResult(RESULT_OK);
					act.finish();
					break;
			}
		}
	}
	
	private final Handler openBookHandler = new OpenBookHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		bookId = intent.getStringExtra(OpenBookAct.EXTRA_BOOK_ID);
		bookMark = intent.getStringExtra(OpenBookAct.EXTRA_BOOKMARK);
		final boolean toStoreWhenNotExist = intent.getBooleanExtra(OpenBookAct.EXTRA_TO_STORE, false);
		final boolean isCourse = intent.getBooleanExtra(EXTRA_IS_COURSE, false);
		// With no extra given, the force-hide level is reset to 0 for this open.
		DisplayHelper.setForceHideLevels(intent.getIntExtra(EXTRA_FORCE_HIDELEVEL, 0));
		
		float scaleX = Manager.getUiScaleX(this);
		// Worked example: scaleX 1.5 on a 1920x1080 screen gives a 900x600 box at left 510, top
		// 240, with a 150 high button inset by 30.
		int layoutWidth = Math.round(BASE_LAYOUT_WIDTH * scaleX);
		int layoutHeight = Math.round(BASE_LAYOUT_HEIGHT * scaleX);
		int left = (Manager.getScreenWidth(this) - layoutWidth) / 2;
		int top = (Manager.getScreenHeight(this) - layoutHeight) / 2;
		int btnHeight = Math.round(100 * scaleX);
		int btnIndentX = Math.round(20 * scaleX);
		int btnIndentY = Math.round(20 * scaleX);
		
		XbLayout rootLayout = new XbLayout(this);
		XbLabelView msgBox = new XbLabelView(this);
        msgBox.bgColor = 0xffffffff;
        msgBox.roundCornerSize = 10;
        msgBox.setBgShadow(3, 1, 1, 0xff000000);
        msgBox.layout(left, top, left + layoutWidth, top + layoutHeight);
        rootLayout.addView(msgBox);
		
		msgView = new XbLabelView(this);
		msgView.text = "正在打开奇米书...";
		msgView.textSize = 46 * scaleX;
		msgView.textColor = 0xff666666;
		msgView.textGravity = Gravity.CENTER;
		msgView.setBgShadow(3, 1, 1, 0xff000000);
		// The label stops where the button starts; with the numbers above it covers top to top+420
		// and the button covers top+420 to top+570.
		msgView.layout(left, top, left + layoutWidth, top + layoutHeight - btnHeight - btnIndentY);
		rootLayout.addView(msgView);
        
		dismissBtn = new XbLabelView(this);
		dismissBtn.setOnClickListener(this);
		dismissBtn.setId(R.id.BTN_ID_DISMISS);
		dismissBtn.text = "取消";
		dismissBtn.textSize = 46 * scaleX;
		dismissBtn.textColor = 0xffffffff;
		dismissBtn.textGravity = Gravity.CENTER;
		dismissBtn.roundCornerSize = 10;
		dismissBtn.bgColor = 0xff999999;
		// This must come after setOnClickListener, which makes a view clickable again; the button
		// stays inert until showError enables it.
		dismissBtn.setClickable(false);
		dismissBtn.layout(left + btnIndentX, top + layoutHeight - btnIndentY - btnHeight, left + layoutWidth - btnIndentX, top + layoutHeight - btnIndentY);
		rootLayout.addView(dismissBtn);
		
		setContentView(rootLayout);
		Window win = getWindow();
		win.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		final Manager manager = Manager.getInstance(getApplicationContext());
		// The reader is opened off the main thread; each branch sets exactly one what code on the
		// same message, which is sent once at the end.
		ManagerInterface.threadPool.execute(new Runnable() {
			public void run() {
				Message message = openBookHandler.obtainMessage();
				
				if (isCourse) {
					final BookReader reader = manager.getReader();
					final String bookId = intent.getStringExtra(OpenBookAct.EXTRA_ECLOUDBOOKID);
					if (bookId != null) {
					    // A course is opened through a shelf bean built from the course id and an
					    // empty second argument, always with the device locale.
					    XingBookShelfBean sBook = new XingBookShelfBean(bookId, "");
						int ret = reader.openBook(sBook, getResources().getConfiguration().locale);
						if (ret == 0) {
						    // Uploading the read log runs as its own pool task so network time
						    // does not hold back the result message.
						    ManagerInterface.threadPool.execute(new Runnable() {
	                            @Override
	                            public void run() {
	                                String readLog = getReadLog(bookId);
	                                ResponseMessage rm = XingBookService.getInstance().submitReadLog(readLog);
	                                if(rm != null && rm.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                        // On HTTP 200 with RESULT_OK or
                                        // RESULT_READLOG_UPDATE_FAILED the log file is removed; on
                                        // any other reply, or no reply, the whole array including
                                        // the new entry is written back so it is sent again next
                                        // time.
                                        if(rm.getResult() == ResponseMessage.RESULT_OK || rm.getResult() == ResponseMessage.RESULT_READLOG_UPDATE_FAILED){
                                            saveReadLog(null);
                                        } else {
                                            saveReadLog(readLog);
                                        }
	                                } else {
                                        saveReadLog(readLog);
	                                }
	                            }
	                        });
						    
							// Book size, orientation and hide levels are pushed to the display
							// helper before the success message, so they are set before the
							// reading screen is launched.
							if (manager.getDisplayHelper(OpenBookAct.this) != null) {
								Setup setup = reader.getBook().getSetup();
								manager.getDisplayHelper(OpenBookAct.this).setBookInfo(setup.bookWidth, setup.bookHeigth, setup.getScreenOrient());
								DisplayHelper.setHideLevels(setup.getHideLevels());
							}
							message.what = WHAT_OPENBOOK_SUCCESS;
						} else {
							message.what = WHAT_OPENBOOK_FAILED;
							message.arg1 = ret;
						}
					} else {
						message.what = WHAT_OPENBOOK_NO_COURSECONTENT;
					}
				} else if (bookId == null || bookId.equals("")) {
					message.what = WHAT_OPENBOOK_NO_ID;
				} else {
					DatabaseHelper bookShelf = manager.getDatabaseHelper();
					final XingBookShelfBean storyInfo = bookShelf.findShelfBookInfoFromDb(bookId);
					if (storyInfo != null) {
						if (storyInfo.isDownloadComplete()) {
							// The book is marked as last read before the open is tried, so a later
							// open failure does not undo this.
							bookShelf.setLastRead(storyInfo);
							final BookReader reader = manager.getReader();
							int materialId = -1;
							if (bookMark != null) {
							    // Only text before the first comma is parsed: "12,345" gives
							    // material 12, while a bookmark with no comma or a non-numeric
							    // prefix leaves -1 and the locale-based open is used.
							    int cid = bookMark.indexOf(',');
                                if (cid > -1) {
                                    materialId = StringUtil.toInt(bookMark.substring(0, cid), -1);
                                }
							}
							
							int ret = materialId > -1 ? reader.openBook(storyInfo, materialId): reader.openBook(storyInfo, getResources().getConfiguration().locale);
							if (ret == 0) {
							    ManagerInterface.threadPool.execute(new Runnable() {
	                                @Override
	                                public void run() {
	                                    String readLog = getReadLog(storyInfo.getOrid());
	                                    ResponseMessage rm = XingBookService.getInstance().submitReadLog(readLog);
	                                    if(rm != null && rm.getStatusCode() == HttpURLConnection.HTTP_OK) {
	                                        if(rm.getResult() == ResponseMessage.RESULT_OK || rm.getResult() == ResponseMessage.RESULT_READLOG_UPDATE_FAILED){
	                                            saveReadLog(null);
	                                        } else {
	                                            saveReadLog(readLog);
	                                        }
	                                    } else {
	                                        saveReadLog(readLog);
	                                    }
	                                }
	                            });
	                            
								if (manager.getDisplayHelper(OpenBookAct.this) != null) {
									Setup setup = reader.getBook().getSetup();
									manager.getDisplayHelper(OpenBookAct.this).setBookInfo(setup.bookWidth, setup.bookHeigth, setup.getScreenOrient());
									DisplayHelper.setHideLevels(setup.getHideLevels());
								}
								message.what = WHAT_OPENBOOK_SUCCESS;
							} else {
								message.what = WHAT_OPENBOOK_FAILED;
								message.arg1 = ret;
							}
						} else {
							message.what = WHAT_OPENBOOK_STATE_ERROR;
						}
					} else {
						// A book missing from the shelf either goes to the store page or shows
						// "not on shelf", as the EXTRA_TO_STORE flag chooses.
						message.what = toStoreWhenNotExist ? WHAT_TO_STORE : WHAT_OPENBOOK_NOT_EXIST;	//do not exist
					}
				}
				message.sendToTarget();
			}
		});
	}
	
	/**
	 * Runs on the main thread from the handler; it turns the cancel button into an acknowledge
	 * button and makes it clickable, so onClick can finish the activity.
	 */
	private void showError(String errorMessage) {
		msgView.text = errorMessage;
		dismissBtn.text = "我知道了";
		dismissBtn.bgColor = 0xffcc0014;
		dismissBtn.setHilighted(0xff0066cc);
		dismissBtn.setClickable(true);
		msgView.invalidate();
		dismissBtn.invalidate();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// The back key is consumed and nothing else is done, so the dialog can only be left
		// through the button; other keys return false.
		return e.getKeyCode() == KeyEvent.KEYCODE_BACK;
	}
	
	protected void onResume() {
		super.onResume();
		
		// Reports this page under its simple page name; onPause makes the same call with the last
		// flag set to true.
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
				getSimplePageName(), false);
	}
	
	protected void onPause() {
		super.onPause();
		
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this,
				getSimplePageName(), true);
	}
	
	@Override
	public String getBasePageName() {
		return "奇米书-打开";
	}

	public void onClick(View v) {
		if (v.getId() == R.id.BTN_ID_DISMISS) {
			// The same button serves as "cancel" and as the acknowledge button after an error, and
			// either way the caller gets RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
     * Reads the stored read log and appends an entry for the given book.
     * @param orfId
     * @return
     */
    private String getReadLog(String orfId) {
        // Starts from an empty array, so a missing file or one that fails to read or parse as JSON
        // leaves only the new entry; lines are joined with no separator before parsing.
        JSONArray rootJSONArray = new JSONArray();
        try {
            File readLog = new File(Constant.BOOK_READ_LOG);
            if(readLog.exists()) {
                StringBuffer sb = new StringBuffer();
                BufferedReader in = new BufferedReader(new FileReader(readLog));
                String str;
                while ((str = in.readLine()) != null) {
                    sb.append(str);
                }
                in.close();
                rootJSONArray = new JSONArray(sb.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("orfId", orfId);
            // Each entry holds the book id and the current time in epoch milliseconds, added after
            // all entries already stored.
            obj.put("time", System.currentTimeMillis());
            rootJSONArray.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return rootJSONArray.toString();
    }
    
    /**
     * Any old file is deleted first, so null just clears the log and returns true; otherwise the
     * file is created again with data as its only content, and false is returned if writing
     * throws.
     */
    private boolean saveReadLog(String data){
        File readLog = new File(Constant.BOOK_READ_LOG);
        if(readLog.exists()){
            readLog.delete();
        }
        
        if(data == null){
            return true;
        } else {
            try {
                readLog.createNewFile();
                FileWriter fw = new FileWriter(readLog);
                try {
                    fw.write(data);
                } finally {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
    
    /**
     * Leaves any open reading screen and opens the given book.
     * @param act
     * @param bookId id of the book to open
     * @param tostore open the book's detail page if it is not on the shelf
     */
    public static void startCurActivity(Context act, String bookId, boolean tostore) {
        // Open reading screens are closed before the new book is loaded into the shared reader.
        QuitReading();
        Intent i = new Intent(act, OpenBookAct.class);
        i.putExtra(OpenBookAct.EXTRA_BOOK_ID, bookId);
        i.putExtra(OpenBookAct.EXTRA_TO_STORE, tostore);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(i);
    }
    
    /**
     * Each of the three reading screens is handled only if its static instance is set: ReadingAct
     * gets readCompleted(0), FCViewAct is closed, and BCViewAct gets toFCViewAct.
     */
    public static void QuitReading() {
        //退出阅读界面
        if (ReadingAct.getInstance() != null) {
            ReadingAct.getInstance().readCompleted(0);
        }
        if(FCViewAct.getInstance() != null) {
            FCViewAct.getInstance().close();
        }
        if(BCViewAct.getInstance() != null) {
            BCViewAct.getInstance().toFCViewAct();
        }
    }
}
