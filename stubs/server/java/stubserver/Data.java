package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stand-in backend's state: the catalogue read from data/seed.txt and everything the app changes
 * (accounts, sessions, purchases, collections, groups, classes ...), kept in memory; the server handles
 * one request at a time on it.
 * Seed format: "[section]" lines open a section; every other non-blank line not starting with '#'
 * is one record whose fields are separated by a backtick. "${base}" in a field is the server's base URL.
 */
final class Data {
	static final long DAY = 24L * 3600 * 1000;

	static final class Session {
		final String sid;
		String did;
		long uid, pendingUid;

		Session(String sid) {
			this.sid = sid;
		}
	}

	static final class User {
		long id;
		String phone = "", uname = "", pwd = "", email = "", cname = "", iconP = "", iconC = "", snsId, inviterName = "";
		int gender, childGender, birthday, balance, point, grade, emailState, mdnState;
		long inviter;
		boolean teacher, registered = true;
		final Map<Integer, Long> members = new LinkedHashMap<>();
		final LinkedHashMap<String, String> devices = new LinkedHashMap<>();
		final LinkedHashMap<String, Long> collects = new LinkedHashMap<>(), likes = new LinkedHashMap<>();
		final Map<String, long[]> lastTimes = new HashMap<>();
		final Set<String> purchased = new LinkedHashSet<>(), joined = new LinkedHashSet<>(), topicCollects = new LinkedHashSet<>(),
				shopCollects = new LinkedHashSet<>();
		final Map<Integer, Long> earned = new HashMap<>();
		long lastCheckin;
		int checkinCount;
		final List<String> studyLog = new ArrayList<>();

		String memberList(long now) {
			List<Integer> l = new ArrayList<>();
			for (Map.Entry<Integer, Long> e : members.entrySet()) if (e.getValue() > now) l.add(e.getKey());
			return StubServer.join(l, ",");
		}

		long memberOver() {
			long t = 0;
			for (long v : members.values()) t = Math.max(t, v);
			return t;
		}

		boolean isMember(long now) {
			return !memberList(now).isEmpty();
		}
	}

	static final class Res {
		int type, sprice, point, hot, minAge, maxAge, cat, collectNum, downNum, playNum;
		String orid, name, thumb, owner, brief, series, summary, tags;
		long mi, ptime, duration;
		final Map<String, String> extra = new LinkedHashMap<>();

		String x(String k) {
			return extra.getOrDefault(k, "");
		}
	}

	static final class Group {
		String orid, name, catalog, brief, summary, tags, location;
		long owner, ctime, refresh;
		final List<Long> managers = new ArrayList<>();
		int limit, minAge, maxAge, point, hot;
		final Set<Long> members = new LinkedHashSet<>();
		final Map<Long, Integer> exp = new HashMap<>();
		final Map<Long, Long> signIns = new HashMap<>();
		final Map<Long, Integer> signInCount = new HashMap<>();
	}

	static final class Topic {
		String id, group, title;
		long uid, ctime, lastPost;
		int tag, limit, type;
		boolean top, hot, quality, recommend;
		final List<Post> posts = new ArrayList<>();
		final Set<Long> likes = new LinkedHashSet<>();
		List<String> imgs = new ArrayList<>();
	}

	static final class Post {
		String id, topic, target = "", content;
		long uid, ctime;
		int floor, state;
		List<String> imgs = new ArrayList<>();
	}

	static final class Block {
		String page, title, imgSize, moreParams;
		int type, style, quality, showMore;
		List<String> orids = new ArrayList<>();
	}

	static final class Card {
		String no, kind;
		int value, days;
		boolean used;
	}

	static final class Toy {
		String nfcid, name, summary, description, img;
		long owner;
		boolean allowedLogin;
	}

	static final class Grade {
		String id, name, code, course, group, icon;
		long teacher;
		final Set<Long> pupils = new LinkedHashSet<>();
		final Set<Integer> done = new HashSet<>();
	}

	static final class Lesson {
		String course, lessonId, yuerId, book;
		int od, lock;
	}

