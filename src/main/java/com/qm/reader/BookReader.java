/*
 * Opens a shelf book file, checks its binary header and media table, inflates the XML descriptor
 * and builds a Book of pages, items, events and animations for one chosen material. open runs
 * readHeader and then parse twice: once to learn the materials, then again for the chosen one.
 * useMaterial later reparses the descriptor held in memory. Media are served on demand by 1-based
 * index as streams, bitmaps or file ranges. Group and page changes update the bookmark, and saveTo
 * writes it back to the shelf entry together with the reading settings.
 */
package com.qm.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.ChapterGroup;
import cn.tallenix.xbook.Game;
import cn.tallenix.xbook.Material;
import cn.tallenix.xbook.ORID;
import cn.tallenix.xbook.Person;
import cn.tallenix.xbook.Setup;
import cn.tallenix.xbook.TextStyle;
import cn.tallenix.xbook.io.BufferInputStream;
import cn.tallenix.xbook.io.MediaInfo;
import cn.tallenix.xbook.item.AudioItem;
import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.ButtonItem;
import cn.tallenix.xbook.item.FrameItem;
import cn.tallenix.xbook.item.ImageItem;
import cn.tallenix.xbook.item.ItemOption;
import cn.tallenix.xbook.item.NetVideoItem;
import cn.tallenix.xbook.item.PasterGroupItem;
import cn.tallenix.xbook.item.SlideItem;
import cn.tallenix.xbook.item.TextItem;
import cn.tallenix.xbook.item.VideoItem;
import cn.tallenix.xbook.item.WebItem;
import cn.tallenix.xbook.page.BasePage;
import cn.tallenix.xbook.page.ImagePage;
import cn.tallenix.xbook.util.Bound;
import cn.tallenix.xbook.util.ItemEvent;
import cn.tallenix.xbook.util.PreinstallAnima;
import cn.tallenix.xbook.util.StringUtil;
import cn.tallenix.xbook.util.TextContainer;

