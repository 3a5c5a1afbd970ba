/*
 * Shows a grid of games that opens the chosen one in GamePlayActivity. onCreate builds the title
 * bar, grid, loading UI and a search condition limited to the game resource type. Each onResume
 * starts a load on the shared thread pool unless the last load failed. The worker fills a list
 * through NewParkService and classifies the response. It then posts a success or failure message
 * to UIHandler, which updates the grid and loading UI on the main thread. A successful load also
 * replaces the static allData list that all instances share.
 */
package com.qm.game.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.qm.common.Manager;
import com.qm.common.ManagerInterface;
import com.qm.common.XbResourceType;
import com.qm.game.adapter.GameMainAdapter;
import com.qm.game.bean.GameListBean;
import com.qm.park.activity.BaseActivity;
import com.qm.park.bean.SearchCondition;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.NewParkService;
import com.qm.park.ui.AudioPlayingAniUI;
import com.qm.park.ui.HomeTitleUI;
import com.qm.park.ui.LoadingUI;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GameMainActivity extends BaseActivity {

    /**
     * Created with the activity, so the handler is bound to the main thread's looper. The worker
     * uses it to post results back to that thread.
     */
    private final UIHandler uiHandler = new UIHandler(this);

    private RelativeLayout mainLayout;

    private LoadingUI loadingUI;
    protected HomeTitleUI titleUI;
    private GridView gridView;
    private GameMainAdapter adapter;

    /**
     * Static, so all instances share one list. Each successful load replaces it with the list
     * that load filled.
     */
    private static ArrayList<Object> allData;

    /**
     * Built in onCreate and read later by the worker thread in loadData.
     */
    private SearchCondition condition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the layout and views already exist when
        // BaseActivity initialises.
        setContentView(R.layout.activity_game_main);
        mainLayout = (RelativeLayout) findViewById(R.id.game_main_mainLayout);
        titleUI = HomeTitleUI.setupForMyArt(this, mainLayout, Manager.getUiScale(this), homeTitleUICallback, true);
        // The title needs this id so that the BELOW rule added to the grid can refer to it.
        titleUI.setId(R.id.game_main_title_ui);
        titleUI.setTitle(getString(R.string.app_name_game));
        gridView = (GridView) findViewById(R.id.game_main_gridview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.game_main_title_ui);

        super.onCreate(savedInstanceState);
        loadingUI = LoadingUI.setup(this, mainLayout, Manager.getUiScale(this), loadingUICallback);
        // This reuses the grid's own LayoutParams instance, so the loading UI shares the grid's
        // position below the title, including the BELOW rule.
        loadingUI.setLayoutParams(params);
        AudioPlayingAniUI.setup(getApplicationContext(), mainLayout, Manager.getUiScale(this), 0, 0, 0, 0);
        adapter = new GameMainAdapter(this);

        condition = new SearchCondition();
        // 游戏资源类型
        condition.setType(XbResourceType.XBRESTYPE_GAME);

    }

    @Override
    public void onResume() {
        super.onResume();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);

        // After a failed load, resume goes to loadingUICallback.reload, whose body here is empty.
        // Otherwise every resume starts a fresh load with no delay.
        if (loadingUI.isFailed()) {
            loadingUICallback.reload();
        } else {
            loadData(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
    }

    /**
     * Back closes the activity. The search and option callbacks do nothing.
     */
    private final HomeTitleUI.Callback homeTitleUICallback = new HomeTitleUI.Callback() {

        @Override
        public void onSeachClick() {
        }

        @Override
        public void onBackClick() {
            finish();
        }

        @Override
        public void onOptionClick() {

        }
    };

    /**
     * Being static and holding only a weak reference, the handler keeps no strong link to the
     * activity. Messages that arrive after the activity is collected are passed to the base
     * handler and otherwise ignored.
     */
    private static class UIHandler extends Handler {

        protected static final int MSG_WHAT_LOADING_START = 1;
        protected static final int MSG_WHAT_LOAD_FAILED = 2;
        protected static final int MSG_WHAT_LOAD_SUCCEED = 3;
        private final WeakReference<GameMainActivity> ref;

        public UIHandler(GameMainActivity act) {
            ref = new WeakReference<GameMainActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GameMainActivity act = ref.get();
            if (act == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_LOADING_START:
                    // The adapter is cleared before the loading UI shows, so the grid does not
                    // show stale items during the load.
                    act.gridView.setAdapter(null);
                    act.loadingUI.startLoading(null);
                    break;
                case MSG_WHAT_LOAD_FAILED:
                    // On failure, obj is the String that loadData built.
                    String msgInfo = (String) msg.obj;
                    act.loadingUI.failedLoading(msgInfo);
                    break;
                case MSG_WHAT_LOAD_SUCCEED:
                    final ArrayList<Object> data = (ArrayList<Object>) msg.obj;
                    // allData is replaced even when the list is empty. An empty result leaves
                    // whatever adapter the grid already had, but the loading UI is still marked as
                    // succeeded.
                    allData = data;
                    if (data.size() > 0) {
                        act.adapter.setData(data);
                        act.gridView.setAdapter(act.adapter);
                        act.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                                Log.w("111111111", String.valueOf(postion));
                                // Positions index the loaded list directly, and every item is cast to
                                // GameListBean.
                                GameListBean bean = (GameListBean) data.get(postion);
                                // The play screen is started with the activity taken from the weak
                                // reference as its context.
                                GamePlayActivity.startCuActivity(ref.get(), bean.getUrl());
                            }
                        });
                    }
                    act.loadingUI.succeedLoading();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private final LoadingUI.Callback loadingUICallback = new LoadingUI.Callback() {

        @Override
        public void reload() {

        }
    };

    /**
     * The list is created on the calling thread and filled only by the worker. After that it is
     * handed to the handler and the worker never touches it again. delay is in milliseconds. An
     * interrupted sleep is logged and the load still runs.
     */
    private void loadData(final int delay) {
        final ArrayList<Object> list = new ArrayList<Object>();
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String message = "加载游戏列表失败!";
                // what defaults to success. Any result code that none of the branches below match
                // is therefore posted as a success carrying the list.
                int what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
                ResponseMessage rm = NewParkService.gamelistData(list, condition, null);
                int analyzeResult = HttpClient.analyzeResponseResult(rm);
                if (analyzeResult == ResponseMessage.ANALYZE_RESULT_OK) {
                    what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
                } else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_CACHE_OK) {// 数据加载失败
                    // what stays success, so obj carries the list and this text is never passed to
                    // the handler.
                    message = "网络数据加载失败，请稍后再试！";
                    what = UIHandler.MSG_WHAT_LOAD_SUCCEED;
                } else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_FAILED) {
                    // When the response is classified as failed, the server's own message text is
                    // used for the failure.
                    message = rm.getMessage();
                    what = UIHandler.MSG_WHAT_LOAD_FAILED;
                } else if (analyzeResult == ResponseMessage.ANALYZE_RESULT_ERROR) {
                    what = UIHandler.MSG_WHAT_LOAD_FAILED;
                    // For an error result, a fixed network-error string resource is shown instead.
                    message = getResources().getString(R.string.netWork_Error);
                }
                // arg1 and arg2 are unused. obj carries the loaded list on success and the message
                // text on failure.
                uiHandler.obtainMessage(what, 0, 0, what == UIHandler.MSG_WHAT_LOAD_SUCCEED ? list : message).sendToTarget();
            }
        });
    }

    @Override
    public String getBasePageName() {
        return getString(R.string.app_name_game);
    }
}