	final File media;
	final String base;
	final long started = System.currentTimeMillis();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, User> guests = new HashMap<>();
	final Map<String, String[]> snsPending = new HashMap<>();
	final Map<String, Res> res = new LinkedHashMap<>();
	final List<Block> blocks = new ArrayList<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final Map<String, Topic> topics = new LinkedHashMap<>();
	final Map<String, Post> posts = new HashMap<>();
	final Map<Integer, String[]> memberTypes = new LinkedHashMap<>();
	final Map<String, Card> cards = new LinkedHashMap<>();
	final Map<String, Toy> toys = new LinkedHashMap<>();
	/** Requests served per path since the seed was read (tests count them). */
	final Map<String, Integer> requests = new HashMap<>();
	final List<String[]> shopSections = new ArrayList<>(), shopItems = new ArrayList<>(), ads = new ArrayList<>(), games = new ArrayList<>(),
			areas = new ArrayList<>(), filters = new ArrayList<>(), experts = new ArrayList<>(), courses = new ArrayList<>();
	final List<String> hotKeys = new ArrayList<>();
	final Map<String, Grade> grades = new LinkedHashMap<>();
	final List<Lesson> lessons = new ArrayList<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final List<String[]> orders = new ArrayList<>();
	/** The mails the server would send (v2/findPwd.do), as it prints them. */
	final List<String> mails = new ArrayList<>();
	/** Reports of topics and posts: id`type`uid`explain. */
	final List<String[]> reports = new ArrayList<>();
	String[] version = {"1", "1.0.1.2016120501", "20161205", "", ""};
	int deviceLimit = 3, priceType;
	long nextId = 20001;
	final Map<String, Integer> mids = new HashMap<>();
	final Map<String, String> models = new HashMap<>();

	Data(File dir, String base) throws IOException {
		this.base = base;
		media = new File(dir, "media");
		Map<String, List<String[]>> seed = read(new File(dir, "data/seed.txt"));
		for (String[] r : get(seed, "user")) user(r);
		for (String[] r : get(seed, "device")) users.get(Long.parseLong(r[0])).devices.put(r[1], r[2]);
		for (String[] r : get(seed, "member")) memberTypes.put(Integer.parseInt(r[0]), r);
		for (String[] r : get(seed, "card")) {
			Card c = new Card();
			c.no = r[0];
			c.kind = r[1];
			c.value = Integer.parseInt(r[2]);
			c.days = Integer.parseInt(r[3]);
			cards.put(c.no, c);
		}
		for (String[] r : get(seed, "res")) res(r);
		for (String[] r : get(seed, "block")) block(r);
		for (String[] r : get(seed, "group")) group(r);
		for (String[] r : get(seed, "topic")) topic(r);
		for (String[] r : get(seed, "post")) post(r);
		for (String[] r : get(seed, "toy")) {
			Toy t = new Toy();
			t.nfcid = r[0];
			t.name = r[1];
			t.summary = r[2];
			t.description = r[3];
			t.img = r[4];
			t.owner = Long.parseLong(r[5]);
			t.allowedLogin = "1".equals(r[6]);
			toys.put(t.nfcid, t);
		}
		shopSections.addAll(get(seed, "shopsection"));
		shopItems.addAll(get(seed, "shop"));
		for (String[] r : get(seed, "shopcollect")) users.get(Long.parseLong(r[0])).shopCollects.add(r[1]);
		ads.addAll(get(seed, "ad"));
		games.addAll(get(seed, "game"));
		areas.addAll(get(seed, "area"));
		filters.addAll(get(seed, "filter"));
		experts.addAll(get(seed, "expert"));
		courses.addAll(get(seed, "course"));
		for (String[] r : get(seed, "hotkey")) hotKeys.add(r[0]);
		for (String[] r : get(seed, "grade")) {
			Grade g = new Grade();
			g.id = r[0];
			g.name = r[1];
			g.teacher = Long.parseLong(r[2]);
			for (String p : r[3].split(",")) if (!p.isEmpty()) g.pupils.add(Long.parseLong(p));
			g.code = r[4];
			g.course = r[5];
			g.group = r[6];
			g.icon = r[7];
			for (String d : r[8].split(",")) if (!d.isEmpty()) g.done.add(Integer.parseInt(d));
			grades.put(g.id, g);
		}
		for (String[] r : get(seed, "lesson")) {
			Lesson l = new Lesson();
			l.course = r[0];
			l.od = Integer.parseInt(r[1]);
			l.lessonId = r[2];
			l.yuerId = r[3];
			l.book = r[4];
			l.lock = Integer.parseInt(r[5]);
			lessons.add(l);
		}
		for (String[] r : get(seed, "version")) version = r;
		for (String[] r : get(seed, "setting")) {
			if ("deviceLimit".equals(r[0])) deviceLimit = Integer.parseInt(r[1]);
			if ("priceType".equals(r[0])) priceType = Integer.parseInt(r[1]);
		}
		for (String[] r : get(seed, "state")) state(r);
	}

