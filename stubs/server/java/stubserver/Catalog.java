package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data.Block;
import stubserver.Data.Group;
import stubserver.Data.Res;
import stubserver.Data.Topic;
import stubserver.Data.User;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.StubServer.X;

/** The resource catalogue: lists, search, detail, series, today, collections, likes, purchases and media (r/*.do, v2/*, res/list.do). */
final class Catalog {
	private final StubServer s;
	private final Data d;

	Catalog(StubServer s) {
		this.s = s;
		this.d = s.data;
	}

	// ------------------------------------------------------------------ records

	/** Any catalogue object by id: a resource, a group or a topic. */
	Object find(String id) {
		if (id == null) return null;
		Object o = d.res.get(id);
		if (o == null) o = d.groups.get(id);
		if (o == null) o = d.topics.get(id);
		return o;
	}

	static int typeOf(Object o) {
		return o instanceof Res ? ((Res) o).type : o instanceof Group ? 0xB0 : 0xC0;
	}

	static String idOf(Object o) {
		return o instanceof Res ? ((Res) o).orid : o instanceof Group ? ((Group) o).orid : ((Topic) o).id;
	}

	static String nameOf(Object o) {
		return o instanceof Res ? ((Res) o).name : o instanceof Group ? ((Group) o).name : ((Topic) o).title;
	}

	static int base(int type) {
		return type & 0xFF0;
	}

	static boolean series(int type) {
		return (type & 0x8000) != 0;
	}

	/** The XbResource text record: orid`name`thumb`mi`point`hot`ptime`minAge`maxAge`sprice`owner`brief`duration`list13. */
	String rec(Object o) {
		if (o instanceof Group) {
			Group g = (Group) o;
			return String.join("`", g.orid, g.name, groupIcon(g.orid), "0", "" + g.point, "" + g.hot, "" + g.ctime, "" + g.minAge,
					"" + g.maxAge, "0", userName(g.owner), g.brief, "0", "" + g.members.size());
		}
		if (o instanceof Topic) {
			Topic t = (Topic) o;
			Group g = d.groups.get(t.group);
			String thumb = t.imgs.isEmpty() ? groupIcon(t.group) : s.base + "group/img/post/" + t.imgs.get(0);
			return String.join("`", t.id, t.title, thumb, "0", "" + t.likes.size(), "" + t.posts.size(), "" + t.ctime, "0", "0", "0",
					userName(t.uid), plain(t.posts.isEmpty() ? "" : t.posts.get(0).content), "0", topicList13(t, g));
		}
		Res r = (Res) o;
		return String.join("`", r.orid, r.name, r.thumb.isEmpty() ? "-" : r.thumb, "" + r.mi, "" + r.point, "" + r.hot, "" + r.ptime,
				"" + r.minAge, "" + r.maxAge, "" + r.sprice, r.owner, r.brief, "" + r.duration, list13(r));
	}

	private String list13(Res r) {
		if (series(r.type)) return "" + children(r.orid).size();
		int b = base(r.type);
		if (b == 0x60 || r.type == 0x42) return r.extra.getOrDefault("play", "0") + "," + r.x("params");
		if (b == 0xE0) return r.extra.getOrDefault("open", "0");
		if (b == 0xD0) return baikeList13(r);
		return "0";
	}

	String topicList13(Topic t, Group g) {
		return String.join(",", t.group, "" + t.ctime, g == null ? "百科" : g.name, "" + (t.posts.size() - 1), t.imgs.isEmpty() ? "0" : "1",
				t.hot ? "1" : "0", t.quality ? "1" : "0", t.recommend ? "1" : "0");
	}

	/** Baike list field: recommend(0/1),expertLevel,expertName. */
	private String baikeList13(Res r) {
		String[] e = expert(r);
		return String.join(",", r.extra.getOrDefault("recommend", "0"), e[2], e[1]);
	}

	private String[] expert(Res r) {
		for (String[] e : d.experts) if (e[0].equals(r.x("expert"))) return e;
		return new String[] {"", "", "0", ""};
	}

	String groupIcon(String orid) {
		return s.base + "group/img/icon/" + orid + ".png";
	}

