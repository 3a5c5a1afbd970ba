package com.qm.audio.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.audio.ui.BlockAudioItemUI_Normal;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.park.common.Constant;
import com.qm.park.common.ui.CommonMainTitleUI;
import com.qm.park.ui.HomeBottomUI;
import com.qm.ting.TingHost;

import org.junit.After;
import org.junit.Test;

import java.io.File;

public class MyAudioActivityTest extends AppTestBase {
	@After
	public void stopPlayer() {
		TingHost.stopService();
	}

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
		waitFor(() -> home.findViewById(R.id.BTN_ID_MY_TINGTING) != null, 5000);
		click(home, R.id.BTN_ID_MY_TINGTING);
		MyAudioActivity act = next(home);
		View root = act.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("没有内容哦"), 5000);

		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(1);
		waitFor(() -> texts(root).contains("我收藏的听听|"), 10000);
		((View) text(root, "我收藏的听听").getParent()).performClick();
		waitFor(() -> views(root, BlockAudioItemUI_Normal.class).size() == 1, 5000);
		text(views(root, BlockAudioItemUI_Normal.class).get(0), "下载").performClick();
		File file = new File(Constant.AUDIOFILE.FILE_AUDIO_DIR + "ts1001.mp4");
		waitFor(file::isFile, 10000);

		((CommonMainTitleUI) act.findViewById(R.id.hometitleui)).setSelected(0);
		View manage = text(root, "管理");
		waitFor(() -> manage.getVisibility() == View.VISIBLE, 5000);
		assertEquals(1, views(root, BlockAudioItemUI_Normal.class).size());
		assertTrue(texts(root).contains("1.三只小猪|"));
		manage.performClick();
		views(root, BlockAudioItemUI_Normal.class).get(0).performClick();
		click(act, R.id.parkeditlayout_delete);
		waitFor(() -> views(root, BlockAudioItemUI_Normal.class).isEmpty(), 5000);
		assertFalse(file.exists());
		assertFalse(Manager.getInstance(act).getDatabaseHelper().isLocalAudioIsExistInDb("ts1001", 80));
	}
}
