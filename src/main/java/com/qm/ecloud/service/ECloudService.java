/*
 * Wraps the class-cloud HTTP endpoints. Each public method sends a GET or POST through
 * Manager.getClient(), then streams the XML reply through an anonymous SaxHandler into a
 * ResponseMessage. A method returns null when HttpClient.checkCanSax rejects the HTTP result or
 * the SAX pass does not return SAX_OK. Otherwise the returned message carries a result read from
 * the res element's attributes, the text of any message element, and, for the list and detail
 * calls, the parsed bean in obj. Grade detail and invite share one parser; modifyState and buy
 * share one that keeps only result and message.
 */
package com.qm.ecloud.service;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.ecloud.bean.ECloudContent;
import com.qm.ecloud.bean.ECloudCourseDetail;
import com.qm.ecloud.bean.ECloudGrade;
import com.qm.ecloud.bean.ECloudGradeDetail;
import com.qm.group.bean.GroupUser;
import com.qm.group.bean.Topic;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.net.SaxHandler;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;

/**
 * 教育云(奇米故事课堂)接口
 */
public class ECloudService {
	public static final String SERVER_ECLOUD_GRADELIST_URL = Constant.SERVER_URL_PREFIX + "ecloud/gradeList.do";
	public static final String SERVER_ECLOUD_GRADEDETAIL_URL = Constant.SERVER_URL_PREFIX + "ecloud/gradeDetail.do";
	public static final String SERVER_ECLOUD_COURSEDETAIL_URL = Constant.SERVER_URL_PREFIX + "ecloud/courseDetail.do";
	public static final String SERVER_ECLOUD_MODIFYSTATE_URL = Constant.SERVER_URL_PREFIX + "ecloud/modifyState.do";
	public static final String SERVER_ECLOUD_INVITE_URL = Constant.SERVER_URL_PREFIX + "ecloud/invite.do";
	public static final String SERVER_ECLOUD_BUY_URL = Constant.SERVER_URL_PREFIX + "ecloud/buy.do";

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static ECloudService instance = null;

	public static ECloudService getInstance() {
		if (instance == null) {
			instance = new ECloudService();
		}
		return instance;
	}