	String userName(long uid) {
		User u = d.users.get(uid);
		return u == null ? "奇米小编" : u.uname;
	}

	/** Post text without its {type,id[,name]} items. */
	static String plain(String content) {
		return content.replaceAll("\\{\\d+,[^{}]*\\}", "").trim();
	}

	List<Res> children(String orid) {
		List<Res> l = new ArrayList<>();
		for (Res r : d.res.values()) if (orid.equals(r.series)) l.add(r);
		return l;
	}

	X item(Object o) {
		return new X().ela("i", rec(o), "t", typeOf(o));
	}

	/** A b block: p = type`title`style`quality`imgSize`showMore`moreParams, then its items. */
	X block(int type, String title, int style, int quality, String imgSize, int showMore, String more, List<?> items) {
		X x = new X().open("b", "p", String.join("`", "" + type, title, "" + style, "" + quality, imgSize, "" + showMore, more));
		for (Object o : items) x.add(item(o));
		return x.close("b");
	}

	static String imgSize(int type) {
		switch (base(type)) {
		case 0x30: return "240x320";
		case 0x60: return "320x180";
		case 0x70: return "320x240";
		default: return "300x300";
		}
	}

	static String typeName(int type) {
		boolean sr = series(type);
		switch (base(type)) {
		case 0x30: return sr ? "奇米书系列" : "奇米书";
		case 0x40: return sr ? "儿歌专辑" : "儿歌";
		case 0x50: return sr ? "听听专辑" : "听听";
		case 0x60: return sr ? "视频专辑" : "视频";
		case 0x70: return "绘本";
		case 0xB0: return "圈子";
		case 0xC0: return "话题";
		case 0xD0: return "百科";
		case 0xE0: return "网页";
		case 0xF0: return "活动";
		case 0x110: return "游戏";
		default: return "资源";
		}
	}

	/** Everything the catalogue lists: resources, groups and topics, in seed order. */
	List<Object> all() {
		List<Object> l = new ArrayList<>(d.res.values());
		l.addAll(d.groups.values());
		for (Topic t : d.topics.values()) if (!t.group.isEmpty()) l.add(t);
		return l;
	}

	/** A list request's type t selects objects of the same base type and the same series flag; 0 and 0x7FFFFFFF select all. */
	static boolean matches(int t, Object o) {
		if (t == 0 || t == Integer.MAX_VALUE) return true;
		int ty = typeOf(o);
		return base(ty) == base(t) && series(ty) == series(t);
	}

	// ------------------------------------------------------------------ lists

	/** r/ph.do: ranked blocks of the type, computed from hot, likes and publish time. */
	Reply ph(Req q) {
		int t = q.i("t", 0);
		List<Object> l = new ArrayList<>();
		for (Object o : all()) if (matches(t, o)) l.add(o);
		X x = new X();
		rank(x, t, "热门排行", l, Comparator.comparingInt(o -> -hot(o)));
		rank(x, t, "好评排行", l, Comparator.comparingInt(o -> -point(o)));
		rank(x, t, "最新上架", l, Comparator.comparingLong(o -> -ptime(o)));
		return s.ok(q, x);
	}

	private void rank(X x, int t, String title, List<Object> l, Comparator<Object> c) {
		List<Object> sorted = new ArrayList<>(l);
		sorted.sort(c);
		x.add(block(t, title, 0, 0, imgSize(t), 0, "-", sorted.subList(0, Math.min(20, sorted.size()))));
	}

	private static int hot(Object o) {
		return o instanceof Res ? ((Res) o).hot : o instanceof Group ? ((Group) o).hot : ((Topic) o).posts.size();
	}

	private static int point(Object o) {
		return o instanceof Res ? ((Res) o).point : o instanceof Group ? ((Group) o).point : ((Topic) o).likes.size();
	}

	private static long ptime(Object o) {
		return o instanceof Res ? ((Res) o).ptime : o instanceof Group ? ((Group) o).ctime : ((Topic) o).ctime;
	}

	/** r/jx.do: the featured blocks of the seed for the type. */
	Reply jx(Req q) {
		return s.ok(q, seedBlocks("jx:" + q.i("t", 0)));
	}

