/*
 * SQLite store for shelf books, local audio tracks, downloaded audio albums, pending download
 * records and course books. Book rows map column by column to XingBookShelfBean. Audio and album
 * rows keep the whole object serialized in a data BLOB, plus a few columns used for filtering and
 * sorting. The downstate column exists in the shelf, audio and course tables, so setDownState
 * updates all three by orid. recoveryBooks reconciles shelf rows with the .orf files on disk and
 * relies on the created flag that onCreate sets.
 */
package com.qm.park.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import cn.tallenix.xbook.Book;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.bean.GameBookMark;
import com.qm.bean.PageBookMark;
import com.qm.bean.XbResource;
import com.qm.common.Constant;
import com.qm.common.XbResourceType;
import com.qm.ecloud.adapter.ECloudGradeDetailAdapter;
import com.qm.ecloud.bean.ECloudBook;
import com.qm.ecloud.bean.ECloudContent;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.reader.BookReader;
import com.qm.service.download.DownloadClient;
import com.qm.service.download.DownloadResouceBean;
import com.qm.xingbook.bean.XingBookShelfBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * 本地数据库：书架（奇米书）、本地音频、音频专辑、下载资源、奇米课书籍。
 * 下载状态取 XbResource.DOWNSTATE_*，不在库中时为 -1。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "qmpark.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which is empty, so existing tables would
	 * keep their old schema.
	 */
	private static final int DB_VERSION = 1;

	private static final String T_SHELF = "shelf_book";
	private static final String T_AUDIO = "local_audio";
	private static final String T_ALBUM = "audio_album";
	private static final String T_DOWNRES = "download_res";
	private static final String T_ECLOUD = "ecloud_book";

	/**
	 * The order here fixes the cursor indexes read in queryShelf (0 is orid, 11 is bookmark, 20 is
	 * groupid), so reordering it breaks that mapping.
	 */
	private static final String SHELF_COLUMNS = "orid,name,thumb,booktype,language,brief,summary,dversion,lversion,downstate,downurl,bookmark,dtime,rtime,readmode,autoflip,voiceopen,loopplay,materialid,musicopen,groupid";

	/**
	 * Used to reach DownloadClient when deleting downloads and when resuming them.
	 */
	private final Context context;
	/** 本次运行新建了数据库（首次安装），recoveryBooks 据此放入预置图书 */
	private boolean created = false;
	/**
	 * Held weakly so the helper does not keep the adapter alive; setDownState refreshes it when a
	 * course book finishes downloading.
	 */
	private WeakReference<ECloudGradeDetailAdapter> ecloudAdapter;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * SQLiteOpenHelper calls this on the first database access only when the file does not exist
	 * yet, so created becomes true only in the run that made the database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + T_SHELF + " (orid TEXT PRIMARY KEY, name TEXT, thumb TEXT, booktype INTEGER, language TEXT, brief TEXT, summary TEXT, dversion INTEGER, lversion INTEGER, downstate INTEGER, downurl TEXT, bookmark TEXT, dtime INTEGER, rtime INTEGER, readmode INTEGER, autoflip INTEGER, voiceopen INTEGER, loopplay INTEGER, materialid INTEGER, musicopen INTEGER, groupid INTEGER)");
		db.execSQL("CREATE TABLE " + T_AUDIO + " (orid TEXT PRIMARY KEY, restype INTEGER, albumid TEXT, od INTEGER, downstate INTEGER, dtime INTEGER, data BLOB)");
		db.execSQL("CREATE TABLE " + T_ALBUM + " (orid TEXT PRIMARY KEY, restype INTEGER, mark INTEGER, ctime INTEGER, mtime INTEGER, data BLOB)");
		db.execSQL("CREATE TABLE " + T_DOWNRES + " (id TEXT PRIMARY KEY, name TEXT, url TEXT, tasktype INTEGER)");
		db.execSQL("CREATE TABLE " + T_ECLOUD + " (orid TEXT PRIMARY KEY, name TEXT, summary TEXT, downurl TEXT, downstate INTEGER)");
		created = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/////////////////////////////////////// 书架 ///////////////////////////////////////

	/**
	 * @return 书架中该书的下载状态（XbResource.DOWNSTATE_*），不在书架时返回 -1
	 */
	public int getShelfBookDownState(String orid) {
		// Both a missing row and a null orid yield DOWNSTATE_NOEXIST; a null orid returns it
		// without running the query.
		return queryInt("SELECT downstate FROM " + T_SHELF + " WHERE orid=?", orid, XbResource.DOWNSTATE_NOEXIST);
	}

	public boolean isShelfBookInfoExistInDB(String orfId) {
		return getShelfBookDownState(orfId) != XbResource.DOWNSTATE_NOEXIST;
	}

	public XingBookShelfBean findShelfBookInfoFromDb(String bookId) {
		// A null id returns null without querying, and orid is the primary key, so the list holds
		// at most one book.
		ArrayList<XingBookShelfBean> list = bookId == null ? null : queryShelf("orid=?", new String[] { bookId });
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 记录最近阅读时间，同时保存书签和阅读设置（BookReader.saveTo 也经此保存）
	 */
	public void setLastRead(XingBookShelfBean book) {
		// Updates only the reading-time, bookmark and settings columns and leaves name, download
		// state and groupid alone. A book with no shelf row matches nothing and is not stored. The
		// bean's own rtime is changed as well.
		book.setRtime(System.currentTimeMillis());
		ContentValues cv = new ContentValues();
		cv.put("rtime", book.getRtime());
		// A null bookmark is stored as an empty string, and queryShelf later rebuilds a bookmark
		// object from that string.
		cv.put("bookmark", book.getBookMark() == null ? "" : book.getBookMark().toString());
		cv.put("readmode", book.getReadMode());
		cv.put("autoflip", book.isAutoFlip() ? 1 : 0);
		cv.put("voiceopen", book.isVoiceOpen() ? 1 : 0);
		cv.put("loopplay", book.isLoopPlay() ? 1 : 0);
		cv.put("materialid", book.getMaterialId());
		cv.put("musicopen", book.isMusicOpen() ? 1 : 0);
		getWritableDatabase().update(T_SHELF, cv, "orid=?", new String[] { book.getOrid() });
	}

	/**
	 * @param replace 为 true 时替换书架上已有的同一本书，否则已有时插入失败
	 */
	public boolean insertShelfBook(XingBookShelfBean book, boolean replace) {
		ContentValues cv = new ContentValues();
		cv.put("orid", book.getOrid());
		cv.put("name", book.getName());
		cv.put("thumb", book.getThumb());
		cv.put("booktype", book.getBookType());
		cv.put("language", book.getLanguage());
		cv.put("brief", book.getBrief());
		cv.put("summary", book.getSummary());
		cv.put("dversion", book.getdVersion());
		cv.put("lversion", book.getlVersion());
		// Clamps the stored state so that a row never reports anything lower than
		// DOWNSTATE_UNDOWNLOAD, which keeps "no row" distinguishable from a stored state.
		cv.put("downstate", Math.max(book.getDownstate(), XbResource.DOWNSTATE_UNDOWNLOAD));
		cv.put("downurl", book.getDownUrl());
		cv.put("bookmark", book.getBookMark() == null ? "" : book.getBookMark().toString());
		cv.put("dtime", book.getDtime());
		cv.put("rtime", book.getRtime());
		cv.put("readmode", book.getReadMode());
		cv.put("autoflip", book.isAutoFlip() ? 1 : 0);
		cv.put("voiceopen", book.isVoiceOpen() ? 1 : 0);
		cv.put("loopplay", book.isLoopPlay() ? 1 : 0);
		cv.put("materialid", book.getMaterialId());
		cv.put("musicopen", book.isMusicOpen() ? 1 : 0);
		cv.put("groupid", book.getGroupId());
		// With CONFLICT_IGNORE an existing orid makes the insert return -1, so the result is
		// false. CONFLICT_REPLACE instead rewrites every column from the bean, including the
		// bookmark and reading settings.
		return getWritableDatabase().insertWithOnConflict(T_SHELF, null, cv,
				replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/**
	 * 删除书架上的书：数据库记录、书籍文件和未完成的下载任务
	 */
	public boolean deleteShelfBooks(ArrayList<String> orids) {
		// The directory constant is joined directly with orid and ext, so it must end with a path
		// separator.
		return deleteDownloaded(T_SHELF, orids, Constant.BOOK_SHELF_PATH, ".orf");
	}

	/** 删除下载的资源：表中的记录、下载记录、未完成的下载任务和文件 */
	private boolean deleteDownloaded(String table, ArrayList<String> orids, String dir, String ext) {
		// The result is true in every case, so callers cannot tell whether any row, task or file
		// actually existed.
		SQLiteDatabase db = getWritableDatabase();
		DownloadClient client = DownloadClient.getInstance(context);
		for (String orid : orids) {
			db.delete(table, "orid=?", new String[] { orid });
			// Removing the download_res row keeps pickupDownload from restarting a deleted item.
			db.delete(T_DOWNRES, "id=?", new String[] { orid });
			client.delete(orid);
			new File(dir + orid + ext).delete();
		}
		return true;
	}

	/**
	 * 书架上的全部图书，最近下载的在前
	 */
	public ArrayList<XingBookShelfBean> listShelfTellStoryInfos() {
		return queryShelf(null, null);
	}

	private ArrayList<XingBookShelfBean> queryShelf(String where, String[] args) {
		ArrayList<XingBookShelfBean> list = new ArrayList<XingBookShelfBean>();
		// Null where and args select all rows, and every shelf query is ordered by dtime, newest
		// first.
		Cursor c = getReadableDatabase().query(T_SHELF, SHELF_COLUMNS.split(","), where, args, null, null, "dtime DESC");
		while (c.moveToNext()) {
			XingBookShelfBean b = new XingBookShelfBean(c.getString(0), c.getString(1));
			b.setThumb(c.getString(2));
			b.setBookType(c.getInt(3));
			b.setLanguage(c.getString(4));
			b.setBrief(c.getString(5));
			b.setSummary(c.getString(6));
			b.setdVersion(c.getInt(7));
			b.setlVersion(c.getInt(8));
			b.setDownstate(c.getInt(9));
			b.setDownUrl(c.getString(10));
			// Rows with book type 8 rebuild a GameBookMark and all other types rebuild a
			// PageBookMark, from the string written by setLastRead or insertShelfBook.
			b.setBookMark(b.getBookType() == 8 ? new GameBookMark(c.getString(11)) : new PageBookMark(c.getString(11)));
			b.setDtime(c.getLong(12));
			b.setRtime(c.getLong(13));
			b.setReadMode(c.getInt(14));
			// Booleans are stored as 1 or 0, and any value other than 1 reads back as false.
			b.setAutoFlip(c.getInt(15) == 1);
			b.setVoiceOpen(c.getInt(16) == 1);
			b.setLoopPlay(c.getInt(17) == 1);
			b.setMaterialId(c.getInt(18));
			b.setMusicOpen(c.getInt(19) == 1);
			b.setGroupId(c.getInt(20));
			list.add(b);
		}
		c.close();
		return list;
	}

	/**
	 * 按 BOOK_SHELF_PATH 下的 *.orf 文件恢复书架：数据库新建（首次安装）或测试模式时先放入预置图书（BooksInit），
	 * 并把没有记录的文件（课程书除外）读取书名后加入书架；有文件的记录置为已下载，文件已不存在的已下载记录被删除。
	 *
	 * @param owner 用于读取预置图书资源的类，为 null 时用本类
	 * @param listener 可为 null；onFileChange 的操作码 1 为加入、2 为删除，onComplete 返回书架上的图书数
	 */
	@SuppressWarnings("unchecked")
	public void recoveryBooks(boolean isTest, Class<InputStream> owner, RecoveryBooksProgressListener listener) {
		SQLiteDatabase db = getWritableDatabase();
		// Rebuild happens in test mode or in the run that created the database. Clearing created
		// makes a second call in the same run skip the preset books.
		boolean rebuild = isTest || created;
		if (rebuild) {
			created = false;
			// The double cast only changes the static type so that DatabaseHelper.class fits the
			// Class<InputStream> parameter; it is unchecked.
			BooksInit.init(owner != null ? owner : (Class<InputStream>) (Class<?>) DatabaseHelper.class);
		}
		// Course book files share the shelf directory, so their orids are collected to keep them
		// from being added as ordinary shelf books.
		HashSet<String> course = new HashSet<String>();
		Cursor c = db.query(T_ECLOUD, new String[] { "orid" }, null, null, null, null, null);
		while (c.moveToNext()) {
			course.add(c.getString(0));
		}
		c.close();
		HashSet<String> files = new HashSet<String>();
		File[] list = new File(Constant.BOOK_SHELF_PATH).listFiles();
		if (list != null) {
			for (File f : list) {
				String name = f.getName();
				// Directories and files without the .orf extension are ignored.
				if (!f.isFile() || !name.endsWith(".orf")) {
					continue;
				}
				// Strips the four-character ".orf" extension, so "abc.orf" gives orid "abc".
				String orid = name.substring(0, name.length() - 4);
				files.add(orid);
				int state = getShelfBookDownState(orid);
				// A file with no row is added only when rebuilding; otherwise it stays off the
				// shelf. A row in any other state whose file exists is marked downloaded, so a row
				// left at DOWNSTATE_DOWNLOADING becomes DOWNSTATE_DOWNLOADED.
				if (state == XbResource.DOWNSTATE_NOEXIST && rebuild && !course.contains(orid)) {
					insertShelfBook(readBookInfo(orid), true);
					if (listener != null) listener.onFileChange(f.getPath(), 1);
				} else if (state != XbResource.DOWNSTATE_NOEXIST && state != XbResource.DOWNSTATE_DOWNLOADED) {
					setDownState(orid, XbResource.DOWNSTATE_DOWNLOADED);
				}
			}
		}
		// Second pass: only rows marked downloaded whose file was not seen are removed. Rows in
		// other states stay even without a file, and rows just marked downloaded survive because
		// their files were seen.
		for (XingBookShelfBean b : queryShelf("downstate=?", new String[] { String.valueOf(XbResource.DOWNSTATE_DOWNLOADED) })) {
			if (!files.contains(b.getOrid())) {
				db.delete(T_SHELF, "orid=?", new String[] { b.getOrid() });
				if (listener != null) listener.onFileChange(Constant.BOOK_SHELF_PATH + b.getOrid() + ".orf", 2);
			}
		}
		// Passes "" because this SQL has no placeholder; a null arg would return the default 0
		// without querying.
		if (listener != null) listener.onComplete(queryInt("SELECT COUNT(*) FROM " + T_SHELF, "", 0));
	}

	/**
	 * 从书籍文件读取书名、简介和类型，读取失败时以 orid 为书名
	 */
	private XingBookShelfBean readBookInfo(String orid) {
		// Defaults are the orid as name, type 0 and downloaded state. Only an openBook result of 0
		// overwrites name, brief and type; any other result or an exception keeps the defaults,
		// and the reader is closed in every case.
		XingBookShelfBean bean = new XingBookShelfBean(orid, orid);
		bean.setBookType(0);
		bean.setDownstate(XbResource.DOWNSTATE_DOWNLOADED);
		BookReader reader = new BookReader();
		try {
			if (reader.openBook(bean, Locale.getDefault()) == 0) {
				Book book = reader.getBook();
				bean.setName(book.getName());
				bean.setBrief(book.getBrief());
				bean.setBookType(book.getCopyInfo().getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			reader.close();
		}
		return bean;
	}

	/**
	 * 继续上次被中断（仍为下载中状态）的下载：服务里还有的任务继续，没有的用保存的下载资源重新请求
	 */
	public void pickupDownload() {
		final ArrayList<DownloadResouceBean> list = new ArrayList<DownloadResouceBean>();
		String d = String.valueOf(XbResource.DOWNSTATE_DOWNLOADING);
		// Collects the saved download records whose orid is in the downloading state in any of the
		// three tables. An item in that state without a download_res row is not resumed.
		Cursor c = getReadableDatabase().rawQuery("SELECT id,name,url,tasktype FROM " + T_DOWNRES + " WHERE id IN (SELECT orid FROM "
				+ T_SHELF + " WHERE downstate=? UNION SELECT orid FROM " + T_AUDIO + " WHERE downstate=? UNION SELECT orid FROM "
				+ T_ECLOUD + " WHERE downstate=?)", new String[] { d, d, d });
		while (c.moveToNext()) {
			list.add(new DownloadResouceBean(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
		}
		c.close();
		// With nothing to resume, DownloadClient is not touched.
		if (list.isEmpty()) {
			return;
		}
		final DownloadClient client = DownloadClient.getInstance(context);
		// The resume loop is handed to whenReady as a Runnable, and the list and client are final
		// so that the anonymous class can capture them.
		client.whenReady(new Runnable() {
			@Override
			public void run() {
				for (DownloadResouceBean res : list) {
					// A task the client still knows is restarted by id; otherwise a new request is
					// built from the saved name, URL and task type.
					if (client.getTask(res.getId()) != null) {
						client.start(res.getId());
					} else {
						client.requestDownload(res.getId(), res.getName(), res.getUrl(), res.getTaskType());
					}
				}
			}
		});
	}

	/**
	 * 更新书架图书、本地音频或奇米课书籍的下载状态（由 DownloadClient 调用）
	 */
	public void setDownState(String orid, int downstate) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("downstate", downstate);
		// The same orid is updated in all three tables, and a table with no matching row is simply
		// unaffected.
		String[] args = new String[] { orid };
		db.update(T_SHELF, cv, "orid=?", args);
		db.update(T_AUDIO, cv, "orid=?", args);
		// The adapter is refreshed only when a course row changed, the new state is downloaded and
		// the adapter is still reachable. The refresh is posted to the main looper so
		// notifyDataSetChanged runs on the UI thread whichever thread calls this.
		if (db.update(T_ECLOUD, cv, "orid=?", args) > 0 && downstate == XbResource.DOWNSTATE_DOWNLOADED && ecloudAdapter != null) {
			final ECloudGradeDetailAdapter adapter = ecloudAdapter.get();
			if (adapter != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/////////////////////////////////////// 下载资源 ///////////////////////////////////////

	public void insertDownloadResouceBean(DownloadResouceBean res) {
		ContentValues cv = new ContentValues();
		cv.put("id", res.getId());
		cv.put("name", res.getName());
		cv.put("url", res.getUrl());
		cv.put("tasktype", res.getTaskType());
		// A second record with the same id overwrites the first.
		getWritableDatabase().insertWithOnConflict(T_DOWNRES, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public DownloadResouceBean findDownloadResouceBean(String taskId) {
		DownloadResouceBean res = null;
		// Returns null when there is no record for the id.
		Cursor c = getReadableDatabase().query(T_DOWNRES, new String[] { "id", "name", "url", "tasktype" }, "id=?", new String[] { taskId }, null, null, null);
		if (c.moveToFirst()) {
			res = new DownloadResouceBean(c.getString(0), c.getString(1), c.getString(2), c.getInt(3));
		}
		c.close();
		return res;
	}

	public void deleteDownloadResouceBean(DownloadResouceBean res) {
		getWritableDatabase().delete(T_DOWNRES, "id=?", new String[] { res.getId() });
	}

	/////////////////////////////////////// 音频 ///////////////////////////////////////

	public boolean insertShelfAudio(AudioBean audio) {
		// keepExisting false uses a plain insert, which returns -1 on a duplicate orid, so the
		// result is then false.
		return insertAudio(audio, false);
	}

	/**
	 * @param keepExisting 为 true 时已有的记录保留下载状态，改记入本专辑（albumid、od），否则已有时插入失败
	 */
	private boolean insertAudio(AudioBean audio, boolean keepExisting) {
		// A dtime of 0 counts as unset. Setting it on the bean before toBytes keeps the serialized
		// copy in step with the column.
		if (audio.getDtime() == 0) {
			audio.setDtime(System.currentTimeMillis());
		}
		ContentValues cv = new ContentValues();
		cv.put("orid", audio.getOrid());
		cv.put("restype", audio.getResType());
		cv.put("albumid", audio.getAlbumid());
		cv.put("od", audio.getOd());
		// New rows start undownloaded whatever state the bean carries.
		cv.put("downstate", XbResource.DOWNSTATE_UNDOWNLOAD);
		cv.put("dtime", audio.getDtime());
		cv.put("data", toBytes(audio));
		SQLiteDatabase db = getWritableDatabase();
		if (!keepExisting) {
			return db.insert(T_AUDIO, null, cv) != -1;
		}
		if (db.insertWithOnConflict(T_AUDIO, null, cv, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
			return true;
		}
		// Dropping these two columns makes the update keep the existing row's download state and
		// time while replacing restype, albumid, od and data.
		cv.remove("downstate");
		cv.remove("dtime");
		return db.update(T_AUDIO, cv, "orid=?", new String[] { audio.getOrid() }) > 0;
	}

	public boolean isLocalAudioIsExistInDb(String orid, int resType) {
		return getLocalAudiodownState(orid, resType) != XbResource.DOWNSTATE_NOEXIST;
	}

	/**
	 * @return 本地音频的下载状态，不在库中时返回 -1（orid 唯一，resType 不参与查询）
	 */
	public int getLocalAudiodownState(String orid, int resType) {
		return queryInt("SELECT downstate FROM " + T_AUDIO + " WHERE orid=?", orid, XbResource.DOWNSTATE_NOEXIST);
	}

	/**
	 * 删除本地音频：记录、音频文件和未完成的下载任务
	 */
	public boolean deleteShelfAudios(ArrayList<String> orids) {
		// Audio files live at FILE_AUDIO_DIR + orid + ".mp4", so that directory constant must end
		// with a separator.
		return deleteDownloaded(T_AUDIO, orids, com.qm.park.common.Constant.AUDIOFILE.FILE_AUDIO_DIR, ".mp4");
	}

	/**
	 * 删除下载的专辑及其音频
	 */
	public boolean deleteAudioAlbum(ArrayList<String> albumIds) {
		SQLiteDatabase db = getWritableDatabase();
		for (String albumId : albumIds) {
			ArrayList<String> orids = new ArrayList<String>();
			// Every track whose albumid matches is deleted through deleteShelfAudios, so its file,
			// download task and record go too, before the album row is removed.
			Cursor c = db.query(T_AUDIO, new String[] { "orid" }, "albumid=?", new String[] { albumId }, null, null, null);
			while (c.moveToNext()) {
				orids.add(c.getString(0));
			}
			c.close();
			deleteShelfAudios(orids);
			db.delete(T_ALBUM, "orid=?", new String[] { albumId });
		}
		return true;
	}

	/**
	 * 专辑记为已下载，并把其中的音频加入本地音频（已有的保留原状态）
	 */
	public boolean insertAudioAlbum(AudioAlbum album) {
		// setDownloaded runs before the mark is read, so the stored mark includes it. ctime is
		// kept if it was already set, while mtime is always reset, which orders albums newest
		// first in listMyAudios.
		album.setDownloaded();
		long now = System.currentTimeMillis();
		if (album.getCtime() == 0) {
			album.setCtime(now);
		}
		album.setMtime(now);
		ContentValues cv = new ContentValues();
		cv.put("orid", album.getOrid());
		cv.put("restype", album.getResType());
		cv.put("mark", album.getMark());
		cv.put("ctime", album.getCtime());
		cv.put("mtime", album.getMtime());
		cv.put("data", toBytes(album));
		// REPLACE overwrites any earlier copy of this album.
		if (getWritableDatabase().insertWithOnConflict(T_ALBUM, null, cv, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
			return false;
		}
		// Only AudioBean items are stored, each taking its albumid and od from the bean while an
		// existing track keeps its download state.
		for (Object item : album.getItems()) {
			if (item instanceof AudioBean) {
				insertAudio((AudioBean) item, true);
			}
		}
		return true;
	}

	/**
	 * @return 专辑的标记（AudioAlbum.MARK_*），不在库中时为 0
	 */
	public int getAudioAlbumMark(String orid, int resType) {
		// Returns 0 when there is no row, and resType takes no part in the lookup.
		return queryInt("SELECT mark FROM " + T_ALBUM + " WHERE orid=?", orid, 0);
	}

	/**
	 * @return 已下载的专辑（内容为库中属于该专辑的音频），没有时返回 null
	 */
	public AudioAlbum getDownAudioAlbum(String albumId) {
		AudioAlbum album = null;
		Cursor c = getReadableDatabase().query(T_ALBUM, new String[] { "data", "mark" }, "orid=?", new String[] { albumId }, null, null, null);
		// A row whose mark lacks MARK_DOWNLOAD yields null, just as a missing row does.
		if (c.moveToFirst() && (c.getInt(1) & AudioAlbum.MARK_DOWNLOAD) != 0) {
			album = (AudioAlbum) fromBytes(c.getBlob(0));
		}
		c.close();
		if (album != null) {
			// The serialized item list is discarded and replaced by this album's rows ordered by
			// od, so the tracks carry their current download states.
			album.clearAudio();
			for (Object audio : queryAudios("albumid=?", new String[] { albumId }, "od")) {
				album.addItem(audio);
			}
		}
		return album;
	}

	/**
	 * 按基础类型列出本地音频：“单曲”（类型 baseType）和已下载的“专辑”（baseType 的系列类型）
	 */
	public void listMyAudios(int baseType, LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> out) {
		// The map is cleared first, so it ends empty when neither block has content.
		out.clear();
		String[] args = new String[] { String.valueOf(baseType) };
		// Query arguments are bound as text, so CAST is needed for the masked integer to compare
		// equal to baseType.
		ArrayList<Object> audios = queryAudios("(restype & 4080)=CAST(? AS INTEGER)", args, "dtime DESC");
		// 单曲按列表中的位置编号，播放时取第 od-1 首
		for (int i = 0; i < audios.size(); i++) {
			((AudioBean) audios.get(i)).setOd(i + 1);
		}
		ArrayList<Object> albums = new ArrayList<Object>();
		// Keeps only albums whose mark has the lowest bit set. The mark column then overrides the
		// mark in the serialized object.
		Cursor c = getReadableDatabase().query(T_ALBUM, new String[] { "data", "mark" }, "(restype & 4080)=CAST(? AS INTEGER) AND (mark & 1)=1", args, null, null, "mtime DESC");
		while (c.moveToNext()) {
			AudioAlbum album = (AudioAlbum) fromBytes(c.getBlob(0));
			album.setMark(c.getInt(1));
			albums.add(album);
		}
		c.close();
		// Blocks are put in insertion order, so singles come before albums, and empty blocks are
		// left out.
		if (!audios.isEmpty()) {
			out.put(blockTitle(baseType, "单曲"), audios);
		}
		if (!albums.isEmpty()) {
			out.put(blockTitle(baseType | XbResourceType.XBRESTYPE_MARK_SERIES, "专辑"), albums);
		}
	}

	private static XbResourceBlockTitle blockTitle(int resType, String title) {
		XbResourceBlockTitle t = new XbResourceBlockTitle();
		t.setResType(resType);
		t.setTitle(title);
		return t;
	}

	private ArrayList<Object> queryAudios(String where, String[] args, String order) {
		ArrayList<Object> list = new ArrayList<Object>();
		Cursor c = getReadableDatabase().query(T_AUDIO, new String[] { "data", "downstate" }, where, args, null, null, order);
		while (c.moveToNext()) {
			AudioBean audio = (AudioBean) fromBytes(c.getBlob(0));
			audio.setDownstate(c.getInt(1));
			list.add(audio);
		}
		c.close();
		return list;
	}

	/////////////////////////////////////// 奇米课 ///////////////////////////////////////

	public void setEcloudBookAdapter(ECloudGradeDetailAdapter adapter) {
		// Replaces any earlier adapter, held weakly so that it can still be garbage-collected.
		ecloudAdapter = new WeakReference<ECloudGradeDetailAdapter>(adapter);
	}

	public void clearECloudBooks() {
		getWritableDatabase().delete(T_ECLOUD, null, null);
	}

	/**
	 * 记录课程书籍；书籍文件已在 BOOK_SHELF_PATH 时为已下载，否则沿用下载记录的状态（没有时为未下载）
	 */
	public void addECloudBook(ECloudBook book) {
		if (book == null) {
			return;
		}
		// Checks run in order: an existing file gives downloaded; otherwise a saved download
		// record gives DOWNLOAD_PAUSE; otherwise the state is undownloaded.
		int state = new File(Constant.BOOK_SHELF_PATH + book.getOrid() + ".orf").exists() ? XbResource.DOWNSTATE_DOWNLOADED
				: findDownloadResouceBean(book.getOrid()) != null ? XbResource.DOWNSTATE_DOWNLOAD_PAUSE : XbResource.DOWNSTATE_UNDOWNLOAD;
		ContentValues cv = new ContentValues();
		cv.put("orid", book.getOrid());
		cv.put("name", book.getName());
		cv.put("summary", book.getSummary());
		cv.put("downurl", book.getDownUrl());
		cv.put("downstate", state);
		getWritableDatabase().insertWithOnConflict(T_ECLOUD, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void setECloudBooks(ArrayList<ECloudContent> contents) {
		// Clearing first makes the table hold exactly the given books, and a null list leaves it
		// empty.
		clearECloudBooks();
		if (contents != null) {
			for (ECloudContent content : contents) {
				addECloudBook(content.getBook());
			}
		}
	}

	/////////////////////////////////////// 工具 ///////////////////////////////////////

	/** arg 为 null 时（没有该记录）返回 def；sql 不带参数时 arg 传 "" */
	private int queryInt(String sql, String arg, int def) {
		if (arg == null) {
			return def;
		}
		// Whether to bind arg is decided by looking for a '?' in the SQL, so a query with one
		// placeholder gets exactly one argument.
		Cursor c = getReadableDatabase().rawQuery(sql, sql.indexOf('?') < 0 ? null : new String[] { arg });
		// Only the first row's first column is read, and an empty result gives def.
		int v = c.moveToFirst() ? c.getInt(0) : def;
		c.close();
		return v;
	}

	/**
	 * Uses Java serialization, so the object must be Serializable; a write failure is rethrown as
	 * IllegalStateException.
	 */
	private static byte[] toBytes(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			oos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Any read failure, including an unknown class, becomes an IllegalStateException that
	 * propagates out of the calling query instead of skipping the row.
	 */
	private static Object fromBytes(byte[] data) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