	/**
	 * 老师的班级列表，obj为ArrayList&lt;ECloudGrade&gt;
	 */
	public ResponseMessage getGradeList() {
		int result = Manager.getClient().methodGet(SERVER_ECLOUD_GRADELIST_URL);
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			final ArrayList<ECloudGrade> grades = new ArrayList<ECloudGrade>();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// The buffer is cleared at every start tag, so at an end tag text holds only what
				// came after the most recent start tag. For leaf elements such as grade or
				// message, that is exactly their content.
				text.delete(0, text.length());
				if (localName.equals("res")) {
					// responseMessage and rm refer to the same object here; the res element's
					// attributes supply the result code.
					responseMessage.setResult(attributes);
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("grade")) {
					// Each grade element holds one backtick record. A malformed record throws
					// inside the SAX callback and fails the whole parse.
					grades.add(new ECloudGrade(text.toString()));
				} else if (localName.equals("res")) {
					// obj is set only when res closes. A reply without a closing res leaves obj
					// unset even if grades were read.
					rm.setObj(grades);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * 班级详情，gradeId为null时取当前账号默认的班级；result 11008 表示未绑定班级
	 */
	public ResponseMessage getGradeDetail(String gradeId) {
		// With a null gradeId the request carries no query parameter at all.
		int result = gradeId == null ? Manager.getClient().methodGet(SERVER_ECLOUD_GRADEDETAIL_URL)
				: Manager.getClient().methodGet(SERVER_ECLOUD_GRADEDETAIL_URL, new BasicNameValuePair("gradeId", gradeId));
		return parseGradeDetail(result);
	}

	/**
	 * 邀请码加入班级，obj为ECloudGradeDetail
	 */
	public ResponseMessage invite(String code) {
		// The invite reply has the same shape as grade detail, so it goes through the same parser.
		return parseGradeDetail(Manager.getClient().methodPost(SERVER_ECLOUD_INVITE_URL, new BasicNameValuePair("code", code)));
	}

	private ResponseMessage parseGradeDetail(int result) {
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			// Parser state: detail is the object being filled, and topic is non-null only between
			// a t start tag and its end tag.
			ECloudGradeDetail detail = null;
			Topic topic = null;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if (localName.equals("detail")) {
					detail = new ECloudGradeDetail();
					// Only the exact string "1" marks a teacher; a missing or different attribute
					// means false.
					detail.teacher = "1".equals(attributes.getValue("teacher"));
					detail.gradeId = attributes.getValue("gradeId");
					detail.gradeName = attributes.getValue("gradeName");
					detail.courseId = attributes.getValue("courseId");
					detail.courseName = attributes.getValue("courseName");
					// 0 is passed to StringUtil.toInt as the fallback for a missing or non-numeric
					// courseNum.
					detail.courseNum = StringUtil.toInt(attributes.getValue("courseNum"), 0);
					detail.iconUrl = attributes.getValue("icon");
					// The group id goes into the detail's own Group, which is where
					// ECloudGradeDetailAdapter reads it.
					detail.group.setOrid(attributes.getValue("groupId"));
				} else if (localName.equals("t")) {
					topic = new Topic();
				} else if (localName.equals("p")) {
					// A p element outside a topic is ignored. Inside one, it creates the publisher
					// and sets its user id from the id attribute; the name is filled when p
					// closes.
					if (topic != null) {
						topic.publisher = new GroupUser();
						topic.publisher.setUserId(StringUtil.toLong(attributes.getValue("id"), 0));
					}
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (detail == null) {
					return;
				} else if (localName.equals("cur")) {
					detail.curContent = new ECloudContent(text.toString());
				} else if (localName.equals("prev")) {
					detail.prevContent = new ECloudContent(text.toString());
				} else if (localName.equals("next")) {
					detail.nextContent = new ECloudContent(text.toString());
				} else if (topic == null) {
					if (localName.equals("res")) {
						rm.setObj(detail);
					}
				} else if (localName.equals("i")) {
					topic.setInfo(text.toString());
				} else if (localName.equals("te")) {
					topic.setName(text.toString());
				} else if (localName.equals("p")) {
					// The name is added only if the p start tag created a publisher for this
					// topic.
					if (topic.publisher != null) {
						topic.publisher.setuName(text.toString());
					}
				} else if (localName.equals("ims")) {
					topic.setImgs(text.toString());
				} else if (localName.equals("t")) {
					detail.topics.add(topic);
					topic = null;
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * 课程的全部课，obj为ECloudCourseDetail
	 */
	public ResponseMessage getCourseDetail(String courseId, String gradeId) {
		int result = Manager.getClient().methodGet(SERVER_ECLOUD_COURSEDETAIL_URL,
				new BasicNameValuePair("courseId", courseId), new BasicNameValuePair("gradeId", gradeId));
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			ECloudCourseDetail detail = null;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if (localName.equals("course")) {
					// A content element seen before course is dropped, because no detail exists
					// yet to hold it.
					detail = new ECloudCourseDetail(attributes.getValue("title"));
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				} else if (localName.equals("content")) {
					if (detail != null) {
						detail.getContents().add(new ECloudContent(text.toString()));
					}
				} else if (localName.equals("res")) {
					// obj is the course detail, or null if the reply had no course element.
					rm.setObj(detail);
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/**
	 * 老师标记课程完成状态：state 1 完成，0 未完成
	 */
	public ResponseMessage modifyState(String gradeId, String courseId, String od, int state) {
		// The state is sent as its decimal string, for example "1" or "0".
		return simpleRequest(Manager.getClient().methodPost(SERVER_ECLOUD_MODIFYSTATE_URL,
				new BasicNameValuePair("gradeId", gradeId), new BasicNameValuePair("courseId", courseId),
				new BasicNameValuePair("od", od), new BasicNameValuePair("state", String.valueOf(state))));
	}

	/**
	 * 领取/购买课程书，result 0 购买成功，8002 课程已经拥有
	 */
	public ResponseMessage buy(String bookId) {
		return simpleRequest(Manager.getClient().methodPost(SERVER_ECLOUD_BUY_URL, new BasicNameValuePair("bookId", bookId)));
	}

	/**
	 * Used by calls that only need a status. The returned message has result and message set, and
	 * obj stays unset.
	 */
	private ResponseMessage simpleRequest(int result) {
		if (!HttpClient.checkCanSax(result)) {
			return null;
		}
		final ResponseMessage rm = new ResponseMessage(result);
		if (Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (localName.equals("message")) {
					rm.setMessage(text.toString());
				}
			}
		}) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}
}
