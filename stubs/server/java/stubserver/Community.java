package stubserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data.Grade;
import stubserver.Data.Group;
import stubserver.Data.Lesson;
import stubserver.Data.Post;
import stubserver.Data.Res;
import stubserver.Data.Topic;
import stubserver.Data.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.X;

/** Groups, topics, posts (with the binary publish upload), baike comments and the e-cloud classes. */
final class Community {
	private static final String[] LEVELS = {"新手上路", "初来乍到", "小有名气", "圈中达人", "资深元老", "圈子领袖"};
	private final StubServer s;
	private final Data d;
	private final Catalog c;

	Community(StubServer s, Catalog c) {
		this.s = s;
		this.d = s.data;
		this.c = c;
	}

	/** Reader of the XbOutputStream body: big-endian numbers, strings as int32 byte length + UTF-8. */
	static final class In {
		private final ByteBuffer b;

		In(byte[] body) {
			b = ByteBuffer.wrap(body);
		}

		boolean bool() {
			return b.get() != 0;
		}

		int int8() {
			return b.get() & 0xFF;
		}

		long long32() {
			return b.getInt();
		}

		long long64() {
			return b.getLong();
		}

		String str() {
			return new String(bytes(b.getInt()), StandardCharsets.UTF_8);
		}

		byte[] bytes(int n) {
			byte[] a = new byte[n];
			b.get(a);
			return a;
		}

		byte[] rest() {
			return bytes(b.remaining());
		}
	}

	// ------------------------------------------------------------------ helpers

	private Group group(Req q) {
		return d.groups.get(q.s("id"));
	}

	private static int level(int exp) {
		return Math.min(LEVELS.length, 1 + exp / 100);
	}

	/** level,experience,next[,upgrade] of a user in a group. */
	private static String levelInfo(int exp, boolean upgrade) {
		int lv = level(exp);
		return lv + "," + exp + "," + lv * 100 + "," + (upgrade ? 1 : 0);
	}

	private static String role(Group g, long uid) {
		return g == null ? "" : g.owner == uid ? "圈主" : g.managers.contains(uid) ? "管理员" : g.members.contains(uid) ? "成员" : "游客";
	}

	private static boolean manages(Group g, long uid) {
		return g != null && (g.owner == uid || g.managers.contains(uid));
	}

	private int gain(Group g, long uid, int exp) {
		int before = g.exp.getOrDefault(uid, 0);
		g.exp.put(uid, before + exp);
		return before;
	}

	/** The topic of a baike entry is made on first use: its comments are the topic's posts. */
	Topic topic(String id) {
		Topic t = d.topics.get(id);
		Res r = d.res.get(id);
		if (t == null && r != null && Catalog.base(r.type) == 0xD0) {
			t = new Topic();
			t.id = id;
			t.group = "";
			t.title = r.name;
			t.ctime = t.lastPost = r.ptime;
			d.topics.put(id, t);
			d.addPost(t, 0, "", r.brief, r.ptime);
		}
		return t;
	}

	private List<Topic> listed(Group g, int type, int tag) {
		List<Topic> l = new ArrayList<>();
		for (Topic t : c.topicsOf(g.orid)) if (!t.top && (tag == 0 || t.tag == tag) && (type != 2 || t.quality)) l.add(t);
		l.sort(type == 1 ? Comparator.comparingLong((Topic t) -> -t.ctime) : Comparator.comparingLong((Topic t) -> -t.lastPost));
		return l;
	}

	private String tagName(Group g, int tag) {
		for (String kv : g == null ? new String[0] : g.tags.split(";")) if (kv.startsWith(tag + ":")) return kv.substring(kv.indexOf(':') + 1);
		return "全部";
	}

	/** A topic row: {@code <t id><p id>name</p><i>INFO</i><te>title</te><ims>ids</ims></t>}. */
	X topicXml(Topic t) {
		Group g = d.groups.get(t.group);
		String info = String.join(",", t.id, "" + t.ctime, "" + t.lastPost, "" + (t.posts.size() - 1), "" + t.likes.size(), b(t.top), b(t.hot),
				b(t.quality), b(t.recommend), b(!t.imgs.isEmpty()), c.icon(t.uid), tagName(g, t.tag));
		return new X().open("t", "id", t.id).ela("p", c.userName(t.uid), "id", t.uid).el("i", info).el("te", t.title)
				.el("ims", StubServer.join(t.imgs, ",")).close("t");
	}

