/*
 * Reads the bundled book through its reading screens under a Chinese locale, using touch events,
 * clicks and activity results. show builds whichever screen the previous one started and records
 * its controller in the static list shown. closeShown destroys those screens, newest first, after
 * each test, as the system would. The first test switches material and voice on the cover, turns
 * pages and jumps by thumbnail. It then checks that the shelf row keeps the bookmark, material and
 * voice setting for the next opening. The second test checks sleep and record modes through the
 * media player and recorder shadows.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.tallenix.xbook.io.MediaInfo;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.view.RecordManager;
import com.qm.park.ui.BookMarkDialog;
import com.qm.reader.BookReader;
import com.qm.reader.ReadingController;
import com.qm.ui.GalleryFlow;
import com.qm.ui.item.AudioItemView;
import com.qm.ui.item.ButtonItemView;
import com.qm.ui.item.ImageItemView;
import com.qm.ui.item.TextItemView;
import com.qm.xingbook.bean.XingBookShelfBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 阅读预置书：按系统语言打开，封面换素材、关朗读，逐页翻、点按钮翻页、缩略图跳页、读完进封底；
 * 书签和阅读设置存入书架，再次打开时恢复。
 */
@Config(qualifiers = "zh-rCN")
public class ReadingFlowTest extends AppTestBase {
	/**
	 * Id of the bundled book; FamilyActTest and OpenBookActTest use it as well.
	 */
	static final String BOOK = "18340d99773049c199dfd0bfdd07a12b-128-3";

	/** 阅读界面（封面、阅读、封底）的实例是静态的，打开书时会关掉仍在的那些：测试结束时像系统一样销毁它们 */
	static final List<ActivityController<?>> shown = new ArrayList<>();

	/** 显示 from 启动的阅读界面 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T show(Activity from) {
		// The intent is removed from the queue, so the next show call gets the screen started
		// after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The class comes from the intent, so one helper serves the cover, reading and
			// back-cover screens; setup takes each screen through create, start and resume.
			ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			shown.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void closeReading() {
		closeShown();
	}

	static void closeShown() {
		// Newest first, so each screen is destroyed before the one that started it.
		for (int i = shown.size() - 1; i >= 0; i--) {
			try {
				// A destroy that throws is ignored, so the remaining screens are still closed.
				shown.get(i).destroy();
			} catch (RuntimeException alreadyGone) {
			}
		}
		// Cleared so a later test does not destroy these controllers again.
		shown.clear();
	}

	/** 等 OpenBookAct 在后台打开书后启动封面 */
	static FCViewAct openCover(Activity from) {
		OpenBookAct.startCurActivity(from, BOOK, false);
		OpenBookAct opening = next(from);
		// The cover intent appears only once OpenBookAct has finished opening the book in the
		// background.
		waitFor(() -> shadowOf(opening).peekNextStartedActivity() != null, 10000);
		return show(opening);
	}

	/** 手指在视图上从 fromX 快速滑到 toX */
	static void swipe(View v, float fromX, float toX) {
		// All event times derive from one start, so the whole gesture takes 50 ms.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Four moves 10 ms apart, each a further quarter of the way: from 280 to 40 they land on
		// 220, 160, 100 and 40.
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
	}

	static <T extends View> T item(ReadingController c, Class<T> cls, int index) {
		// The index-th view of the given type on the page currently shown.
		return views(c.getPageView(), cls).get(index);
	}