	private X seedBlocks(String page) {
		X x = new X();
		for (Block b : d.blocks) {
			if (!b.page.equals(page)) continue;
			List<Object> items = new ArrayList<>();
			for (String id : b.orids) if (find(id) != null) items.add(find(id));
			x.add(block(b.type, b.title, b.style, b.quality, b.imgSize, b.showMore, b.moreParams, items));
		}
		return x;
	}

	/** r/ss.do: search by key, type and filters, paged by s/n; moreParams carries "total,next start". */
	Reply ss(Req q) {
		int t = q.i("t", 0), start = Math.max(0, q.i("s", 0)), n = q.i("n", 20);
		List<Object> hits = search(q, t);
		int end = Math.min(hits.size(), start + Math.max(n, 1));
		List<Object> page = start < end ? hits.subList(start, end) : new ArrayList<>();
		String more = hits.size() + "," + (start + page.size());
		X x = new X();
		if (t == 0 || t == Integer.MAX_VALUE) {
			Map<Integer, List<Object>> byType = new LinkedHashMap<>();
			for (Object o : page) byType.computeIfAbsent(typeOf(o) & 0x8FF0, k -> new ArrayList<>()).add(o);
			for (Map.Entry<Integer, List<Object>> e : byType.entrySet()) {
				long c = hits.stream().filter(o -> (typeOf(o) & 0x8FF0) == e.getKey()).count();
				x.add(block(e.getKey(), typeName(e.getKey()), 2, 0, imgSize(e.getKey()), 1, c + "," + (start + page.size()), e.getValue()));
			}
		} else {
			x.add(block(t, typeName(t), 2, 0, imgSize(t), 1, more, page));
		}
		return s.ok(q, x);
	}

	private static final List<String> PLAIN = List.of("key", "t", "s", "n", "o", "uid", "pid", "ver", "mid", "did", "sid", "suberId", "method");

	List<Object> search(Req q, int t) {
		String key = q.s("key").trim();
		List<Object> hits = new ArrayList<>();
		for (Object o : all()) {
			if (!matches(t, o) || (t == 0 || t == Integer.MAX_VALUE) && !listed(typeOf(o))) continue;
			if (!key.isEmpty() && !text(o).contains(key)) continue;
			boolean ok = true;
			for (Map.Entry<String, String> e : q.p.entrySet()) {
				if (!PLAIN.contains(e.getKey()) && !filter(o, t, e.getKey(), e.getValue())) ok = false;
			}
			if (ok) hits.add(o);
		}
		if (t == 0 || t == Integer.MAX_VALUE) hits.sort(Comparator.comparingInt(o -> typeOf(o) & 0x8FF0));
		return hits;
	}

	/** The types the search list shows on its 全部 tab: books, picture books, stories, songs, videos and video series, topics, baike. */
	private static boolean listed(int ty) {
		return ty == 48 || ty == 112 || ty == 80 || ty >= 64 && ty <= 66 || base(ty) == 0x60 || ty == 192 || ty == 208;
	}

	private String text(Object o) {
		if (o instanceof Res) {
			Res r = (Res) o;
			return r.name + " " + r.owner + " " + r.brief + " " + r.tags;
		}
		if (o instanceof Group) return ((Group) o).name + " " + ((Group) o).brief;
		Topic tp = (Topic) o;
		return tp.title + " " + (tp.posts.isEmpty() ? "" : tp.posts.get(0).content);
	}

	/** A filter parameter of the type's filter list: "age" by the age range in its option label, "cat" by category, others by extra. */
	private boolean filter(Object o, int t, String name, String value) {
		if (value.isEmpty() || "0".equals(value) || !(o instanceof Res)) return true;
		Res r = (Res) o;
		if ("age".equals(name)) {
			String label = optionLabel(t, name, value);
			List<Integer> nums = new ArrayList<>();
			for (String part : label.split("\\D+")) if (!part.isEmpty()) nums.add(Integer.parseInt(part));
			if (nums.isEmpty()) return true;
			int lo = nums.get(0), hi = nums.size() > 1 ? nums.get(1) : 99;
			return r.minAge <= hi && r.maxAge >= lo;
		}
		if ("cat".equals(name)) return value.equals(String.valueOf(r.cat));
		return !r.extra.containsKey(name) || value.equals(r.x(name));
	}