	private Map<String, List<String[]>> read(File f) throws IOException {
		Map<String, List<String[]>> m = new HashMap<>();
		List<String[]> cur = null;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#")) continue;
			if (t.startsWith("[") && t.endsWith("]")) {
				cur = m.computeIfAbsent(t.substring(1, t.length() - 1), k -> new ArrayList<>());
				continue;
			}
			if (cur != null) cur.add(t.replace("${base}", base).split("`", -1));
		}
		return m;
	}

	private static List<String[]> get(Map<String, List<String[]>> m, String k) {
		return m.getOrDefault(k, new ArrayList<>());
	}

	static long date(String ymd) {
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(ymd).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** uid`phone`uname`password`email`cname`gender`childGender`birthday`balance`memberId:days,..`teacher[`snsId] */
	private void user(String[] r) {
		User u = new User();
		u.id = Long.parseLong(r[0]);
		u.phone = r[1];
		u.uname = r[2];
		u.pwd = StubServer.md5(r[3]);
		u.email = r[4];
		u.cname = r[5];
		u.gender = Integer.parseInt(r[6]);
		u.childGender = Integer.parseInt(r[7]);
		u.birthday = Integer.parseInt(r[8]);
		u.balance = Integer.parseInt(r[9]);
		for (String md : r[10].split(",")) {
			if (md.isEmpty()) continue;
			String[] a = md.split(":");
			u.members.put(Integer.parseInt(a[0]), started + Long.parseLong(a[1]) * DAY);
		}
		u.teacher = "1".equals(r[11]);
		if (r.length > 12) u.snsId = r[12];
		u.iconP = "p" + u.id;
		u.iconC = "c" + u.id;
		u.emailState = u.mdnState = 1;
		users.put(u.id, u);
	}

	/** type`orid`name`thumb`mi`point`hot`ptime(yyyyMMdd)`minAge`maxAge`sprice`owner`brief`duration`series`cat`tags`summary`extra(k=v;k=v) */
	void res(String[] r) {
		Res x = new Res();
		x.type = Integer.decode(r[0]);
		x.orid = r[1];
		x.name = r[2];
		x.thumb = r[3];
		x.mi = Long.parseLong(r[4]);
		x.point = Integer.parseInt(r[5]);
		x.hot = Integer.parseInt(r[6]);
		x.ptime = date(r[7]);
		x.minAge = Integer.parseInt(r[8]);
		x.maxAge = Integer.parseInt(r[9]);
		x.sprice = Integer.parseInt(r[10]);
		x.owner = r[11];
		x.brief = r[12];
		x.duration = Long.parseLong(r[13]);
		x.series = r[14];
		x.cat = Integer.parseInt(r[15]);
		x.tags = r[16];
		x.summary = r[17];
		for (String kv : r[18].split(";")) {
			int i = kv.indexOf('=');
			if (i > 0) x.extra.put(kv.substring(0, i), kv.substring(i + 1));
		}
		res.put(x.orid, x);
	}

	/** page`type`title`style`quality`imgSize`showMore`moreParams`orid,orid,... */
	private void block(String[] r) {
		Block b = new Block();
		b.page = r[0];
		b.type = Integer.decode(r[1]);
		b.title = r[2];
		b.style = Integer.parseInt(r[3]);
		b.quality = Integer.parseInt(r[4]);
		b.imgSize = r[5];
		b.showMore = Integer.parseInt(r[6]);
		b.moreParams = r[7];
		for (String o : r[8].split(",")) if (!o.isEmpty()) b.orids.add(o);
		blocks.add(b);
	}

	/** orid`name`catalog`brief`summary`tags(key:name;..)`owner`managers(,)`limit`location`minAge`maxAge`point`hot`ctime`members(,) */
	private void group(String[] r) {
		Group g = new Group();
		g.orid = r[0];
		g.name = r[1];
		g.catalog = r[2];
		g.brief = r[3];
		g.summary = r[4];
		g.tags = r[5];
		g.owner = Long.parseLong(r[6]);
		for (String m : r[7].split(",")) if (!m.isEmpty()) g.managers.add(Long.parseLong(m));
		g.limit = Integer.parseInt(r[8]);
		g.location = r[9];
		g.minAge = Integer.parseInt(r[10]);
		g.maxAge = Integer.parseInt(r[11]);
		g.point = Integer.parseInt(r[12]);
		g.hot = Integer.parseInt(r[13]);
		g.ctime = g.refresh = date(r[14]);
		g.members.add(g.owner);
		g.members.addAll(g.managers);
		for (String m : r[15].split(",")) if (!m.isEmpty()) g.members.add(Long.parseLong(m));
		for (long uid : g.members) {
			if (users.containsKey(uid)) users.get(uid).joined.add(g.orid);
			g.exp.put(uid, uid == g.owner ? 300 : 50);
		}
		groups.put(g.orid, g);
	}

	/** id`group`uid`title`tag`ctime(yyyyMMdd)`flags(top,hot,quality,recommend as 0/1)`limit`content`images(,) */
	private void topic(String[] r) {
		Topic t = new Topic();
		t.id = r[0];
		t.group = r[1];
		t.uid = Long.parseLong(r[2]);
		t.title = r[3];
		t.tag = Integer.parseInt(r[4]);
		t.ctime = t.lastPost = date(r[5]);
		String[] f = r[6].split(",");
		t.top = "1".equals(f[0]);
		t.hot = "1".equals(f[1]);
		t.quality = "1".equals(f[2]);
		t.recommend = "1".equals(f[3]);
		t.limit = Integer.parseInt(r[7]);
		topics.put(t.id, t);
		StringBuilder content = new StringBuilder(r[8]);
		for (String i : r[9].split(",")) if (!i.isEmpty()) t.imgs.add(i);
		for (String i : t.imgs) content.append("{0,").append(i).append('}');
		addPost(t, t.uid, "", content.toString(), t.ctime).imgs = t.imgs;
	}

	/** id`topic`uid`target post id`content`ctime(yyyyMMdd) */
	private void post(String[] r) {
		Topic t = topics.get(r[1]);
		Post p = addPost(t, Long.parseLong(r[2]), r[3], r[4], date(r[5]));
		posts.remove(p.id);
		p.id = r[0];
		posts.put(p.id, p);
	}

	/** after the catalogue: who collected, liked or bought what. uid`kind(collect|like|buy|topiccollect)`id,id */
	private void state(String[] r) {
		User u = users.get(Long.parseLong(r[0]));
		for (String id : r[2].split(",")) {
			if (id.isEmpty()) continue;
			switch (r[1]) {
			case "collect": u.collects.put(id, started); break;
			case "like": u.likes.put(id, started); break;
			case "buy": u.purchased.add(id); break;
			case "study": String[] st = id.split(":"); u.studyLog.add(st[0] + "`" + (res.containsKey(st[0]) ? res.get(st[0]).type : 0) + "`0`" + st[1]); break;
			default: u.topicCollects.add(id);
			}
		}
	}

	Post addPost(Topic t, long uid, String target, String content, long time) {
		Post p = new Post();
		p.id = "p" + (nextId++);
		p.topic = t.id;
		p.uid = uid;
		p.target = target;
		p.content = content;
		p.ctime = time;
		p.floor = t.posts.isEmpty() ? 1 : t.posts.get(t.posts.size() - 1).floor + 1;
		t.posts.add(p);
		t.lastPost = Math.max(t.lastPost, time);
		posts.put(p.id, p);
		return p;
	}

	long newId() {
		return nextId++;
	}

	/** The session of sid; a new one (random sid when none is sent) is logged in when its uid already logged in on this device. */
	Session session(String sid, String uid, String did) {
		Session s = sessions.get(sid);
		if (s == null) {
			s = new Session(sid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : sid);
			sessions.put(s.sid, s);
			User u = users.get(uid.matches("\\d+") ? Long.parseLong(uid) : 0L);
			if (u != null && u.devices.containsKey(did)) s.uid = u.id;
		}
		s.did = did;
		return s;
	}

	/** The logged-in user, or the guest profile of the device that keeps an anonymous user's lists. */
	User profile(StubServer.Req q) {
		return q.user != null ? q.user : guest(q.did);
	}

	User guest(String did) {
		return guests.computeIfAbsent(did, k -> {
			User g = new User();
			g.registered = false;
			return g;
		});
	}

	int mid(String did) {
		return mids.computeIfAbsent(did, d -> mids.size() + 1);
	}

	User userByKey(String key) {
		if (key.isEmpty()) return null;
		for (User u : users.values()) {
			if (key.equals(u.uname) || key.equals(u.phone) || key.equals(u.email) || key.equals(String.valueOf(u.id))) return u;
		}
		return null;
	}
}