	@Test
	public void readsWithCoverControlsAndResumesWhereLeft() {
		// Every media source reports a length of 60 s, so no narration ends during this test.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		HomeActivity home = home();
		FCViewAct cover = openCover(home);
		assertTrue(texts(cover.getFcView()), texts(cover.getFcView()).contains("小星星的一天"));
		// 竖排的书（页面随书）在竖屏上铺满屏宽：标题框宽 600/768
		View title = views(cover.getFcView(), TextItemView.class).get(0);
		// A title 600 of 768 units wide on a 480 px wide window is 375 px, with 2 px allowed for
		// rounding.
		assertEquals(cover.getWindow().getDecorView().getWidth() * 600 / 768, title.getWidth(), 2);

		// 语言：换成 English，封面重新载入
		click(cover, R.id.fc_control_img_language);
		ListView languages = cover.findViewById(R.id.fc_control_lv_language);
		assertEquals(2, languages.getAdapter().getCount());
		// Position 1 is the second language, and choosing it reloads the cover in English.
		languages.performItemClick(null, 1, 1);
		assertTrue(texts(cover.getFcView()), texts(cover.getFcView()).contains("A Day of Little Star"));
		// 封面上的「关朗读」按钮
		views(cover.getFcView(), ButtonItemView.class).get(1).performClick();

		click(cover, R.id.fc_control_img_startRead);
		ReadingAct reading = show(cover);
		ReadingController c = reading.getController();
		assertEquals(0, c.getCurrentPage());
		assertTrue(texts(c).contains("At night, Little Star winks"));
		assertFalse("朗读已关", item(c, AudioItemView.class, 0).isPlaying());
		assertNotNull("图片项的进场动画", item(c, ImageItemView.class, 0).getAnimation());

		// A leftward swipe goes forward one page and a rightward swipe goes back one.
		swipe(c, 280, 40);
		assertEquals(1, c.getCurrentPage());
		swipe(c, 40, 280);
		assertEquals(0, c.getCurrentPage());
		swipe(c, 280, 40);
		// 第二页按钮的事件：翻到下一页
		item(c, ButtonItemView.class, 0).performClick();
		// The second page's button moves on to the third page, index 2.
		assertEquals(2, c.getCurrentPage());

		// 缩略图：选中第二页再点它，回到第二页
		click(reading, R.id.BTN_ID_CATALOG);
		Intent toThumbs = shadowOf(reading).getNextStartedActivity();
		CoverFlowAct thumbs = Robolectric.buildActivity(CoverFlowAct.class, toThumbs).setup().get();
		GalleryFlow gallery = thumbs.findViewById(R.id.gallery_flow);
		assertEquals(3, gallery.getAdapter().getCount());
		// Selecting item 1 first lets the click on it act on the second page's thumbnail.
		gallery.setSelection(1);
		gallery.performItemClick(null, 1, 1);
		assertTrue(thumbs.isFinishing());
		// Handing the thumbnail screen's result back moves reading to page index 1.
		shadowOf(reading).receiveResult(toThumbs, shadowOf(thumbs).getResultCode(), null);
		assertEquals(1, c.getCurrentPage());

		// Two forward swipes from index 1 pass the last of the three pages, which finishes reading
		// and starts the back cover.
		swipe(c, 280, 40);
		swipe(c, 280, 40);
		assertTrue(reading.isFinishing());
		BCViewAct back = show(reading);
		assertTrue(texts(back.bcView).contains("读完啦"));
		click(back, R.id.bcback_img_back);
		assertTrue(back.isFinishing());
		click(cover, R.id.BTN_ID_BACK);
		assertTrue(cover.isFinishing());

		XingBookShelfBean row = Manager.getInstanceCanNull().getDatabaseHelper().findShelfBookInfoFromDb(BOOK);
		// The row keeps bookmark "2" (the last page reached), material 2 (the English chosen on
		// the cover) and voice off.
		assertEquals("2", row.getBookMark().toString());
		assertEquals(2, row.getMaterialId());
		assertFalse(row.isVoiceOpen());

		// 再次打开：English 封面、书签对话框，继续到第三页，朗读仍关
		FCViewAct again = openCover(home);
		assertTrue(texts(again.getFcView()), texts(again.getFcView()).contains("A Day of Little Star"));
		// Reopening shows the bookmark dialog, and continuing resumes at page index 2.
		BookMarkDialog mark = (BookMarkDialog) ShadowDialog.getLatestDialog();
		mark.findViewById(R.id.BTN_ID_CONTINUE).performClick();
		ReadingAct resumed = show(again);
		assertEquals(2, resumed.getController().getCurrentPage());
		assertFalse(item(resumed.getController(), AudioItemView.class, 0).isPlaying());
	}

	/** 阅读模式：催眠模式播放催眠音乐并依次朗读各页，录音模式有录音按钮且不自动朗读 */
	@Test
	public void sleepAndRecordModes() throws ReflectiveOperationException {
		List<DataSource> played = new ArrayList<>();
		// Sources read from the book file are labelled by their offset, so two DataSources built
		// from the same file and offset compare equal.
		DataSource.setFileDescriptorTransform((fd, offset) -> "book@" + offset);
		// Every source the player loads is recorded and reports 5 s, so a narration ends within
		// each 6 s idle below.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(5000, 0);
		});
		FCViewAct cover = openCover(home());
		BookReader reader = Manager.getInstanceCanNull().getReader();
		MediaInfo narration = reader.getMediaInfo(8), music = reader.getMediaInfo(13);
		// Built the same way as the player's sources, so contains and frequency can find them in
		// played.
		DataSource read = DataSource.toDataSource(narration.getFd(), narration.getOffset(), narration.getLength());
		DataSource sleepMusic = DataSource.toDataSource(music.getFd(), music.getOffset(), music.getLength());

		ListView modes = cover.findViewById(R.id.fc_control_lv_readMode);
		click(cover, R.id.fc_control_img_read_mode);
		// Position 2 of the mode list is the sleep mode; position 1 below is the record mode.
		modes.performItemClick(null, 2, 2);
		click(cover, R.id.fc_control_img_startRead);
		SleepAct sleep = show(cover);
		assertTrue(played.contains(sleepMusic));
		// By the time the sleep screen is up the narration has played exactly once.
		assertEquals(1, Collections.frequency(played, read));
		// 第一页读完接第三页（第二页没有朗读），之后停止
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(2, Collections.frequency(played, read));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Another 6 s brings no further play, so narration stopped after the third page.
		assertEquals(2, Collections.frequency(played, read));
		click(sleep, R.id.sleep_rl);
		assertTrue(sleep.isFinishing());

		click(cover, R.id.fc_control_img_read_mode);
		modes.performItemClick(null, 1, 1);
		click(cover, R.id.fc_control_img_startRead);
		ReadingAct reading = show(cover);
		// Record mode adds a view tagged "record" to the page.
		assertNotNull(reading.getController().findViewWithTag("record"));
		assertFalse(item(reading.getController(), AudioItemView.class, 0).isPlaying());
		// a recording is kept per book and page: the id and the page number stay apart in its name
		reading.getController().findViewWithTag("record").performClick();
		// Reflection reaches the recorder inside ReadingAct's recordManager to read the output
		// path its shadow was given.
		Field manager = ReadingAct.class.getDeclaredField("recordManager"), recorder = RecordManager.class.getDeclaredField("recorder");
		manager.setAccessible(true);
		recorder.setAccessible(true);
		String recorded = shadowOf((MediaRecorder) recorder.get(manager.get(reading))).getOutputPath();
		// The expected path is the book id, "_", the current page and ".mp4", for example the id
		// followed by "_0.mp4" on the first page.
		assertEquals(Constant.RECORD_FILE_PATH + reader.getBookId() + "_" + reading.getController().getCurrentPage() + ".mp4", recorded);
	}
}
