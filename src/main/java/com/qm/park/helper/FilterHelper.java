/*
 * Downloads the filter definition XML to a local file, parses each resource element into a
 * FilterBean and serves the beans by resource type. init chooses the download URL from the app
 * mode, then parses the local file even if the download failed, so an earlier saved copy is still
 * read. check runs init, on the caller's thread or the shared pool, when the helper is not
 * initialised or the list is empty. getFilter runs it synchronously before its lookup. The list
 * and isInit flag are static and guarded by the class lock.
 */
package com.qm.park.helper;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Constant;
import com.qm.common.FileHelper;
import com.qm.common.ManagerInterface;
import com.qm.park.bean.FilterBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FilterHelper {
	private final static ArrayList<FilterBean> filters;
	private static boolean isInit = false;
	static {
		filters = new ArrayList<FilterBean>();
	}

	/**
	 * 是否已经初始化
	 */
	public synchronized static boolean isInit() {
		return isInit;
	}

	private synchronized static void setInit(boolean isInit) {
		FilterHelper.isInit = isInit;
	}

	/**
	 * Returns the first bean of the given type; if that bean uses the default, the type-0 bean is
	 * returned instead. Example: a type-5 bean marked useDefault yields the type-0 bean, or null
	 * if there is none.
	 */
	public synchronized static FilterBean getFilter(int resType) {
		check(true);
		FilterBean result = null;
		for (FilterBean bean : filters) {
			if (bean.getResType() == resType) {
				result = bean;
				break;
			}
		}
		if (result != null && result.isUseDefault()) {
			result = null;
			for (FilterBean bean : filters) {
				if (bean.getResType() == 0) {
					result = bean;
					break;
				}
			}
		}
		return result;
	}

	public synchronized static void clear() {
		filters.clear();
		setInit(false);
	}

	public synchronized static boolean init(boolean refresh) {
		// A skipped init also returns false, so false alone does not mean failure.
		if (isInit && !refresh) {
			return false;
		}
		boolean ok = true;
		File filterFile = new File(Constant.SHAIXUAN_FILE);
		try {

			// DEV, PRO, PRO_DEMO and ALI fetch res/list.do from the server prefix; ORI and any
			// other mode use SHAIXUAN_URL.
			switch (Constant.TJ_APPMODE) {
			case ENUM_APPMODE_DEV:
			case ENUM_APPMODE_PRO:
			case ENUM_APPMODE_PRO_DEMO:
				FileHelper.toFile(
						filterFile,
						new URL(Constant.SERVER_URL_PREFIX + "res/list.do")
								.openStream());
				break;
			case ENUM_APPMODE_ORI:
				FileHelper.toFile(filterFile,
						new URL(Constant.SHAIXUAN_URL).openStream());
				break;
			case ENUM_APPMODE_ALI:
				FileHelper.toFile(
						filterFile,
						new URL(Constant.SERVER_URL_PREFIX + "res/list.do")
								.openStream());
				break;
			default:
				FileHelper.toFile(filterFile,
						new URL(Constant.SHAIXUAN_URL).openStream());
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Parsing still runs after a failed download, but ok stays false.
			ok = false;
		}

		// Empties the list so a reparse cannot add duplicates; this also sets isInit false until
		// parsing finishes.
		clear();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// Downloaded XML must not pull in external entities; ignore parsers that lack these features
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		FileInputStream in = null;
		try {
			SAXParser parser = factory.newSAXParser();
			in = new FileInputStream(filterFile);
			parser.parse(in, new DefaultHandler() {
				final StringBuilder text = new StringBuilder();
				FilterBean filter = null;

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attr) throws SAXException {
					// Reset on every start tag, so setData receives only the text read since the
					// most recent start tag.
					text.delete(0, text.length());
					if (localName.equals("resource")) {
						// A missing or unparsable type becomes -1.
						filter = new FilterBean(StringUtil.toInt(
								attr.getValue("type"), -1));
						if (attr.getIndex("recursion") != -1) {
							// An unparsable value keeps the bean's current limit, and any result
							// below 100 is raised to 100. Example: "50" gives 100 and "250" stays
							// 250.
							filter.RECURSION_LIMIT = StringUtil.toInt(
									attr.getValue("recursion"),
									filter.RECURSION_LIMIT);
							if (filter.RECURSION_LIMIT < 100) {
								filter.RECURSION_LIMIT = 100;
							}
						}
					}
					super.startElement(uri, localName, qName, attr);
				}

				@Override
				public void characters(char[] ch, int start, int length)
						throws SAXException {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					if (localName.equals("resource") && filter != null) {
						// Beans whose setData returns false are dropped.
						if (filter.setData(text.toString())) {
							filters.add(filter);
						}
						filter = null;
					}
					super.endElement(uri, localName, qName);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ok = false;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Parse errors delete the local file so the same bad content is not read again;
			// file-not-found and I/O errors keep it.
			filterFile.delete();
			ok = false;
		} catch (SAXException e) {
			e.printStackTrace();
			filterFile.delete();
			ok = false;
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// ok is true only when both the download and the parse succeeded.
		setInit(ok);
		return ok;
	}

	public static void check() {
		check(false);
	}

	public static void check(boolean sync) {
		boolean need = false;
		try {
			// Init is needed when the helper is not initialised or the list is empty; the
			// NullPointerException catch also forces it.
			if (!isInit()) {
				need = true;
			}
			if (filters.size() == 0) {
				need = true;
			}
		} catch (NullPointerException e) {
			need = true;
		}
		if (need) {
			init(false, sync);
		}
	}

	private static void init(final boolean refresh, boolean sync) {
		if (sync) {
			init(refresh);
		} else {
			// With sync false this returns at once, so a caller reading filters right after may
			// still see an empty list.
			ManagerInterface.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					init(refresh);
				}
			});
		}
	}
}
