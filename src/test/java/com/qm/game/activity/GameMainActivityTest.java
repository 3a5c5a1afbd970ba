/*
 * Drives the game list and play screens. The list must request game/gamelist.do exactly once and
 * fill a three-cell grid. Tapping the second cell opens the play screen, whose WebView loads that
 * game's page from the test server with JavaScript on and handles in-page links itself. After
 * closing, a pause and resume reload the list, and a tap still starts the play screen. A second
 * test checks that the activity resource type maps to HuodongBean.
 */
package com.qm.game.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.XbResourceType;
import com.qm.park.bean.HuodongBean;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** 游戏：列表只加载一次，点游戏在 WebView 里打开网页游戏，页内链接留在 WebView，关闭返回 */
public class GameMainActivityTest extends AppTestBase {
	@Test
	public void listsGamesOnceAndPlaysOneInWebView() {
		HomeActivity home = home();
		ActivityController<GameMainActivity> controller = Robolectric.buildActivity(GameMainActivity.class, new Intent(home, GameMainActivity.class)).setup();
		GameMainActivity act = controller.get();
		GridView grid = act.findViewById(R.id.game_main_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3, 10000);
		// Exactly one request so far, so setting up the screen must not fetch the list twice.
		assertEquals(1, server.requests("game/gamelist.do"));
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("拼图", ((TextView) grid.getChildAt(1).findViewById(R.id.game_unit_title_tv)).getText().toString());
		assertEquals("把图片拼完整", ((TextView) grid.getChildAt(1).findViewById(R.id.game_unit_detail_tv)).getText().toString());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		GamePlayActivity play = next(act);
		WebView web = play.findViewById(R.id.game_play_web);
		// The play URL is the server base plus game/play/<id>.html, and gm1002 is the game in the
		// second cell.
		String url = server.baseUrl() + "game/play/gm1002.html";
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Returning true means the WebView client loads the link itself, so the fragment link
		// becomes the last loaded URL.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url + "#level2"));
		assertEquals(url + "#level2", shadow.getLastLoadedUrl());
		play.findViewById(R.id.game_play_close).performClick();
		assertTrue(play.isFinishing());

		// back on the list, a game tapped while the list reloads opens too
		controller.pause().resume();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(GamePlayActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** 活动类型的资源按活动解析，不当作游戏 */
	@Test
	public void activityResourceIsNotParsedAsAGame() {
		// Only the type of the bean built for XBRESTYPE_HUODONG is checked.
		assertTrue(XbResourceType.getResourceBean(XbResourceType.XBRESTYPE_HUODONG, true) instanceof HuodongBean);
	}
}