	private String optionLabel(int t, String name, String id) {
		for (String[] f : d.filters) {
			if (!f[0].equals(String.valueOf(t)) && !f[0].equals(String.valueOf(base(t)))) continue;
			for (String item : f[2].split("\\|")) {
				if (!item.startsWith(name + "/")) continue;
				String[] kv = item.substring(item.indexOf(':') + 1).replaceAll("\\[[^]]*]", ",").split(",");
				for (int i = 0; i + 1 < kv.length; i++) if (kv[i].equals(id)) return kv[i + 1];
			}
		}
		return "";
	}

	/** game/gamelist.do: the game list, with key and paging like r/ss.do. */
	Reply games(Req q) {
		String key = q.s("key").trim();
		List<String[]> hits = new ArrayList<>();
		for (String[] g : d.games) if (key.isEmpty() || g[2].contains(key) || g[3].contains(key)) hits.add(g);
		int start = Math.max(0, q.i("s", 0)), end = Math.min(hits.size(), start + Math.max(1, q.i("n", 20)));
		X x = new X().open("gamelist", "game", "272`游戏`2`0`360x360`0`" + hits.size() + "," + Math.max(start, end));
		for (int i = start; i < end; i++) x.el("game", String.join("`", hits.get(i)));
		return s.ok(q, x.close("gamelist"));
	}

	// ------------------------------------------------------------------ detail and series

	/** r/xq.do: one resource's record and its e/j/g/t/w/q parts; a group adds its topics as a block. */
	Reply xq(Req q) {
		Object o = find(q.s("i"));
		if (o == null) return s.fail(q, 1006, "资源不存在");
		return s.ok(q, detail(q, o));
	}

	private X detail(Req q, Object o) {
		X x = new X().ela("xi", rec(o), "t", typeOf(o));
		User p = d.profile(q);
		long[] w = p.lastTimes.getOrDefault(idOf(o), new long[4]);
		if (o instanceof Res) {
			Res r = (Res) o;
			String member = r.sprice > 0 ? "2" : "0";
			x.el("e", String.join("`", r.extra.getOrDefault("lang", "zh"), "0", "" + r.sprice, member, r.tags, r.owner, member));
			x.el("j", r.summary.isEmpty() ? r.brief : r.summary);
			x.el("g", refs(r));
			x.el("t", String.join("`", "" + r.point, "" + r.collectNum, "" + r.downNum, "" + r.playNum));
			x.el("w", w[0] + "`" + w[1] + "`" + w[2] + "`" + w[3]);
			x.el("q", qita(r));
		} else if (o instanceof Group) {
			Group g = (Group) o;
			x.el("j", g.summary).el("g", "");
			x.el("t", g.point + "`0`0`" + g.hot);
			x.el("w", w[0] + "`" + w[1] + "`" + w[2] + "`" + w[3]);
			User u = q.user;
			boolean signed = u != null && g.signIns.getOrDefault(u.id, 0L) >= today();
			StringBuilder mg = new StringBuilder();
			for (long m : g.managers) mg.append(mg.length() > 0 ? "," : "").append(m).append(',').append(icon(m)).append(',').append(userName(m));
			x.el("q", String.join("`", "" + g.refresh, signed ? "1" : "0", "" + g.limit, "" + topicsOf(g.orid).size(), "" + postCount(g.orid),
					"" + g.members.size(), g.catalog, g.owner + "," + icon(g.owner) + "," + userName(g.owner), mg.length() == 0 ? "-" : mg.toString(),
					g.location));
			x.add(block(0xC0, "话题", 2, 0, "300x300", 0, "-", topicsOf(g.orid)));
		} else {
			Topic t = (Topic) o;
			x.el("j", t.posts.isEmpty() ? "" : plain(t.posts.get(0).content)).el("g", "");
			x.el("t", t.likes.size() + "`0`0`" + t.posts.size());
		}
		return x;
	}

