package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.Data.Card;
import stubserver.Data.Res;
import stubserver.Data.Toy;
import stubserver.Data.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.X;

import static stubserver.StubServer.json;
import static stubserver.StubServer.m;
import static stubserver.StubServer.md5;

/** Accounts, sessions, devices, members, coins, cards, orders, check-in, version, and the JSON store/shop/toy calls. */
final class Accounts {
	private final StubServer s;
	private final Data d;

	Accounts(StubServer s) {
		this.s = s;
		this.d = s.data;
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/** The account leaves that login, register, logout and user info share. */
	private X account(User u) {
		X x = new X().el("uname", u.uname).ela("email", u.email, "state", u.emailState).ela("mdn", u.phone, "state", u.mdnState);
		x.el("balance", u.balance).el("birthday", u.birthday).el("gender", u.gender).el("childGender", u.childGender).el("cname", u.cname);
		x.el("userState", u.registered && u.id != 0 ? 1 : 0).el("point", u.point).el("grade", u.grade);
		int books = 0;
		for (String id : u.purchased) if (d.res.containsKey(id) && Catalog.base(d.res.get(id).type) == 0x30) books++;
		List<String> friends = new ArrayList<>();
		for (User f : d.users.values()) if (f.inviter == u.id && u.id != 0) friends.add(f.uname);
		x.el("bookNum", books).el("members", u.memberList(now())).el("memberOver", u.memberOver()).el("inviter", u.inviter);
		x.el("inviterName", u.inviterName).el("friendInfo", StubServer.join(friends, ","));
		return x.el("icon", u.id == 0 ? "" : u.iconP + "," + u.iconC);
	}

	private Reply needLogin(Req q) {
		return s.fail(q, 2004, "您还没有登录，请先登录");
	}

	/** Logs the session in as u unless the device limit is reached (2016 with the device list). */
	private Reply loginAs(Req q, User u) {
		if (!u.devices.containsKey(q.did) && u.devices.size() >= d.deviceLimit) {
			q.session.pendingUid = u.id;
			X x = new X().open("deviceList");
			for (Map.Entry<String, String> e : u.devices.entrySet()) x.open("device").el("did", e.getKey()).el("dname", e.getValue()).close("device");
			return s.xml(q, 2016, "该账号登录的设备已达上限（" + d.deviceLimit + "台），请删除一台设备后再登录", x.close("deviceList"));
		}
		bind(q, u);
		return s.xml(q, 0, "登录成功", account(u));
	}

	private void bind(Req q, User u) {
		u.devices.put(q.did, d.models.getOrDefault(q.did, "Android设备"));
		q.session.uid = u.id;
		q.session.pendingUid = 0;
	}

	/** v2/login.do: ukey (name, phone or e-mail) and pwd (MD5). */
	Reply login(Req q) {
		q.session.uid = 0;
		User u = d.userByKey(q.s("ukey"));
		if (u == null) return s.fail(q, 2024, "该账号尚未注册");
		if (!u.pwd.equals(q.s("pwd"))) return s.fail(q, 2001, "密码错误，请重新输入");
		return loginAs(q, u);
	}

	/** v2/snsLogin.do: a known openid logs in; a new one is kept for store/updateInfo.do and answered 1001001. */
	Reply snsLogin(Req q) {
		q.session.uid = 0;
		String openid = q.s("unique");
		if (!md5(q.did + openid + q.s("time")).equals(q.s("sign"))) return s.fail(q, 1006, "签名错误");
		for (User u : d.users.values()) if (openid.equals(u.snsId)) return loginAs(q, u);
		d.snsPending.put(openid, new String[] {q.s("uname"), q.s("gender"), q.s("headimgurl"), q.s("city"), q.s("type")});
		return s.fail(q, 1001001, "请完善您的信息");
	}

	/** v2/toyLogin.do: a bound toy that allows it logs in as its owner. */
	Reply toyLogin(Req q) {
		q.session.uid = 0;
		Toy t = d.toys.get(q.s("NFCID"));
		if (t == null || t.owner == 0) return s.fail(q, 1006, "该玩具还没有绑定账号");
		if (!t.allowedLogin) return s.fail(q, 103, "该玩具不允许登录");
		return loginAs(q, d.users.get(t.owner));
	}

	/** v2/logout.do: the session becomes anonymous; orfId lists the free books the device may keep. */
	Reply logout(Req q) {
		User u = q.user;
		q.session.uid = 0;
		X x = account(d.guest(q.did));
		if (u != null) for (String id : u.purchased) if (d.res.containsKey(id) && d.res.get(id).sprice == 0) x.el("orfId", id);
		return s.xml(q, 0, "已退出登录", x);
	}

	/** v2/register.do: uname, pwd (MD5), mdn, email, birthday, gender, inviter. */
	Reply register(Req q) {
		String name = q.s("uname").trim(), mdn = q.s("mdn").trim();
		if ((name.isEmpty() && mdn.isEmpty()) || q.s("pwd").length() != 32) return s.fail(q, 1006, "用户名或密码不正确");
		if ((!name.isEmpty() && d.userByKey(name) != null) || (!mdn.isEmpty() && d.userByKey(mdn) != null)) return s.fail(q, 1006, "该用户名或手机号已被注册");
		User u = new User();
		u.id = d.newId();
		u.uname = name;
		u.pwd = q.s("pwd");
		u.phone = mdn;
		u.email = q.s("email");
		u.birthday = q.i("birthday", 0);
		u.childGender = q.i("gender", 0);
		u.iconP = "p" + u.id;
		u.iconC = "c" + u.id;
		User inviter = d.users.get(q.l("inviter", 0));
		if (inviter != null) {
			u.inviter = inviter.id;
			u.inviterName = inviter.uname;
		}
		d.users.put(u.id, u);
		bind(q, u);
		X x = account(u).el("suberId", u.id);
		return s.xml(q, 0, "注册成功", inviter == null ? x : x.el("promptInfo", "注册成功，您的邀请人是" + inviter.uname));
	}

	/** v2/findPwd.do: uname and email must belong together; the account gets a new password, mailed (to the server's output) to that address. */
	Reply findPwd(Req q) {
		User u = d.userByKey(q.s("uname"));
		if (u == null || !u.email.equalsIgnoreCase(q.s("email").trim())) return s.fail(q, 1006, "用户名与邮箱不匹配");
		String pwd = String.format("%06d", java.util.concurrent.ThreadLocalRandom.current().nextInt(1000000));
		u.pwd = md5(pwd);
		String mail = "mail to " + u.email + ": 您的新密码是 " + pwd;
		d.mails.add(mail);
		System.out.println("stub server " + mail);
		return s.xml(q, 0, "重置密码的邮件已发送到 " + u.email, new X().el("email", u.email));
	}

	/** v2/deviceDelete.do: removes a device of the logged-in user or of the user whose login hit the limit. */
	Reply deviceDelete(Req q) {
		User u = q.user != null ? q.user : d.users.get(q.session.pendingUid);
		if (u == null) return needLogin(q);
		if (u.devices.remove(q.s("did")) == null) return s.fail(q, 1006, "设备不存在");
		for (Data.Session ss : d.sessions.values()) if (ss.uid == u.id && q.s("did").equals(ss.did)) ss.uid = 0;
		return s.xml(q, 0, "设备已删除", null);
	}

	/** v2/updateInfo.do: one field (uname, cname, email, mdn, inviter, gender, childGender, birthday, pwd = MD5(old)+MD5(new)). */
	Reply updateInfo(Req q) {
		User u = q.user;
		if (u == null) return needLogin(q);
		X x = new X();
		for (Map.Entry<String, String> e : q.p.entrySet()) {
			String v = e.getValue().trim();
			switch (e.getKey()) {
			case "uname":
				User o = d.userByKey(v);
				if (o != null && o != u) return s.fail(q, 1006, "该昵称已被使用");
				u.uname = v;
				break;
			case "cname": u.cname = v; break;
			case "email": u.email = v; break;
			case "mdn": u.phone = v; break;
			case "gender": u.gender = Integer.parseInt(v); break;
			case "childGender": u.childGender = Integer.parseInt(v); break;
			case "birthday": u.birthday = Integer.parseInt(v); break;
			case "inviter":
				User inv = d.userByKey(v);
				if (inv == null || inv == u) return s.fail(q, 1006, "邀请人不存在");
				u.inviter = inv.id;
				u.inviterName = inv.uname;
				x.el("inviterName", inv.uname);
				break;
			case "pwd":
				if (v.length() != 64 || !v.substring(0, 32).equals(u.pwd)) return s.fail(q, 1006, "原密码错误");
				u.pwd = v.substring(32);
				break;
			default:
			}
		}
		return s.xml(q, 0, "修改成功", x);
	}

	/** v2/perfectInfo.do: an SNS account takes a user name and password. */
	Reply perfectInfo(Req q) {
		User u = q.user;
		if (u == null) return needLogin(q);
		User o = d.userByKey(q.s("newName"));
		if (o != null && o != u) return s.fail(q, 1006, "该用户名已被使用");
		u.uname = q.s("newName");
		u.pwd = q.s("pwd");
		return s.xml(q, 0, "账号信息已完善", null);
	}

	/** v2/userInfo.do */
	Reply userInfo(Req q) {
		return s.ok(q, account(q.user != null ? q.user : d.profile(q)));
	}

	/** v2/purchasedBooks.do: bought books as i, bought series as serial. */
	Reply purchased(Req q) {
		X x = new X();
		for (String id : d.profile(q).purchased) {
			Res r = d.res.get(id);
			if (r != null && Catalog.base(r.type) == 0x30) x.el(Catalog.series(r.type) ? "serial" : "i", id);
		}
		return s.ok(q, x);
	}

	/** v2/submitReadLog.do: data = [{"orfId","time"}...] joins the study log. */
	Reply readLog(Req q) {
		User p = d.profile(q);
		java.util.regex.Matcher mt = java.util.regex.Pattern.compile("\"orfId\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"time\"\\s*:\\s*(\\d+)").matcher(q.s("data"));
		while (mt.find()) p.studyLog.add(mt.group(1) + "`48`0`" + mt.group(2));
		return s.ok(q, null);
	}

	/** v2/recharge.do: a top-up needs a paid order, which the stand-in billing never has. */
	Reply recharge(Req q) {
		return s.fail(q, 103, "充值订单未支付");
	}

	/** The key the app sends with a card: MD5(first half + did + uid + [salt] + second half). */
	private static boolean cardKey(Req q, String no, String salt, String key) {
		String uid = q.user == null ? "0" : String.valueOf(q.user.id);
		return md5(no.substring(0, no.length() / 2) + q.did + uid + salt + no.substring(no.length() / 2)).equals(key);
	}

	/** v2/activateMember.do: a member card adds its days to the membership. */
	Reply activateMember(Req q) {
		User u = q.user;
		if (u == null) return needLogin(q);
		String no = q.s("no").trim();
		Card c = d.cards.get(no);
		if (no.isEmpty() || !cardKey(q, no, "", q.s("key"))) return s.fail(q, 1006, "卡号校验失败");
		if (c == null) return s.fail(q, 4007, "卡号不存在，请核对后重新输入");
		if (!"member".equals(c.kind)) return s.fail(q, 1006, "您输入的是奇米卡卡号，请在『余额』中充值");
		if (c.used) return s.fail(q, 1006, "该卡已被使用");
		c.used = true;
		long end = addMember(u, c.value, c.days);
		return s.xml(q, 0, "会员卡激活成功", new X().el("members", u.memberList(now())).el("endTime", end));
	}

	private static long addMember(User u, int memberId, int days) {
		long end = Math.max(now(), u.members.getOrDefault(memberId, 0L)) + days * Data.DAY;
		u.members.put(memberId, end);
		return end;
	}

	/** v2/cardConsume.do: a coin card adds its coins to the balance. */
	Reply cardConsume(Req q) {
		User u = q.user;
		if (u == null) return needLogin(q);
		String no = q.s("cardno").trim();
		Card c = d.cards.get(no);
		if (no.isEmpty() || !cardKey(q, no, "CARD_KEY_SALT_PLACEHOLDER", q.s("key"))) return s.fail(q, 1006, "卡号校验失败");
		if (c == null) return s.fail(q, 4007, "卡号不存在");
		if (!"coin".equals(c.kind)) return s.fail(q, 1006, "您输入的是会员卡卡号，请在『会员』中激活");
		if (c.used) return s.fail(q, 1006, "该卡已被使用");
		c.used = true;
		u.balance += c.value;
		return s.xml(q, 0, "充值成功，增加" + c.value + "米币", null);
	}

	/** v2/getSuberMembers.do: the user's memberships that have not expired. */
	Reply members(Req q) {
		X x = new X();
		User u = q.user;
		if (u != null) {
			for (Map.Entry<Integer, Long> e : u.members.entrySet()) {
				String[] t = d.memberTypes.get(e.getKey());
				if (e.getValue() <= now() || t == null) continue;
				x.open("m").el("id", t[0]).el("name", t[1]).el("brief", t[2]).el("etime", e.getValue()).close("m");
			}
		}
		return s.ok(q, x);
	}

	/** v2/xingbiInfo.do: balance, check-in state and the coin prices of 12 months / 1 month of membership. */
	Reply xingbiInfo(Req q) {
		User u = q.user;
		if (u == null) return needLogin(q);
		String[] mt = d.memberTypes.get(2);
		boolean today = u.lastCheckin >= Catalog.today();
		return s.ok(q, new X().el("allGolds", u.balance).el("continuousCount", streak(u)).el("getToday", today ? 1 : 0)
				.el("todayGolds", checkinGolds(u, today)).el("mYear", mt[4]).el("mMonth", mt[3]));
	}

	private static int streak(User u) {
		return u.lastCheckin >= Catalog.today() - Data.DAY ? u.checkinCount : 0;
	}

	private static int checkinGolds(User u, boolean done) {
		return 10 + 2 * Math.min(5, done ? u.checkinCount - 1 : streak(u));
	}

	/** v2/xingbiEarn.do?operate=0 check-in, 1 five-star review, 2 app share: each once a day; golds is what was earned. */
	Reply xingbiEarn(Req q) {
		User u = q.user;
		if (u == null) return needLogin(q);
		int op = q.i("operate", -1), golds = 0;
		long day = Catalog.today();
		if (op == 0 && u.lastCheckin < day) {
			golds = checkinGolds(u, false);
			u.checkinCount = streak(u) + 1;
			u.lastCheckin = now();
		} else if ((op == 1 || op == 2) && u.earned.getOrDefault(op, 0L) < day) {
			golds = op == 1 ? 100 : 20;
			u.earned.put(op, now());
		} else if (op < 0 || op > 2) {
			return s.fail(q, 1006, "参数错误");
		}
		u.balance += golds;
		return s.ok(q, new X().el("golds", golds).el("allGolds", u.balance));
	}

	/** v2/xingbiExchange.do?etype=1 (12 months) or 0 (1 month): coins for a membership. */
	Reply xingbiExchange(Req q) {
		User u = q.user;
		if (u == null) return needLogin(q);
		String[] mt = d.memberTypes.get(2);
		boolean year = q.i("etype", 0) == 1;
		int price = Integer.parseInt(year ? mt[4] : mt[3]);
		if (u.balance < price) return s.fail(q, 2030, "米币不足，需要" + price + "米币");
		u.balance -= price;
		long end = addMember(u, 2, year ? 365 : 30);
		return s.xml(q, 0, "兑换成功", new X().el("golds", u.balance).el("etime", end));
	}

	/** v2/uploadImage.do: suberId, time, sign, type (1 child / 0 parent), image bytes; the reply is the new head key as JSON. */
	Reply uploadImage(Req q) {
		Community.In in = new Community.In(q.body);
		long uid = in.long32(), time = in.long64();
		String sign = in.str();
		int type = in.int8();
		byte[] img = in.rest();
		User u = d.users.get(uid);
		String msg;
		int result = 0;
		String key = "";
		if (!md5("" + uid + time + StubServer.SIGN_KEY).equals(sign)) {
			result = 1006;
			msg = "签名错误";
		} else if (u == null) {
			result = 2004;
			msg = "请先登录";
		} else {
			key = (type == 1 ? "c" : "p") + uid + "_" + time;
			d.uploads.put(key, img);
			if (type == 1) u.iconC = key;
			else u.iconP = key;
			msg = "头像已上传";
		}
		String js = StubServer.toJson(m("result", result, "data", key, "message", msg));
		return new Reply(200, "text/plain; charset=utf-8", js.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** pay/getOutTradeNo.do: a logged-in user gets an order number; the order stays unpaid. */
	Reply outTradeNo(Req q) {
		User u = q.user;
		if (u == null || u.id != q.l("suberId", -1)) return needLogin(q);
		if (!md5("" + u.id + q.s("time") + q.s("money") + q.s("type") + StubServer.SIGN_KEY).equals(q.s("sign"))) return s.fail(q, 1006, "订单签名错误");
		String no;
		no = "QM" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + d.newId();
		d.orders.add(new String[] {no, String.valueOf(u.id), q.s("money"), q.s("type"), q.s("memberId"), q.s("goodsId"), q.s("addr")});
		return s.ok(q, new X().el("sign", md5(no + q.s("money") + StubServer.SIGN_KEY)).el("outTrodeNo", no));
	}

	/** The client's ver header is versionId.versionCode.versionMini: 2 = a newer package, 1 = newer data, 0 = current. */
	private int needUpdate(String ver) {
		try {
			String[] v = ver.split("\\.");
			if (Integer.parseInt(v[1]) < Integer.parseInt(d.version[0])) return 2;
			return Long.parseLong(v[2]) < Long.parseLong(d.version[2]) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/** v2/checkVersion.do */
	Reply checkVersion(Req q) {
		String[] v = d.version;
		return s.ok(q, new X().ela("update", "", "versionId", v[0], "versionName", v[1], "versionCode", v[0], "versionMini", v[2],
				"needUpdate", needUpdate(q.ver)));
	}

	/** v2/feedback.do */
	Reply feedback(Req q) {
		if (q.s("content").trim().isEmpty()) return s.fail(q, 1006, "请填写反馈内容");
		return s.xml(q, 0, "感谢您的反馈！", null);
	}

	// ------------------------------------------------------------------ JSON (ALREVEL_Client)

	/** checkin.do: the device's mid, the session user's members and icons, unbind when the user's device list lost this device. */
	Reply checkin(Req q) {
		d.models.put(q.did, q.s("model").isEmpty() ? "Android设备" : java.net.URLDecoder.decode(q.s("model"), java.nio.charset.StandardCharsets.UTF_8));
		User claimed = d.users.get(q.l("uid", 0));
		User u = q.user;
		String[] v = d.version;
		Map<String, Object> data = m("uid", String.valueOf(u == null ? 0 : u.id), "mid", String.valueOf(d.mid(q.did)), "city", 0, "noticeId", 0,
				"price", d.priceType, "unbind", claimed != null && !claimed.devices.containsKey(q.did), "cdn", s.base,
				"needUpdate", needUpdate(q.ver), "latestVersion", m("id", Integer.parseInt(v[0]), "name", v[1], "code", Integer.parseInt(v[0]),
						"mini", Integer.parseInt(v[2]), "url", s.base + "apk/download.do", "info", v[3], "lab", v[4], "miniUpdate", v[2]),
				"info", "欢迎来到奇米乐园");
		if (u != null) {
			data.put("members", u.memberList(now()));
			data.put("icon", u.iconP + "," + u.iconC);
		}
		return json(0, "", data);
	}

	/** store/updateInfo.do: makes a new SNS user (userId = openid) an account named "<platform tag>#nickname" until v2/perfectInfo.do names it, or updates a user's profile. */
	Reply storeUpdateInfo(Req q) {
		String id = q.s("userId");
		String[] sns = d.snsPending.remove(id);
		User u;
		if (sns != null) {
			u = new User();
			u.id = d.newId();
			u.snsId = id;
			String tag = "1".equals(sns[4]) ? "qq#" : "2".equals(sns[4]) ? "sina#" : "3".equals(sns[4]) ? "weixin#" : "";
			u.uname = tag + (q.s("uname").isEmpty() ? sns[0] : q.s("uname"));
			u.iconP = "p" + u.id;
			u.iconC = "c" + u.id;
			d.users.put(u.id, u);
		} else {
			u = d.users.get(q.l("userId", -1));
			if (u == null) return json(1006, "用户不存在", null);
			User o = q.s("uname").isEmpty() ? null : d.userByKey(q.s("uname"));
			if (o != null && o != u) return json(1006, "该昵称已被使用", null);
			if (!q.s("uname").isEmpty()) u.uname = q.s("uname");
		}
		u.gender = q.i("gender", u.gender);
		List<String> place = new ArrayList<>();
		for (String k : new String[] {"area1", "area2", "area3", "area4"}) for (String[] a : d.areas) if (a[0].equals(q.s(k))) place.add(a[2]);
		String where = StubServer.join(place, "") + q.s("address");
		return json(0, where.isEmpty() ? "信息已保存" : "信息已保存：" + where, m("userId", u.id));
	}

	/** store/getarea.do: the areas under parentid. */
	Reply areas(Req q) {
		List<Object> l = new ArrayList<>();
		for (String[] a : d.areas) {
			if (a[1].equals(q.s("parentid"))) l.add(m("id", a[0], "parentId", a[1], "areaname", a[2], "level", Integer.parseInt(a[3]), "sort", Integer.parseInt(a[4])));
		}
		return json(0, "", m("areas", l));
	}

	/** shop/ad.do: banners by tag. */
	Reply shopAd(Req q) {
		List<Object> l = new ArrayList<>();
		for (String[] a : d.ads) if (a[1].equals(q.s("tag"))) l.add(m("id", a[0], "tag", a[1], "imgURLString", a[2], "jumpURLString", a[3]));
		return json(0, "", m("domain_ADs", l));
	}

	/** shop item: id`section`resType`name`description`img`jump`mi`publisherId`publisherName`commentNum`recommendNum`ageSection */
	private static Map<String, Object> shopItem(String[] i) {
		return m("id", i[0], "name", i[3], "description", i[4], "imgURLString", i[5], "jumpURLString", i[6], "state", 1, "resType", Integer.parseInt(i[2]),
				"mi", Integer.parseInt(i[7]), "publisherId", Integer.parseInt(i[8]), "publisherName", i[9], "commentNum", Integer.parseInt(i[10]),
				"recommendNum", Integer.parseInt(i[11]), "ageSection", i[12], "totalcount", 1);
	}

	/** shop/recommendation.do: the sections of the type (0 books, 1 audio, 2 video) with their items. */
	Reply shopRecommend(Req q) {
		List<Object> secs = new ArrayList<>();
		for (String[] sec : d.shopSections) {
			if (!sec[1].equals(q.s("type"))) continue;
			List<Object> items = new ArrayList<>();
			for (String[] i : d.shopItems) if (i[1].equals(sec[0])) items.add(shopItem(i));
			secs.add(m("sectionTitle", m("id", sec[0], "title", sec[2], "description", sec[3], "index", secs.size(), "totalcount", items.size()),
					"shopItemList", items));
		}
		return json(0, "", m("domain_ShopSectionItems", secs));
	}

	/** shop/myCollection.do: the user's collected items of the type. */
	Reply shopCollection(Req q) {
		if (q.user == null) return json(2004, "请先登录", null);
		List<Object> l = new ArrayList<>();
		for (String[] i : d.shopItems) if (q.user.shopCollects.contains(i[0]) && i[2].equals(q.s("type"))) l.add(shopItem(i));
		return json(0, "", m("domain_ShopItems", l));
	}

	/** shop/collection.do: mode 0 removes, 1 adds the ids of idList ("[a, b]"). */
	Reply shopCollect(Req q) {
		if (q.user == null) return json(2004, "请先登录", null);
		for (String id : q.s("idList").replaceAll("[\\[\\]\\s]", "").split(",")) {
			if (id.isEmpty()) continue;
			if (q.i("mode", 0) == 1) q.user.shopCollects.add(id);
			else q.user.shopCollects.remove(id);
		}
		return json(0, "操作成功", m());
	}

	private Map<String, Object> label(Toy t) {
		return m("NFCID", t.nfcid, "name", t.name, "summary", t.summary, "description", t.description, "imgURLString", t.img,
				"bindedTargetID", t.owner, "allowedLogin", t.allowedLogin, "state", t.owner != 0 ? 3 : 1, "resType", 288);
	}

	/** nfc/NFCLabelBeans.do: the user's toys, paged by s/n ("key" is the client's identity key here, not a search word). */
	Reply myToys(Req q) {
		List<Object> l = new ArrayList<>();
		long uid = q.user == null ? -1 : q.user.id;
		for (Toy t : d.toys.values()) if (t.owner == uid) l.add(label(t));
		int from = Math.min(l.size(), Math.max(0, q.i("s", 0)));
		return json(0, "", m("NFCLabelBeans", l.subList(from, Math.min(l.size(), from + Math.max(1, q.i("n", 20))))));
	}

	private Toy ownToy(Req q, String nfcid) {
		Toy t = d.toys.get(nfcid);
		return t != null && q.user != null && t.owner == q.user.id ? t : null;
	}

	/** nfc/allowedLogin.do: NFCID, allowedLogin. */
	Reply toyAllowLogin(Req q) {
		Toy t = ownToy(q, q.s("NFCID"));
		if (t == null) return json(q.user == null ? 2004 : 1006, q.user == null ? "请先登录" : "不是您的玩具", null);
		t.allowedLogin = Boolean.parseBoolean(q.s("allowedLogin"));
		return json(0, t.allowedLogin ? "已允许用玩具登录" : "已禁止用玩具登录", m("NFCLabel", label(t)));
	}

	/** nfc/unBingdingNFCLabel.do: the owner unbinds a toy. */
	Reply toyUnbind(Req q) {
		Toy t = ownToy(q, q.s("NFCID"));
		if (t == null) return json(q.user == null ? 2004 : 1006, q.user == null ? "请先登录" : "不是您的玩具", null);
		Map<String, Object> l = label(t);
		t.owner = 0;
		t.allowedLogin = false;
		return json(0, "已解除绑定", m("NFCLabel", l));
	}

	/** nfc/manageNFCLabel.do: identifies a scanned tag. */
	Reply toyManage(Req q) {
		Toy t = d.toys.get(q.s("NFCID"));
		if (t == null) return json(1006, "没有识别出这个玩具", null);
		return json(0, "", m("NFCLabel", label(t)));
	}

	/** nfc/bingdingNFCLabel.do: binds a free toy to the user. */
	Reply toyBind(Req q) {
		Toy t = d.toys.get(q.s("NFCID"));
		if (q.user == null) return json(2004, "请先登录", null);
		if (t == null) return json(1006, "没有识别出这个玩具", null);
		if (t.owner != 0 && t.owner != q.user.id) return json(1006, "该玩具已被其他账号绑定", null);
		t.owner = q.user.id;
		return json(0, "绑定成功", m("NFCLabel", label(t)));
	}
}
