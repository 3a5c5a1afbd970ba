package com.qm.reader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.item.AudioItem;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.TextItem;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.page.ImagePage;

import com.qm.bean.PageBookMark;
import com.qm.common.Constant;
import com.qm.xingbook.bean.XingBookShelfBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

/** 预置图书经 BookReader 打开：封面、正文页、项、媒体和错误码 */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
	static final String BOOK = "18340d99773049c199dfd0bfdd07a12b-128-3";

	static File copyAsset(String name) throws Exception {
		File dir = new File(Constant.BOOK_SHELF_PATH);
		dir.mkdirs();
		File f = new File(dir, name + ".orf");
		try (InputStream in = BookReaderTest.class.getResourceAsStream("/assets/" + BOOK + ".orf");
				FileOutputStream out = new FileOutputStream(f)) {
			byte[] b = new byte[8192];
			for (int c; (c = in.read(b)) > 0;)
				out.write(b, 0, c);
		}
		return f;
	}

	@Before
	public void setUp() throws Exception {
		copyAsset(BOOK);
	}

	@Test
	public void opensSampleBook() throws Exception {
		BookReader reader = new BookReader();
		assertEquals(0, reader.openBook(new XingBookShelfBean(BOOK, ""), Locale.CHINA));
		Book book = reader.getBook();
		assertEquals("小星星的一天", book.getName());
		assertEquals(1, book.getCopyInfo().getType());
		assertEquals(768, book.getSetup().bookWidth);
		assertEquals(3, book.getPages().length);
		assertTrue(book.getFrontPage() instanceof ImagePage);
		assertEquals(-1, book.getFrontPage().getGroupId());
		assertEquals(-2, book.getBackPage().getGroupId());
		for (int i = 0; i < 3; i++) {
			assertEquals(i, book.getPage(i).getPageId());
			assertEquals(1, book.getPage(i).getGroupId());
		}
		BasePage p1 = book.getPage(0);
		assertEquals(3, p1.getItems().size());
		assertEquals(3, p1.getReadAudioItemId());
		BaseItem audio = p1.getItems().get(p1.getReadAudioItemId() - 1);
		assertEquals(2, audio.getType());
		assertEquals(8, ((AudioItem) audio).getAudioIndex());
		assertTrue(((TextItem) p1.getItems().get(0)).getText().startsWith("夜里"));
		assertEquals(1, p1.getItems().get(1).getpAnimas().length);

		Bitmap bg = reader.getBitmapMedia(p1.getBgImgIndex());
		assertNotNull(bg);
		assertEquals(96, bg.getWidth());
		assertNull(reader.getMedia(0));
		assertNull(reader.getMedia(99));
		MediaInfo info = reader.getMediaInfo(8);
		assertTrue(info.getLength() > 44 && info.getOffset() > 0);
		info.close();

		assertEquals("中文", reader.getCurrentMaterial().getName());
		assertTrue(reader.getBookmark() instanceof PageBookMark);
		assertFalse(reader.getBookmark().hasMark());
		reader.onGroupChange(1);
		reader.onPageChange(2);
		assertEquals(2, ((PageBookMark) reader.getBookmark()).getMark());
		reader.close();
	}

	@Test
	public void returnsErrorCodes() throws Exception {
		BookReader reader = new BookReader();
		assertEquals(1, reader.openBook(new XingBookShelfBean("missing", ""), Locale.CHINA));
		assertEquals(4, openPatched(reader, 4, 0x7f));
		assertEquals(6, openPatched(reader, 5, 0));
		assertEquals(2, openPatched(reader, 0, 'X'));
	}

	private int openPatched(BookReader reader, int pos, int value) throws Exception {
		File f = copyAsset("patched");
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.seek(pos);
			raf.write(value);
		}
		return reader.openBook(new XingBookShelfBean("patched", ""), Locale.CHINA);
	}
}
