/*
 * Client-side calls for groups, topics, posts, rankings and the user's own activity. Most methods
 * send one request through the shared client from Manager and pass the XML reply to an anonymous
 * SaxHandler. That handler turns element names into bean fields and fills a ResponseMessage. They
 * return null when checkCanSax rejects the status or parsing does not end in SAX_OK. Otherwise the
 * result comes from the res attributes and the message from the message element, and some calls
 * also attach a bean or list with setObj. publishPost instead streams a binary form through
 * XbOutputStream and returns the parsed JSON reply.
 */
package com.qm.group.service;

import cn.tallenix.xbook.util.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.qm.bean.AccountInfo;
import com.qm.common.Manager;
import com.qm.common.XbOutputStream;
import com.qm.group.bean.Group;
import com.qm.group.bean.GroupCatalog;
import com.qm.group.bean.GroupUser;
import com.qm.group.bean.JoinResult;
import com.qm.group.bean.MyPost;
import com.qm.group.bean.MyTopicsInfo;
import com.qm.group.bean.Post;
import com.qm.group.bean.PostCondition;
import com.qm.group.bean.RankItem;
import com.qm.group.bean.SignIn;
import com.qm.group.bean.Topic;
import com.qm.group.bean.TopicCondition;
import com.qm.group.common.Constant;
import com.qm.group.helper.JoinedGroup;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.net.SaxHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupService {
	/**
	 * Shared instance, created lazily by getInstance and kept for the life of the process; the
	 * class holds no other state, so every call's working data lives in its own handler.
	 */
	private static GroupService instance = null;

	/**
	 * Builds the instance on the first call and hands back that same object on every later call.
	 */
	public static GroupService getInstance() {
		if (instance == null) {
			instance = new GroupService();
		}
		return instance;
	}

	/**
	 * Fetches every catalog with its groups and appends them to the caller's list in document
	 * order. The list is not cleared first, so passing the same list twice yields each catalog
	 * twice. The returned ResponseMessage carries only result and message; the data is in
	 * catalogs.
	 */
	public ResponseMessage listGroupByCatalog(
			final ArrayList<GroupCatalog> catalogs) {

		int result = Manager.getClient().methodGet(
				Constant.SERVER_LISTGROUPBYCATALOG_URL);

		// When the status cannot be parsed, nothing is read and the caller gets null, which
		// differs from a parsed reply whose res attributes report a failure.
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			// catalog and group point at the c and g elements currently open; endElement uses them
			// to decide which object a shared tag name such as n belongs to.
			GroupCatalog catalog = null;
			Group group = null;

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				// Emptying the buffer at every opening tag means endElement sees only the text
				// gathered since the most recent start tag, not text left over from a sibling.
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if (localName.equals("c")) {
					catalog = new GroupCatalog();
				} else if (localName.equals("g")) {
					group = new Group(176);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);

			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				// An n inside an open g names the group; an n with no group open names the
				// catalog, so a catalog name may come before its first g or after its last g has
				// closed.
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("n")) {
					if (group != null) {
						group.setName(text.toString());
					} else if (catalog != null) {
						catalog.name = text.toString();
					}
				} else if (localName.equals("b")) {
					// b and i apply only to a group; outside a g they are ignored.
					if (group != null) {
						group.setBrief(text.toString());
					}
				} else if (localName.equals("i")) {
					if (group != null) {
						group.setInfo(text.toString());
					}
				} else if (localName.equals("g")) {
					// A group is attached only when it sits inside a c; it is then cleared so the
					// next n falls back to the catalog.
					if (catalog != null && group != null) {
						catalog.addGroup(group);
						group = null;
					}
				} else if (localName.equals("c")) {
					if (catalog != null) {
						// Catalogs are appended as they close, so the caller's list follows the
						// order of c elements in the reply.
						catalogs.add(catalog);
						catalog = null;
					}
				}
			}

		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Joins the group when isJoin is true (type 1) and leaves it otherwise (type 0). require is 1
	 * exactly when recommends is non-null, and only then are parsed g elements kept. The
	 * JoinResult is attached to the ResponseMessage when res closes.
	 */
	public ResponseMessage joinGroup(boolean isJoin, final String id,
			final String name, final ArrayList<Group> recommends) {
		int result = Manager.getClient().methodPost(
				Constant.SERVER_JOINGROUP_URL,
				new BasicNameValuePair("type", isJoin ? "1" : "0"),
				new BasicNameValuePair("id", id),
				new BasicNameValuePair("require", String.valueOf(recommends == null ? 0 : 1)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			// Created up front with the given name and id so that the object set on rm carries
			// them even if the reply holds no level data.
			final JoinResult joinResult = new JoinResult(name, id);
			Group group = null;

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if (localName.equals("g")) {
					// Each g opens a fresh Group whose id comes from the id attribute; n, b and
					// viewNum inside it fill the rest before it closes.
					group = new Group();
					group.setOrid(attributes.getValue("id"));
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("levelInfo")) {
					// levelInfo holds five comma-separated fields: level, current experience, next
					// experience, upgrade flag, repeat flag. For example "3,120,200,1,0" gives
					// level 3, cExperience 120, nExperience 200, upgrade true and isAgain false. A
					// string with fewer than five fields throws ArrayIndexOutOfBoundsException out
					// of the handler.
					String[] infos = text.toString().split(",");
					joinResult.level = StringUtil.toInt(infos[0], 0);
					joinResult.cExperience = StringUtil.toInt(infos[1], 0);
					joinResult.nExperience = StringUtil.toInt(infos[2], 0);
					joinResult.upgrade = StringUtil.toInt(infos[3], 0) == 1;
					joinResult.isAgain = StringUtil.toInt(infos[4], 0) == 1;

				} else if (localName.equals("levelName")) {
					joinResult.levelName = text.toString();
				} else if (localName.equals("n")) {
					if (group != null) {
						group.setName(text.toString());
					}
				} else if (localName.equals("b")) {
					if (group != null) {
						group.setBrief(text.toString());
					}
				} else if (localName.equals("g")) {
					// Without a recommends list the group is dropped, but group is still reset so
					// later n or b tags outside a g are ignored.
					if (group != null) {
						if (recommends != null) {
							recommends.add(group);
						}
					}
					group = null;
				} else if (localName.equals("viewNum")) {
					if (group != null) {
						group.setPoint(StringUtil.toInt(text.toString(), 0));
					}
				} else if (localName.equals("res")) {
					// res is the outermost element, so by the time it closes every levelInfo and
					// levelName value has been written into joinResult.
					rm.setObj(joinResult);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * Signs the user in to the group with the given id and attaches a SignIn bean, filled from
	 * levelInfo and levelName, when res closes.
	 */
	public ResponseMessage signIn(String id) {
		int result = Manager.getClient().methodPost(
				Constant.SERVER_SIGNIN_URL, new BasicNameValuePair("id", id));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			final SignIn signIn = new SignIn();

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("levelInfo")) {
					// Four comma-separated fields: level, experience, points to the next level,
					// upgrade flag; "5,300,400,0" gives level 5, experience 300, next 400 and
					// upgrade false.
					String[] infos = text.toString().split(",");
					signIn.level = StringUtil.toInt(infos[0], 0);
					signIn.experience = StringUtil.toInt(infos[1], 0);
					signIn.next = StringUtil.toInt(infos[2], 0);
					signIn.upgrade = StringUtil.toInt(infos[3], 0) == 1;

				} else if (localName.equals("levelName")) {
					signIn.levelName = text.toString();
				} else if (localName.equals("res")) {
					rm.setObj(signIn);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}
	/**
	 * Replaces the contents of rankItems with the current user's entry at index 0, followed by
	 * each ranked member in reply order. Callers read the list rather than rm's object, which is
	 * never set here.
	 */
	public ResponseMessage rank(final String id, final ArrayList<RankItem> rankItems) {
		int result = Manager.getClient().methodPost(
				Constant.SERVER_LISTRANK_URL, new BasicNameValuePair("id", id));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			// item is the r being parsed, mine is the current user's entry, and od counts r
			// elements so each member gets a 1-based position.
			RankItem item = null;
			final RankItem mine = new RankItem(id);
			int od = 0;

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
					// The list is cleared and mine inserted as soon as res opens. mine is then
					// filled later through the same reference, so index 0 is the user's entry even
					// though its fields arrive afterwards.
					rankItems.clear();
					rankItems.add(mine);
				} else if (localName.equals("r")) {
					item = new RankItem(id);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("i")) {
					if(item != null){
						// Ten fields: level, experience, user id, topic count, post count, sign-in
						// count, recommend count, quality count, last sign-in time and icon. The
						// user id in the third field is what the closing res loop compares against
						// mine.
						String[] infos = text.toString().split(",");
						item.groupLevel = StringUtil.toInt(infos[0], 0);
						item.groupExperience = StringUtil.toInt(infos[1], 0);
						item.setUserId(StringUtil.toLong(infos[2], 0));
						item.groupTopicNum = StringUtil.toInt(infos[3], 0);
						item.groupPostNum = StringUtil.toInt(infos[4], 0);
						item.groupSignIns = StringUtil.toInt(infos[5], 0);
						item.groupRecommendNum = StringUtil.toInt(infos[6], 0);
						item.groupQuailtyNum = StringUtil.toInt(infos[7], 0);
						item.setGroupLastSignIn(StringUtil.toLong(infos[8], 0));
						item.iconDetail = infos[9];
						// Position is assigned by order of i elements, not read from the reply:
						// the first ranked member gets 1, the second 2, and so on.
						item.groupOd = ++od;
					}
				} else if (localName.equals("role")) {
					// A role inside an r belongs to that member; a role outside any r belongs to
					// the current user.
					if(item != null){
						item.setRole(text.toString());
					}else{
						mine.setRole(text.toString());
					}
					
				} else if (localName.equals("n")) {
					if(item != null){
						item.setuName(text.toString());
					}
				} else if (localName.equals("ln")) {
					if(item != null){
						item.groupLevelName = text.toString();
					}
				} else if (localName.equals("levelInfo")) {
					// Only level, experience and next come from the reply here. The user id and
					// name are copied from Manager.accountInfo, which must be set before this
					// call.
					String[] infos = text.toString().split(",");
					mine.groupLevel = StringUtil.toInt(infos[0], 0);
					mine.groupExperience = StringUtil.toInt(infos[1], 0);
					mine.groupNext = StringUtil.toInt(infos[2], 0);
					mine.setUserId(Manager.accountInfo.getSuberId());
					mine.setuName(Manager.accountInfo.userName);
				} else if (localName.equals("levelName")) {
					mine.groupLevelName = text.toString();
				} else if (localName.equals("o")) {
					// The rank sent in o is the fallback; the loop at the close of res replaces it
					// when the user also appears among the listed members.
					mine.groupOd = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("r")) {
					if(item != null){
						rankItems.add(item);
						item = null;
					}
					
				}else if (localName.equals("res")) {
					// the first entry is the current user; take its rank from the list if present
					int size = rankItems.size();
					// Starts at 1 to skip mine itself. If the user's id matches the third r,
					// mine.groupOd becomes 3. With several matches, the last one wins.
					for(int i = 1;i < size;i ++){
						if(rankItems.get(i).getUserId() == mine.getUserId()){
							mine.groupOd = rankItems.get(i).groupOd;
						}
					}
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * Loads one group's page: its details, owner, managers, pinned topics (tp) and regular topics
	 * (t). Everything goes into a single Group that becomes rm's object when res closes.
	 */
	public ResponseMessage getGroupDetail(final String id, final int type,
			final int tag) {
		int result = Manager.getClient().methodPost(
				Constant.SERVER_GETGROUPDETAIL_URL,new BasicNameValuePair("id", id),
				new BasicNameValuePair("type", String.valueOf(type)),
				new BasicNameValuePair("tag", String.valueOf(tag)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			Topic top = null;
			Topic topic = null;
			GroupUser manager = null;
			GroupUser owner = null;
			final Group group = new Group();

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if(localName.equals("m")){
					// The manager is attached to the group at its start tag so that the name set
					// when m closes lands on the same object already in the group's list.
					manager = new GroupUser();
					manager.setUserId(StringUtil.toLong(
							 attributes.getValue("id"), 0));
					manager.iconDetail = attributes.getValue("icon");
					group.addManager(manager);
				} else if(localName.equals("o")){
					owner = new GroupUser();
					owner.setUserId(StringUtil.toLong(
							attributes.getValue("id"), 0));
					owner.iconDetail = attributes.getValue("icon");
					group.setGroupOwner(owner);
				} else if (localName.equals("tp")) {
					// tp and t each open a fresh Topic with the id attribute; they are kept in
					// separate fields because the te tag is shared between them.
					top = new Topic();
					top.setOrid(attributes.getValue("id"));
				} else if (localName.equals("t")) {
					topic = new Topic();
					topic.setOrid(attributes.getValue("id"));
				} else if (localName.equals("p")) {
					// A p start tag only makes a publisher when a regular topic is open; a p
					// anywhere else is ignored.
					if (topic != null) {
						topic.publisher = new GroupUser();
						topic.publisher.setUserId(StringUtil.toLong(
								attributes.getValue("id"), 0));
					}
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("limit")) {
					group.setLimit(StringUtil.toInt(text.toString(), 0));
				} else if (localName.equals("gi")) {
					// Nine fields: id, tags, post count, topic count, member count, creation time,
					// minimum age, maximum age and points. Because the line is split on commas,
					// tags arrive with semicolons or colons instead; "a;b:c" is stored as "a,b,c".
					String[] infos = text.toString().split(",");

					group.setOrid(infos[0]);
					group.setTags(infos[1].replace(";", ",").replace(":", ","));
					group.postNum = StringUtil.toInt(infos[2], 0);
					group.topicNum = StringUtil.toInt(infos[3], 0);
					group.joinNum = StringUtil.toInt(infos[4], 0);
					group.ctime = StringUtil.toLong(infos[5], 0);
					group.minAge = StringUtil.toInt(infos[6], 0);
					group.maxAge = StringUtil.toInt(infos[7], 0);
					group.setPoint(StringUtil.toInt(infos[8], 0));
				} else if (localName.equals("i")) {
					if (topic != null) {
						topic.setInfo(text.toString());
					}

				} else if (localName.equals("n")) {
					// In this reply n, c, b and s all describe the group itself, whatever element
					// they sit in.
					group.setName(text.toString());
				} else if (localName.equals("c")) {
					group.catalog = text.toString();
				} else if (localName.equals("b")) {
					group.setBrief(text.toString());
				} else if (localName.equals("s")) {
					group.summary = text.toString();
				} else if (localName.equals("m")) {
					manager.setuName(text.toString());
				}else if (localName.equals("o")) {
					owner.setuName(text.toString());
				} else if (localName.equals("l")) {
					group.location = text.toString();
				} else if (localName.equals("te")) {
					if (top != null) {
						top.setName(text.toString());
					} else if (topic != null) {
						topic.setName(text.toString());
					}

				} else if (localName.equals("tp")) {
					// The pinned topic is handed over as built; a tp end without a matching start
					// would pass null.
					group.addTop(top);
					top = null;
				}  else if (localName.equals("p")) {
					if (topic != null && topic.publisher != null) {
						topic.publisher
								.setuName(text.toString());
					}
				} else if (localName.equals("t")) {
					// Regular topics are added in reply order, then cleared so a later p or i is
					// not applied to a closed topic.
					group.addTopic(topic);
					topic = null;
				} else if (localName.equals("isSignIn")) {
					group.isSignIn = StringUtil.toInt(text.toString(), 0) == 1;
				} else if(localName.equals("mt")){
					group.refreshTime = StringUtil.toLong(text.toString(), 0);
				} else if(localName.equals("ims")){
					if(topic != null){
						topic.setImgs(text.toString());
					}
				}else if (localName.equals("res")) {
					// isJoin is computed locally from JoinedGroup using the id taken from gi, not
					// sent by the server. It reflects only what JoinedGroup holds at this moment,
					// and getJoinedIds is one of the calls that fills it.
					group.isJoin = JoinedGroup.isJoined(group
							.getOrid());
					rm.setObj(group);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * Loads one page of a group's topics and returns them as a new ArrayList on rm's object,
	 * leaving the condition untouched.
	 */
	public ResponseMessage getTopicByCondition(final TopicCondition condition) {
		long markTime = condition.markTime;
		// For type 0 the server receives refreshTime in the markTime slot; other types send
		// markTime. For example, type 0 with refreshTime 500 and markTime 900 sends markTime=500.
		if(condition.type == 0){
			markTime = condition.refreshTime;
		}
		int result = Manager.getClient().methodGet(
				Constant.SERVER_LISTTOPICBYPAGE_URL,
				new BasicNameValuePair("id", condition.id),
				new BasicNameValuePair("start", String.valueOf(condition.start)),
				new BasicNameValuePair("size", String.valueOf(condition.size)),
				new BasicNameValuePair("type", String.valueOf(condition.type)),
				new BasicNameValuePair("tag", String.valueOf(condition.tag)),
				new BasicNameValuePair("markTime", String.valueOf(markTime)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			Topic topic = null;
			// A fresh list for each call, so pages never mix; it becomes rm's object only when res
			// closes.
			final ArrayList<Topic> topics = new ArrayList<Topic>();

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if (localName.equals("t")) {
					topic = new Topic();
				} else if (localName.equals("p")) {
					// A publisher is built from the p element's id attribute, and its name is
					// filled when p closes.
					if (topic != null) {
						topic.publisher = new GroupUser();
						topic.publisher.setUserId(StringUtil.toLong(
								attributes.getValue("id"), 0));
					}
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("i")) {
					if (topic != null) {
						topic.setInfo(
								text.toString());
					}
				} else if (localName.equals("te")){
					topic.setName(text.toString());
				} else if (localName.equals("p")) {
					if (topic != null && topic.publisher != null) {
						topic.publisher
								.setuName(text.toString());
					}
				} else if (localName.equals("ims")) {
					if (topic != null) {
						topic.setImgs(text.toString());
					}
				}  else if (localName.equals("t")) {
					// The topic is added even if no fields were set, since each t start has
					// already created it.
					topics.add(topic);
					topic = null;
				} else if (localName.equals("res")) {
					rm.setObj(topics);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Loads a topic's posts into the caller's Topic in place. Its posts list is emptied when res
	 * opens, and the topic's header fields are overwritten from ti, te, type and g. The
	 * ResponseMessage carries only result and message.
	 */
	public ResponseMessage getTopicDetail(final String id, int type,
			final Topic topic) {

		int result = Manager.getClient().methodGet(
				Constant.SERVER_TOPICDETAIL_URL, new 
				BasicNameValuePair("id", id),
				new BasicNameValuePair("type", String.valueOf(type))
				);

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm){
			// The post currently open. Its nested tags (pb, t, pub, i, c, ct) all assume a p has
			// started first.
			Post post;
			
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
					topic.posts.clear();
				}  else if (localName.equals("g")) {
					// The g start tag carries the group id as an attribute; the closing g tag
					// supplies the group name as text.
					topic.groupId = attributes.getValue("id");
				} else if (localName.equals("p")) {
					post = new Post();
				} else if (localName.equals("pb")) {
						post.poster = new GroupUser();
						post.poster.setUserId(StringUtil.toLong(
								attributes.getValue("id"), 0));
						post.poster.setUserState(StringUtil.toInt(
								attributes.getValue("state"), 0));
						post.poster.setRole(attributes.getValue("role"));
				} else if (localName.equals("t")) {
					// t opens the quoted target post inside the current post; pub then gives that
					// target its poster.
					post.target = new Post();
				} else if (localName.equals("pub")) {
						post.target.poster = new GroupUser();
						post.target.poster.setUserId(StringUtil.toLong(
								attributes.getValue("id"), 0));
						post.target.poster.setUserState(StringUtil.toInt(
								attributes.getValue("state"), 0));
					
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("owner")) {
					topic.setGroupOwnerId(StringUtil.toLong(text.toString(), 0));
				} else if (localName.equals("manager")) {
					topic.setGroupManagerIds(text.toString());
				} else if (localName.equals("limit")) {
					topic.setLimit(StringUtil.toInt(text.toString(), 0));
				} else if (localName.equals("ti")) {
					// Ten fields: id, creation time, publisher id, post count, collected flag,
					// liked flag, points, recommended flag, quality flag and hot flag. A fresh
					// publisher replaces any previous one, so only its id is known afterwards.
					String[] infos = text.toString().split(",");
					topic.setOrid(infos[0]);
					topic.ctime = StringUtil.toLong(infos[1], 0);
					topic.publisher = new GroupUser();
					topic.publisher.setUserId(StringUtil.toLong(infos[2], 0));
					topic.postNum = StringUtil.toInt(infos[3], 0);
					topic.isCollect = StringUtil.toInt(infos[4], 0) == 1;
					topic.isLike = StringUtil.toInt(infos[5], 0) == 1;
					topic.setPoint(StringUtil.toInt(infos[6], 0));
					topic.isRecommend = StringUtil.toInt(infos[7], 0) == 1;
					topic.isQuality = StringUtil.toInt(infos[8], 0)== 1;
					topic.isHot = StringUtil.toInt(infos[9], 0) == 1;
				} else if(localName.equals("te")){
					topic.setName(text.toString());
				} else if(localName.equals("type")){
					topic.type = StringUtil.toInt(text.toString(), 0);
				} else if(localName.equals("g")){
					topic.groupName = text.toString();
				}  else if (localName.equals("i")) {
					String[] infos = text.toString().split(",");
					if (post != null) {
						// The same i tag fills the post or its quoted target depending on whether
						// t has opened yet. The post's own i must therefore come before its t, or
						// the post's fields land on the target and the post's icon is never set.
						if(post.target == null){
							post.id = infos[0];
							post.floor = StringUtil.toInt(infos[1], 0);
							post.ctime = StringUtil.toLong(infos[2], 0);
							post.state = StringUtil.toInt(infos[3], 0);
							post.poster.iconDetail = infos[4];
						}else{
							post.target.id = infos[0];
							post.target.floor = StringUtil.toInt(infos[1], 0);
							post.target.ctime = StringUtil.toLong(infos[2], 0);
							post.target.state = StringUtil.toInt(infos[3], 0);
						}
						
					}

				} else if (localName.equals("pb")) {
					post.poster.setuName(
							text.toString());
					
				} else if (localName.equals("c")) {
					post.setContent(text.toString());
				} else if (localName.equals("pub")) {
					post.target.poster.setuName(
							text.toString());
				} else if (localName.equals("ct")) {
					post.target.setContent(text.toString());
				} else if (localName.equals("p")) {
					// Posts are appended through addPost in reply order after the list was emptied
					// at res start.
					if (post != null) {
						topic.addPost(post);
						post = null;
					}
				} else if(localName.equals("likeNames")){
					topic.whoLike = text.toString();
				} else if (localName.equals("likeIds")){
					// An empty likeIds element leaves whoLikeId at whatever value the Topic
					// already held.
					if(text.toString() != null && text.toString() != "" && text.toString().length() > 0){
						topic.whoLikeId = text.toString();
					}
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * Parses posts with the same rules as getTopicDetail but appends them to the caller's list
	 * without clearing it, so callers paging forward get old and new posts in one list.
	 */
	public ResponseMessage getPostListByCondition(final PostCondition condition,
			final ArrayList<Post> posts) {
		int result = Manager.getClient().methodGet(
				Constant.SERVER_LISTPOSTBYPAGE_URL,
				new BasicNameValuePair("id", condition.id),
				new BasicNameValuePair("floor", String.valueOf(condition.floor)),
				new BasicNameValuePair("size", String.valueOf(condition.size)),
				new BasicNameValuePair("type", String.valueOf(condition.type))
				);

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			Post post;

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} 
				else if (localName.equals("p")) {
					post = new Post();
				} else if (localName.equals("pb")) {
						post.poster = new GroupUser();
						post.poster.setUserId(StringUtil.toLong(
								attributes.getValue("id"), 0));
						post.poster.setUserState(StringUtil.toInt(
								attributes.getValue("state"), 0));
						post.poster.setRole(attributes.getValue("role"));
						
				} else if (localName.equals("t")) {
					post.target = new Post();
				} else if (localName.equals("pub")) {
						post.target.poster = new GroupUser();
						post.target.poster.setUserId(StringUtil.toLong(
								attributes.getValue("id"), 0));
						post.target.poster.setUserState(StringUtil.toInt(
								attributes.getValue("state"), 0));
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}  else if (localName.equals("i")) {
					String[] infos = text.toString().split(",");
					
					// As in getTopicDetail, the first i in a post fills the post and an i after t
					// fills the quoted target.
					if (post != null) {
						if(post.target == null){
							post.id = infos[0];
							post.floor = StringUtil.toInt(infos[1], 0);
							post.ctime = StringUtil.toLong(infos[2], 0);
							post.state = StringUtil.toInt(infos[3], 0);
							post.poster.iconDetail = infos[4];
						}else{
							post.target.id = infos[0];
							post.target.floor = StringUtil.toInt(infos[1], 0);
							post.target.ctime = StringUtil.toLong(infos[2], 0);
							post.target.state = StringUtil.toInt(infos[3], 0);
						}
					}

				} else if (localName.equals("pb")) {
					post.poster.setuName(
							text.toString());
				} else if (localName.equals("c")) {
					post.setContent(text.toString());
				} else if (localName.equals("pub")) {
					post.target.poster.setuName(
							text.toString());
				} else if (localName.equals("ct")) {
					post.target.setContent(text.toString());
				} else if (localName.equals("p")) {
					if (post != null) {
						// Appended in reply order; nothing is deduplicated, so an overlapping page
						// adds a post twice.
						posts.add(post);
						post = null;
					}
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * Deletes a topic. The request carries the time that went into the signature, so both must
	 * come from the same currentTimeMillis reading.
	 */
	public ResponseMessage delTopic(String id) {
		long time = System.currentTimeMillis();
		// -1 is signed when no account is loaded, so the request is still sent.
		long suberId = -1;
		if(Manager.accountInfo != null){
			suberId = Manager.accountInfo.getSuberId();
		}
		// Plain string concatenation: with suberId 42, id "t1" and time 1000 the hashed text is
		// the key followed by "42t11000".
		String sign = StringUtil.MD5("<TOPIC_SIGN_KEY>" + suberId + id + time);

		int result = Manager.getClient().methodPost(
				Constant.SERVER_DELTOPIC_URL,
				new BasicNameValuePair("id", id),
				new BasicNameValuePair("time", String.valueOf(time)),
				new BasicNameValuePair("sign", sign));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Likes the topic (type 1) or removes the like (type 0); the reply only sets result and
	 * message.
	 */
	public ResponseMessage likeTopic(String id, boolean isLike) {
		int result = Manager.getClient().methodPost(
				Constant.SERVER_LIKETOPIC_URL,
				new BasicNameValuePair("id", id),
				new BasicNameValuePair("type", String.valueOf(isLike ? 1 : 0)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}

			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Collects the topic (type 1) or removes it from the collection (type 0); isLike here carries
	 * the collect flag.
	 */
	public ResponseMessage collectTopic(String id, boolean isLike) {
		int result = Manager.getClient().methodPost(
				Constant.SERVER_COLLECTTOPIC_URL,
				new BasicNameValuePair("id", id),
				new BasicNameValuePair("type", String.valueOf(isLike ? 1 : 0)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Sends the topic id and the share target number; only result and message are read back.
	 */
	public ResponseMessage shareTopic(String id, int target) {
		int result = Manager.getClient().methodPost(
				Constant.SERVER_COLLECTTOPIC_URL,
				new BasicNameValuePair("id", id),
				new BasicNameValuePair("target", String.valueOf(target)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Publishes a new topic when topicId is null, otherwise a reply in that topic. The body is a
	 * positional binary form: flag, signature, user id, time, topic id (reply only), target id,
	 * title and tag (new topic only), content, image headers, image bytes, limit. Reordering any
	 * write changes what the receiving side reads. Any I/O error propagates to the caller after
	 * the streams are closed.
	 */
	public JSONObject publishPost(long suberId, String topicId,
			String targetId, String title, int tag, String content,
			ArrayList<String> imgPaths, int postLimit)
			throws Exception {
		ArrayList<File> imgFiles = null;
		URL url;
		URLConnection con = null;

		url = new URL(Constant.SERVER_PUBLISHPOST_URL);
		con = url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		((HttpURLConnection) con).setRequestMethod("POST");

		// Opening the output stream here commits the connection to sending a body; every field
		// below goes straight into it.
		XbOutputStream xos = new XbOutputStream(con.getOutputStream());

		boolean isNewTopic = topicId == null;
		// A null target becomes an empty string so both the signature and the written field are
		// defined.
		if (targetId == null)
			targetId = "";

		long time = System.currentTimeMillis();
		xos.writeBoolean(isNewTopic);
		// The key goes last here, unlike the delete and hide calls that put it first. A new topic
		// with targetId "", suberId 42 and time 1000 hashes "421000" plus the key; a reply hashes
		// the topic id in place of targetId.
		String sign = StringUtil.MD5((isNewTopic ? targetId : topicId)
				+ String.valueOf(suberId) + String.valueOf(time)
				+ Constant.POST_SIGN_KEY);

		xos.writeStringSp(sign);

		// The user id is written as 32 bits while the time gets 64 bits.
		xos.writeLong32(suberId);
		xos.writeLong64(time);
		if (!isNewTopic) {
			xos.writeStringSp(topicId);
		}

		xos.writeStringSp(targetId);

		if (isNewTopic) {
			xos.writeStringSp(title);

			xos.writeInt8(tag);
		}

		xos.writeStringSp(content);

		// The count comes from the processed files, not the given paths, so the header matches the
		// file entries actually written even when fewer files survive processing.
		int imageNum = 0;
		if (imgPaths != null){
			if(imgPaths.size() > 0){
				imgFiles = XbOutputStream.processImageFiles(imgPaths);
				imageNum = imgFiles.size();

				if (imageNum < imgPaths.size()) {
				}
			}
		}

		xos.writeInt8(imageNum);

		if (imageNum > 0) {
			// Each image header is a marker 1, the file length and the file name; all headers come
			// before any file bytes.
			for (final File file : imgFiles) {

				xos.writeInt8(1);

				xos.writeLong32(file.length());

				xos.writeStringSp(file.getName());
			}

			// The raw bytes follow in the same order as the headers, so a reader can split them by
			// the lengths written above.
			xos.writeFiles(imgFiles);
		}

		// postLimit is the last field, written after the image bytes.
		xos.writeInt8(postLimit);

		BufferedReader in = null;
		try {
			// For HttpURLConnection, getInputStream sends the request and throws an IOException
			// when the reply has an error status, which skips the JSON parse.
			InputStream inputStream = con.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			in = new BufferedReader(inputStreamReader);

			String line = null;
			String result = "";
			// Lines are joined without separators, so any line breaks in the reply body are
			// dropped before decoding.
			while ((line = in.readLine()) != null) {
				result = result + line;
			}
			// 转码

			result = URLDecoder.decode(result, "UTF-8");
			// The second pass turns sequences that were percent-encoded twice into text; "%2520"
			// becomes "%20" after the first pass and a space after the second.
			result = URLDecoder.decode(result, "UTF-8");
			JSONObject resultJsonObject = JSONObject.parseObject(result);
			return resultJsonObject;
		} finally {
			// Each close sits in its own finally so a failure closing the writer still closes the
			// reader and disconnects.
			try {
				xos.close();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} finally {
					((HttpURLConnection) con).disconnect();
				}
			}
		}
	}

	/**
	 * Deletes a post with the same signature layout as delTopic (key, user id, post id, time) but
	 * under the post key.
	 */
	public ResponseMessage delPost(String id) {
		long time = System.currentTimeMillis();
		long suberId = -1;
		if(Manager.accountInfo != null){
			suberId = Manager.accountInfo.getSuberId();
		}
		String sign = StringUtil.MD5("<POST_SIGN_KEY>" + suberId + id + time);

		int result = Manager.getClient().methodPost(
				Constant.SERVER_DELPOST_URL,
				new BasicNameValuePair("id", id),
				new BasicNameValuePair("time", String.valueOf(time)),
				new BasicNameValuePair("sign", sign));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Hides or shows a post. The type is inverted compared with like and collect: hiding sends 0
	 * and showing sends 1.
	 */
	public ResponseMessage hidePost(final String postId, final boolean isHide) {
		final int type = isHide?0:1;
		long time = System.currentTimeMillis();
		long suberId = -1;
		if(Manager.accountInfo != null){
			suberId = Manager.accountInfo.getSuberId();
		}
		// Signed over the post id only; the type is not part of the hash.
		String sign = StringUtil.MD5("<POST_SIGN_KEY>" + suberId + postId + time);

		int result = Manager.getClient().methodPost(
				Constant.SERVER_HIDEPOST_URL,
				new BasicNameValuePair("id", postId),
				new BasicNameValuePair("type", String.valueOf(type)),
				new BasicNameValuePair("time", String.valueOf(time)),
				new BasicNameValuePair("sign", sign));
		
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}
				
				super.startElement(uri, localName, qName, attributes);
			}
			
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}
	
	/**
	 * Sets a topic's access limit to type, signed like delTopic with the topic key and the current
	 * account's id.
	 */
	public ResponseMessage setTopicLimit(String topicId,int type) {
		long time = System.currentTimeMillis();
		long suberId = -1;
		if(Manager.accountInfo != null){
			suberId = Manager.accountInfo.getSuberId();
		}
		String sign = StringUtil.MD5("<TOPIC_SIGN_KEY>" + suberId + topicId + time);
		
		int result = Manager.getClient().methodPost(
				Constant.SERVER_SETTOPICLIMIT_URL,
				new BasicNameValuePair("id", topicId),
				new BasicNameValuePair("type", String.valueOf(type)),
				new BasicNameValuePair("time", String.valueOf(time)),
				new BasicNameValuePair("sign", sign));
		
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}
				
				super.startElement(uri, localName, qName, attributes);
			}
			
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		
		return rm;
	}

	/**
	 * Reports content. The hash order is key, id, type, caller-given suberId, time; suberId is
	 * hashed but not sent as a parameter, and explain is sent but not hashed.
	 */
	public ResponseMessage report(String id, long suberId,int type,String explain) {
		long time = System.currentTimeMillis();
		String key = "<POST_SIGN_KEY>";
		String sign = StringUtil.MD5(key + id + type +suberId+ time);

		int result = Manager.getClient().methodPost(
				Constant.SERVER_REPORT_URL,
				new BasicNameValuePair("id", id),
				new BasicNameValuePair("type", String.valueOf(type)),
				new BasicNameValuePair("time", String.valueOf(time)),
				new BasicNameValuePair("explain", explain),
				new BasicNameValuePair("sign", sign));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Follows (type 1) or unfollows (type 0) a user. The hash order is key, id, time, suberId,
	 * differing from report, so the parts must stay in this order.
	 */
	public ResponseMessage attention(long id, long suberId,boolean attention) {
		int type = attention?1:0;
		long time = System.currentTimeMillis();
		String key = "<ATTENTION_SIGN_KEY>";
		String sign = StringUtil.MD5(key + id + time+suberId);

		int result = Manager.getClient().methodPost(
				Constant.SERVER_ATTENTION_URL,
				new BasicNameValuePair("id", String.valueOf(id)),
				new BasicNameValuePair("type", String.valueOf(type)),
				new BasicNameValuePair("time", String.valueOf(time)),
				new BasicNameValuePair("sign", sign));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}

	/**
	 * Replaces the caller's list with one page of the user's own topics; start and size go to the
	 * server unchanged.
	 */
	public ResponseMessage getMyTopics(final int size, int start,
			final ArrayList<Topic> addTopics) {
		int result = Manager.getClient().methodGet(
				Constant.SERVER_MYTOPICS_URL,new BasicNameValuePair(
						"start", String.valueOf(start)),
						new BasicNameValuePair("size", String.valueOf(size)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			Topic topic = null;

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
					// Clearing at res start means a null return from a failed status leaves the
					// list untouched, while a parsed reply always replaces it.
					addTopics.clear();
				} else if (localName.equals("t")) {
					topic = new Topic();
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("i")) {
					// Five fields: id, creation time, post count, group id, points;
					// "t9,1000,4,g2,7" gives id t9, ctime 1000, postNum 4, groupId g2 and point 7.
					// An i outside a t throws NullPointerException.
					String[] infos = text.toString().split(",");
					topic.setOrid(infos[0]);
					topic.ctime = StringUtil.toLong(infos[1], 0);
					topic.postNum = StringUtil.toInt(infos[2], 0);
					topic.groupId = infos[3];
					topic.setPoint(StringUtil.toInt(infos[4], 0));
					
				} else if(localName.equals("te")) {
					topic.setName(text.toString());
				} else if (localName.equals("gn")) {
					topic.groupName = text.toString();
				}else if (localName.equals("t")) {
					if (topic != null) {
						addTopics.add(topic);
						topic = null;
					}
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * Replaces the caller's list with one page of the user's own posts. The markTime from the
	 * reply is returned as rm's object, boxed as a Long, and is 0 when the reply has no markTime
	 * element.
	 */
	public ResponseMessage getMyPosts(final int size, final long markTime,int start,
			final ArrayList<MyPost> addPosts) {
		int result = Manager.getClient().methodGet(Constant.SERVER_MYPOSTS_URL,
				new BasicNameValuePair("start", String.valueOf(start)),
				new BasicNameValuePair("size", String.valueOf(size)),
				new BasicNameValuePair("markTime", String.valueOf(markTime)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			MyPost post = null;
			// Name of the user the post replies to; reset for every p so one post's target name
			// does not carry into the next.
			String targetUName = "";
			// Shadows the markTime parameter: the parameter is only sent in the request, while
			// this field collects the value the reply returns.
			long markTime = 0;
			
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
					addPosts.clear();
				} 
				else if (localName.equals("p")) {
					post = new MyPost();
					targetUName = "";
				}else if(localName.equals("pb")){
					post.poster = new GroupUser();
				}
				
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
				else if (localName.equals("i")) {
					String[] infos = text.toString().split(",");
					post.id = infos[0];
					post.ctime = StringUtil.toLong(infos[1], 0);
					post.topicId = infos[2];
					post.postNum = StringUtil.toInt(infos[3], 0);
				} else if (localName.equals("c")) {
					// The pb text is replaced by the result of AccountInfo.getUserName before it
					// is shown.
					if(targetUName != null){
						targetUName = AccountInfo.getUserName(targetUName);
					}
					
					// The content becomes the reply label, the target's name, a full-width colon
					// and the text. pb must close before c within a post, or the name part is
					// empty.
					post.setContent("回复 "+targetUName+"："+text.toString());
				} else if (localName.equals("t")) {
					post.topicTitle = text.toString();
				} else if (localName.equals("gn")) {
					post.groupName = text.toString();
				} else if(localName.equals("pb")){
					targetUName = text.toString();
				} else if (localName.equals("p")) {
					if(post != null){
						addPosts.add(post);
						post = null;
					}
					
				} else if (localName.equals("markTime")) {
					// The markTime element is read wherever it appears, but it is only handed to
					// rm when res closes.
					markTime = StringUtil.toLong(text.toString(), 0);
				}else if (localName.equals("res")) {
					rm.setObj(markTime);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}
	
	/**
	 * Replaces the caller's list with a page of collected topics, using the same i, te and gn
	 * layout as getMyTopics.
	 */
	public ResponseMessage getCollectTopics(final int size, final int start,
			final ArrayList<Topic> addTopics) {
		int result = Manager.getClient().methodGet(
				Constant.SERVER_COLLECTTOPICS_URL,new BasicNameValuePair(
						"start", String.valueOf(start)),
						new BasicNameValuePair("size", String.valueOf(size)));

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			Topic topic = null;

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
					addTopics.clear();
				} else if (localName.equals("t")) {
					topic = new Topic();
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("i")) {
					String[] infos = text.toString().split(",");
					topic.setOrid(infos[0]);
					topic.ctime = StringUtil.toLong(infos[1], 0);
					topic.postNum = StringUtil.toInt(infos[2], 0);
					topic.groupId = infos[3];
					topic.setPoint(StringUtil.toInt(infos[4], 0));
					
				} else if(localName.equals("te")) {
					topic.setName(text.toString());
				} else if (localName.equals("gn")) {
					topic.groupName = text.toString();
				}else if (localName.equals("t")) {
					if (topic != null) {
						addTopics.add(topic);
						topic = null;
					}
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}
	
	/**
	 * Replaces the caller's list with a page of replies to the user's topics and posts; the
	 * reply's mt value is returned as rm's object, boxed as a Long.
	 */
	public ResponseMessage getPostMeList(final int size,final long markTime,int start,
			final ArrayList<MyPost> addPosts) {
		int result = Manager.getClient().methodGet(Constant.SERVER_POSTME_URL,
				new BasicNameValuePair("start", String.valueOf(start)),
				new BasicNameValuePair("size", String.valueOf(size)),
				new BasicNameValuePair("markTime", String.valueOf(markTime)));
		
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		
		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			MyPost post = null;
			long markTime = 0;
			
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
					addPosts.clear();
				} 
				else if (localName.equals("p")) {
					post = new MyPost();
					// Each entry gets a poster at its start, so i and n can fill it without a
					// separate pb element.
					post.poster = new GroupUser();
				}else if(localName.equals("tc")){
					post.target = new MyPost();
				}
				
				super.startElement(uri, localName, qName, attributes);
			}
			
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
				else if (localName.equals("i")) {
					// Six fields: poster id, creation time, group id, topic id, target type and
					// poster icon. targetType is read later when tc closes, so i must come before
					// tc.
					String[] infos = text.toString().split(",");
					post.poster.setUserId(StringUtil.toLong(infos[0],0));
					post.ctime = StringUtil.toLong(infos[1], 0);
					post.groupId = infos[2];
					post.topicId = infos[3];
					post.targetType = StringUtil.toInt(infos[4],0);
					post.poster.iconDetail = infos[5];
				} else if (localName.equals("n")) {
					post.poster.setuName(text.toString());
				} else if (localName.equals("gn")) {
					post.groupName = text.toString();
				} else if(localName.equals("c")){
					post.setContent(text.toString());
				} else if (localName.equals("tc")) {
					String prefix = "";
					// targetType 0 picks the label for a reply to a topic, any other value the
					// label for a reply to a post; the label is prepended to the quoted content.
					if(post.targetType == 0){
						prefix = "回复我的主题：";
					}else{
						prefix = "回复我的贴子：";
					}
					post.target.setContent(prefix+text.toString());
				} else if (localName.equals("p")) {
					if(post != null){
						addPosts.add(post);
						post = null;
					}
					
				} else if (localName.equals("mt")) {
					markTime = StringUtil.toLong(text.toString(), 0);
				}else if (localName.equals("res")) {
					rm.setObj(markTime);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}
	
	/**
	 * Reads the counters shown on the user's own page: topics, posts, replies sent, new replies
	 * and collections. Any counter missing from the reply keeps the value MyTopicsInfo starts
	 * with.
	 */
	public ResponseMessage getMyTopicsInfo() {
		int result = Manager.getClient().methodGet(
				Constant.SERVER_MYTOPICSINFO_URL);

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		// Built outside the handler but only attached to rm when res closes.
		final MyTopicsInfo info = new MyTopicsInfo();
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}

				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {

				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("topicNum")) {
					info.topicNum = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("postNum")) {
					info.postNum = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("myReplyNum")) {
					info.myReplyNum = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("newReplyNum")) {
					info.newReplyNum = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("collectNum")) {
					info.collectNum = StringUtil.toInt(text.toString(), 0);
				} else if (localName.equals("res")) {
					rm.setObj(info);
				}

			}
		}) != HttpClient.SAX_OK) {
			return null;
		}

		return rm;
	}
	/**
	 * Registers every group id the server lists as joined in JoinedGroup, which getGroupDetail
	 * later reads for isJoin. synchronized on the singleton, so two callers run one after the
	 * other. The ResponseMessage carries only the result; no message element is read.
	 */
	public synchronized ResponseMessage getJoinedIds() {

		// Uses the client's cached GET with the flag set to true rather than a plain methodGet.
		int result = Manager.getClient().methodCacheGet(
				Constant.SERVER_JOINEDIDS_URL,true);

		if (!HttpClient.checkCanSax(result)) {
			return null;
		}

		final ResponseMessage rm = new ResponseMessage(result);

		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attr) throws SAXException {
				// The overrides here do not call the superclass methods; characters appends to
				// text itself so the ids can still be collected.
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attr);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("joinedGroupsi")) {
					// Ids are comma-separated; "g1,g2" registers two groups, each as a new Group
					// holding only its id.
					String[] ids = text.toString().split(",");
					Group group;
					for(String id : ids){
						group = new Group();
						group.setOrid(id);
						JoinedGroup.join(group, true);
					}
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}
}