import com.qm.bean.BookMark;
import com.qm.bean.GameBookMark;
import com.qm.bean.PageBookMark;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.park.helper.DatabaseHelper;
import com.qm.xingbook.bean.XingBookShelfBean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * 奇米书阅读器：打开书架上的 Constant.BOOK_SHELF_PATH + orid + ".orf"，解析描述块，按序号提供媒体，保存阅读设置。
 * <pre>
 * .orf layout (big endian):
 *   0      4    magic "ORF\0"
 *   4      2    format version (VERSION_MIN..VERSION_MAX)
 *   6      2    flags: bit0 descriptor gzip'd (Setup.isTextZip), bit1 encrypted (Setup.isTextEnc, not supported)
 *   8      4    media count N
 *   12     8N   media table: N x (u32 absolute offset, u32 length); media are referred to by 1-based index, 0 = none
 *   12+8N  4    descriptor length D, then D bytes of UTF-8 XML (the descriptor)
 *   then the media bytes, stored raw (png/jpg, audio, video), so MediaInfo hands (fd, offset, length) to MediaPlayer.
 * Descriptor (all values are attributes; ints default 0, booleans "true"/"false", colours hex AARRGGBB):
 *   &lt;book name="name|subName|serialName" brief tags="a,b" copy(CopyInfo type)&gt;
 *   &lt;setup orient size="w,h" pause front back bgImage bgMusic thumb sleep sleepImage sleepMusic listStyle userCover
 *          hideLevels bgDirPage gameGroup/&gt;
 *   &lt;author id(32 hex) locale(zh_CN) role name/&gt;   &lt;material id(1..) locale icon name/&gt;
 *   &lt;page group(1 main,-1 front cover,-2 back cover) material(0 = every material) type name thumb bg bgOption scr
 *         flip in out read(item id of the page's narration)&gt; items &lt;/page&gt;   &lt;game type(5,6,7)&gt; pages &lt;/game&gt;
 *   &lt;item type bound="x,y,w,h" group hide mutex visible auto ...&gt; events, animas &lt;/item&gt;, by type:
 *     0 text size color gravity bold italic lineSpace shadow="r,dx,dy,color" bg border borderColor radius padding="l,t,r,b"
 *     1 image | 2 audio delay image | 3 video image | 4 hotlink | 5 images="i,j,.." interval | 6 images duration loop
 *     7 image sel buttonGroup | 9 url | 11 images | 12 camera | 14 url image
 *   &lt;event type action target targetAni sourceAni time navGroup navPage lang url hide recommend/&gt;
 *   &lt;anima id type(1 alpha,2 translate,3 scale,4 rotate) params="..." auto delay duration repeat repeatMode speed end fill/&gt;
 *   An item's id is its 1-based position in its page; a page's id is its 0-based position in its group.
 * openBook: 0 ok, 1 file unreadable, 2 bad magic, 3 table/descriptor out of the file, 4 version too new or encrypted,
 *   5 descriptor error, 6 version too old.
 * </pre>
 */
public class BookReader {
	public static final int VERSION_MIN = 1;
	public static final int VERSION_MAX = 1;
	/**
	 * Compared with the first int of the file, which readInt reads big-endian.
	 */
	private static final int MAGIC = 0x4F524600;

	private XingBookShelfBean bean;
	private String path;
	/**
	 * Inflated descriptor XML, kept after open so useMaterial can reparse without touching the
	 * file; null after close or a failed parse.
	 */
	private byte[] descriptor;
	private boolean descriptorZipped;
	/**
	 * Parallel arrays indexed by media number minus one; each offset and length has already been
	 * checked to lie inside the file.
	 */
	private int[] mediaOffsets;
	private int[] mediaLengths;

	private Book book;
	/**
	 * The main group's pages from the last parse, kept so onGroupChange can restore them after a
	 * game has replaced the book's pages.
	 */
	private BasePage[] mainPages;
	private Material[] materials = new Material[0];
	/**
	 * Id of the material whose pages the current book holds.
	 */
	private int materialId = 1;
	private BookMark bookmark;
	/**
	 * -1 until onGroupChange is called; onPageChange writes a page bookmark only when this equals
	 * the main group id.
	 */
	private int groupId = -1;
	private int pageId;

	private int read = XingBookShelfBean.READMODE_NORMAL;
	private boolean autoFlip;
	private boolean voiceOpen = true;
	private boolean musicOpen = true;

	/**
	 * Prefers the material stored on the shelf entry and falls back to one whose language matches
	 * the locale.
	 */
	public int openBook(XingBookShelfBean bean, Locale locale) {
		return open(bean, locale, bean.getMaterialId());
	}

	/**
	 * Without a locale, an unknown materialId falls straight back to the first material.
	 */
	public int openBook(XingBookShelfBean bean, int materialId) {
		return open(bean, null, materialId);
	}

	private synchronized int open(XingBookShelfBean bean, Locale locale, int wantMaterial) {
		// Clears the previous file's path, descriptor and media table before the new file is read.
		close();
		String file = Constant.BOOK_SHELF_PATH + bean.getOrid() + ".orf";
		int ret = readHeader(file);
		if (ret != 0) {
			return ret;
		}
		try {
			// The first pass only collects the material list; material 0 keeps just the pages
			// without a material attribute.
			parse(0);
			// Example: materials 1 (zh) and 2 (en), wanted 5, locale en. 5 is unknown, so mid
			// starts at 0 and the loop picks 2 by language; with no locale it falls to
			// materials[0], which parse always provides.
			int mid = getMaterialById(wantMaterial) != null ? wantMaterial : 0;
			for (int i = 0; mid == 0 && locale != null && i < materials.length; i++) {
				if (materials[i].getLocale() != null && materials[i].getLocale().getLanguage().equals(locale.getLanguage()))
					mid = materials[i].getId();
			}
			materialId = mid != 0 ? mid : materials[0].getId();
			parse(materialId);
		} catch (XmlPullParserException | IOException | RuntimeException e) {
			// Unknown item or animation types, bad numbers and an event or anima outside an item
			// all end here and are reported as code 5.
			e.printStackTrace();
			descriptor = null;
			return 5;
		}
		this.bean = bean;
		this.path = file;
		read = bean.getReadMode();
		autoFlip = bean.isAutoFlip();
		voiceOpen = bean.isVoiceOpen();
		musicOpen = bean.isMusicOpen();
		// A fresh open starts outside any group, at page 0.
		groupId = -1;
		pageId = 0;
		bookmark = bean.getBookMark();
		// Copy type 8 uses a GameBookMark holding read flags per game; the table is rebuilt when
		// missing or when its game count differs from the book's.
		if (book.getCopyInfo().getType() == 8) {
			GameBookMark mark = bookmark instanceof GameBookMark ? (GameBookMark) bookmark : new GameBookMark("");
			boolean[][] m = mark.getMark();
			if (m == null || m.length != book.getGames().length)
				mark.initMark(book);
			bookmark = mark;
		} else {
			// Any other book gets a page bookmark; a stored page beyond the main pages, such as 12
			// in a 10-page book, is cleared.
			if (!(bookmark instanceof PageBookMark))
				bookmark = new PageBookMark("");
			if (((PageBookMark) bookmark).getMark() >= mainPages.length)
				bookmark.clear();
		}
		// Writes the possibly replaced bookmark back to the shelf entry.
		bean.setBookMark(bookmark);
		return 0;
	}

	/** 读文件头和媒体表，取出描述块 */
	private int readHeader(String file) {
		// Fields are assigned only after every check passes, so a failed read leaves the reader
		// closed.
		if (!new File(file).canRead())
			return 1;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long size = raf.length();
			// 16 bytes is the smallest file that can hold the 12-byte header plus the descriptor
			// length field.
			if (size < 16 || raf.readInt() != MAGIC)
				return 2;
			int version = raf.readUnsignedShort();
			int flags = raf.readUnsignedShort();
			// A newer version and the encrypted flag (bit1) share code 4, and both are checked
			// before the too-old case.
			if (version > VERSION_MAX || (flags & 2) != 0)
				return 4;
			if (version < VERSION_MIN)
				return 6;
			int n = raf.readInt();
			// The table of n 8-byte entries plus the 4-byte descriptor length must fit; with n = 3
			// the file needs at least 16 + 24 = 40 bytes.
			if (n < 0 || 16 + 8L * n > size)
				return 3;
			int[] offsets = new int[n], lengths = new int[n];
			for (int i = 0; i < n; i++) {
				offsets[i] = raf.readInt();
				lengths[i] = raf.readInt();
				// The sum is taken as long, so an offset near Integer.MAX_VALUE plus a length
				// cannot wrap negative and slip past the size check.
				if (offsets[i] < 0 || lengths[i] < 0 || (long) offsets[i] + lengths[i] > size)
					return 3;
			}
			int d = raf.readInt();
			// Rejects an empty descriptor as well as one running past the end of the file.
			if (d <= 0 || raf.getFilePointer() + d > size)
				return 3;
			// The descriptor starts right after its length field; bit0 of the flags puts a gzip
			// reader in front of it.
			InputStream in = new BufferInputStream(raf, (int) raf.getFilePointer(), d);
			if ((flags & 1) != 0)
				in = new GZIPInputStream(in);
			// d is only the initial capacity; the buffer grows when a gzipped descriptor inflates
			// beyond it.
			ByteArrayOutputStream out = new ByteArrayOutputStream(d);
			byte[] buf = new byte[4096];
			for (int c; (c = in.read(buf)) > 0;)
				out.write(buf, 0, c);
			in.close();
			descriptor = out.toByteArray();
			mediaOffsets = offsets;
			mediaLengths = lengths;
			// Kept for parse, which copies it into Setup.setTextZip.
			descriptorZipped = (flags & 1) != 0;
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O error, including a corrupt gzip stream, is reported as descriptor error 5.
			return 5;
		} finally {
			try {
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析描述块为新的 Book；material 不为0时只取通用页和该素材的页。
	 */
	private void parse(int material) throws XmlPullParserException, IOException {
		// book, materials and mainPages are replaced only at the end, so an exception leaves the
		// previous ones in place.
		XmlPullParser p = Xml.newPullParser();
		p.setInput(new ByteArrayInputStream(descriptor), "UTF-8");
		Book b = new Book();
		b.getSetup().setTextZip(descriptorZipped);
		ArrayList<Material> ms = new ArrayList<>();
		ArrayList<Person> authors = new ArrayList<>();
		ArrayList<Game> games = new ArrayList<>();
		ChapterGroup main = new ChapterGroup();
		main.setChapterGroupId(ChapterGroup.CHAPTERGROUP_ID_MAIN);
		// game is non-null only between a game's start and end tags; pages seen in that span
		// belong to that game.
		ChapterGroup game = null;
		ImagePage page = null;
		// skip marks a page of another material: its items are still built, but the page is not
		// stored.
		boolean skip = false;
		BaseItem item = null;
		// items counts only the current page's items, so each new item's id is its 1-based
		// position.
		ArrayList<BaseItem> items = new ArrayList<>();
		ArrayList<ItemEvent> events = new ArrayList<>();
		ArrayList<PreinstallAnima> animas = new ArrayList<>();
		for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG) {
				switch (p.getName()) {
				case "book":
					b.setName(str(p, "name"));
					b.setBrief(str(p, "brief"));
					// An empty tags attribute gives no tags rather than one empty tag; "a,b" gives
					// two.
					b.setTags(str(p, "tags").length() > 0 ? str(p, "tags").split(",") : new String[0]);
					b.getCopyInfo().setType(num(p, "copy", 1));
					break;
				case "setup":
					setup(p, b.getSetup());
					break;
				case "author":
					Person person = new Person(ORID.valueOf(p.getAttributeValue(null, "id")), locale(str(p, "locale")), num(p, "role", 0));
					person.setName(str(p, "name"));
					authors.add(person);
					break;
				case "material":
					// A material without an id takes its 1-based position among the materials.
					ms.add(new Material(num(p, "id", ms.size() + 1), locale(str(p, "locale")), num(p, "icon", 0), str(p, "name")));
					break;
				case "game":
					game = new ChapterGroup();
					game.setChapterGroupId(num(p, "type", 0));
					break;
				case "page":
					int m = num(p, "material", 0);
					// With material 0, every page that carries a material is skipped; otherwise
					// only pages of other materials are skipped.
					skip = m != 0 && m != material;
					page = new ImagePage(num(p, "type", BasePage.PAGE_TYPE_IMAGE), num(p, "thumb", 0), num(p, "bg", 0), str(p, "name"),
							num(p, "bgOption", 0), num(p, "scr", 0), num(p, "flip", 0), num(p, "in", 0), num(p, "out", 0),
							num(p, "read", BasePage.NO_READAUDIOID));
					// Inside a game, the page takes the game's type as its group and ignores its
					// own group attribute.
					page.setGroupId(game != null ? game.getChapterGroupId() : num(p, "group", ChapterGroup.CHAPTERGROUP_ID_MAIN));
					items.clear();
					break;
				case "item":
					item = item(p, items.size() + 1);
					events.clear();
					animas.clear();
					break;
				case "event":
					// An event's target defaults to its own item.
					events.add(new ItemEvent(item.getItemId(), num(p, "type", 0), num(p, "sourceAni", 0), num(p, "time", 0),
							num(p, "action", 0), num(p, "target", item.getItemId()), num(p, "targetAni", 0), num(p, "navGroup", 0),
							num(p, "navPage", 0), num(p, "lang", 0), str(p, "url"), num(p, "hide", 0), str(p, "recommend")));
					break;
				case "anima":
					// The item's bound is needed to turn translations into fractions of its size,
					// so animas must sit inside an item.
					animas.add(anima(p, item.getBound()));
					break;
				}
			} else if (ev == XmlPullParser.END_TAG) {
				switch (p.getName()) {
				case "item":
					item.setItemEvents(events.toArray(new ItemEvent[0]));
					item.setpAnimas(animas.toArray(new PreinstallAnima[0]));
					items.add(item);
					page.addItem(item);
					item = null;
					break;
				case "page":
					if (!skip) {
						if (page.getGroupId() == ChapterGroup.CHAPTERGROUP_ID_FRONTCOVER) {
							b.setFrontCover(page);
						} else if (page.getGroupId() == ChapterGroup.CHAPTERGROUP_ID_BACKCOVER) {
							b.setBackCover(page);
						} else {
							ChapterGroup g = game != null ? game : main;
							// Page ids are 0-based positions within their group, assigned as each
							// kept page is appended; covers get none.
							page.setPageId(g.getPageCount());
							g.addPage(page);
						}
					}
					page = null;
					break;
				case "game":
					games.add(new Game(game.getChapterGroupId(), game.getPages()));
					game = null;
					break;
				}
			}
		}
		// Guarantees at least one material, so open can always fall back to materials[0].
		if (ms.isEmpty())
			ms.add(new Material(1, Locale.getDefault(), 0, ""));
		b.setAuthors(authors.toArray(new Person[0]));
		b.setGames(games.toArray(new Game[0]));
		b.setPages(main.getPages());
		// A cover page is dropped when setup turns that cover off, even if the descriptor contains
		// one.
		if (!b.getSetup().hasFrontCover())
			b.setFrontCover(null);
		if (!b.getSetup().hasBackCover())
			b.setBackCover(null);
		materials = ms.toArray(new Material[0]);
		mainPages = b.getPages();
		book = b;
	}

	/**
	 * Missing attributes take the defaults given here: covers and thumbnails on, sleep mode off.
	 */
	private static void setup(XmlPullParser p, Setup s) {
		s.setScreenOrient(num(p, "orient", Setup.SCREEN_ORIENT_PORTRAIT));
		// size is "w,h", read through Bound, whose x and y carry the width and height.
		Bound size = new Bound(str(p, "size"));
		s.setScreenSize(size.x, size.y);
		s.setPause(num(p, "pause", 0));
		s.setFrontCover(bool(p, "front", true));
		s.setBackCover(bool(p, "back", true));
		s.setBgImage(num(p, "bgImage", 0));
		s.setBgMusic(num(p, "bgMusic", 0));
		s.setPageThumb(bool(p, "thumb", true));
		s.setSleepMode(bool(p, "sleep", false));
		s.setSleepModeImage(num(p, "sleepImage", 0));
		s.setSleepModeMusic(num(p, "sleepMusic", 0));
		s.setListStyle(num(p, "listStyle", 0));
		s.setUserDefinedCover(bool(p, "userCover", false));
		s.setHideLevels(num(p, "hideLevels", 0));
		s.setBgDirPage(num(p, "bgDirPage", 0));
		s.setGameGroupId(num(p, "gameGroup", 0));
	}

	/**
	 * Builds the item for its type attribute with the given 1-based id, then applies the
	 * attributes every type shares; an unknown type throws, which open reports as code 5.
	 */
	private static BaseItem item(XmlPullParser p, int id) throws XmlPullParserException {
		int type = num(p, "type", 0);
		BaseItem it;
		switch (type) {
		case BaseItem.TYPE_TEXT:
			it = new TextItem(id, str(p, "text"), textStyle(p));
			break;
		case BaseItem.TYPE_IMAGE:
			it = new ImageItem(id, num(p, "image", 0));
			break;
		case BaseItem.TYPE_AUDIO:
			it = new AudioItem(id, num(p, "audio", 0), num(p, "delay", 0), num(p, "image", 0));
			break;
		case BaseItem.TYPE_VIDEO:
			it = new VideoItem(id, num(p, "video", 0), num(p, "image", 0));
			break;
		case BaseItem.TYPE_SLIDE:
			// Missing images give an empty array; slides default to an interval of 3000 and frames
			// to a duration of 100, and frames loop unless told otherwise.
			it = new SlideItem(id, nums(str(p, "images")), num(p, "interval", 3000));
			break;
		case BaseItem.TYPE_FRAME:
			it = new FrameItem(id, nums(str(p, "images")), num(p, "duration", 100), bool(p, "loop", true));
			break;
		case BaseItem.TYPE_BUTTON:
			it = new ButtonItem(id, num(p, "image", 0), num(p, "sel", 0), num(p, "buttonGroup", 0));
			break;
		case BaseItem.TYPE_WEB:
			it = new WebItem(id, str(p, "url"));
			break;
		case BaseItem.TYPE_PASTERGROUP:
			it = new PasterGroupItem(id, nums(str(p, "images")));
			break;
		case BaseItem.TYPE_NETVIDEO:
			it = new NetVideoItem(id, str(p, "url"), num(p, "image", 0));
			break;
		case BaseItem.TYPE_HOTLINK:
		// Hotlink and camera items carry only the common attributes.
		case BaseItem.TYPE_CAMERA:
			it = new BaseItem(type, id);
			break;
		default:
			throw new XmlPullParserException("unknown item type " + type);
		}
		it.setBound(new Bound(str(p, "bound")));
		it.setGroup(num(p, "group", 0));
		it.setHideLevel(num(p, "hide", 0));
		it.setItemOption(new ItemOption(bool(p, "mutex", false), bool(p, "visible", true), bool(p, "auto", false)));
		return it;
	}

	private static TextStyle textStyle(XmlPullParser p) {
		TextStyle s = new TextStyle();
		s.setFontSize(num(p, "size", 24));
		s.setTextColor(color(p, "color", 0xff000000));
		s.setGravity(num(p, "gravity", 0));
		s.setBold(bool(p, "bold", false));
		s.setItalic(bool(p, "italic", false));
		s.setLineSpace(StringUtil.toFloat(p.getAttributeValue(null, "lineSpace"), 0));
		// The shadow applies only with exactly four parts "r,dx,dy,color"; a missing attribute
		// splits into one empty part and is ignored.
		String[] sh = str(p, "shadow").split(",");
		if (sh.length == 4)
			s.setShadow(StringUtil.toFloat(sh[0], 0), StringUtil.toFloat(sh[1], 0), StringUtil.toFloat(sh[2], 0), (int) Long.parseLong(sh[3], 16));
		// Padding "l,t,r,b" is passed on in Bound's x, y, w, h order.
		Bound pad = new Bound(str(p, "padding"));
		s.setTextContainer(new TextContainer(num(p, "border", 0), color(p, "bg", 0), color(p, "borderColor", 0), num(p, "radius", 0),
				new TextContainer.Padding(pad.x, pad.y, pad.w, pad.h)));
		return s;
	}

	/** 预置动画；位移参数为图书坐标，按项自身大小换算 */
	private static PreinstallAnima anima(XmlPullParser p, Bound bound) throws XmlPullParserException {
		int type = num(p, "type", PreinstallAnima.ANI_TYPE_ALPHA);
		String[] params = str(p, "params").split(",");
		// Up to four numbers are read and missing ones stay 0; extra numbers are ignored here but
		// stay in params for PreinstallAnima.
		float[] v = new float[4];
		for (int i = 0; i < params.length && i < 4; i++)
			v[i] = StringUtil.toFloat(params[i], 0);
		Animation a;
		final int self = Animation.RELATIVE_TO_SELF;
		switch (type) {
		case PreinstallAnima.ANI_TYPE_ALPHA:
			a = new AlphaAnimation(v[0], v[1]);
			break;
		case PreinstallAnima.ANI_TYPE_TRANSLATE:
			// Book-coordinate offsets become fractions of the item's size, so dx 100 on a 200-wide
			// item gives 0.5; a zero size gives 0 instead of an infinite fraction.
			a = new TranslateAnimation(self, 0, self, bound.w == 0 ? 0 : v[0] / bound.w, self, 0, self, bound.h == 0 ? 0 : v[1] / bound.h);
			break;
		case PreinstallAnima.ANI_TYPE_SCALE:
			// Scaling and rotation pivot on the item's centre.
			a = new ScaleAnimation(v[0], v[1], v[2], v[3], self, 0.5f, self, 0.5f);
			break;
		case PreinstallAnima.ANI_TYPE_ROTATE:
			a = new RotateAnimation(v[0], v[1], self, 0.5f, self, 0.5f);
			break;
		default:
			throw new XmlPullParserException("unknown anima type " + type);
		}
		PreinstallAnima pa = new PreinstallAnima(type, params);
		pa.setAnimation(a);
		pa.setId(num(p, "id", 0));
		pa.setAutoPlay(bool(p, "auto", false));
		pa.setDelayTime(num(p, "delay", 0));
		// Defaults are a duration of 10, one repeat and fill-after on.
		pa.setDuration(num(p, "duration", 10));
		pa.setRepeatMode(num(p, "repeatMode", 0));
		pa.setRepeatCount(num(p, "repeat", 1));
		pa.setInterpolator(num(p, "speed", 0));
		pa.setDealEnd(num(p, "end", 0));
		pa.setFillAfter(bool(p, "fill", true));
		return pa;
	}

	private static String str(XmlPullParser p, String name) {
		// Missing attributes read as an empty string, so callers can split it or test its length
		// without null checks.
		String v = p.getAttributeValue(null, name);
		return v == null ? "" : v;
	}

	private static int num(XmlPullParser p, String name, int def) {
		return StringUtil.toInt(p.getAttributeValue(null, name), def);
	}

	private static boolean bool(XmlPullParser p, String name, boolean def) {
		return StringUtil.toBoolean(p.getAttributeValue(null, name), def);
	}

	private static int color(XmlPullParser p, String name, int def) {
		String v = p.getAttributeValue(null, name);
		// Parsed as long so eight-digit AARRGGBB values above 7fffffff fit: "ff000000" gives
		// 4278190080, which the cast turns into the int 0xff000000.
		return v == null || v.length() == 0 ? def : (int) Long.parseLong(v, 16);
	}

	/**
	 * Turns a comma list into ints, each through StringUtil.toInt with default 0; "" gives an
	 * empty array rather than one zero.
	 */
	private static int[] nums(String s) {
		String[] a = s.length() == 0 ? new String[0] : s.split(",");
		int[] r = new int[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = StringUtil.toInt(a[i], 0);
		return r;
	}

	/**
	 * "zh_CN" gives language zh with country CN, "en" gives a language only, and "" gives null,
	 * which the locale match in open skips.
	 */
	private static Locale locale(String s) {
		if (s.length() == 0)
			return null;
		String[] a = s.split("_");
		return a.length > 1 ? new Locale(a[0], a[1]) : new Locale(a[0]);
	}

	public Book getBook() {
		return book;
	}

	public String getBookId() {
		return bean != null ? bean.getOrid() : null;
	}

	public BookMark getBookmark() {
		return bookmark;
	}

	/** 媒体数据流（序号从1开始），无此媒体时为 null */
	public InputStream getMedia(int index) {
		String file = path;
		// Media numbers are 1-based as in the descriptor; 0, numbers past the table and a closed
		// reader all give null.
		if (file == null || index < 1 || index > mediaOffsets.length)
			return null;
		try {
			return new BufferInputStream(file, mediaOffsets[index - 1], mediaLengths[index - 1]);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Bitmap getBitmapMedia(int index) {
		InputStream in = getMedia(index);
		if (in == null)
			return null;
		try {
			// Running out of memory while decoding returns null instead of crashing; the stream is
			// closed either way.
			return BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public MediaInfo getMediaInfo(int index) {
		String file = path;
		if (file == null || index < 1 || index > mediaOffsets.length)
			return null;
		try {
			// Uses the same index rules as getMedia, returning the file and byte range instead of
			// a stream.
			return new MediaInfo(file, mediaOffsets[index - 1], mediaLengths[index - 1]);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 切换页组：1 正文，大于1为游戏组（页面换成该游戏的页），-1/-2 封面封底不换页面。
	 */
	public void onGroupChange(int groupId) {
		// The id is stored even without a book, so onPageChange still knows the group.
		this.groupId = groupId;
		if (book == null)
			return;
		if (groupId == ChapterGroup.CHAPTERGROUP_ID_MAIN) {
			book.setPages(mainPages);
		} else if (groupId > ChapterGroup.CHAPTERGROUP_ID_MAIN) {
			// An unknown game id gives null and leaves the current pages in place.
			BasePage[] pages = book.getGamePages(groupId);
			if (pages != null)
				book.setPages(pages);
		}
	}

	public int getGroupId() {
		return groupId;
	}

	/** 进入页面时记录书签：正文记页码，游戏书记所选游戏的已读页 */
	public void onPageChange(int pageId) {
		this.pageId = pageId;
		// For a game bookmark the page is flagged as read in the selected game's table; ids
		// outside that table are ignored.
		if (bookmark instanceof GameBookMark) {
			boolean[] mark = ((GameBookMark) bookmark).getSelectedMark();
			if (mark != null && pageId >= 0 && pageId < mark.length)
				mark[pageId] = true;
		} else if (bookmark instanceof PageBookMark && groupId == ChapterGroup.CHAPTERGROUP_ID_MAIN) {
			((PageBookMark) bookmark).setValue(pageId);
		}
	}

	public int getPageId() {
		return pageId;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getRead() {
		return read;
	}

	public void setAutoFlip(boolean autoFlip) {
		this.autoFlip = autoFlip;
	}

	public boolean isAutoFlip() {
		return autoFlip;
	}

	public void setVoiceOpen(boolean voiceOpen) {
		this.voiceOpen = voiceOpen;
	}

	public boolean isVoiceOpen() {
		return voiceOpen;
	}

	public boolean isMusicOpen() {
		return musicOpen;
	}

	public Material[] getMaterials() {
		return materials;
	}

	public Material getMaterialById(int id) {
		for (Material m : materials) {
			if (m.getId() == id)
				return m;
		}
		return null;
	}

	public int getMaterialId() {
		return materialId;
	}

	public Material getCurrentMaterial() {
		return getMaterialById(materialId);
	}

	/** 换素材：重新读入该素材的页面和封面 */
	public synchronized void useMaterial(int materialId) {
		// Does nothing when the reader is closed or the material is unknown; a parse failure keeps
		// the old material.
		if (descriptor == null || getMaterialById(materialId) == null)
			return;
		// Whether the main pages are shown must be checked before parse replaces mainPages.
		BasePage[] shown = book.getPages();
		boolean onMain = shown == mainPages;
		try {
			parse(materialId);
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
			return;
		}
		this.materialId = materialId;
		// After reparsing, the book shows main pages, so inside a game that game's pages are
		// selected again.
		if (!onMain)
			onGroupChange(groupId);
	}

	/** 把书签和阅读设置存入书架 */
	public void saveTo(DatabaseHelper helper) {
		// Nothing is written before a successful open has set bean, or without a helper.
		XingBookShelfBean b = bean;
		if (b == null || helper == null)
			return;
		b.setBookMark(bookmark);
		b.setReadMode(read);
		b.setAutoFlip(autoFlip);
		b.setVoiceOpen(voiceOpen);
		b.setMusicOpen(musicOpen);
		b.setMaterialId(materialId);
		helper.setLastRead(b);
	}

	/** 退出阅读：保存书签和设置 */
	public void finishRead(Activity act) {
		saveTo(Manager.getInstance(act.getApplicationContext()).getDatabaseHelper());
	}

	public synchronized void close() {
		// Only the file state is released; book, bean and bookmark stay, so saveTo still works
		// afterwards.
		path = null;
		descriptor = null;
		mediaOffsets = null;
		mediaLengths = null;
	}
}