	/** The q element: picture-book pages (orientation`audioUrl`offset`image...), baike details, empty otherwise. */
	private String qita(Res r) {
		int b = base(r.type);
		if (b == 0x70 && !series(r.type)) {
			StringBuilder sb = new StringBuilder(r.extra.getOrDefault("orientation", "0")).append('`').append(s.signedUrl(1, r.type, r.orid));
			String[] offs = r.x("offsets").split(",");
			for (int i = 0; i < offs.length; i++) {
				if (offs[i].isEmpty()) continue;
				sb.append('`').append(offs[i]).append('`').append(s.base).append("sto/huiben/").append(r.orid).append('/').append(i + 1).append(".jpg");
			}
			return sb.toString();
		}
		if (b == 0xD0) return baikeQita(r);
		return "";
	}

	/** Baike q: expertBrief`expertImg`expertIdea`note (idea and note in the post content format). */
	private String baikeQita(Res r) {
		String[] e = expert(r);
		return String.join("`", e[3], e[0].isEmpty() ? "" : s.base + "sto/expert/" + e[0] + ".jpg", r.x("idea"), r.x("note"));
	}

	/** The g element: the related resources of extra "refs" as type,id,name;... */
	private String refs(Res r) {
		List<String> l = new ArrayList<>();
		for (String id : r.x("refs").split(",")) {
			Object o = find(id);
			if (o != null) l.add(typeOf(o) + "," + id + "," + nameOf(o));
		}
		return StubServer.join(l, ";");
	}

	List<Topic> topicsOf(String group) {
		List<Topic> l = new ArrayList<>();
		for (Topic t : d.topics.values()) if (group.equals(t.group)) l.add(t);
		return l;
	}

	private int postCount(String group) {
		int n = 0;
		for (Topic t : topicsOf(group)) n += Math.max(0, t.posts.size() - 1);
		return n;
	}

	String icon(long uid) {
		User u = d.users.get(uid);
		return u == null ? "u0" : u.iconP;
	}

	static long today() {
		long now = System.currentTimeMillis();
		return now - (now + 8 * 3600 * 1000L) % Data.DAY;
	}

	/** r/xl.do: a series' record and its items in one block. */
	Reply xl(Req q) {
		Object o = find(q.s("i"));
		if (!(o instanceof Res)) return s.fail(q, 1006, "专辑不存在");
		Res r = (Res) o;
		X x = detail(q, r);
		List<Res> items = children(r.orid);
		int it = items.isEmpty() ? r.type & ~0x8000 : items.get(0).type;
		x.add(block(it, r.name, 2, 0, imgSize(it), 0, "-", items));
		return s.ok(q, x);
	}

	// ------------------------------------------------------------------ today and groups home

	/** r/jr.do: the day at index offset with its blocks; total is the number of days. */
	Reply jr(Req q) {
		List<String[]> days = new ArrayList<>();
		for (Block b : d.blocks) {
			if (!b.page.startsWith("day:")) continue;
			String[] dd = b.page.split(":");
			if (days.stream().noneMatch(x -> x[1].equals(dd[1]))) days.add(dd);
		}
		int off = q.i("offset", 0);
		X x = new X().open("todayList", "total", days.size());
		if (off >= 0 && off < days.size()) {
			String[] day = days.get(off);
			x.b.append("<today p=\"").append(X.esc(off + "`" + Data.date(day[2]) + "`" + day[3])).append("\"/>");
			for (Block b : d.blocks) {
				if (!b.page.equals(String.join(":", day))) continue;
				List<Object> items = new ArrayList<>();
				for (String id : b.orids) if (find(id) != null) items.add(find(id));
				x.open("b", "p", String.join("`", "" + b.type, b.title, "" + b.style, "" + b.quality, b.imgSize, "0", "-", b.moreParams,
						b.showMore == 1 ? "true" : "false"));
				// the personalised block (-1) carries its items under their base types, which its segments pick
				for (Object o : items) x.add(b.type == -1 ? new X().ela("i", rec(o), "t", typeOf(o) & 0x8FF0) : item(o));
				x.close("b");
			}
		}
		return s.ok(q, x.close("todayList"));
	}