	private static String b(boolean v) {
		return v ? "1" : "0";
	}

	private X postXml(Topic t, Post p) {
		Group g = d.groups.get(t.group);
		X x = new X().open("p").ela("pb", c.userName(p.uid), "id", p.uid, "state", 1, "role", role(g, p.uid));
		x.el("i", String.join(",", p.id, "" + p.floor, "" + p.ctime, "" + p.state, c.icon(p.uid))).el("c", p.content);
		Post tp = d.posts.get(p.target);
		if (tp != null) {
			x.open("t").ela("pub", c.userName(tp.uid), "id", tp.uid, "state", 1).el("i", String.join(",", tp.id, "" + tp.floor, "" + tp.ctime, "" + tp.state))
					.close("t").el("ct", tp.content);
		}
		return x.close("p");
	}

	// ------------------------------------------------------------------ groups

	/** group/listGroupByCatalog.do */
	Reply catalogs(Req q) {
		Map<String, List<Group>> m = new LinkedHashMap<>();
		for (Group g : d.groups.values()) m.computeIfAbsent(g.catalog, k -> new ArrayList<>()).add(g);
		X x = new X();
		for (Map.Entry<String, List<Group>> e : m.entrySet()) {
			x.open("c").el("n", e.getKey());
			for (Group g : e.getValue()) x.open("g").el("n", g.name).el("b", g.brief).el("i", g.orid + "," + g.members.size() + "," + g.point).close("g");
			x.close("c");
		}
		return s.ok(q, x);
	}

	/** group/joinGroup.do: type 1 join / 0 leave; require=1 adds groups to recommend. */
	Reply join(Req q) {
		User u = q.user;
		Group g = group(q);
		if (u == null) return s.fail(q, 2004, "您还没有登录！");
		if (g == null) return s.fail(q, 1006, "圈子不存在");
		boolean join = q.i("type", 1) == 1;
		X x = new X();
		if (join) {
			boolean again = g.exp.containsKey(u.id);
			int before = again ? g.exp.get(u.id) : gain(g, u.id, 5);
			int exp = g.exp.get(u.id);
			g.members.add(u.id);
			u.joined.add(g.orid);
			x.el("levelInfo", levelInfo(exp, level(exp) > level(before)) + "," + b(again)).el("levelName", LEVELS[level(exp) - 1]);
		} else {
			if (g.owner == u.id) return s.fail(q, 1006, "圈主不能退出自己的圈子");
			g.members.remove(u.id);
			u.joined.remove(g.orid);
		}
		if (q.i("require", 0) == 1) {
			int n = 0;
			for (Group o : d.groups.values()) {
				if (u.joined.contains(o.orid) || n++ >= 3) continue;
				x.open("g", "id", o.orid).el("n", o.name).el("b", o.brief).el("viewNum", o.hot).close("g");
			}
		}
		return s.xml(q, 0, join ? "加入成功" : "已退出圈子", x);
	}

	/** group/signIn.do: once a day for a member; +10 experience. */
	Reply signIn(Req q) {
		User u = q.user;
		Group g = group(q);
		if (u == null) return s.fail(q, 2004, "您还没有登录！");
		if (g == null || !g.members.contains(u.id)) return s.fail(q, 1006, "加入圈子后才能签到哦~");
		if (g.signIns.getOrDefault(u.id, 0L) >= Catalog.today()) return s.fail(q, 1006, "今天已经签到过了");
		g.signIns.put(u.id, System.currentTimeMillis());
		g.signInCount.merge(u.id, 1, Integer::sum);
		int before = gain(g, u.id, 10), exp = before + 10;
		return s.xml(q, 0, "签到成功", new X().el("levelInfo", levelInfo(exp, level(exp) > level(before))).el("levelName", LEVELS[level(exp) - 1]));
	}

