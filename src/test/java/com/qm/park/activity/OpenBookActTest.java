/*
 * Tests how OpenBookAct opens a book and what it reports for books it cannot open. open starts the
 * activity with a book id and an optional bookmark, then waits until the activity finishes or
 * drops its "正在打开奇米书" text. shelve creates a downloaded shelf entry whose file is a copy of the
 * bundled book with one byte changed. Reading screens started along the way are destroyed after
 * each test through ReadingFlowTest.closeShown.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.helper.DatabaseHelper;
import com.qm.xingbook.bean.XingBookShelfBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** 打开奇米书的分支：按书签里的素材打开并直达书签页；不在书架、未下载完、文件损坏或版本不符时的提示 */
public class OpenBookActTest extends AppTestBase {

	private static OpenBookAct open(String id, String bookmark) {
		Intent intent = new Intent().putExtra(OpenBookAct.EXTRA_BOOK_ID, id);
		if (bookmark != null)
			intent.putExtra(OpenBookAct.EXTRA_BOOKMARK, bookmark);
		OpenBookAct act = Robolectric.buildActivity(OpenBookAct.class, intent).setup().get();
		// Waiting for either condition lets both the opened case and the failed case be checked.
		waitFor(() -> act.isFinishing() || !texts(act.getWindow().getDecorView()).contains("正在打开奇米书"), 10000);
		return act;
	}

	/** 书架上一本已下载的书，文件为预置书在 pos 处改成 value（pos 为 -1 时不改） */
	private static void shelve(String id, int pos, int value) throws Exception {
		File f = new File(Constant.BOOK_SHELF_PATH + id + ".orf");
		// Copies the bundled book's file under the new id, so the patched byte is the only
		// difference.
		Files.copy(new File(Constant.BOOK_SHELF_PATH + ReadingFlowTest.BOOK + ".orf").toPath(), f.toPath());
		if (pos >= 0) {
			try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
				// Writes one byte at pos: 'X' at 0 for badmagic, and 2 or 0 at 5 for newer and
				// older.
				raf.seek(pos);
				raf.write(value);
			}
		}
		XingBookShelfBean b = new XingBookShelfBean(id, id);
		// State 4 is the downloaded state the doc comment describes; state 1 is used below for a
		// download still running.
		b.setDownstate(4);
		Manager.getInstanceCanNull().getDatabaseHelper().insertShelfBook(b, true);
	}

	@After
	public void closeReading() {
		ReadingFlowTest.closeShown();
	}

	@Test
	public void opensByBookmarkMaterialAndReportsWhatCannotOpen() throws Exception {
		home();
		// 书签 "素材,...,页"：用 English 打开并直接进第二页
		OpenBookAct act = open(ReadingFlowTest.BOOK, "2,0,1");
		FCViewAct cover = ReadingFlowTest.show(act);
		assertTrue(texts(cover.getFcView()).contains("A Day of Little Star"));
		ReadingAct reading = ReadingFlowTest.show(cover);
		assertEquals(1, reading.getController().getCurrentPage());

		// A book id that was never put on the shelf.
		assertTrue(texts(open("bk1002", null).getWindow().getDecorView()).contains("您还没有这本书"));
		DatabaseHelper db = Manager.getInstanceCanNull().getDatabaseHelper();
		XingBookShelfBean loading = new XingBookShelfBean("bk1004", "小兔子交朋友");
		loading.setDownstate(1);
		db.insertShelfBook(loading, true);
		assertTrue(texts(open("bk1004", null).getWindow().getDecorView()).contains("这本书当前不能打开！"));

		shelve("badmagic", 0, 'X');
		shelve("newer", 5, 2);
		shelve("older", 5, 0);
		assertTrue(texts(open("badmagic", null).getWindow().getDecorView()).contains("图书解析失败"));
		assertTrue(texts(open("newer", null).getWindow().getDecorView()).contains("不支持此版本的图书，请升级应用"));
		assertTrue(texts(open("older", null).getWindow().getDecorView()).contains("图书版本过低，请重新下载"));
	}
}
