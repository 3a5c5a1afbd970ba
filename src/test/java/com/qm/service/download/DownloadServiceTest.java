/*
 * Tests book downloads across the store rows, the download client and the download service. Each
 * test opens the store and taps a row's option button; server.throttle slows the transfer so that
 * a download can be caught partway. Progress is judged by three things: the .tmp file in the
 * download path, the finished file in the shelf path, and the shelf state that downstate reads
 * from the database. The cases are pause, resume and delete; resuming after the service is torn
 * down and created anew; a queued book that is started again and then deleted; and a download
 * whose final move fails.
 */
package com.qm.service.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.activity.HomeActivity;
import com.qm.xingbook.activity.MyDownXingBookActivity;
import com.qm.xingbook.activity.XingBookMainActivityTest;
import com.qm.xingbook.ui.XingBookListItemUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** 奇米书下载：暂停、继续、下载中删除，以及退出应用后再启动时接着下载 */
public class DownloadServiceTest extends AppTestBase {
	/**
	 * This is the copy the test server sends; a finished download must match it byte for byte.
	 */
	static final File SAMPLE = new File("stubs/server/media/book/18340d99773049c199dfd0bfdd07a12b.orf");

	static Button option(XingBookListItemUI row) {
		return row.findViewById(R.id.tellstoryitemui_optionbtn);
	}

	/**
	 * Partial data is written to DOWNLOAD_PATH as id.orf.tmp, and its length is how the tests
	 * measure progress.
	 */
	static File tmp(String id) {
		return new File(Constant.DOWNLOAD_PATH + id + ".orf.tmp");
	}

	/** 等到下载了一部分 */
	static void waitPartly(XingBookListItemUI row, String id) {
		// Both conditions are needed: the button reading 暂停 shows the download is active, and a
		// nonzero tmp length shows that bytes have arrived.
		waitFor(() -> "暂停".contentEquals(option(row).getText()) && tmp(id).length() > 0, 20000);
	}

	static int downstate(String id) {
		return Manager.getInstanceCanNull().getDatabaseHelper().getShelfBookDownState(id);
	}

	@Test
	public void pausesResumesAndDeletesBookDownloads() throws Exception {
		HomeActivity home = home();
		List<XingBookListItemUI> rows = XingBookMainActivityTest.allRows(XingBookMainActivityTest.openStore(home));
		// Throttling slows the first book so that it is still downloading when it gets paused.
		server.throttle(8000);
		XingBookListItemUI first = rows.get(0);
		option(first).performClick();
		waitPartly(first, "bk1001");

		option(first).performClick();
		waitFor(() -> "继续".contentEquals(option(first).getText()), 10000);
		// The length is sampled again 400 ms later; equal sizes show that writing stopped, and the
		// size must lie strictly between zero and the full sample.
		long paused = tmp("bk1001").length();
		Thread.sleep(400);
		assertEquals(paused, tmp("bk1001").length());
		assertTrue(paused > 0 && paused < SAMPLE.length());
		// The state values the test expects are 2 while paused, 4 once the button reads 打开, -1
		// after deletion, and 3 when the button reads 重试.
		assertEquals(2, downstate("bk1001"));

		server.throttle(0);
		option(first).performClick();
		waitFor(() -> "打开".contentEquals(option(first).getText()), 20000);
		// Files.mismatch returns -1 only when the two files are identical, so the shelf copy must
		// equal the sample.
		assertEquals(-1, Files.mismatch(SAMPLE.toPath(), new File(Constant.BOOK_SHELF_PATH + "bk1001.orf").toPath()));
		assertEquals(4, downstate("bk1001"));

		// 下载中在「我下载的奇米书」里删除
		server.throttle(4000);
		XingBookListItemUI third = rows.get(2);
		option(third).performClick();
		waitPartly(third, "bk1003");
		MyDownXingBookActivity shelf = com.qm.xingbook.activity.MyDownXingBookActivityTest.openShelf(home);
		ListView list = views(shelf.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> texts(list).contains("小兔子上幼儿园"), 10000);
		click(shelf, R.id.parkeditlayout_edit);
		// In edit mode a row click selects that row, and only the third book's row is selected
		// before the delete.
		for (XingBookListItemUI row : views(list, XingBookListItemUI.class))
			if (texts(row).contains("小兔子上幼儿园"))
				XingBookMainActivityTest.rowClick(row).performClick();
		// The book must still be downloading when it is deleted.
		assertEquals("暂停", option(third).getText().toString());
		click(shelf, R.id.parkeditlayout_delete);
		waitFor(() -> !tmp("bk1003").exists() && "下载".contentEquals(option(third).getText()), 10000);
		assertEquals(-1, downstate("bk1003"));
		// Deletion must clear the client's task as well as the files.
		assertNull(Manager.getInstanceCanNull().getDownloadClient().getTask("bk1003"));
		assertFalse(new File(Constant.BOOK_SHELF_PATH + "bk1003.orf").exists());
	}