	/** group/listRank.do: members by experience; the current user's level, rank and role first. */
	Reply rank(Req q) {
		Group g = group(q);
		if (g == null) return s.fail(q, 1006, "圈子不存在");
		List<Long> ms = new ArrayList<>(g.members);
		ms.sort(Comparator.comparingInt((Long m) -> -g.exp.getOrDefault(m, 0)));
		long me = q.user == null ? 0 : q.user.id;
		int myExp = g.exp.getOrDefault(me, 0);
		X x = new X().el("levelInfo", levelInfo(myExp, false)).el("levelName", LEVELS[level(myExp) - 1]).el("o", ms.indexOf(me) + 1)
				.el("role", role(g, me));
		for (long m : ms) {
			int exp = g.exp.getOrDefault(m, 0), topics = 0, posts = 0, quality = 0, recommend = 0;
			for (Topic t : c.topicsOf(g.orid)) {
				if (t.uid == m) {
					topics++;
					quality += t.quality ? 1 : 0;
					recommend += t.recommend ? 1 : 0;
				}
				for (Post p : t.posts) posts += p.uid == m && p.floor > 1 ? 1 : 0;
			}
			x.open("r").el("i", String.join(",", "" + level(exp), "" + exp, "" + m, "" + topics, "" + posts, "" + g.signInCount.getOrDefault(m, 0),
					"" + recommend, "" + quality, "" + g.signIns.getOrDefault(m, 0L), c.icon(m)));
			x.el("role", role(g, m)).el("n", c.userName(m)).el("ln", LEVELS[level(exp) - 1]).close("r");
		}
		return s.ok(q, x);
	}

	/** group/getGroupDetail.do: id, type (0 all, 1 new, 2 quality), tag; the first page of topics. */
	Reply detail(Req q) {
		Group g = group(q);
		if (g == null) return s.fail(q, 1006, "圈子不存在");
		g.refresh = System.currentTimeMillis();
		int posts = 0;
		for (Topic t : c.topicsOf(g.orid)) posts += t.posts.size() - 1;
		User u = q.user;
		boolean signed = u != null && g.signIns.getOrDefault(u.id, 0L) >= Catalog.today();
		X x = new X().el("gi", String.join(",", g.orid, g.tags, "" + posts, "" + c.topicsOf(g.orid).size(), "" + g.members.size(), "" + g.ctime,
				"" + g.minAge, "" + g.maxAge, "" + g.point));
		x.el("n", g.name).el("c", g.catalog).el("b", g.brief).el("s", g.summary).el("l", g.location).el("limit", g.limit).el("isSignIn", b(signed))
				.el("mt", g.refresh);
		x.ela("o", c.userName(g.owner), "id", g.owner, "icon", c.icon(g.owner));
		for (long m : g.managers) x.ela("m", c.userName(m), "id", m, "icon", c.icon(m));
		for (Topic t : c.topicsOf(g.orid)) if (t.top) x.open("tp", "id", t.id).el("te", t.title).close("tp");
		List<Topic> l = listed(g, q.i("type", 0), q.i("tag", 0));
		for (Topic t : l.subList(0, Math.min(20, l.size()))) x.add(topicXml(t));
		return s.ok(q, x);
	}

	/** group/listTopicByPage.do: id, start, size, type, tag. */
	Reply topics(Req q) {
		Group g = group(q);
		if (g == null) return s.fail(q, 1006, "圈子不存在");
		List<Topic> l = listed(g, q.i("type", 0), q.i("tag", 0));
		int from = Math.min(l.size(), Math.max(0, q.i("start", 0)));
		X x = new X();
		for (Topic t : l.subList(from, Math.min(l.size(), from + Math.max(1, q.i("size", 20))))) x.add(topicXml(t));
		return s.ok(q, x);
	}

	/** group/joinedIds.do */
	Reply joinedIds(Req q) {
		// no element when nothing is joined: the app makes a group of every id it splits out of one
		User p = d.profile(q);
		return s.ok(q, p.joined.isEmpty() ? new X() : new X().el("joinedGroupsi", String.join(",", p.joined)));
	}

	// ------------------------------------------------------------------ topics and posts

