package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.reader.ReadingController;
import com.qm.ui.item.AudioItemView;
import com.qm.ui.item.BaseItemView;
import com.qm.ui.item.ButtonItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** 预置图书的阅读路径：OpenBookAct → FCViewAct → ReadingAct 逐页 → BCViewAct */
public class ReadingFlowTest extends AppTestBase {
	static final String BOOK = "18340d99773049c199dfd0bfdd07a12b-128-3";

	private static Intent waitForStart(Activity act) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(act).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void readsSampleBookToBackCover() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Application app = RuntimeEnvironment.getApplication();
		Manager manager = Manager.getInstance(app);
		manager.getDatabaseHelper().recoveryBooks(true, null, null);
		assertEquals(4, manager.getDatabaseHelper().getShelfBookDownState(BOOK));

		Intent open = new Intent(app, OpenBookAct.class).putExtra(OpenBookAct.EXTRA_BOOK_ID, BOOK);
		OpenBookAct openAct = Robolectric.buildActivity(OpenBookAct.class, open).setup().get();
		Intent toCover = waitForStart(openAct);
		assertNotNull(toCover);
		assertEquals(FCViewAct.class.getName(), toCover.getComponent().getClassName());

		FCViewAct cover = Robolectric.buildActivity(FCViewAct.class, toCover).setup().get();
		assertEquals(2, cover.getFcView().getViewList().size());
		assertTrue(cover.getFcView().getViewList().get(1) instanceof ButtonItemView);
		cover.findViewById(R.id.fc_control_img_startRead).performClick();
		Intent toRead = shadowOf(cover).getNextStartedActivity();
		assertEquals(ReadingAct.class.getName(), toRead.getComponent().getClassName());

		ReadingAct reading = Robolectric.buildActivity(ReadingAct.class, toRead).setup().get();
		ReadingController controller = reading.getController();
		assertEquals(0, controller.getCurrentPage());
		assertEquals(3, controller.getPageView().getViewList().size());
		BaseItemView audio = controller.getPageView().getViewList().get(2);
		assertTrue(audio instanceof AudioItemView);
		// 朗读音频进入页面自动播放
		assertTrue(((AudioItemView) audio).isPlaying());
		assertTrue(audio.getWidth() > 0);

		controller.next();
		assertEquals(1, controller.getCurrentPage());
		// 第二页的按钮事件：点击翻到下一页
		controller.getPageView().getViewList().get(1).performClick();
		assertEquals(2, controller.getCurrentPage());
		controller.next();
		assertTrue(reading.isFinishing());
		assertEquals("2", manager.getReader().getBookmark().toString());
		Intent toBack = shadowOf(reading).getNextStartedActivity();
		assertEquals(BCViewAct.class.getName(), toBack.getComponent().getClassName());

		BCViewAct back = Robolectric.buildActivity(BCViewAct.class, toBack).setup().get();
		assertSame(back, BCViewAct.getInstance());
		back.findViewById(R.id.bcback_img_back).performClick();
		assertTrue(back.isFinishing());
	}
}