	@Test
	public void picksUpAnInterruptedDownloadAfterRestart() throws Exception {
		ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class, startApp()).setup();
		List<XingBookListItemUI> rows = XingBookMainActivityTest.allRows(XingBookMainActivityTest.openStore(app.get()));
		server.throttle(8000);
		option(rows.get(0)).performClick();
		waitPartly(rows.get(0), "bk1001");

		// 退出应用：主界面销毁，下载客户端解绑，系统解绑并停止下载服务
		app.pause().stop().destroy();
		downloadService.onUnbind(new Intent());
		downloadService.onDestroy();
		// 此后的绑定（应用迟到的回调会新建 Manager）连到新的下载服务，如同系统会新起一个（先登记，因为 create() 会运行主线程上迟到的回调）
		Application ctx = RuntimeEnvironment.getApplication();
		ServiceController<DownloadService> next = Robolectric.buildService(DownloadService.class);
		shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, DownloadService.class), next.get().onBind(new Intent()));
		downloadService = next.create().get();
		// cut holds the previous sample, kept in an array so the lambda can change it; the wait
		// ends when two samples in a row match, meaning the tmp file stopped growing.
		long[] cut = { -1 };
		waitFor(() -> {
			long now = tmp("bk1001").length();
			boolean still = now == cut[0];
			cut[0] = now;
			return still;
		}, 10000);
		// The stopped file is only partial, so the next start has something to pick up.
		assertTrue(cut[0] > 0 && cut[0] < SAMPLE.length());

		// 再启动：新的下载服务，StartAct 接着下载
		server.throttle(0);
		// A new home with no throttle has to finish the download and match the sample.
		home();
		waitFor(() -> downstate("bk1001") == 4, 20000);
		assertEquals(-1, Files.mismatch(SAMPLE.toPath(), new File(Constant.BOOK_SHELF_PATH + "bk1001.orf").toPath()));
	}

	/** 排队等候的书：再次开始不会再下一遍，删除后也不再下载 */
	@Test
	public void waitingBookStartsOnceAndIsDeletedForGood() {
		List<XingBookListItemUI> rows = XingBookMainActivityTest.allRows(XingBookMainActivityTest.openStore(home()));
		server.throttle(8000);
		option(rows.get(0)).performClick();
		waitPartly(rows.get(0), "bk1001");
		option(rows.get(2)).performClick();
		DownloadClient client = Manager.getInstanceCanNull().getDownloadClient();
		// The third book must be registered in both the client and the service's task map while
		// the first book is still downloading slowly.
		waitFor(() -> client.getTask("bk1003") != null && downloadService.taskMap.containsKey("bk1003"), 10000);
		// Starting a book that is already waiting and then deleting it must leave no task behind.
		client.start("bk1003");
		client.delete("bk1003");
		waitFor(() -> client.getTask("bk1003") == null, 10000);
		server.throttle(0);
		waitFor(() -> downstate("bk1001") == 4, 20000);
		// Waiting for the book pool to go idle and empty ensures any run of the deleted book would
		// have finished before the file check.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) downloadService.taskPoolMap.get(TaskItem.TASK_TYPE_XINGBOOK);
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 20000);
		assertFalse(new File(Constant.DOWNLOAD_PATH + "bk1003.orf").exists());
		assertTrue(downloadService.taskMap.isEmpty());
	}

	/** 下好的文件放不到位（同名目录挡着）时报下载出错，不算下载完成 */
	@Test
	public void failsWhenTheDownloadCannotBePutInPlace() {
		List<XingBookListItemUI> rows = XingBookMainActivityTest.allRows(XingBookMainActivityTest.openStore(home()));
		// A directory named like the finished file stands in the way of the move; mkdirs on the
		// child x leaves that directory non-empty.
		assertTrue(new File(Constant.DOWNLOAD_PATH + "bk1001.orf", "x").mkdirs());
		option(rows.get(0)).performClick();
		// The wait accepts either end state, so a wrong success also ends it; settle then lets the
		// UI catch up before the checks.
		waitFor(() -> downstate("bk1001") == 3 || downstate("bk1001") == 4, 20000);
		settle();
		assertEquals(3, downstate("bk1001"));
		assertEquals("重试", option(rows.get(0)).getText().toString());
		assertFalse(new File(Constant.BOOK_SHELF_PATH + "bk1001.orf").exists());
	}
}