	/** Posts of a topic the viewer may see, in the order of type (0 oldest first, 1 newest first after the body): hidden posts
	 *  (state 2) and, under limit 1, the replies of others are seen only by the topic's author, the poster and the managers. */
	private List<Post> ordered(Topic t, int type, long viewer) {
		List<Post> l = new ArrayList<>();
		boolean all = viewer != 0 && (viewer == t.uid || manages(d.groups.get(t.group), viewer));
		for (Post p : t.posts) if (p.floor == 1 || all || p.uid == viewer || (p.state != 2 && t.limit != 1)) l.add(p);
		if (type == 1 && l.size() > 1) l.subList(1, l.size()).sort(Comparator.comparingInt((Post p) -> -p.floor));
		return l;
	}

	/** group/topicDetail.do: the topic, who liked it and the first posts; a baike topic has no group, so no owner (-1) and no managers. */
	Reply topicDetail(Req q) {
		Topic t = topic(q.s("id"));
		if (t == null) return s.fail(q, 1006, "话题不存在或已被删除");
		Group g = d.groups.get(t.group);
		User p = d.profile(q);
		List<String> names = new ArrayList<>(), ids = new ArrayList<>();
		for (long l : t.likes) {
			names.add(c.userName(l));
			ids.add("" + l);
		}
		X x = new X().el("ti", String.join(",", t.id, "" + t.ctime, "" + t.uid, "" + (t.posts.size() - 1), b(p.topicCollects.contains(t.id)),
				b(t.likes.contains(p.id) && p.id != 0), "" + t.likes.size(), b(t.recommend), b(t.quality), b(t.hot)));
		x.el("te", t.title).el("type", t.type).ela("g", g == null ? "百科" : g.name, "id", t.group).el("owner", g == null ? -1 : g.owner)
				.el("manager", g == null ? "" : StubServer.join(g.managers, ",")).el("limit", t.limit).el("likeNames", String.join(",", names))
				.el("likeIds", String.join(",", ids));
		List<Post> l = ordered(t, q.i("type", 0), p.id);
		for (Post po : l.subList(0, Math.min(20, l.size()))) x.add(postXml(t, po));
		return s.ok(q, x);
	}

	/** group/listPostByPage.do: id (topic), floor of the last loaded post, size, type. */
	Reply postPage(Req q) {
		Topic t = topic(q.s("id"));
		if (t == null) return s.fail(q, 1006, "话题不存在或已被删除");
		int floor = q.i("floor", 0), type = q.i("type", 0), n = 0;
		X x = new X();
		for (Post p : ordered(t, type, d.profile(q).id)) {
			if (p.floor == 1 || (type == 1 ? p.floor >= floor : p.floor <= floor) || n >= q.i("size", 20)) continue;
			x.add(postXml(t, p));
			n++;
		}
		return s.ok(q, x);
	}

	/** group/likeTopic.do: type 1 like / 0 unlike of a topic or a baike entry. */
	Reply like(Req q) {
		Object o = c.find(q.s("id"));
		if (o == null) o = topic(q.s("id"));
		if (o == null) return s.fail(q, 1006, "内容不存在");
		c.like(d.profile(q), o, q.i("type", 1) == 1);
		return s.xml(q, 0, q.i("type", 1) == 1 ? "点赞成功" : "已取消点赞", null);
	}

	/** group/collectTopic.do: type 1 collect / 0 cancel. */
	Reply collect(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		Topic t = topic(q.s("id"));
		if (t == null) return s.fail(q, 1006, "话题不存在");
		if (q.i("type", 1) == 1) q.user.topicCollects.add(t.id);
		else q.user.topicCollects.remove(t.id);
		return s.ok(q, null);
	}