	/** r/mg.do: the banner, the user's joined groups (a title with 我) and the groups to recommend. */
	Reply mg(Req q) {
		X x = seedBlocks("mg");
		User p = d.profile(q);
		List<Object> mine = new ArrayList<>(), others = new ArrayList<>();
		for (Group g : d.groups.values()) (p.joined.contains(g.orid) ? mine : others).add(g);
		x.add(block(0xB0, "我的圈子", 2, 0, "200x200", 0, "-", mine));
		x.add(block(0xB0, "推荐圈子", 2, 0, "200x200", 1, "-", others));
		return s.ok(q, x);
	}

	// ------------------------------------------------------------------ the user's lists

	/** r/sc.do: collect (c=0) or cancel (c=1). */
	Reply sc(Req q) {
		Object o = find(q.s("i"));
		if (o == null) return s.fail(q, 1006, "资源不存在");
		User p = d.profile(q);
		boolean add = q.i("c", 0) == 0;
		boolean changed = add ? p.collects.put(idOf(o), System.currentTimeMillis()) == null : p.collects.remove(idOf(o)) != null;
		if (changed && o instanceof Res) ((Res) o).collectNum += add ? 1 : -1;
		times(p, idOf(o))[1] = add ? System.currentTimeMillis() : 0;
		return s.xml(q, 0, add ? "收藏成功" : "已取消收藏", null);
	}

	/** r/dz.do: recommend (like, c=0) or cancel (c=1). */
	Reply dz(Req q) {
		Object o = find(q.s("i"));
		if (o == null) return s.fail(q, 1006, "资源不存在");
		return s.xml(q, 0, like(d.profile(q), o, q.i("c", 0) == 0) ? "操作成功" : "", null);
	}

	/** Likes of a resource or a topic by one user; returns whether anything changed. */
	boolean like(User p, Object o, boolean add) {
		String id = idOf(o);
		boolean changed = add ? p.likes.put(id, System.currentTimeMillis()) == null : p.likes.remove(id) != null;
		if (!changed) return false;
		if (o instanceof Res) ((Res) o).point += add ? 1 : -1;
		if (o instanceof Topic) {
			if (add) ((Topic) o).likes.add(p.id);
			else ((Topic) o).likes.remove(p.id);
		}
		times(p, id)[0] = add ? System.currentTimeMillis() : 0;
		return true;
	}

	static long[] times(User p, String id) {
		return p.lastTimes.computeIfAbsent(id, k -> new long[4]);
	}

	/** r/mc.do: collected ids as "type:id,id;type:id". */
	Reply mc(Req q) {
		Map<Integer, List<String>> m = new LinkedHashMap<>();
		for (String id : d.profile(q).collects.keySet()) {
			Object o = find(id);
			if (o != null) m.computeIfAbsent(typeOf(o), k -> new ArrayList<>()).add(id);
		}
		List<String> parts = new ArrayList<>();
		for (Map.Entry<Integer, List<String>> e : m.entrySet()) parts.add(e.getKey() + ":" + StubServer.join(e.getValue(), ","));
		return s.ok(q, new X().el("ids", StubServer.join(parts, ";")));
	}

	/** r/wd.do: the user's collections of one base type (t = 0xC000|base), one block per series/single type. */
	Reply wd(Req q) {
		int t = q.i("t", 0);
		Map<Integer, List<Object>> m = new LinkedHashMap<>();
		for (String id : d.profile(q).collects.keySet()) {
			Object o = find(id);
			if (o != null && base(typeOf(o)) == base(t)) m.computeIfAbsent(typeOf(o) & 0x8FF0, k -> new ArrayList<>()).add(o);
		}
		X x = new X();
		for (Map.Entry<Integer, List<Object>> e : m.entrySet())
			x.add(block(e.getKey(), "我收藏的" + typeName(e.getKey()), 0, 0, imgSize(e.getKey()), 0, "-", e.getValue()));
		return s.ok(q, x);
	}

	/** store/collectAudioContent.do and store/cancelAudioContentCollect.do: a song by contentId. */
	Reply collectAudio(Req q) {
		Object o = find(q.s("contentId"));
		if (!(o instanceof Res)) return s.fail(q, 1006, "音频不存在");
		User p = d.profile(q);
		if (q.path.contains("cancel")) p.collects.remove(idOf(o));
		else p.collects.put(idOf(o), System.currentTimeMillis());
		return s.ok(q, null);
	}

