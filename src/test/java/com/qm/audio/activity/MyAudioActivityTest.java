/*
 * Exercises the 我的听听 screen, reached from tab 3 of the home bottom bar after logging in. The first
 * test downloads the one collected song and finds it in the local list. It then selects the song
 * in manage mode and deletes it, checking that both the file and the database row are gone. The
 * second test downloads ts1001 from the ranking screen and then its whole album ta1001. It checks
 * that the album page and every local row play the right song. The text helper finds labels by
 * exact trimmed text.
 */
package com.qm.audio.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.common.Constant;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.helper.DatabaseHelper;
import com.qm.park.ui.HomeBottomUI;
import com.qm.ting.TingHost;
import com.qm.ting.play.TingRetriever;

import org.junit.After;
import org.junit.Test;

import java.io.File;

public class MyAudioActivityTest extends AppTestBase {
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

	/**
	 * Returns the first TextView under root whose trimmed text equals the given string. When none
	 * matches it throws with all of the screen's texts, so a missing label fails with context.
	 */
	private static View text(View root, String text) {
		for (TextView tv : views(root, TextView.class)) if (text.equals(tv.getText().toString().trim())) return tv;
		throw new AssertionError("no text " + text + " in " + texts(root));
	}

	/** 我的听听：收藏（r/wd.do）中下载一首，下载（本地库）中列出它，管理模式选中后删除 */
	@Test
	public void collectedSongDownloadedThenDeleted() {
		HomeActivity home = home();
		login("13800000002", "654321");
		((HomeBottomUI) home.findViewById(R.id.homebottomui)).setSelectedIndex(3);
		// The button only exists once the selected tab has built its content, so the test polls
		// for it before clicking.
		waitFor(() -> home.findViewById(R.id.BTN_ID_MY_TINGTING) != null, 5000);
		click(home, R.id.BTN_ID_MY_TINGTING);
		MyAudioActivity act = next(home);
		View root = act.getWindow().getDecorView();
		// The default tab shows the empty-state text because nothing has been downloaded yet.
		waitFor(() -> texts(root).contains("没有内容哦"), 5000);

		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(1);
		waitFor(() -> texts(root).contains("我收藏的听听|"), 10000);
		((View) text(root, "我收藏的听听").getParent()).performClick();
		waitFor(() -> views(root, BlockAudioItemUI_Normal.class).size() == 1, 5000);
		// Searching inside the single row keeps 下载 from matching a label elsewhere on screen. The
		// downloaded file is named by the orid plus .mp4.
		text(views(root, BlockAudioItemUI_Normal.class).get(0), "下载").performClick();
		File file = new File(Constant.AUDIOFILE.FILE_AUDIO_DIR + "ts1001.mp4");
		waitFor(file::isFile, 10000);

		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(0);
		// text() fails at once if 管理 is absent. Its visibility is then polled because the view can
		// exist before it is shown.
		View manage = text(root, "管理");
		waitFor(() -> manage.getVisibility() == View.VISIBLE, 5000);
		assertEquals(1, views(root, BlockAudioItemUI_Normal.class).size());
		assertTrue(texts(root).contains("1.三只小猪|"));
		// Manage mode is switched on before the row tap, so the tap selects the row for the delete
		// button.
		manage.performClick();
		views(root, BlockAudioItemUI_Normal.class).get(0).performClick();
		click(act, R.id.parkeditlayout_delete);
		waitFor(() -> views(root, BlockAudioItemUI_Normal.class).isEmpty(), 5000);
		assertFalse(file.exists());
		assertFalse(Manager.getInstance(act).getDatabaseHelper().isLocalAudioIsExistInDb("ts1001", 80));
	}

	/** 排行中单独下载一首（三只小猪），再下载它的整张专辑：专辑页列出专辑的每一首，我的听听的每一行播放点的那首 */
	@Test
	public void songThenItsAlbumDownloaded() {
		TingHost.startService();
		HomeActivity home = home();
		login("13800000002", "654321");
		((HomeBottomUI) home.findViewById(R.id.homebottomui)).setSelectedIndex(1);
		waitFor(() -> home.findViewById(3) != null, 5000);
		home.findViewById(3).performClick();
		View rank = ((XingAudioMainActivity) next(home)).getWindow().getDecorView();
		waitFor(() -> views(rank, BlockAudioItemUI_Normal.class).size() == 2, 10000);
		text(views(rank, BlockAudioItemUI_Normal.class).get(0), "下载").performClick();
		DatabaseHelper db = Manager.getInstance(home).getDatabaseHelper();
		waitFor(() -> db.getLocalAudiodownState("ts1001", 80) == XbResource.DOWNSTATE_DOWNLOADED, 10000);

		AudioAlbumDetailActivity.startAlbumDetailActivity(home, "ta1001", "睡前故事", 0x8050);
		AudioAlbumDetailActivity album = next(home);
		waitFor(() -> views(album.getWindow().getDecorView(), BlockAudioItemUI_Normal.class).size() == 2, 10000);
		album.findViewById(R.id.audioseriestop_downtext).performClick();
		waitFor(() -> db.getLocalAudiodownState("ts1002", 80) == XbResource.DOWNSTATE_DOWNLOADED, 10000);
		// Downloading the album must leave the earlier single download of ts1001 in place.
		// Reopening the album page must then list both songs.
		assertEquals(XbResource.DOWNSTATE_DOWNLOADED, db.getLocalAudiodownState("ts1001", 80));
		AudioAlbumDetailActivity.startAlbumDetailActivity(home, "ta1001", "睡前故事", 0x8050);
		View local = ((AudioAlbumDetailActivity) next(home)).getWindow().getDecorView();
		assertEquals(texts(local), 2, views(local, BlockAudioItemUI_Normal.class).size());

		((HomeBottomUI) home.findViewById(R.id.homebottomui)).setSelectedIndex(3);
		waitFor(() -> home.findViewById(R.id.BTN_ID_MY_TINGTING) != null, 5000);
		click(home, R.id.BTN_ID_MY_TINGTING);
		View root = ((MyAudioActivity) next(home)).getWindow().getDecorView();
		waitFor(() -> views(root, BlockAudioItemUI_Normal.class).size() == 2, 5000);
		// Each row tap must hand exactly one item to the player. The row showing 龟兔赛跑 must play
		// ts1002 and the other row ts1001.
		for (BlockAudioItemUI_Normal row : views(root, BlockAudioItemUI_Normal.class)) {
			row.performClick();
			assertEquals(1, TingHost.deliver());
			assertEquals(texts(row), texts(row).contains("龟兔赛跑") ? "ts1002" : "ts1001", TingRetriever.getInstance().getCurrentItem().getOrid());
		}
	}
}
