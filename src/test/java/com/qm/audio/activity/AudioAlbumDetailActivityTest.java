/*
 * Opens the album detail screen for album ea1001 from the home activity and takes it through play,
 * collect and download. Once the two song rows load, tapping the second must play es1002. Tapping
 * collect must change its label to 已收藏 and mark the album in CollectedRes. Tapping download must
 * leave both song files in the audio directory, es1002 marked downloaded and the album stored in
 * the database. The music service starts inside the test and is stopped in the @After method.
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
import com.qm.park.helper.CollectedRes;
import com.qm.ting.TingHost;
import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.List;

public class AudioAlbumDetailActivityTest extends AppTestBase {
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

	/** 专辑详情（r/xl.do）：列出专辑的歌，点一首播放，收藏专辑（r/sc.do），下载整张专辑到本地 */
	@Test
	public void albumSongsPlayCollectAndDownload() {
		TingHost.startService();
		HomeActivity home = home();
		AudioAlbumDetailActivity.startAlbumDetailActivity(home, "ea1001", "经典儿歌", 0x8041);
		AudioAlbumDetailActivity act = next(home);
		View root = act.getWindow().getDecorView();
		// Rows arrive after an asynchronous load, so the test polls for two rows before it reads
		// the total label.
		waitFor(() -> views(root, BlockAudioItemUI_Normal.class).size() == 2, 10000);
		assertTrue(texts(root), texts(root).contains("共2首|"));

		views(root, BlockAudioItemUI_Normal.class).get(1).performClick();
		// deliver() must report one handover for the single tap. Playback state is then polled,
		// and the second row maps to es1002.
		assertEquals(1, TingHost.deliver());
		waitFor(() -> TingRetriever.getInstance().mState == MusicService.State.Playing, 5000);
		assertEquals("es1002", TingRetriever.getInstance().getCurrentItem().getOrid());

		TextView collect = (TextView) act.findViewById(R.id.audioseriestop_collecttext);
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		waitFor(() -> "已收藏".equals(collect.getText().toString()), 5000);
		assertTrue(CollectedRes.isCollected("ea1001"));

		act.findViewById(R.id.audioseriestop_downtext).performClick();
		assertEquals("已下载", ((TextView) act.findViewById(R.id.audioseriestop_downtext)).getText().toString());
		// The label flips to 已下载 at once but the files arrive later, so the test polls both files
		// and then the database state.
		waitFor(() -> new File(Constant.AUDIOFILE.FILE_AUDIO_DIR + "es1001.mp4").isFile()
				&& new File(Constant.AUDIOFILE.FILE_AUDIO_DIR + "es1002.mp4").isFile(), 10000);
		waitFor(() -> Manager.getInstance(act).getDatabaseHelper().getLocalAudiodownState("es1002", 65) == XbResource.DOWNSTATE_DOWNLOADED, 5000);
		assertNotNull(Manager.getInstance(act).getDatabaseHelper().getDownAudioAlbum("ea1001"));
	}
}