	private Reply signed(Req q, String salt) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		if (!StubServer.md5(salt + q.user.id + q.s("id") + q.s("time")).equals(q.s("sign"))) return s.fail(q, 1006, "签名错误");
		return null;
	}

	/** group/delTopic.do: the author or the group's owner/managers. */
	Reply delTopic(Req q) {
		Reply r = signed(q, "<TOPIC_SIGN_KEY>");
		if (r != null) return r;
		Topic t = d.topics.get(q.s("id"));
		if (t == null) return s.fail(q, 1006, "话题不存在");
		if (t.uid != q.user.id && !manages(d.groups.get(t.group), q.user.id)) return s.fail(q, 103, "没有权限删除该话题");
		d.topics.remove(t.id);
		for (Post p : t.posts) d.posts.remove(p.id);
		return s.xml(q, 0, "话题已删除", null);
	}

	/** group/delPost.do: the poster or the group's owner/managers. */
	Reply delPost(Req q) {
		Reply r = signed(q, "<POST_SIGN_KEY>");
		if (r != null) return r;
		Post p = d.posts.get(q.s("id"));
		Topic t = p == null ? null : d.topics.get(p.topic);
		if (t == null || p.floor == 1) return s.fail(q, 1006, "回复不存在");
		if (p.uid != q.user.id && !manages(d.groups.get(t.group), q.user.id)) return s.fail(q, 103, "没有权限删除该回复");
		t.posts.remove(p);
		d.posts.remove(p.id);
		return s.xml(q, 0, "回复已删除", null);
	}

	/** group/hidePost.do: type 0 hide / 1 show again; owner and managers only; highlighted posts (state 1) stay. */
	Reply hidePost(Req q) {
		Reply r = signed(q, "<POST_SIGN_KEY>");
		if (r != null) return r;
		Post p = d.posts.get(q.s("id"));
		Topic t = p == null ? null : d.topics.get(p.topic);
		if (t == null) return s.fail(q, 1006, "回复不存在");
		if (!manages(d.groups.get(t.group), q.user.id)) return s.fail(q, 103, "只有圈主和管理员可以屏蔽回复");
		if (p.state == 1) return s.fail(q, 1006, "该回复不能屏蔽");
		p.state = q.i("type", 0) == 0 ? 2 : 0;
		return s.xml(q, 0, p.state == 2 ? "已屏蔽" : "已取消屏蔽", null);
	}

	/** group/setTopicLimit.do: 0 open, 1 only the owner sees replies, 2 no replies. */
	Reply setLimit(Req q) {
		Reply r = signed(q, "<TOPIC_SIGN_KEY>");
		if (r != null) return r;
		Topic t = d.topics.get(q.s("id"));
		if (t == null) return s.fail(q, 1006, "话题不存在");
		if (t.uid != q.user.id && !manages(d.groups.get(t.group), q.user.id)) return s.fail(q, 103, "没有权限");
		t.limit = Math.max(0, Math.min(2, q.i("type", 0)));
		return s.xml(q, 0, "设置成功", null);
	}

	/** group/report.do (id of a topic or post, type, explain: kept once per user) and group/attention.do */
	Reply report(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		if (!q.path.endsWith("report.do")) return s.xml(q, 0, "操作成功", null);
		String id = q.s("id");
		if (d.topics.get(id) == null && d.posts.get(id) == null) return s.fail(q, 1006, "内容不存在");
		for (String[] r : d.reports) if (r[0].equals(id) && r[2].equals("" + q.user.id)) return s.fail(q, 1006, "您已经举报过了");
		d.reports.add(new String[] {id, q.s("type"), "" + q.user.id, q.s("explain")});
		return s.xml(q, 0, "举报成功，我们会尽快处理", null);
	}

	/** group/publishPost.do: the XbOutputStream body of a new topic or a reply; JSON reply. */
	Reply publish(Req q) {
		String msg;
		int result = 1006;
		try {
			In in = new In(q.body);
			boolean isNew = in.bool();
			String sign = in.str();
			long uid = in.long32(), time = in.long64();
			String topicId = isNew ? null : in.str(), target = in.str(), title = isNew ? in.str().replace('`', '\'') : null;
			int tag = isNew ? in.int8() : 0;
			String content = in.str().replace('`', '\'');
			int n = in.int8();
			int[] lens = new int[n];
			for (int i = 0; i < n; i++) {
				in.int8();
				lens[i] = (int) in.long32();
				in.str();
			}
			List<String> imgs = new ArrayList<>();
			for (int len : lens) {
				String id = "g" + d.newId();
				d.uploads.put(id, in.bytes(len));
				imgs.add(id);
			}
			int limit = in.int8();
			User u = d.users.get(uid);
			msg = publish(u, isNew, sign, uid, time, topicId, target, title, tag, content, imgs, limit);
			if (msg == null) {
				result = 0;
				msg = isNew ? "发布成功" : "回复成功";
			}
		} catch (RuntimeException e) {
			msg = "数据格式错误";
		}
		String js = StubServer.toJson(StubServer.m("result", result, "message", msg));
		return new Reply(200, "text/plain; charset=utf-8", js.getBytes(StandardCharsets.UTF_8));
	}

	/** Checks and stores one publish; returns the error text or null. */
	private String publish(User u, boolean isNew, String sign, long uid, long time, String topicId, String target, String title, int tag,
			String content, List<String> imgs, int limit) {
		if (u == null || !u.registered) return "您还没有登录！";
		if (!StubServer.md5((isNew ? target : topicId) + uid + time + StubServer.SIGN_KEY).equals(sign)) return "签名错误";
		StringBuilder body = new StringBuilder(content);
		for (String i : imgs) body.append("{0,").append(i).append('}');
		if (body.toString().trim().isEmpty()) return "内容不能为空";
		if (isNew) {
			Group g = d.groups.get(target);
			if (g == null) return "圈子不存在";
			if (!g.members.contains(uid)) return "加入圈子后才能发帖哦~";
			if (((g.limit >> 2) & 1) == 1 && !manages(g, uid)) return "您没有在本圈子发帖的权限！";
			if (title == null || title.trim().isEmpty()) return "标题不能为空";
			Topic t = new Topic();
			t.id = "t" + d.newId();
			t.group = g.orid;
			t.uid = uid;
			t.title = title.trim();
			t.tag = tag;
			t.ctime = t.lastPost = System.currentTimeMillis();
			t.limit = manages(g, uid) ? limit : (g.limit >> 3) & 3;
			d.topics.put(t.id, t);
			Post p = d.addPost(t, uid, "", body.toString(), t.ctime);
			p.imgs = imgs;
			t.imgs = imgs;
			gain(g, uid, 5);
			return null;
		}
		Topic t = topic(topicId);
		if (t == null) return "话题不存在或已被删除";
		Group g = d.groups.get(t.group);
		if (g != null && !g.members.contains(uid)) return "加入圈子后才能回复哦~";
		if (t.limit == 2 && !manages(g, uid) && t.uid != uid) return "该话题已禁止回复";
		if (!target.isEmpty() && !d.posts.containsKey(target)) return "回复的内容不存在";
		Post p = d.addPost(t, uid, target, body.toString(), System.currentTimeMillis());
		p.imgs = imgs;
		if (g != null) gain(g, uid, 2);
		return null;
	}

	// ------------------------------------------------------------------ my topics and posts

	private static List<?> page(List<?> l, Req q) {
		int from = Math.min(l.size(), Math.max(0, q.i("start", 0)));
		return l.subList(from, Math.min(l.size(), from + Math.max(1, q.i("size", 20))));
	}

	private X myTopicXml(Topic t) {
		Group g = d.groups.get(t.group);
		return new X().open("t").el("i", String.join(",", t.id, "" + t.ctime, "" + (t.posts.size() - 1), t.group, "" + t.likes.size()))
				.el("te", t.title).el("gn", g == null ? "百科" : g.name).close("t");
	}

	/** group/myTopics.do and group/collectTopics.do */
	Reply myTopics(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		boolean collected = q.path.endsWith("collectTopics.do");
		List<Topic> l = new ArrayList<>();
		for (Topic t : d.topics.values()) if (collected ? q.user.topicCollects.contains(t.id) : t.uid == q.user.id) l.add(t);
		l.sort(Comparator.comparingLong((Topic t) -> -t.ctime));
		X x = new X();
		for (Object t : page(l, q)) x.add(myTopicXml((Topic) t));
		return s.ok(q, x);
	}

	/** group/myPosts.do: the user's replies, newest first. */
	Reply myPosts(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		List<Post> l = new ArrayList<>();
		for (Post p : d.posts.values()) if (p.uid == q.user.id && p.floor > 1 && d.topics.containsKey(p.topic)) l.add(p);
		l.sort(Comparator.comparingLong((Post p) -> -p.ctime));
		X x = new X();
		for (Object o : page(l, q)) {
			Post p = (Post) o;
			Topic t = d.topics.get(p.topic);
			Post tp = d.posts.get(p.target);
			Group g = d.groups.get(t.group);
			x.open("p").el("i", String.join(",", p.id, "" + p.ctime, t.id, "" + (t.posts.size() - 1))).el("pb", c.userName(tp != null ? tp.uid : t.uid))
					.el("c", Catalog.plain(p.content)).el("t", t.title).el("gn", g == null ? "百科" : g.name).close("p");
		}
		return s.ok(q, x.el("markTime", System.currentTimeMillis()));
	}

	/** Replies to the user: to one of the user's posts, or to the user's topic without a target. */
	private List<Post> repliesTo(long uid) {
		List<Post> l = new ArrayList<>();
		for (Post p : d.posts.values()) {
			Topic t = d.topics.get(p.topic);
			Post tp = d.posts.get(p.target);
			if (t == null || p.uid == uid || p.floor == 1) continue;
			if (tp != null ? tp.uid == uid : t.uid == uid) l.add(p);
		}
		l.sort(Comparator.comparingLong((Post p) -> -p.ctime));
		return l;
	}

	/** group/postMe.do */
	Reply postMe(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		X x = new X();
		for (Object o : page(repliesTo(q.user.id), q)) {
			Post p = (Post) o;
			Topic t = d.topics.get(p.topic);
			Post tp = d.posts.get(p.target);
			Group g = d.groups.get(t.group);
			String mine = tp != null ? tp.content : t.title;
			x.open("p").el("i", String.join(",", "" + p.uid, "" + p.ctime, t.group, t.id, tp != null ? "1" : "0", c.icon(p.uid)))
					.el("n", c.userName(p.uid)).el("gn", g == null ? "百科" : g.name).el("c", Catalog.plain(p.content)).el("tc", Catalog.plain(mine))
					.close("p");
		}
		return s.ok(q, x.el("mt", System.currentTimeMillis()));
	}

	/** group/myTopicsInfo.do: counts; newReplyNum counts replies of the last day. */
	Reply myInfo(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		long uid = q.user.id;
		int topics = 0, posts = 0, fresh = 0;
		for (Topic t : d.topics.values()) topics += t.uid == uid ? 1 : 0;
		for (Post p : d.posts.values()) posts += p.uid == uid && p.floor > 1 ? 1 : 0;
		List<Post> replies = repliesTo(uid);
		for (Post p : replies) fresh += p.ctime > System.currentTimeMillis() - Data.DAY ? 1 : 0;
		return s.ok(q, new X().el("topicNum", topics).el("postNum", posts).el("myReplyNum", replies.size()).el("newReplyNum", fresh)
				.el("collectNum", q.user.topicCollects.size()));
	}

	// ------------------------------------------------------------------ e-cloud classes

	private List<Lesson> lessons(String course) {
		List<Lesson> l = new ArrayList<>();
		for (Lesson x : d.lessons) if (x.course.equals(course)) l.add(x);
		l.sort(Comparator.comparingInt(x -> x.od));
		return l;
	}

	private String[] course(String id) {
		for (String[] co : d.courses) if (co[0].equals(id)) return co;
		return new String[] {id, "课程"};
	}

	/** A lesson record: od`courseId`lessonId`yuerId`lock`complete`thumb`bigThumb`bookOrid`bookName`summary`downUrl. */
	private String lessonRec(Grade g, Lesson l) {
		Res b = d.res.get(l.book);
		String thumb = b == null ? "" : s.base + "sto/i/" + (b.thumb.isEmpty() ? b.orid : b.thumb) + ".jpg";
		return String.join("`", "" + l.od, l.course, l.lessonId, l.yuerId, "" + l.lock, b(g.done.contains(l.od)), thumb,
				thumb.replace(".jpg", "_b.jpg"), l.book, b == null ? "" : b.name, b == null ? "" : b.brief, s.signedUrl(0, 0x30, l.book));
	}

	/** The class of the user: as a pupil or as its teacher. */
	private Grade gradeOf(User u, String id) {
		if (id != null && !id.isEmpty()) {
			Grade g = d.grades.get(id);
			return g != null && (g.teacher == u.id || g.pupils.contains(u.id)) ? g : null;
		}
		for (Grade g : d.grades.values()) if (g.pupils.contains(u.id) || g.teacher == u.id) return g;
		return null;
	}

	private Reply gradeReply(Req q, Grade g, String msg) {
		boolean teacher = g.teacher == q.user.id;
		List<Lesson> ls = lessons(g.course);
		X x = new X().ela("detail", "", "teacher", b(teacher), "gradeId", g.id, "gradeName", g.name, "courseId", g.course, "courseName",
				course(g.course)[1], "courseNum", ls.size(), "icon", g.icon, "groupId", g.group);
		int cur = 0;
		while (cur < ls.size() && g.done.contains(ls.get(cur).od)) cur++;
		cur = Math.min(cur, ls.size() - 1);
		if (cur >= 0) {
			x.el("cur", lessonRec(g, ls.get(cur)));
			if (cur > 0) x.el("prev", lessonRec(g, ls.get(cur - 1)));
			if (cur + 1 < ls.size()) x.el("next", lessonRec(g, ls.get(cur + 1)));
		}
		for (Topic t : c.topicsOf(g.group)) x.add(topicXml(t));
		return s.xml(q, 0, msg, x);
	}

	/** ecloud/gradeList.do: a teacher's classes. */
	Reply gradeList(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		if (!q.user.teacher) return s.fail(q, 103, "只有老师可以查看班级列表");
		X x = new X();
		for (Grade g : d.grades.values()) if (g.teacher == q.user.id) x.el("grade", String.join("`", g.id, g.name, q.user.uname, "" + g.pupils.size()));
		return s.ok(q, x);
	}

	/** ecloud/gradeDetail.do [gradeId]: 11008 when the user has no class. */
	Reply gradeDetail(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		Grade g = gradeOf(q.user, q.s("gradeId"));
		if (g == null) return s.fail(q, 11008, "您的孩子还没有加入班级，请输入老师给的邀请码");
		return gradeReply(q, g, "");
	}

	/** ecloud/invite.do: an 8-digit class code adds the user's child to the class. */
	Reply invite(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		for (Grade g : d.grades.values()) {
			if (!g.code.equals(q.s("code").trim())) continue;
			if (g.teacher != q.user.id) g.pupils.add(q.user.id);
			return gradeReply(q, g, "操作成功");
		}
		return s.fail(q, 1006, "邀请码无效，请向老师确认");
	}

	/** ecloud/courseDetail.do: courseId, gradeId: every lesson of the course. */
	Reply courseDetail(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		Grade g = gradeOf(q.user, q.s("gradeId"));
		if (g == null || !g.course.equals(q.s("courseId"))) return s.fail(q, 1006, "课程不存在");
		X x = new X().open("course", "title", course(g.course)[1]);
		for (Lesson l : lessons(g.course)) x.el("content", lessonRec(g, l));
		return s.ok(q, x.close("course"));
	}

	/** ecloud/modifyState.do: the class's teacher marks a lesson done (state 1) or not (0). */
	Reply modifyState(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		Grade g = d.grades.get(q.s("gradeId"));
		if (g == null || g.teacher != q.user.id) return s.fail(q, 103, "只有班级的老师可以标记课程");
		int od = q.i("od", -1);
		if (lessons(g.course).stream().noneMatch(l -> l.od == od)) return s.fail(q, 1006, "课程不存在");
		if (q.i("state", 0) == 1) g.done.add(od);
		else g.done.remove(od);
		return s.xml(q, 0, "标记成功", null);
	}

	/** ecloud/buy.do: a class member takes a lesson book: 0 the first time, 8002 when already owned. */
	Reply buy(Req q) {
		if (q.user == null) return s.fail(q, 2004, "您还没有登录！");
		String id = q.s("bookId");
		boolean inClass = false;
		for (Grade g : d.grades.values()) {
			if (g.teacher != q.user.id && !g.pupils.contains(q.user.id)) continue;
			for (Lesson l : lessons(g.course)) inClass |= l.book.equals(id);
		}
		if (!inClass) return s.fail(q, 1006, "该课程书不在您的班级课程中");
		if (!q.user.purchased.add(id)) return s.xml(q, 8002, "课程已经拥有", null);
		return s.xml(q, 0, "领取成功", null);
	}
}