	/** v2/getAllLikes.do */
	Reply allLikes(Req q) {
		return s.ok(q, new X().el("allLikes", String.join(",", d.profile(q).likes.keySet())));
	}

	/** r/sy.do: study time of a resource (sc in ms); it feeds the multiple-intelligence report. */
	Reply sy(Req q) {
		User p = d.profile(q);
		String i = q.s("i");
		p.studyLog.add(i + "`" + q.i("t", 0) + "`" + q.i("r", 0) + "`" + q.l("sc", 0));
		times(p, i)[3] = System.currentTimeMillis();
		return s.ok(q, null);
	}

	/** v2/getSuberMutilIntel.do: 8 intelligences x 3 hex digits (value/10 = percent) from the study log and the resources' mi bits. */
	Reply mutilIntel(Req q) {
		long[] ms = new long[8];
		for (String e : d.profile(q).studyLog) {
			String[] f = e.split("`");
			Res r = d.res.get(f[0]);
			if (r == null) continue;
			for (int k = 0; k < 8; k++) if ((r.mi >> k & 1) == 1) ms[k] += Long.parseLong(f[3]);
		}
		StringBuilder sb = new StringBuilder();
		for (long v : ms) sb.append(String.format("%03X", Math.min(1000, 100 + v / 6000)));
		return s.ok(q, new X().el("score", sb));
	}

	/** v2/hotKeys.do */
	Reply hotKeys(Req q) {
		return s.ok(q, new X().el("keys", StubServer.join(d.hotKeys, ",")));
	}

	/** r/fx.do: a finished share (r=1) of a logged-in user earns 10 coins once a day per resource (t=-1, the app itself, earns by v2/xingbiEarn.do). */
	Reply fx(Req q) {
		int golds = 0;
		User u = q.user;
		if (u != null && q.i("r", 0) == 1 && q.i("t", -1) >= 0) {
			String k = "share:" + q.s("i");
			if (!u.lastTimes.containsKey(k) || u.lastTimes.get(k)[0] < today()) {
				times(u, k)[0] = System.currentTimeMillis();
				golds = 10;
				u.balance += golds;
			}
		}
		return s.ok(q, new X().el("golds", golds));
	}

