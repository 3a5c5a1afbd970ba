/*
 * Wraps each server call the app makes for accounts, logins, xingbi, purchases, orders, versions
 * and memberships. A typical method sends one GET or POST through Manager.getClient(), builds a
 * ResponseMessage from the returned request code, and then parses the XML reply with an anonymous
 * SaxHandler. Each handler reads the result code from the attributes of the res element. It copies
 * leaf text into the message, into the shared Manager.accountInfo or Identify, or into an object
 * that becomes the message's payload when res closes. Most methods return null when the request
 * code fails HttpClient.checkCanSax or the parse ends with a code other than success, so callers
 * must test for null first. uploadImage is the exception: it writes a raw binary body over
 * HttpURLConnection and returns the decoded reply text.
 */
package com.qm.park.service;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.alipay.OutTrade;
import com.qm.bean.AccountInfo;
import com.qm.bean.VIPMember;
import com.qm.bean.VersionInfo;
import com.qm.bean.XingbiInfo;
import com.qm.common.Constant;
import com.qm.common.Identify;
import com.qm.common.Manager;
import com.qm.common.Version;
import com.qm.common.XbOutputStream;
import com.qm.park.bean.SNSBean;
import com.qm.park.net.HttpClient;
import com.qm.park.net.ResponseMessage;
import com.qm.park.net.SaxHandler;
import com.qm.xingbook.helper.PurchasedXingBook;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Holds no state of its own apart from the singleton reference. The state that methods share lives
 * in Manager.accountInfo, Manager.getIdentify() and PurchasedXingBook, so a call here can change
 * what other screens read from those objects.
 */
public class XingBookService {
	private static XingBookService instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static XingBookService getInstance() {
		if (instance == null) {
			instance = new XingBookService();
		}
		return instance;
	}

