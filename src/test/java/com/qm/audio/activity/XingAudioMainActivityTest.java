/*
 * Opens the 奇米听听 screen through the home bottom bar and checks its three tabs. Tapping the second
 * ranked row plays ts1002 in place. Tapping the featured album opens TingPlayAct and plays ts1001
 * as the first of album ta1001's two items. The third tab shows the age/category filter and lists
 * one series row. Each play step polls the playing helper.
 */
package com.qm.audio.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.audio.ui.BlockAudioItemUI_Series;
import com.qm.park.activity.HomeActivity;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.ui.HomeBottomUI;
import com.qm.ting.TingHost;
import com.qm.ting.activity.TingPlayAct;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;

import org.junit.After;
import org.junit.Test;

import java.util.List;

public class XingAudioMainActivityTest extends AppTestBase {
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

	private static boolean playing(String orid) {
		TingRetriever rt = TingRetriever.getInstance();
		// All four conditions must hold: a retriever exists, it is Playing, its current item has
		// the orid, and the latest TingHost.played entry contains i=<orid>&. The trailing & stops
		// ts1001 from matching an entry for, say, ts10010.
		return rt != null && rt.mState == MusicService.State.Playing && rt.getCurrentItem().getOrid().equals(orid)
				&& TingHost.played.get(TingHost.played.size() - 1).contains("i=" + orid + "&");
	}

	/** 乐园 → 奇米听听：排行的单曲行就地播放；精选的专辑（PRO 模式）取回专辑的音频后在播放器中播放 */
	@Test
	public void rankedSongAndFeaturedAlbumPlay() {
		TingHost.startService();
		HomeActivity home = home();
		((HomeBottomUI) home.findViewById(R.id.homebottomui)).setSelectedIndex(1);
		waitFor(() -> home.findViewById(3) != null, 5000);
		home.findViewById(3).performClick();
		XingAudioMainActivity act = next(home);
		View root = act.getWindow().getDecorView();
		waitFor(() -> !views(root, BlockAudioItemUI_Normal.class).isEmpty(), 10000);
		List<BlockAudioItemUI_Normal> rows = views(root, BlockAudioItemUI_Normal.class);
		assertEquals(2, rows.size());
		rows.get(1).performClick();
		TingHost.deliver();
		waitFor(() -> playing("ts1002"), 5000);

		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(1);
		waitFor(() -> act.getJxAdapter().hasData() && !views(root, BlockAudioItemUI_Series.class).isEmpty(), 10000);
		views(root, BlockAudioItemUI_Series.class).get(0).performClick();
		TingPlayAct player = next(act);
		TingHost.deliver();
		waitFor(() -> playing("ts1001"), 5000);
		assertEquals("ta1001", TingRetriever.getInstance().albumId);
		assertEquals(2, TingRetriever.getInstance().getCount());
		assertEquals("三只小猪", player.titleBar.title);

		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(2);
		ListView list = views(root, ListView.class).get(0);
		// One ListView serves every tab, so the test waits until its adapter is the all-tab
		// adapter and has data before counting rows.
		waitFor(() -> list.getAdapter() == act.getAllAdapter() && act.getAllAdapter().hasData(), 10000);
		assertTrue(texts(root).contains("年龄/分类|"));
		assertEquals(1, views(list, BlockAudioItemUI_Series.class).size());
		assertTrue(texts(list).contains("睡前故事|"));
	}
}