	/** res/list.do: the filter definitions (FilterHelper). */
	Reply filters(Req q) {
		X x = new X().open("filters");
		for (String[] f : d.filters) x.ela("resource", f[2], "type", f[0], "recursion", f[1]);
		byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x.close("filters").b).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return new Reply(200, "text/xml; charset=utf-8", b);
	}

	// ------------------------------------------------------------------ purchase and media

	/** r/gm.do: buy (or take) a resource; the reply's url is its signed download URL. With resType it is the purchase web page. */
	Reply gm(Req q) {
		Object o = find(q.s("orfId"));
		if (!(o instanceof Res)) return q.p.containsKey("resType") ? StubServer.html("购买", "资源不存在") : s.fail(q, 1006, "资源不存在");
		Res r = (Res) o;
		if (q.p.containsKey("resType")) {
			return StubServer.html(r.name, "<p>" + X.esc(r.brief) + "</p><p>价格：" + r.sprice + " 米币</p><button onclick=\"qm.pay('" + X.esc(r.name)
					+ "','" + X.esc(r.brief) + "'," + r.sprice + ",2,0,0,'购买成功','购买失败')\">购买</button>");
		}
		User u = q.user;
		String url = s.signedUrl(0, r.type, r.orid);
		X body = new X().el("url", url);
		if (r.sprice <= 0 || d.priceType == 1) {
			d.profile(q).purchased.add(r.orid);
			return s.ok(q, body);
		}
		if (u == null) return s.fail(q, 2004, "请先登录");
		if (u.purchased.contains(r.orid) || u.purchased.contains(r.series)) return s.xml(q, 4006, "已经拥有该书籍", body);
		if (!u.isMember(System.currentTimeMillis())) {
			if (u.balance < r.sprice) return s.fail(q, 2030, "余额不足");
			u.balance -= r.sprice;
		}
		u.purchased.add(r.orid);
		return s.xml(q, 0, "购买成功", body);
	}

	/** r/xz.do: the signed download (fs=0) or play (fs=1) URL of a resource: media/<kind>/<extra file or orid>; files honour Range requests. */
	Reply xz(Req q) throws Exception {
		String i = q.s("i");
		int t = q.i("t", -1), fs = q.i("fs", 0);
		if (!StubServer.md5(q.s("tm") + i + q.s("t") + StubServer.SIGN_KEY).equals(q.s("code")))
			return new Reply(403, "text/plain", "bad signature".getBytes());
		Res r = d.res.get(i);
		if (r == null) return new Reply(404, "text/plain", "no such resource".getBytes());
		if (fs == 0) r.downNum++;
		else r.playNum++;
		User p = d.profile(q);
		times(p, i)[fs == 0 ? 2 : 3] = System.currentTimeMillis();
		int b = base(t);
		if (b == 0xE0 || b == 0xF0 || (fs == 1 && "1".equals(r.x("play")))) return StubServer.html(r.name, "<p>" + X.esc(r.summary) + "</p>");
		File f;
		String file = r.extra.getOrDefault("file", i);
		if (b == 0x30 || b == 0x80) f = new File(d.media, "book/" + file + ".orf");
		else if (b == 0x60 || t == 0x42) f = pick("video/" + file + ".mp4", "video/sample.mp4");
		else if (b == 0x40 || b == 0x50 || b == 0x70) f = pick("audio/" + file + ".wav", "audio/silence.wav");
		else return new Reply(404, "text/plain", "no media".getBytes());
		return f.isFile() ? StubServer.file(f) : new Reply(404, "text/plain", "no file".getBytes());
	}

	private File pick(String a, String b) {
		File f = new File(d.media, a);
		return f.isFile() ? f : new File(d.media, b);
	}

	/** Web pages the app opens: member/<id>.html, <orid>.html, game pages, xb/book.do, shop/myOrders.do, apk/download.do. */
	Reply page(Req q) throws Exception {
		String p = q.path, stem = p.substring(p.lastIndexOf('/') + 1).replaceFirst("\\..*$", "");
		if (p.startsWith("member/")) {
			String[] m = d.memberTypes.get(Integer.parseInt(stem));
			if (m == null) return StubServer.html("会员", "没有这种会员");
			return StubServer.html(m[1], "<p>" + X.esc(m[2]) + "</p><button onclick=\"qm.buyMember(" + m[0] + ",240,28)\">开通会员</button>");
		}
		if (p.equals("xb/book.do")) stem = q.s("id");
		for (String[] g : d.games) if (g[0].equals(stem)) return StubServer.html(g[2], "<p>" + X.esc(g[3]) + "</p><canvas id=\"game\"></canvas>");
		for (String[] i : d.shopItems) if (i[0].equals(stem)) return StubServer.html(i[3], "<p>" + X.esc(i[4]) + "</p><p>" + X.esc(i[9]) + "</p>");
		Object o = find(stem);
		if (o instanceof Res) {
			Res r = (Res) o;
			String buy = base(r.type) == 0xA0 ? "<button onclick=\"qm.buyGoods('" + r.orid + "'," + r.sprice + "," + r.sprice + ",'" + X.esc(r.name)
					+ "')\">购买</button>" : "<button onclick=\"qm.findBook('" + r.orid + "')\">查看</button>";
			return StubServer.html(r.name, "<p>" + X.esc(r.brief) + "</p>" + buy);
		}
		if (p.equals("shop/myOrders.do")) {
			StringBuilder b = new StringBuilder("<ul>");
			for (String[] or : d.orders) if (or[1].equals(q.s("u"))) b.append("<li>").append(X.esc(or[0] + " " + or[2] + "元 未支付")).append("</li>");
			return StubServer.html("我的订单", b.append("</ul>").toString());
		}
		if (p.equals("apk/download.do")) return StubServer.html("奇米乐园", "当前版本 " + X.esc(d.version[1]) + " 已是最新版本");
		return new Reply(404, "text/html; charset=utf-8", StubServer.html("奇米乐园", "没有找到该页面").body);
	}
}