	/**
	 * Redeems a card number. The request carries the number plus a key tied to this device and
	 * user, and the parsed reply holds only the result code and the server message.
	 */
	public ResponseMessage cardConsume(String cardno) {
		int result;
		// The key input is the first half of cardno, then the device id, the user id and a fixed
		// string, then the second half. For "12345678" that is "1234"+did+uid+fixed+"5678". For a
		// 7-character number the first part gets 3 characters and the second 4, because length/2
		// rounds down. A null cardno throws NullPointerException at this line.
		String key = cardno.substring(0, cardno.length() / 2)
				+ Manager.getIdentify().getDid()
				+ Manager.getIdentify().getUid() + "CARD_KEY_SALT_PLACEHOLDER"
				+ cardno.substring(cardno.length() / 2);
		// The MD5 digest replaces the raw concatenation, so the device and user ids reach the
		// server only inside the key.
		key = StringUtil.MD5(key);
		result = Manager.getClient().methodGet(
				Constant.SERVER_URL_CARDCONSUME,
				new BasicNameValuePair("cardno", cardno),
				new BasicNameValuePair("key", key));
		// rm stays null and is returned as null when checkCanSax rejects the request code; the
		// same pattern recurs in most methods below.
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		// The final copy lets the anonymous handler write the message text into rm.
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				// Clearing the buffer at every opening tag means that, at a closing tag, text
				// holds only the characters read since the latest opening tag. For a leaf element
				// that is its whole content.
				text.delete(0, text.length());
				// The res element carries the result code in its attributes. It is read at the
				// opening tag, so the code is already set while the children are parsed.
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				// SAX may deliver one element's content in several chunks, so characters appends
				// to the buffer rather than replacing it.
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
			}
		});
		// A parse ending with any code other than 100 throws away the partly filled message and
		// returns null.
		if (result != 100)
			return null;
		return rm;
	}

	/**
	 * Posts feedback text with contact details; the phone number goes in the mdn field. The reply
	 * only sets the result and the message.
	 */
	public ResponseMessage feedback(String content, String phone, String email,
			String type) {
		int result = Manager.getClient().methodPost(
				Constant.SERVER_URL_SERVICE,
				new BasicNameValuePair("content", content),
				new BasicNameValuePair("mdn", phone),
				new BasicNameValuePair("email", email),
				new BasicNameValuePair("type", type));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
			}
		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Fetches the current user's profile and writes it straight into the shared
	 * Manager.accountInfo. Fields missing from the reply keep their earlier values, because
	 * nothing is reset first.
	 */
	public ResponseMessage getAccountInfo() {
		// Plain GET with no parameters; the session the client carries identifies the user.
		int result = Manager.getClient().methodGet(Constant.SERVER_URL_USER);
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			// The reference is taken when the handler is built, so every field below goes into the
			// object Manager.accountInfo points to at that moment.
			final AccountInfo user = Manager.accountInfo;

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attr);
					// The uid attribute of res becomes the member id, passed through
					// StringUtil.toLong with 0 as its second argument.
					user.setSuberId(StringUtil.toLong(attr.getValue("uid"), 0));// 会员id
				} else if (localName.equals("email")) {
					// For email and mdn, the verification state comes from the opening tag's state
					// attribute. The address or number itself is taken from the element text when
					// the tag closes.
					user.emailState = StringUtil.toInt(attr.getValue("state"), 0);
				} else if (localName.equals("mdn")) {
					user.mdnState = StringUtil.toInt(attr.getValue("state"), 0);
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
				// The membership list goes to Identify rather than to the account object. The
				// account object becomes the payload at res's closing tag, after all its children
				// have been stored.
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("uname"))
					user.userName = text.toString();// 用户名
				else if (localName.equals("email"))
					user.email = text.toString();// 邮箱
				else if (localName.equals("mdn"))
					user.mdn = text.toString();// 手机
				else if (localName.equals("balance"))
					user.balance = StringUtil.toInt(text.toString(), 0);// 余额
				else if (localName.equals("birthday"))
					user.birthday = StringUtil.toInt(text.toString(), 0); // 生日时间
				else if (localName.equals("gender")) // 家长性别
					user.parentGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("childGender")) // 小孩性别
					user.childGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("cname")) // 小孩名字
					user.childName = text.toString();
				else if (localName.equals("userState")) // 状态
					user.userState = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("point")) // 积分
					user.point = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("grade")) // 年级
					user.grade = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("bookNum")) // 可以借书数量
					user.bookNum = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("members")) // 会员类型
					Manager.getIdentify().setMemberList(text.toString());
				else if (localName.equals("memberOver")) // 会员过期时间
					user.memberOverdue = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("inviter")) // 邀请人id
					user.inviterId = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("inviterName")) // 邀请人名字
					user.inviterName = text.toString();
				else if (localName.equals("friendInfo")) // 我邀请的好友信息
					user.friendInfo = text.toString();
				else if (localName.equals("icon"))
					user.setUserIconDetail(text.toString()); // 用户头像
				else if (localName.equals("res"))
					rm1.setObj(user);
			}
		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Reads the xingbi summary into a new XingbiInfo made for this call, so earlier results are
	 * never modified. The object is attached as the payload when res closes.
	 */
	public ResponseMessage getXingbiInfo() {
		int result = Manager.getClient().methodGet(
				Constant.SERVER_URL_XINGBI_INFO);
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;

		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			final XingbiInfo xingbiInfo = new XingbiInfo();

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
				// These handlers also call the base class's startElement and endElement after
				// their own work, which the simpler handlers in this class do not.
				super.startElement(uri, localName, qName, attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// getToday is parsed with 1 as the second toInt argument rather than 0, and
				// isEarnToday is true only when the parsed number equals 1. mYear and mMonth are
				// stored as plain ints.
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("allGolds"))
					xingbiInfo.allGolds = StringUtil.toInt(text.toString(), 0);// 所有的星币
				else if (localName.equals("continuousCount"))
					xingbiInfo.continuousCount = StringUtil.toInt(
							text.toString(), 0);// 连续签到次数
				else if (localName.equals("getToday"))
					xingbiInfo.isEarnToday = StringUtil
							.toInt(text.toString(), 1) == 1;// 是否签到
				else if (localName.equals("todayGolds"))
					xingbiInfo.todayGolds = StringUtil
							.toInt(text.toString(), 0);// 今日的星币
				else if (localName.equals("mYear"))
					xingbiInfo.mYear = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("mMonth"))
					xingbiInfo.mMonth = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("res"))
					rm1.setObj(xingbiInfo);
				super.endElement(uri, localName, qName);
			}
		});

		if (result != 100)
			return null;
		return rm;
	}

	/**
	 * Exchanges xingbi for a membership of type etype. The type is appended to the URL constant as
	 * decimal text, so etype 3 adds "3" to its end.
	 */
	public ResponseMessage xingbiExchangeMember(int etype) {
		ResponseMessage rm = null;
		int result = Manager.getClient().methodGet(
				Constant.SERVER_URL_XINGBI_EXCHANGE_MEMBER + etype);
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;

		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			// Like the profile methods, this writes into the shared account object rather than a
			// fresh one.
			final AccountInfo accountInfo = Manager.accountInfo;

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
				super.startElement(uri, localName, qName, attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// golds replaces the account balance. etime sets the membership expiry and, when
				// an Identify exists, overwrites its membership list with "2". The shared account
				// object becomes the payload at res.
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("golds"))
					accountInfo.balance = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("etime")) {
					accountInfo.memberOverdue = StringUtil.toLong(
							text.toString(), 0);
					Identify identify = Manager.getIdentify();
					if (identify != null)
						identify.setMemberList("2");
				} else if (localName.equals("res"))
					rm1.setObj(accountInfo);
				super.endElement(uri, localName, qName);
			}
		});

		if (result != 100)
			return null;
		return rm;
	}

	/**
	 * Reports an earning action, identified by operate appended to the URL, and returns the
	 * reply's coin figures as one comma-joined string payload.
	 */
	public ResponseMessage xingbiEarn(int operate) {
		int result = Manager.getClient().methodGet(
				Constant.SERVER_URL_XINGBI_EARN + operate);
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;

		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			// Collects the golds and allGolds values in the order their elements close. A reply
			// with golds 5 then allGolds 120 yields "5,120", one with only allGolds 120 yields
			// "120", and one with neither yields "".
			final StringBuilder sb = new StringBuilder();

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
				super.startElement(uri, localName, qName, attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("golds")) {
					// The comma is added only before the second and later values, so the string
					// never starts with a separator.
					if (sb.length() > 0)
						sb.append(',');
					sb.append(text);
				} else if (localName.equals("allGolds")) {
					if (sb.length() > 0)
						sb.append(',');
					sb.append(text);
				} else if (localName.equals("res")) {
					rm1.setObj(sb.toString());
				}
				super.endElement(uri, localName, qName);
			}
		});

		if (result != 100)
			return null;
		return rm;
	}

	/**
	 * Updates one profile field: key names the form parameter and value is its content. Only an
	 * inviterName in the reply is copied back into the shared account; other changed fields stay
	 * stale until the profile is fetched again.
	 */
	public ResponseMessage updateAccountInfo(String key, String value) {
		int result = Manager.getClient().methodPost(Constant.UPDATE_URL_INFO,
				new BasicNameValuePair(key, value));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("inviterName"))
					Manager.accountInfo.inviterName = text.toString();
			}
		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Posts a new name and password for the account; the reply only sets the result and the
	 * message.
	 */
	public ResponseMessage perfectAccountInfo(String newName, String pwd) {
		int result = Manager.getClient().methodPost(
				Constant.PERFECT_URL_SNSINFO,
				new BasicNameValuePair("newName", newName),
				new BasicNameValuePair("pwd", pwd));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
			}
		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Signs in by one of several routes chosen by loginType. The reply is parsed into the shared
	 * account, or into a device map when the server reports the device limit.
	 */
	public ResponseMessage login(String userKey, String pwd, SNSBean snsBean,
			int loginType) {
		// result stays 0 when loginType is outside 0 to 4, or when the needed snsBean field is
		// null. In that case no request is sent, and the ResponseMessage below is built with 0.
		int result = 0;
		switch (loginType) {
		// Type 0 posts the user key and password. snsBean is not read on this path, so it may be
		// null here but not for types 1 to 4.
		case 0:
			result = Manager.getClient().methodPost(Constant.LOGIN_URL,
					new BasicNameValuePair("ukey", userKey),
					new BasicNameValuePair("pwd", pwd));
			break;
		case 1:
		case 2:
		case 3:
			// Types 1 to 3 send the third-party open id with a millisecond timestamp and an MD5
			// over device id + open id + timestamp. This binds the request to this device and
			// moment; the profile fields go along unchanged.
			if (snsBean.getOpenid() != null) {
				long time = System.currentTimeMillis();
				String sign = StringUtil.MD5(Manager.getIdentify().getDid()
						+ snsBean.getOpenid() + time);
				result = Manager.getClient().methodPost(Constant.SNSLOGIN_URL,
						new BasicNameValuePair("type", String.valueOf(snsBean
								.getSnsType())),
						new BasicNameValuePair("unique", snsBean.getOpenid()),
						new BasicNameValuePair("time", String.valueOf(time)),
						new BasicNameValuePair("sign", sign),
						new BasicNameValuePair("uname", snsBean.getNickname()),
						new BasicNameValuePair("gender", snsBean.getGender()),
						new BasicNameValuePair("headimgurl",
								snsBean.getHeadimgurl()),
						new BasicNameValuePair("city", snsBean.getCity()));
			}
			break;
		// Type 4 posts the bean's union id under the NFCID parameter.
		case 4:
			if (snsBean.getUnionid() != null)
				result = Manager.getClient().methodPost(Constant.TOY_LOGIN_URL,
						new BasicNameValuePair("NFCID", snsBean.getUnionid()));
			break;
		}
		// Unlike most methods here, login builds the message and runs the parser without first
		// testing the code with checkCanSax.
		ResponseMessage rm = new ResponseMessage(result);
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			final AccountInfo user = Manager.accountInfo;
			// These fields carry state across callbacks. The map exists only after a deviceList
			// opening tag, and did and dname hold the latest values until their device element
			// closes.
			HashMap<String, String> devices = null;
			String did = null, dname = null;

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attr);
					// userState is first set from the result code: 1 for RESULT_OK, otherwise 0. A
					// userState element later in the reply overwrites it.
					if (responseMessage.getResult() == ResponseMessage.RESULT_OK)
						user.userState = 1;
					else
						user.userState = 0;
					user.setSuberId(StringUtil.toLong(attr.getValue("uid"), 0));
				} else if (localName.equals("email")) {
					user.emailState = StringUtil.toInt(attr.getValue("state"), 0);
				} else if (localName.equals("mdn")) {
					user.mdnState = StringUtil.toInt(attr.getValue("state"), 0);
				} else if (localName.equals("deviceList")) {
					devices = new HashMap<String, String>();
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
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("uname"))
					user.userName = text.toString();
				else if (localName.equals("email"))
					user.email = text.toString();
				else if (localName.equals("mdn"))
					user.mdn = text.toString();
				else if (localName.equals("balance"))
					user.balance = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("birthday"))
					user.birthday = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("gender"))
					user.parentGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("childGender"))
					user.childGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("cname"))
					user.childName = text.toString();
				else if (localName.equals("userState"))
					user.userState = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("point"))
					user.point = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("grade"))
					user.grade = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("bookNum"))
					user.bookNum = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("members"))
					Manager.getIdentify().setMemberList(text.toString());
				else if (localName.equals("memberOver"))
					user.memberOverdue = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("inviter"))
					user.inviterId = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("inviterName"))
					user.inviterName = text.toString();
				else if (localName.equals("friendInfo"))
					user.friendInfo = text.toString();
				else if (localName.equals("did"))
					did = text.toString();
				else if (localName.equals("dname"))
					dname = text.toString();
				else if (localName.equals("device")) {
					// Each device closing tag stores the pending did/dname pair and resets both to
					// null. A device lacking one of them is therefore stored with a null key or
					// value rather than reusing the previous device's value. A repeated did
					// replaces the earlier name.
					devices.put(did, dname);
					did = dname = null;
				} else if (localName.equals("icon"))
					user.setUserIconDetail(text.toString());
				else if (localName.equals("res")) {
					// When the code is RESULT_DEVICE_UPPERLIMIT, the payload is the did-to-name
					// map; for any other code it is the shared account object. Callers must check
					// the code before casting the payload.
					if (rm1.getResult() == ResponseMessage.RESULT_DEVICE_UPPERLIMIT)
						rm1.setObj(devices);
					else
						rm1.setObj(user);
				}
			}
		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Same third-party sign-in and reply handling as login types 1 to 3, with three differences:
	 * the fields are passed as arguments, gender is sent as a number, and the request code is
	 * tested with checkCanSax first.
	 */
	public ResponseMessage snsLogin(int type, String openid, String uname,
			int gender, String headimgurl, String city) {
		long time = System.currentTimeMillis();
		// Same signing formula as login: with openid "abc" and time 1000, the digest input is the
		// device id followed by "abc1000".
		String sign = StringUtil.MD5(Manager.getIdentify().getDid() + openid
				+ time);
		int result = Manager.getClient().methodPost(Constant.SNSLOGIN_URL,
				new BasicNameValuePair("type", String.valueOf(type)),
				new BasicNameValuePair("unique", openid),
				new BasicNameValuePair("time", String.valueOf(time)),
				new BasicNameValuePair("sign", sign),
				new BasicNameValuePair("uname", uname),
				new BasicNameValuePair("gender", String.valueOf(gender)),
				new BasicNameValuePair("headimgurl", headimgurl),
				new BasicNameValuePair("city", city));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			final AccountInfo user = Manager.accountInfo;
			HashMap<String, String> devices = null;
			String did = null, dname = null;

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attr);
					if (responseMessage.getResult() == ResponseMessage.RESULT_OK)
						user.userState = 1;
					else
						user.userState = 0;
					user.setSuberId(StringUtil.toLong(attr.getValue("uid"), 0));
				} else if (localName.equals("email")) {
					user.emailState = StringUtil.toInt(attr.getValue("state"), 0);
				} else if (localName.equals("mdn")) {
					user.mdnState = StringUtil.toInt(attr.getValue("state"), 0);
				} else if (localName.equals("deviceList")) {
					devices = new HashMap<String, String>();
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
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("uname"))
					user.userName = text.toString();
				else if (localName.equals("email"))
					user.email = text.toString();
				else if (localName.equals("mdn"))
					user.mdn = text.toString();
				else if (localName.equals("balance"))
					user.balance = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("birthday"))
					user.birthday = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("gender"))
					user.parentGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("childGender"))
					user.childGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("cname"))
					user.childName = text.toString();
				else if (localName.equals("userState"))
					user.userState = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("point"))
					user.point = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("grade"))
					user.grade = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("bookNum"))
					user.bookNum = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("members"))
					Manager.getIdentify().setMemberList(text.toString());
				else if (localName.equals("memberOver"))
					user.memberOverdue = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("inviter"))
					user.inviterId = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("inviterName"))
					user.inviterName = text.toString();
				else if (localName.equals("friendInfo"))
					user.friendInfo = text.toString();
				else if (localName.equals("did"))
					did = text.toString();
				else if (localName.equals("dname"))
					dname = text.toString();
				else if (localName.equals("device")) {
					// As in login, this relies on the map created at deviceList's opening tag.
					devices.put(did, dname);
					did = dname = null;
				} else if (localName.equals("icon"))
					user.setUserIconDetail(text.toString());
				else if (localName.equals("res")) {
					if (rm1.getResult() == ResponseMessage.RESULT_DEVICE_UPPERLIMIT)
						rm1.setObj(devices);
					else
						rm1.setObj(user);
				}
			}
		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Removes a registered device by its id. When res closes, the payload is set to the id passed
	 * in, whatever the result code.
	 */
	public ResponseMessage deviceDelete(String did) {
		int result = Manager.getClient().methodPost(Constant.DEVICEDELETE_URL,
				new BasicNameValuePair("did", did));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("res"))
					rm1.setObj(did);
			}

		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Requests password recovery for a user name and email. The payload is the text of the reply's
	 * email element, the only value the reply sets besides the message.
	 */
	public ResponseMessage findpwd(String userName, String email) {
		int result = Manager.getClient().methodPost(Constant.FINDPWD_URL,
				new BasicNameValuePair("uname", userName),
				new BasicNameValuePair("email", email));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("email"))
					rm1.setObj(text.toString());
			}

		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Posts the new account's fields. The gender parameter is taken from childGender, and numeric
	 * fields are sent as their decimal text.
	 */
	public ResponseMessage register(AccountInfo reguser) {
		int result = Manager.getClient().methodPost(Constant.REGISTER_URL,
				new BasicNameValuePair("uname", reguser.userName),
				new BasicNameValuePair("pwd", reguser.pwd),
				new BasicNameValuePair("mdn", reguser.mdn),
				new BasicNameValuePair("email", reguser.email),
				new BasicNameValuePair("birthday", String
						.valueOf(reguser.birthday)),
				new BasicNameValuePair("gender", String
						.valueOf(reguser.childGender)),
				new BasicNameValuePair("inviter", String
						.valueOf(reguser.inviterId)));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			final AccountInfo user = Manager.accountInfo;

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attr);
					// The uid attribute here and a later suberId element both set the member id;
					// the element, being read later, has the final say.
					user.setSuberId(StringUtil.toLong(attr.getValue("uid"), 0));// 会员id
				} else if (localName.equals("email")) {
					user.emailState = StringUtil.toInt(attr.getValue("state"), 0);
				} else if (localName.equals("mdn")) {
					user.mdnState = StringUtil.toInt(attr.getValue("state"), 0);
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
				// suberId uses Integer.parseInt, which throws NumberFormatException on empty or
				// non-numeric text. The payload is the promptInfo text and is set only when that
				// element appears.
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("suberId")) // 会员id
					user.setSuberId(Integer.parseInt(text.toString()));
				else if (localName.equals("uname"))
					user.userName = text.toString();// 用户名
				else if (localName.equals("email"))
					user.email = text.toString();// 邮箱
				else if (localName.equals("mdn"))
					user.mdn = text.toString();// 手机
				else if (localName.equals("balance"))
					user.balance = StringUtil.toInt(text.toString(), 0);// 余额
				else if (localName.equals("birthday"))
					user.birthday = StringUtil.toInt(text.toString(), 0); // 生日时间
				else if (localName.equals("gender")) // 家长性别
					user.parentGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("childGender")) // 小孩性别
					user.childGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("cname")) // 小孩名字
					user.childName = text.toString();
				else if (localName.equals("userState")) // 状态
					user.userState = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("point")) // 积分
					user.point = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("grade")) // 年级
					user.grade = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("bookNum")) // 可以借书数量
					user.bookNum = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("members")) // 会员类型
					Manager.getIdentify().setMemberList(text.toString());
				else if (localName.equals("memberOver")) // 会员过期时间
					user.memberOverdue = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("inviter")) // 邀请人id
					user.inviterId = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("inviterName")) // 邀请人名字
					user.inviterName = text.toString();
				else if (localName.equals("friendInfo")) // 我邀请的好友信息
					user.friendInfo = text.toString();
				else if (localName.equals("icon"))
					user.setUserIconDetail(text.toString());
				else if (localName.equals("promptInfo")) // 提示信息
					rm1.setObj(text.toString());
			}
		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * Posts a logout, refreshes the account fields the reply lists, and returns the orfId values
	 * as the payload.
	 */
	public ResponseMessage logout() {
		int result = Manager.getClient().methodPost(Constant.LOGOUT_URL);
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			final AccountInfo user = Manager.accountInfo;
			// Gathers every orfId element's text in reply order. The list becomes the payload when
			// res closes and is empty if none appeared.
			final ArrayList<String> retainBooks = new ArrayList<String>();

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attr);
					user.setSuberId(StringUtil.toLong(attr.getValue("uid"), 0));// 会员id
				} else if (localName.equals("email")) {
					user.emailState = StringUtil.toInt(attr.getValue("state"), 0);
				} else if (localName.equals("mdn")) {
					user.mdnState = StringUtil.toInt(attr.getValue("state"), 0);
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
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("orfId"))
					retainBooks.add(text.toString());
				else if (localName.equals("uname"))
					user.userName = text.toString();// 用户名
				else if (localName.equals("email"))
					user.email = text.toString();// 邮箱
				else if (localName.equals("mdn"))
					user.mdn = text.toString();// 手机
				else if (localName.equals("balance"))
					user.balance = StringUtil.toInt(text.toString(), 0);// 余额
				else if (localName.equals("birthday"))
					user.birthday = StringUtil.toInt(text.toString(), 0); // 生日时间
				else if (localName.equals("gender")) // 家长性别
					user.parentGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("childGender")) // 小孩性别
					user.childGender = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("cname")) // 小孩名字
					user.childName = text.toString();
				else if (localName.equals("userState")) // 状态
					user.userState = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("point")) // 积分
					user.point = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("grade")) // 年级
					user.grade = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("bookNum")) // 可以借书数量
					user.bookNum = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("members")) // 会员类型
					Manager.getIdentify().setMemberList(text.toString());
				else if (localName.equals("res")) // 需要保留的书
					rm1.setObj(retainBooks);
			}
		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * synchronized, so two calls on the shared instance cannot interleave their additions to the
	 * shared PurchasedXingBook store.
	 */
	public synchronized ResponseMessage getPurchasedBooks() {
		int result = Manager.getClient().methodCacheGet(
				Constant.PURCHASEDBOOKS_URL, true);
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// Both i and serial elements are added through the same PurchasedXingBook.add
				// call, so they end up in one collection.
				if (localName.equals("i")) {
					PurchasedXingBook.add(text.toString());
				} else if (localName.equals("serial")) {
					PurchasedXingBook.add(text.toString());
				} else if (localName.equals("res")) {
					// The payload is the shared purchaseds field itself, so later additions to it
					// show through the returned message.
					rm1.setObj(PurchasedXingBook.purchaseds);
				}
			}
		});
		if (result != 100)
			return null;
		return rm;
	}

	/**
	 * Posts the read log with from fixed to "1". A null readLog is sent as the text "null",
	 * because String.valueOf turns a null reference into that text.
	 */
	public ResponseMessage submitReadLog(String readLog) {
		int result = Manager.getClient().methodPost(
				Constant.SUBMITREADLOG,
				new BasicNameValuePair("data", String.valueOf(readLog)),
				new BasicNameValuePair("from", String.valueOf(1)));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
			}

		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * 获取订单号
	 * 
	 * @param outTrade
	 *            订单信息
	 */
	public ResponseMessage getOutTradeNo(OutTrade outTrade) {
		// Posts the order fields with the sign from outTrade.createSign(). The (int) cast drops
		// any fractional part when getMoney returns a floating value, so 12.5 is sent as "12".
		int result = Manager.getClient().methodPost(
				Constant.OUTTRADENO_URL,
				new BasicNameValuePair("suberId", String.valueOf(outTrade
						.getSuberId())),
				new BasicNameValuePair("time", String.valueOf(outTrade
						.getTime())),
				new BasicNameValuePair("money", String.valueOf((int) outTrade
						.getMoney())),
				new BasicNameValuePair("sign", String.valueOf(outTrade
						.createSign())),
				new BasicNameValuePair("type", String.valueOf(outTrade
						.getType())),
				new BasicNameValuePair("memberId", String.valueOf(outTrade
						.getMemberId())),
				new BasicNameValuePair("goodsId", outTrade.getGoodsId()),
				new BasicNameValuePair("addr", outTrade.getAddr()));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;

		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);

			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// The reply's sign replaces the order's sign. Only the outTrodeNo element both
				// stores the trade number and sets the order as payload, so a reply without it
				// never sets a payload.
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("sign"))
					outTrade.setSign(text.toString());
				else if (localName.equals("outTrodeNo")) {
					outTrade.setOutTradeNo(text.toString());
					rm1.setObj(outTrade);
				}
			}

		});
		if (result != 100)
			return null;
		return rm;
	}

	/**
	 * 充值
	 */
	public ResponseMessage recharge(int money, long time, String token) {
		// Posts the amount, time and token of a recharge; the reply only sets the result and the
		// message.
		int result = Manager.getClient().methodPost(Constant.RECHARGE,
				new BasicNameValuePair("money", String.valueOf(money)),
				new BasicNameValuePair("time", String.valueOf(time)),
				new BasicNameValuePair("token", token));
		ResponseMessage rm = null;
		if (HttpClient.checkCanSax(result))
			rm = new ResponseMessage(result);
		else
			return rm;
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
			}

		});
		if (result != 100)
			return null;
		return rm;
	}

	/**
	 * 版本更新
	 */
	public ResponseMessage checkVersion() {
		// Posts with no parameters. Only an exact 200 goes on to parsing, rather than the
		// checkCanSax test, and every other code returns null.
		int result = Manager.getClient().methodPost(
				Constant.SERVER_URL_CHECKVERSION);
		ResponseMessage rm = new ResponseMessage(result);
		if (result != 200)
			return null;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			VersionInfo versionInfo;
			final int needUpdate = 0;

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attr);
					// The VersionInfo is created at res's opening tag, so an update element must
					// come inside res to have an object to fill.
					versionInfo = new VersionInfo();
				} else if (localName.equals("update")) {
					// Every version field comes from attributes of update, none from element text.
					// versionMini is read as a long, versionName as text and the rest as ints.
					Version version = new Version();
					version.setVersionId(StringUtil.toInt(
							attr.getValue("versionId"), 0));
					version.setVersionName(attr.getValue("versionName"));
					version.setVersionCode(StringUtil.toInt(
							attr.getValue("versionCode"), 0));
					version.setVersionMini(StringUtil.toLong(
							attr.getValue("versionMini"), 0));
					versionInfo.version = version;
					versionInfo.needUpdate = StringUtil.toInt(
							attr.getValue("needUpdate"), 0);
				} else if (localName.equals("package")) {
				} else if (localName.equals("file")) {
				} else if (localName.equals("data")) {
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("info")) {
				}

				// The VersionInfo becomes the payload at res's closing tag.
				if (localName.equals("res"))
					responseMessage.setObj(versionInfo);
				else if (localName.equals("message")) {
					responseMessage.setMessage(text.toString());
				}
			}

		});
		if (result != HttpClient.SAX_OK)
			return null;
		return rm;
	}

	/**
	 * 上传图片文件
	 */
	public String uploadImage(long suberId, String filePath, int type)
			throws Exception {
		// The connection has both output and input enabled because the body is written and the
		// reply is read on the same connection.
		URL url = new URL(Constant.POST_IMAGEFILE_URL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");

		XbOutputStream xos = null;
		BufferedReader in = null;
		try {
			xos = new XbOutputStream(conn.getOutputStream());
			long time = System.currentTimeMillis();
			// The sign is the MD5 of suberId, time and POST_SIGN_KEY joined as text. The leading
			// "" forces string concatenation rather than long addition, so suberId 42 and time
			// 1000 give "421000" followed by the key, not 1042.
			String sign = StringUtil.MD5("" + suberId + time
					+ Constant.POST_SIGN_KEY);
			// The body has no field names: suberId, time, sign, type and the file's bytes follow
			// one another in this fixed order. Reordering these writes would shift the meaning of
			// every field after the change.
			xos.writeLong32(suberId);
			xos.writeLong64(time);
			xos.writeStringSp(sign);
			xos.writeInt8(type);
			xos.writeFile(new File(filePath));

			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String result = "";
			String line;
			// Lines are concatenated without separators, so line breaks in the reply are lost.
			while ((line = in.readLine()) != null)
				result += line;
			// The joined text is URL-decoded twice, so "%2541" becomes "%41" and then "A". A
			// malformed % sequence makes URLDecoder throw IllegalArgumentException, which reaches
			// the caller.
			result = URLDecoder.decode(URLDecoder.decode(result, "UTF-8"), "UTF-8");
			return result;
		} finally {
			// The nested finally blocks run each cleanup step even if an earlier close throws:
			// first the output stream closes, then the reader, and the connection is always
			// disconnected last.
			try {
				if (xos != null)
					xos.close();
			} finally {
				try {
					if (in != null)
						in.close();
				} finally {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Fills the caller's list with the members found in the reply, appending without clearing it
	 * first, and returns that same list as the payload.
	 */
	public ResponseMessage getSuberMembers(final ArrayList<VIPMember> members) {
		int result = Manager.getClient().methodCacheGet(
				Constant.VIP_GET_SUBERMEMBERS, true);
		// No checkCanSax test here; the parse runs for any request code.
		ResponseMessage rm = new ResponseMessage(result);
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {
			// member holds the entry being built between an m opening tag and its closing tag. The
			// id, name, brief and etime elements write into it.
			VIPMember member = null;

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attributes);
				else if (localName.equals("m"))
					member = new VIPMember();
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
				if (localName.equals("id"))
					member.id = StringUtil.toInt(text.toString(), 0);
				else if (localName.equals("name"))
					member.name = text.toString();
				else if (localName.equals("brief"))
					member.brief = text.toString();
				else if (localName.equals("etime"))
					member.expiration = StringUtil.toLong(text.toString(), 0);
				else if (localName.equals("m")) {
					// The null check and reset mean each m adds at most one entry, and a second
					// closing m without a new opening adds nothing.
					if (member != null) {
						members.add(member);
						member = null;
					}
				} else if (localName.equals("res"))
					rm1.setObj(members);
			}

		});
		if (result != 100)
			return null;
		return rm;
	}

	/**
	 * Activates membership number no with a key built like cardConsume's but without the fixed
	 * string. For "ABCDEF" the digest input is "ABC" + did + uid + "DEF".
	 */
	public ResponseMessage activateMember(String no) {
		String key = no.substring(0, no.length() / 2)
				+ Manager.getIdentify().getDid()
				+ Manager.getIdentify().getUid() + no.substring(no.length() / 2);
		key = StringUtil.MD5(key);
		int result = Manager.getClient().methodGet(
				Constant.VIP_ACTIVATE_MEMBER, new BasicNameValuePair("no", no),
				new BasicNameValuePair("key", key));

		ResponseMessage rm = new ResponseMessage(result);
		final ResponseMessage rm1 = rm;
		result = Manager.getClient().toSAXHandler(new SaxHandler(rm) {

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attr) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res"))
					responseMessage.setResult(attr);
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// No payload is set. The effects are the message, the membership list stored in
				// Identify and the new expiry in the shared account.
				if (localName.equals("message"))
					rm1.setMessage(text.toString());
				else if (localName.equals("members"))
					Manager.getIdentify().setMemberList(text.toString());
				else if (localName.equals("endTime"))
					Manager.accountInfo.memberOverdue = StringUtil.toLong(
							text.toString(), 0);
			}

		});
		if (result != 100)
			return null;
		return rm;
	}
}
