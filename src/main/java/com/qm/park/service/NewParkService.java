/*
 * Static helpers that each send one request to a server endpoint through the shared client from
 * Manager and stream the XML reply through an anonymous SaxHandler. Each handler fills a
 * ResponseMessage and, for list calls, a collection the caller passes in. Every method keeps the
 * same order: send the request (cached GET, plain GET or POST), test the status with
 * HttpClient.checkCanSax, build a ResponseMessage from that status, parse with toSAXHandler, and
 * return null if the request or the parse did not succeed. Each startElement clears the text
 * buffer inherited from SaxHandler, so an endElement reads only the character data gathered since
 * the last start tag. List parsers keep the current block and item in handler fields: a block
 * element opens an XbResourceBlock, item elements add resources to it, and closing the block moves
 * its contents into the caller's collection.
 */
package com.qm.park.service;

import android.util.Log;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.bean.XbResourceSeries;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.group.bean.Group;
import com.qm.group.bean.Topic;
import com.qm.group.helper.JoinedGroup;
import com.qm.park.bean.SearchCondition;
import com.qm.park.bean.TodayBlock;
import com.qm.park.bean.XbResourceBlock;
import com.qm.park.bean.XbResourceBlockTitle;
import com.qm.park.common.Constant;
import com.qm.park.common.NewConstant;
import com.qm.park.helper.CollectedRes;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.net.SaxHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewParkService {
	
	/**
	 * Log tag, used when a header in the jr reply cannot be split into its fields.
	 */
	private static final String TAG = NewParkService.class.getSimpleName();

	/**
	 * Sends a cached GET with "t" set to resType and turns each b block of the reply into one map
	 * entry, keyed by the block's title, with getPHData(true) as the value. The map uses HashMap
	 * semantics, so a later block whose title is equal to an earlier one replaces that entry.
	 * Returns the filled ResponseMessage, or null if the request or the parse failed.
	 */
	public static ResponseMessage phData(final HashMap<XbResourceBlockTitle, ArrayList<Object>> data, int resType) {

		int result = Manager.getClient().methodCacheGet(NewConstant.SERVER_PARK_PH_URL, false, new BasicNameValuePair("t", String.valueOf(resType)));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		
		// Clearing happens only after checkCanSax passes, so a failed request leaves the caller's
		// previous map untouched; a parse that stops partway leaves the blocks that had already
		// closed.
		data.clear();
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			private XbResourceBlock block = null;
			private XbResource item = null;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				// The res element carries the result attributes that ResponseMessage reads for its
				// status.
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}else if(localName.equals("b")){
					// A b element starts a new block, and its p attribute holds the block's own
					// settings, which parseData reads.
					block = new XbResourceBlock();
					String style = attributes.getValue("p");
					block.parseData(style);
				}else if(localName.equals("i")){
					// An i element outside a block is ignored; item stays null, so that element's
					// text is dropped when it closes.
					if(block != null){
						// A missing or non-numeric t attribute gives -1, and the item then takes
						// the block's type: an <i> without t inside a block of type 4 becomes a
						// type-4 bean.
						int ct = StringUtil.toInt(attributes.getValue("t"), -1);
						if(ct == -1){
							ct = block.getResType();
						}
						item = XbResourceType.getResourceBean(ct, true);
						// The bean is added to the block before its text arrives; the parserData
						// call at the closing tag fills this same object.
						block.addXbResource(item);
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("i")){
					
					// item is reset to null after parsing, so a stray closing i with no matching
					// open item does nothing.
					if(item != null){
						item.parserData(text.toString());
						item = null;
					}
				}else if(localName.equals("b")){
					
					if(block != null){
						// Block title becomes the map key and getPHData(true) builds the value
						// list from the items gathered since the b opened.
						data.put(block.getBlockTitle(), block.getPHData(true));//组装进列表
						block = null;
					}
				}
				super.endElement(uri, localName, qName);
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}
	
	/**
	 * Same request and element layout as phData but against the JX endpoint, and every block's
	 * getJXDatas output is appended to one flat list. Blocks appear in the list in the order they
	 * close in the reply.
	 */
	public static ResponseMessage jxData(final ArrayList<Object> data, int resType) {

		int result = Manager.getClient().methodCacheGet(NewConstant.SERVER_PARK_JX_URL, false, new BasicNameValuePair("t", String.valueOf(resType)));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		
		// Cleared only after the request succeeds, so a failed request keeps the previous list.
		data.clear();
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			private XbResourceBlock block = null;
			private XbResource item = null;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}else if(localName.equals("b")){
					block = new XbResourceBlock();
					String style = attributes.getValue("p");
					block.parseData(style);
				}else if(localName.equals("i")){
					if(block != null){
						int ct = StringUtil.toInt(attributes.getValue("t"), -1);
						if(ct == -1){
							ct = block.getResType();
						}
						item = XbResourceType.getResourceBean(ct, true);
						block.addXbResource(item);
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("i")){
					
					if(item != null){
						item.parserData(text.toString());
						item = null;
					}
				}else if(localName.equals("b")){
					
					if(block != null){
						// addAll appends, which keeps the order of blocks and of items within each
						// block.
						data.addAll(block.getJXDatas());//组装进列表
						block = null;
					}
				}
				super.endElement(uri, localName, qName);
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}


	/**
	 * Convenience overload with no uuid tag, so the staleness check in the three-argument form is
	 * skipped.
	 */
	public static ResponseMessage ssData(ArrayList<Object> data, SearchCondition condition) {
		
		return ssData(data,condition,null);
	}
	
	/**
	 * Builds a POST from the search condition, parses the single gamelist block of the reply into
	 * data, and writes the paging values the server returns back into condition. When uuidTag is
	 * given, the parse is skipped and null returned unless it still equals
	 * condition.getUuidTagLast().
	 */
	public static ResponseMessage gamelistData(final ArrayList<Object> data, final SearchCondition condition, final String uuidTag){
		// Only the first page, start 0, goes through the cached POST; later pages always use a
		// plain POST.
		final boolean useCache = (condition.getStart() == 0);
		// Type 0 is passed to getGameListData as the all-types flag.
		final boolean isAllType = condition.getType() == 0;
		
		BasicNameValuePair[] ps = null;
		
		int i = 0;
		final String searchKey = condition.getKey();
		if(condition.getKey() != null){
			// The array holds exactly the fixed parameters plus one per filter: with a key and two
			// filters that is 5 + 2 = 7 slots (key, t, s, n, o and the two filters), and without a
			// key 4 + 2 = 6.
			ps = new BasicNameValuePair[5 + condition.getFilterParams().size()];
			// key is written first so that i continues from 1 for the fixed parameters; without a
			// key they start at slot 0.
			ps[i++] = new BasicNameValuePair("key", String.valueOf(condition.getKey()));
		}else {
			ps = new BasicNameValuePair[4 + condition.getFilterParams().size()];
		}
		
		ps[i++] = new BasicNameValuePair("t", String.valueOf(condition.getType()));
		ps[i++] = new BasicNameValuePair("s", String.valueOf(condition.getStart()));
		ps[i++] = new BasicNameValuePair("n", String.valueOf(condition.getLimit()));
		// The total sent back here is the value a previous reply stored into condition, or
		// whatever the caller set before the first page.
		ps[i++] = new BasicNameValuePair("o", String.valueOf(condition.getTotal()));//总数
		
		HashMap<String, Integer> fps = condition.getFilterParams();
		Set<String>keys = fps.keySet();
		// Filter parameters follow the fixed ones; HashMap iteration order is unspecified, so
		// their order in the request can vary.
		for (String key : keys) {
			ps[i++] = new BasicNameValuePair(key, String.valueOf(fps.get(key)));
		}
				
		int result = 0;
		if(useCache){
			result = Manager.getClient().methodCachePost(NewConstant.SERVER_GAMELIST_URL, false, ps);
		}else{
			result = Manager.getClient().methodPost(NewConstant.SERVER_GAMELIST_URL, ps);
		}
		// Unlike phData, data is cleared before the status check, so any failed or stale call
		// leaves the list empty.
		data.clear();
		if (!HttpClient.checkCanSax(result)) {
			ResponseMessage rm = new ResponseMessage(result);
			rm.setUuidTag(uuidTag);
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		rm.setUuidTag(uuidTag);
		
		// a newer search has replaced this one
 		if(uuidTag != null && !uuidTag.equals(condition.getUuidTagLast())){
			// Dropped before parsing, so neither data nor condition is touched by a reply that a
			// newer search has replaced.
			return null;
		}
		
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			private XbResourceBlock block = null;
			private XbResource item = null;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}else if(localName.equals("gamelist")){
					// The gamelist element plays the role of b in the other parsers, and its game
					// attribute holds the block settings.
					block = new XbResourceBlock();
					block.parseData(attributes.getValue("game"));
					
					// moreParams is read as "total,start": "120,20" sets total 120 and start 20,
					// so a later call with the same condition sends these as o and s. Fewer than
					// two fields leaves condition unchanged, and a non-numeric field becomes 0.
					String params = block.getBlockTitle().getMoreParams();
					if(params != null){
						String[] values = params.split(",");
						if(values.length >= 2){
							condition.setTotal(StringUtil.toInt(values[0], 0));
							condition.setStart(StringUtil.toInt(values[1], 0));
						}
					}
					
				}else if(localName.equals("game")){
					if(block != null){
						// Every game element becomes a game-type bean; no per-item type attribute
						// is read here.
						item = XbResourceType.getResourceBean(XbResourceType.XBRESTYPE_GAME, true);
						block.addXbResource(item);
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("game")){
					
					if(item != null){
						item.parserData(text.toString());
						item = null;
					}
				}else if(localName.equals("gamelist")){
					if(block != null){
						// A non-empty search key is stored on the block title as local extra info,
						// for example key "abc" gives "$@sskey:abc".
						if(searchKey != null && !"".equals(searchKey)){
							block.getBlockTitle().setLocalExInfo("$@sskey:" + searchKey);
						}
						data.addAll(block.getGameListData(isAllType));//组装进列表
						block = null;
					}
				}
				super.endElement(uri, localName, qName);
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}
	
	
	/**
	 * Same request building, caching rule, staleness check and paging write-back as gamelistData,
	 * but against the SS endpoint with b and i elements. Each item takes its type from its t
	 * attribute or falls back to the block's type, and each block is flattened with getSSData.
	 */
	public static ResponseMessage ssData(final ArrayList<Object> data, final SearchCondition condition, final String uuidTag) {
		
		final boolean useCache = (condition.getStart() == 0);
		final boolean isAllType = condition.getType() == 0;
		
		BasicNameValuePair[] ps = null;
		
		int i = 0;
		final String searchkey=condition.getKey();
		if(condition.getKey() != null){
			// Slot count is 5 or 4 fixed parameters plus one per filter, exactly as in
			// gamelistData, so each slot is filled once.
			ps = new BasicNameValuePair[5 + condition.getFilterParams().size()];
			ps[i++] = new BasicNameValuePair("key", String.valueOf(condition.getKey()));
		}else{
			ps = new BasicNameValuePair[4 + condition.getFilterParams().size()];
		}
		
		ps[i++] = new BasicNameValuePair("t", String.valueOf(condition.getType()));
		ps[i++] = new BasicNameValuePair("s", String.valueOf(condition.getStart()));
		ps[i++] = new BasicNameValuePair("n", String.valueOf(condition.getLimit()));
		ps[i++] = new BasicNameValuePair("o", String.valueOf(condition.getTotal()));//总数
		
		HashMap<String, Integer> fps = condition.getFilterParams();
		Set<String>keys = fps.keySet();
		for (String key : keys) {
			ps[i++] = new BasicNameValuePair(key, String.valueOf(fps.get(key)));
		}
		
		int result = 0;
		if(useCache){
			result = Manager.getClient().methodCachePost(NewConstant.SERVER_PARK_SS_URL, false, ps);
		}else{
			result = Manager.getClient().methodPost(NewConstant.SERVER_PARK_SS_URL, ps);
		}
		// Cleared before the status check, so a failed or stale call leaves data empty.
		data.clear();
		if (!HttpClient.checkCanSax(result)) {
			ResponseMessage rm = new ResponseMessage(result);
			rm.setUuidTag(uuidTag);
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		rm.setUuidTag(uuidTag);
		
		// a newer search has replaced this one
 		if(uuidTag != null && !uuidTag.equals(condition.getUuidTagLast())){
			// Returned before parsing, so a reply overtaken by a newer search changes neither data
			// nor condition.
			return null;
		}
		
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			private XbResourceBlock block = null;
			private XbResource item = null;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}else if(localName.equals("b")){
					block = new XbResourceBlock();
					String style = attributes.getValue("p");
					block.parseData(style);
					
					// The block's moreParams "total,start" updates condition for the next page;
					// "45,10" sets total 45 and start 10.
					String params = block.getBlockTitle().getMoreParams();
					if(params != null){
						String[] values = params.split(",");
						if(values.length >= 2){
							condition.setTotal(StringUtil.toInt(values[0], 0));
							condition.setStart(StringUtil.toInt(values[1], 0));
						}
					}
					
				}else if(localName.equals("i")){
					if(block != null){
						int ct = StringUtil.toInt(attributes.getValue("t"), -1);
						if(ct == -1){
							ct = block.getResType();
						}
						item = XbResourceType.getResourceBean(ct, true);
						block.addXbResource(item);
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("i")){
					
					if(item != null){
						item.parserData(text.toString());
						item = null;
					}
				}else if(localName.equals("b")){
					if(block != null){
						// Tags the block title with "$@sskey:" plus the search key, only when the
						// key is non-empty.
						if(searchkey != null && !"".equals(searchkey)){
							block.getBlockTitle().setLocalExInfo("$@sskey:" + searchkey);
						}
						data.addAll(block.getSSData(isAllType));//组装进列表
						block = null;
					}
				}
				super.endElement(uri, localName, qName);
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}
	
	/**
	 * Fetches one resource through a cached GET with t, i and gs, parses it into a single bean
	 * stored as the ResponseMessage object, and attaches any Topic items from b blocks when that
	 * bean is a Group.
	 */
	public static ResponseMessage xqData(final int resType, final String orid, final String gs){
		

		// A null gs is sent as an empty string rather than left out.
		int result = Manager.getClient().methodCacheGet(NewConstant.SERVER_PARK_XQ_URL, false, new BasicNameValuePair("t", String.valueOf(resType)), new BasicNameValuePair("i", orid), new BasicNameValuePair("gs", gs == null ? "" : gs));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			private XbResource item = null;
			private XbResourceBlock block = null;
			private XbResource blockItem = null;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}else if(localName.equals("xi")){
					
					// The xi element's own t attribute wins; without it the requested resType
					// chooses the bean.
					int ct = StringUtil.toInt(attributes.getValue("t"), -1);
					if(ct == -1){
						ct = resType;
					}
					item = XbResourceType.getResourceBean(ct, true);
					
				}else if(localName.equals("b")){
					block = new XbResourceBlock();
					String style = attributes.getValue("p");
					block.parseData(style);
				}else if(localName.equals("i")){

					if(block != null){
						// Block items here always use the block's type; their t attribute is not
						// read.
						blockItem = XbResourceType.getResourceBean(block.getResType(), true);
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("xi")){
					
					if(item != null){
						// The xi text is the main record; the e, j, g, t, w and q elements that
						// follow each pass their own text to the matching parser on this same
						// item. The t element differs from the t attribute read elsewhere.
						item.parserData(text.toString());
					}
				}else if(localName.equals("e")){
					
					if(item != null){
						item.parserExtendData(text.toString());
					}
				}else if(localName.equals("j")){
					
					if(item != null){
						item.parserJianjieData(text.toString());
					}
				}else if(localName.equals("g")){
					
					if(item != null){
						item.parserGuanlianData(text.toString());
					}
				}else if(localName.equals("t")){
					
					if(item != null){
						item.parserTongji(text.toString());
					}
				}else if(localName.equals("w")){
					
					if(item != null){
						item.parserWode(text.toString());
					}
				}else if(localName.equals("q")){
					
					if(item != null){
						item.parserQita(text.toString());
					}
				}else if(localName.equals("res")){
					// The bean is published only when res closes, so it is complete by then; with
					// no xi element the object stays null.
					rm.setObj(item);
				}else if(localName.equals("i")){
					// Block items are added after their text is parsed, unlike phData, which adds
					// them on the opening tag.
					if(block != null && blockItem != null){
						blockItem.parserData(text.toString());
						block.addXbResource(blockItem);
						blockItem = null;
					}
				}else if(localName.equals("b")){
					// Topics are copied only when the main bean is a Group; entries that are not
					// Topic are skipped.
					if(block != null && item instanceof Group){
						ArrayList<XbResource> topics = block.getContents();
						if(topics != null){
							for (Object obj : topics) {
								if(obj instanceof Topic){
									((Group) item).addTopic((Topic)obj);
								}
							}
						}
						block = null;
					}
				}
				super.endElement(uri, localName, qName);
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}
	

	/**
	 * Fetches a series through a cached GET with t, i and gs, fills an XbResourceSeries from xi
	 * and its section elements, and adds each b block's getXLData(false) list to it. The series
	 * becomes the ResponseMessage object when res closes.
	 */
	public static ResponseMessage xlData(final int resType, final String orid, String gs){
		

		int result = Manager.getClient().methodCacheGet(NewConstant.SERVER_PARK_XL_URL, false, new BasicNameValuePair("t", String.valueOf(resType)), new BasicNameValuePair("i", orid), new BasicNameValuePair("gs", gs == null ? "" : gs));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			private XbResourceSeries series = null;
			private XbResourceBlock block = null;
			private XbResource item = null;
			private int blockType = -1;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}else if(localName.equals("xi")){
					
					// resType must map to a bean that is an XbResourceSeries, or this cast throws
					// ClassCastException and the parse fails.
					series = (XbResourceSeries) XbResourceType.getResourceBean(resType, true);
					
				}else if(localName.equals("b")){
					
					// Only the first backtick-separated field of p is used, as the block type:
					// "3`abc" gives 3, and a non-numeric field gives -1. A b without p keeps the
					// type of the previous block, because blockType is a handler field.
					String style = attributes.getValue("p");
					if(style != null){
						String[] params = style.split("`");
						blockType = StringUtil.toInt(params[0], -1);
					}
					block = new XbResourceBlock();
					block.setResType(blockType);
					block.setStyle(2);
				}else if(localName.equals("i")){

					// Items without a usable t attribute fall back to the type of the block they
					// sit in.
					int ct = StringUtil.toInt(attributes.getValue("t"), -1);
					if(ct == -1){
						ct = blockType;
					}
					item = XbResourceType.getResourceBean(ct, true);
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("xi")){
					
					if(series != null){
						series.parserData(text.toString());
					}
				}else if(localName.equals("e")){
					
					if(series != null){
						series.parserExtendData(text.toString());
					}
				}else if(localName.equals("j")){
					
					if(series != null){
						series.parserJianjieData(text.toString());
					}
				}else if(localName.equals("g")){
					
					if(series != null){
						series.parserGuanlianData(text.toString());
					}
				}else if(localName.equals("t")){
					
					if(series != null){
						series.parserTongji(text.toString());
					}
				}else if(localName.equals("w")){
					
					if(series != null){
						series.parserWode(text.toString());
					}
				}else if(localName.equals("q")){
					
					if(series != null){
						series.parserQita(text.toString());
					}
				}else if(localName.equals("i")){
					if(item != null){
						item.parserData(text.toString());
						// The item joins the current block once its text is parsed, and item is
						// reset so each i is added once.
						block.addXbResource(item);
						item = null;
					}
				}else if(localName.equals("b")){
					if(series != null){
						if(block != null){
							// Block contents are added to the series only while a series exists,
							// that is after an xi element has opened.
							series.addItems(block.getXLData(false));//组装进列表
							block = null;
						}
					}
				}else if(localName.equals("res")){
					rm.setObj(series);
				}
				super.endElement(uri, localName, qName);
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}

	/**
	 * Sends a POST with i, t, r for the operation and sc for the interval; the reply is read only
	 * for its result attributes and message.
	 */
	public static ResponseMessage addSY(int resType, String resId, int operate, int interval){

		int result = Manager.getClient().methodPost(NewConstant.SERVER_PARK_SY_URL,
				new BasicNameValuePair("i", resId),
				new BasicNameValuePair("t", String.valueOf(resType)), 
				new BasicNameValuePair("r", String.valueOf(operate)), new BasicNameValuePair("sc", String.valueOf(interval)));
		
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attr);
				}
				super.startElement(uri, localName, qName, attr);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}
				super.endElement(uri, localName, qName);
			}
		});
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}	
/**
 * @param isRecommend  是否推荐
 */
	public static ResponseMessage dz(String orid, int resType, boolean isRecommend){

		// c is sent as 1 when isRecommend is false and 0 when it is true; only the result
		// attributes and message are read.
		int result = Manager.getClient().methodGet(NewConstant.SERVER_PARK_DZ_URL,
				new BasicNameValuePair("i", orid),
				new BasicNameValuePair("t", String.valueOf(resType)),
				new BasicNameValuePair("c", String.valueOf(!isRecommend?1:0)));
		
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attr);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}
			}
		});
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
		
	}
	
	
	/**
	 * Cached GET with t; the text of each ids element is handed to CollectedRes.addNetMCData,
	 * while the returned ResponseMessage carries only status and message.
	 */
	public static ResponseMessage MCIds(final int resType){

		int result = Manager.getClient().methodCacheGet(NewConstant.SERVER_PARK_MC_URL, true, new BasicNameValuePair("t", String.valueOf(resType)));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("ids")){
					
					CollectedRes.addNetMCData(text.toString());
				}
				super.endElement(uri, localName, qName);
			}
		});
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}
	
	/**
	 * POST with i, fs, t and r, where r is 1 when succeed is true and 0 otherwise.
	 */
	public static ResponseMessage fx(String id, int shareType, int resType, boolean succeed){
		
		int result = Manager.getClient().methodPost(NewConstant.SERVER_PARK_FX_URL,
				new BasicNameValuePair("i", id),
				new BasicNameValuePair("fs", String.valueOf(shareType)),
				new BasicNameValuePair("t", String.valueOf(resType)),
				new BasicNameValuePair("r", String.valueOf(succeed?1:0)));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attr);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// This handler appends character data itself rather than through the base class.
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("golds")){
					// The golds text becomes an Integer in the response object, 0 when missing or
					// non-numeric.
					rm.setObj(StringUtil.toInt(text.toString(), 0));
				}
			}
		});
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}
	
	/**
	 * c is sent as 1 when isCollect is false and 0 when it is true; only status and message are
	 * read back.
	 */
	public static ResponseMessage sc(String orid, int resType, boolean isCollect){
		

		int result = Manager.getClient().methodPost(NewConstant.SERVER_PARK_SC_URL,
				new BasicNameValuePair("i", orid),
				new BasicNameValuePair("t", String.valueOf(resType)),
				new BasicNameValuePair("c", String.valueOf(!isCollect?1:0)));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attr);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// Character data is appended directly here as well, for the message element.
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}
			}
		});
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}
	
	

	/**
	 * Same block-to-map parsing as phData, adding an fs parameter and using getPHData(false) for
	 * each block's value list. Entries are keyed by block title, so equal titles overwrite.
	 */
	public static ResponseMessage wd(final HashMap<XbResourceBlockTitle, ArrayList<Object>> data, int resType, int type){

		int result = Manager.getClient().methodCacheGet(NewConstant.SERVER_PARK_WD_URL, true,new BasicNameValuePair("t", String.valueOf(resType)),new BasicNameValuePair("fs", String.valueOf(type)));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		// Cleared only once the request passes checkCanSax, so a failed request keeps the old map.
		data.clear();
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			private XbResourceBlock block = null;
			private XbResource item = null;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}else if(localName.equals("b")){
					block = new XbResourceBlock();
					String style = attributes.getValue("p");
					block.parseData(style);
				}else if(localName.equals("i")){
					if(block != null){
						int ct = StringUtil.toInt(attributes.getValue("t"), -1);
						if(ct == -1){
							ct = block.getResType();
						}
						item = XbResourceType.getResourceBean(ct, true);
						block.addXbResource(item);
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("i")){
					
					if(item != null){
						item.parserData(text.toString());
						item = null;
					}
				}else if(localName.equals("b")){
					
					if(block != null){
						// The false flag is the only difference from the phData value built at the
						// same step.
						data.put(block.getBlockTitle(), block.getPHData(false));//组装进列表
						block = null;
					}
				}
				super.endElement(uri, localName, qName);
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}

	
/**
 * GET with orfId, type, price and from fixed at 1; the text of the url element is stored as a
 * String in the response object.
 */
public static ResponseMessage gm(String bookId,int type,int price){

		int result = Manager.getClient().methodGet(NewConstant.SERVER_PARK_GM_URL, new BasicNameValuePair("orfId", bookId),new BasicNameValuePair("type", String.valueOf(type)),new BasicNameValuePair("price",String.valueOf(price)),new BasicNameValuePair("from",String.valueOf(1)));
		
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attr);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("url")){
					// Holds the last url element's text when the reply has more than one.
					rm.setObj(text.toString());
				}
			}
		});
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}

	/**
	 * Cached GET with offset, curTime and isTest; each b element becomes a TodayBlock appended to
	 * the caller's blocks list. The list is never cleared here, so repeated calls keep adding.
	 * todayList and today elements only set values that the b blocks after them copy.
	 */
	public static ResponseMessage jr(final int offset, final long curTime, final ArrayList<TodayBlock> blocks){

		int result = Manager.getClient().methodCacheGet(NewConstant.SERVER_PARK_JR_URL, true, new BasicNameValuePair("offset", String.valueOf(offset)), new BasicNameValuePair("curTime", String.valueOf(curTime)),new BasicNameValuePair("isTest", String.valueOf(Constant.isTest)));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			// Current block under construction, kept between the start and end events.
			private TodayBlock block;
			private XbResource res;
			private long ptime = 0L;//时间
			private int curIndex = 0;//当前页
			private int total = 0;//总页数
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attr);
				}else if(localName.equals("todayList")){
					// The total is copied into every TodayBlock built after this element; missing
					// or non-numeric gives 0.
					total = StringUtil.toInt(attr.getValue("total"), 0);
				}else if(localName.equals("today")){
					// p is split on backticks into index, time and name, then either subname and
					// hasMore when there are exactly five fields, or an optional thumbnail:
					// "1`0`Name" gives curIndex 1, ptime 0, name "Name" and no thumbnail.
					String p = attr.getValue("p");
					String thumb = null;
					Boolean hasMore =false;
					if(p != null){
						String[] params = p.split("`");
						// Too few fields raise ArrayIndexOutOfBoundsException, which is caught and
						// logged; curIndex and ptime keep whatever was parsed before the failure.
						try {
							curIndex = StringUtil.toInt(params[0], 0);
							ptime = StringUtil.toLong(params[1], 0L);
							String name = params[2];
							if(params.length == 5){
								String subname = params[3];
								hasMore = StringUtil.toBoolean(params[4],false);
								block = new TodayBlock(total, ptime, curIndex, name, subname, hasMore);
							}else{
								if(params.length > 3){
									// An empty fourth field is treated as no thumbnail.
									thumb = "".equals(params[3])?null:params[3];
								}
								block = new TodayBlock(total, ptime, curIndex, name, thumb);
							}
							
						} catch (Exception e) {
							Log.w(TAG, "Method startElement throws Exception!");
						}
					}
					// The header block is dropped here, so only curIndex and ptime from this
					// element carry forward into the b blocks that follow.
					block = null;
				}else if(localName.equals("b")){
					// Each b block takes the latest total, ptime and curIndex, then reads its own
					// settings from p.
					block = new TodayBlock(total, ptime, curIndex, null, null);
					block.parseData(attr.getValue("p"));
				}else if(localName.equals("i")){
					// Without a t attribute res stays null, and the block's type is used at the
					// closing tag instead.
					String ts = attr.getValue("t");
					if(ts != null){
						int type = StringUtil.toInt(ts, -1);
						res = XbResourceType.getResourceBean(type, true);
						if(res == null){
							// An unknown type leaves res null, which is reported here and then
							// also falls back to the block type when the element closes.
							System.err.println("jr>>item资源类型t(" + type +")获取ben异常");
						}
					}
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("b")){
					if(block != null){
						// Blocks are appended as they close, keeping reply order.
						blocks.add(block);
						block = null;
					}
				}else if(localName.equals("i") && block != null){
					// Items are taken only while a block is open; the fallback bean uses the
					// block's type.
					if(res == null){
						res = XbResourceType.getResourceBean(block.getResType(), true);
					}
					if(res != null){
						res.parserData(text.toString());
						block.addContent(res);
						res = null;
					}
				}
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}

	/**
	 * Cached GET with no parameters that sorts each b block into one of three places: blocks of
	 * style 3 go to turns, a block whose title contains "我" feeds JoinedGroup, and Groups from
	 * every other block go to recommends.
	 */
	public static ResponseMessage mG(final ArrayList<Group> recommends, final ArrayList<XbResource> turns){
		
		int result = Manager.getClient().methodCacheGet(NewConstant.SERVER_PARK_MG_URL, true);
		// All three targets are cleared before the status check, so a failed request leaves them
		// empty.
		recommends.clear();
		turns.clear();
		JoinedGroup.clear();
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		final ResponseMessage rm = new ResponseMessage(result);
		final int cc = Manager.getClient().toSAXHandler(new SaxHandler(rm){
			private XbResourceBlock block = null;
			private XbResource item = null;
			
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if(localName.equals("res")){
					responseMessage.setResult(attributes);
				}else if(localName.equals("b")){
					block = new XbResourceBlock();
					String style = attributes.getValue("p");
					block.parseData(style);
				}else if(localName.equals("i")){
					if(block != null){
						int ct = StringUtil.toInt(attributes.getValue("t"), -1);
						if(ct == -1){
							ct = block.getResType();
						}
						item = XbResourceType.getResourceBean(ct, true);
						block.addXbResource(item);
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if(localName.equals("message")){
					rm.setMessage(text.toString());
				}else if(localName.equals("i")){
					
					if(item != null){
						item.parserData(text.toString());
						item = null;
					}
				}else if(localName.equals("b")){
					
					if(block != null){
						if(block.getStyle() == 3){
							// All contents are copied for this style, whatever their bean type.
							turns.addAll(block.getContents());
						}else{
							String title = block.getBlockTitle().getTitle();
							// a title containing "我" marks the user's joined groups
							if(title.indexOf("我") > -1){
								ArrayList<XbResource> contents = block.getContents();
								if(contents != null){
									for (Object obj : contents) {
										if(obj instanceof Group){
											// join is called with false for each Group in the
											// joined block; other entries are skipped.
											JoinedGroup.join((Group)obj,false);
										}
									}
								}
								// isInit is set whenever such a block closes, even if it held no
								// groups.
								JoinedGroup.isInit = true;
							}else{
								ArrayList<XbResource> contents = block.getContents();
								if(contents != null){
									for (Object obj : contents) {
										if(obj instanceof Group){
											// Only Group entries become recommendations; other
											// bean types are skipped.
											recommends.add((Group) obj);
										}
									}
								}
							}
						}
						block = null;
					}
				}
				
			}
		});
		
		if (cc != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	
	
	}

}
