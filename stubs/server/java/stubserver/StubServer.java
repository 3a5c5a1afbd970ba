// The stand-in backend for the app (not the product's server): a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the app's XML, JSON, binary and media requests from the
// catalogue in data/seed.txt and the state it keeps in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class StubServer {
	/** Salt of every signed request (r/xz.do code, uploads); equals com.qm.common.Constant.POST_SIGN_KEY. */
	public static final String SIGN_KEY = "YOUR_POST_SIGN_KEY";

	interface Handler {
		Reply handle(Req q) throws Exception;
	}

	private final HttpServer http;
	private final File dir;
	volatile Data data;
	final String base;
	private final Map<String, Handler> routes = new LinkedHashMap<>();
	private Catalog pages;

	private StubServer(int port) throws IOException {
		dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		data = new Data(dir, base);
		routes(new Catalog(this));
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.createContext("/", this::serve);
	}

	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stub server at " + s.baseUrl());
	}

	public String baseUrl() {
		return base;
	}

	/** Forgets every change: the data is read again from the seed (tests call it before each test). */
	public synchronized void reset() {
		try {
			Data fresh = new Data(dir, base);
			mediaRate = 0;
			synchronized (data) {
				data = fresh;
				routes.clear();
				routes(new Catalog(this));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** For tests: the user removes a device from another device, as v2/deviceDelete.do does there. */
	public void dropDevice(long uid, String did) {
		synchronized (data) {
			data.users.get(uid).devices.remove(did);
			for (Data.Session ss : data.sessions.values()) if (ss.uid == uid && did.equals(ss.did)) ss.uid = 0;
		}
	}

	/** For tests: a newer release, as a [version] record of the seed (code`name`mini`info`lab). */
	public void setVersion(String record) {
		synchronized (data) {
			data.version = record.split("`", -1);
		}
	}

	/** For tests: one more resource, as a [res] record of the seed. */
	public void addResource(String record) {
		synchronized (data) {
			data.res(record.replace("${base}", base).split("`", -1));
		}
	}

	/** How many requests the path (e.g. "game/gamelist.do") had since the last reset. */
	public int requests(String path) {
		synchronized (data) {
			return data.requests.getOrDefault(path, 0);
		}
	}

	/** The mails sent since the last reset, as printed on the server's output. */
	public List<String> mails() {
		synchronized (data) {
			return new java.util.ArrayList<>(data.mails);
		}
	}

	public void stop() {
		http.stop(0);
	}

	/** The routing table: every path under the base URL and its handler; other paths are CDN files (media). */
	private void routes(Catalog c) {
		Accounts a = new Accounts(this);
		Community g = new Community(this, c);
		// catalogue (NewParkService, ParkService, TingService, FilterHelper)
		route("r/ph.do", c::ph); route("r/jx.do", c::jx); route("r/ss.do", c::ss); route("r/xq.do", c::xq);
		route("r/xl.do", c::xl); route("r/jr.do", c::jr); route("r/mg.do", c::mg); route("r/wd.do", c::wd);
		route("r/mc.do", c::mc); route("r/sc.do", c::sc); route("r/dz.do", c::dz); route("r/sy.do", c::sy);
		route("r/fx.do", c::fx); route("r/gm.do", c::gm); route("r/xz.do", c::xz); route("game/gamelist.do", c::games);
		route("v2/getAllLikes.do", c::allLikes); route("v2/getSuberMutilIntel.do", c::mutilIntel); route("v2/hotKeys.do", c::hotKeys);
		route("res/list.do", c::filters); route("store/collectAudioContent.do", c::collectAudio);
		route("store/cancelAudioContentCollect.do", c::collectAudio);
		// web pages
		route("xb/book.do", c::page); route("shop/myOrders.do", c::page); route("apk/download.do", c::page);
		// accounts, members, coins, orders (XingBookService, com.qm.alipay)
		route("v2/login.do", a::login); route("v2/snsLogin.do", a::snsLogin); route("v2/toyLogin.do", a::toyLogin);
		route("v2/logout.do", a::logout); route("v2/register.do", a::register); route("v2/findPwd.do", a::findPwd);
		route("v2/deviceDelete.do", a::deviceDelete); route("v2/updateInfo.do", a::updateInfo); route("v2/perfectInfo.do", a::perfectInfo);
		route("v2/userInfo.do", a::userInfo); route("v2/purchasedBooks.do", a::purchased); route("v2/submitReadLog.do", a::readLog);
		route("v2/recharge.do", a::recharge); route("v2/cardConsume.do", a::cardConsume); route("v2/checkVersion.do", a::checkVersion);
		route("v2/feedback.do", a::feedback); route("v2/xingbiInfo.do", a::xingbiInfo); route("v2/xingbiEarn.do", a::xingbiEarn);
		route("v2/xingbiExchange.do", a::xingbiExchange); route("v2/uploadImage.do", a::uploadImage);
		route("v2/activateMember.do", a::activateMember); route("v2/getSuberMembers.do", a::members);
		route("pay/getOutTradeNo.do", a::outTradeNo);
		// JSON (ALREVEL_Client)
		route("checkin.do", a::checkin); route("store/updateInfo.do", a::storeUpdateInfo); route("store/getarea.do", a::areas);
		route("shop/ad.do", a::shopAd); route("shop/recommendation.do", a::shopRecommend); route("shop/myCollection.do", a::shopCollection);
		route("shop/collection.do", a::shopCollect); route("nfc/NFCLabelBeans.do", a::myToys); route("nfc/allowedLogin.do", a::toyAllowLogin);
		route("nfc/unBingdingNFCLabel.do", a::toyUnbind); route("nfc/manageNFCLabel.do", a::toyManage);
		route("nfc/bingdingNFCLabel.do", a::toyBind);
		// groups, topics, posts (GroupService)
		route("group/listGroupByCatalog.do", g::catalogs); route("group/joinGroup.do", g::join); route("group/signIn.do", g::signIn);
		route("group/listRank.do", g::rank); route("group/getGroupDetail.do", g::detail); route("group/listTopicByPage.do", g::topics);
		route("group/topicDetail.do", g::topicDetail); route("group/listPostByPage.do", g::postPage); route("group/delTopic.do", g::delTopic);
		route("group/likeTopic.do", g::like); route("group/collectTopic.do", g::collect); route("group/publishPost.do", g::publish);
		route("group/delPost.do", g::delPost); route("group/hidePost.do", g::hidePost); route("group/setTopicLimit.do", g::setLimit);
		route("group/report.do", g::report); route("group/attention.do", g::report); route("group/myTopics.do", g::myTopics);
		route("group/myPosts.do", g::myPosts); route("group/collectTopics.do", g::myTopics); route("group/postMe.do", g::postMe);
		route("group/myTopicsInfo.do", g::myInfo); route("group/joinedIds.do", g::joinedIds);
		// e-cloud classes (ECloudService)
		route("ecloud/gradeList.do", g::gradeList); route("ecloud/gradeDetail.do", g::gradeDetail); route("ecloud/invite.do", g::invite);
		route("ecloud/courseDetail.do", g::courseDetail); route("ecloud/modifyState.do", g::modifyState); route("ecloud/buy.do", g::buy);
		pages = c;
	}

	private void route(String path, Handler h) {
		routes.put(path, h);
	}

	// ------------------------------------------------------------------ dispatch

	private final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();

	/** For tests: how many requests to a route (not media files) are being answered now. */
	public int answering() {
		return answering.get();
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply r;
		Handler h = null;
		try {
			synchronized (data) {
				Req q = new Req(ex, this);
				h = routes.get(q.path);
				if (h != null) answering.incrementAndGet();
				data.requests.merge(q.path, 1, Integer::sum);
				r = h != null ? h.handle(q) : media(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			send(ex, r);
		} finally {
			if (h != null) answering.decrementAndGet();
		}
	}

	/** Bytes per second of media bodies (files), 0 = unlimited; reset() clears it. */
	private volatile int mediaRate;

	/** For tests: a slow network for media files, so that a download can be paused or cut off half way. */
	public void throttle(int bytesPerSecond) {
		mediaRate = bytesPerSecond;
	}

	private void send(HttpExchange ex, Reply r) throws IOException {
		byte[] b = r.body;
		int from = 0, len = b.length, status = r.status;
		if (r.lastModified > 0) {
			ex.getResponseHeaders().set("Last-Modified", httpDate(r.lastModified));
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			String range = ex.getRequestHeaders().getFirst("Range");
			if (status == 200 && range != null && range.startsWith("bytes=")) {
				String[] ab = range.substring(6).split("-", -1);
				from = Integer.parseInt(ab[0].trim());
				int to = ab.length > 1 && !ab[1].trim().isEmpty() ? Math.min(Integer.parseInt(ab[1].trim()), b.length - 1) : b.length - 1;
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
					ex.sendResponseHeaders(416, -1);
					ex.close();
					return;
				}
				len = to - from + 1;
				status = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
			}
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || len == 0 ? -1 : len);
		if (!head && len > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				int rate = r.lastModified > 0 ? mediaRate : 0, step = rate > 0 ? Math.max(1, rate / 10) : len;
				for (int p = from; p < from + len; p += step) {
					os.write(b, p, Math.min(step, from + len - p));
					if (rate > 0) {
						os.flush();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							throw new IOException(e);
						}
					}
				}
			}
		}
		ex.close();
	}

	private static String httpDate(long t) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(t));
	}

	/** CDN paths: files under media/, uploaded images by name, and a placeholder for any other image. */
	Reply media(Req q) throws Exception {
		String p = q.path;
		String name = p.substring(p.lastIndexOf('/') + 1);
		String stem = name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
		File f = new File(data.media, p);
		if (!p.contains("..") && f.isFile()) return file(f);
		byte[] up = data.uploads.get(stem);
		if (up != null) return new Reply(200, "image/jpeg", up, data.started);
		if (p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif") || p.contains("/img/")) {
			return file(new File(data.media, p.endsWith(".png") ? "img/placeholder.png" : "img/placeholder.jpg"));
		}
		if (p.endsWith(".html")) return pages.page(q);
		return new Reply(404, "text/plain", ("not found: " + p).getBytes(StandardCharsets.UTF_8));
	}

	static Reply file(File f) throws IOException {
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".wav") ? "audio/wav"
				: n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream";
		return new Reply(200, type, Files.readAllBytes(f.toPath()), f.lastModified());
	}

	// ------------------------------------------------------------------ writers

	/** The common XML reply: {@code <res result uid sid><message/>body</res>}. */
	Reply xml(Req q, int result, String message, X body) {
		X x = new X();
		x.b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		x.open("res", "result", result, "uid", q.session.uid, "sid", q.session.sid);
		x.el("message", message == null ? "" : message);
		if (body != null) x.b.append(body.b);
		x.close("res");
		return new Reply(200, "text/xml; charset=utf-8", x.b.toString().getBytes(StandardCharsets.UTF_8));
	}

	Reply ok(Req q, X body) {
		return xml(q, 0, "", body);
	}

	Reply fail(Req q, int result, String message) {
		return xml(q, result, message, null);
	}

	/** The JSON reply of ALREVEL_Client: {"res":{"result","message","data"}}. */
	static Reply json(int result, String message, Object data) {
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("result", result);
		res.put("message", message == null ? "" : message);
		if (data != null) res.put("data", data);
		return new Reply(200, "application/json; charset=utf-8", toJson(Map.of("res", res)).getBytes(StandardCharsets.UTF_8));
	}

	static Reply html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + X.esc(title) + "</title></head><body><h3>"
				+ X.esc(title) + "</h3><div>" + body + "</div></body></html>";
		return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static String toJson(Object o) {
		if (o == null) return "null";
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.length() > 1) b.append(',');
				b.append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (o instanceof Collection) {
			StringBuilder b = new StringBuilder("[");
			for (Object v : (Collection<?>) o) {
				if (b.length() > 1) b.append(',');
				b.append(toJson(v));
			}
			return b.append(']').toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	/** Map literal with insertion order, for JSON objects: m("k", v, "k2", v2). */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A signed media URL as XbResource.getDownUrl/getPlayUrl build it. */
	String signedUrl(int fs, int type, String orid) {
		long tm = System.currentTimeMillis();
		return base + "r/xz.do?fs=" + fs + "&t=" + type + "&i=" + orid + "&tm=" + tm + "&code=" + md5(tm + orid + type + SIGN_KEY);
	}

	// ------------------------------------------------------------------ request / reply

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final long lastModified;

		Reply(int status, String type, byte[] body) {
			this(status, type, body, 0);
		}

		Reply(int status, String type, byte[] body, long lastModified) {
			this.status = status;
			this.type = type;
			this.body = body;
			this.lastModified = lastModified;
		}
	}

	/** One request: path under the base, query and form fields (first value wins), identity and session. */
	static final class Req {
		final String path, method;
		final Map<String, String> p = new LinkedHashMap<>();
		final byte[] body;
		final Data.Session session;
		final Data.User user;
		final String did, ver;

		Req(HttpExchange ex, StubServer s) throws IOException {
			method = ex.getRequestMethod();
			String raw = ex.getRequestURI().toString(), rp = raw.split("\\?", 2)[0];
			path = dec(rp).replaceAll("/+", "/").replaceFirst("^/", "");
			if (raw.contains("?")) parse(raw.substring(raw.indexOf('?') + 1));
			try (InputStream in = ex.getRequestBody()) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				in.transferTo(bo);
				body = bo.toByteArray();
			}
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8));
			did = field(ex, "did");
			ver = field(ex, "ver");
			session = s.data.session(field(ex, "sid"), field(ex, "uid"), did);
			user = session.uid != 0 ? s.data.users.get(session.uid) : null;
		}

		/** An identity field: the header the XML client sends, else the form field of the JSON client. */
		private String field(HttpExchange ex, String n) {
			String v = ex.getRequestHeaders().getFirst(n);
			return v != null && !v.isEmpty() ? v : p.getOrDefault(n, "");
		}

		private void parse(String qs) {
			if (qs == null) return;
			for (String kv : qs.split("&")) {
				if (kv.isEmpty()) continue;
				int i = kv.indexOf('=');
				String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
				p.putIfAbsent(k, v);
			}
		}

		/** The app's GETs do not encode their values: decode what decodes, keep the rest as sent. A backtick (the record separator) becomes a quote. */
		private static String dec(String s) {
			try {
				s = URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				// kept as sent
			}
			return s.replace('`', '\'');
		}

		String s(String k) {
			return p.getOrDefault(k, "");
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(p.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		long l(String k, long def) {
			try {
				return Long.parseLong(p.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** A tiny XML writer: leaf elements with escaped text, open/close with attributes. */
	static final class X {
		final StringBuilder b = new StringBuilder();

		X el(String name, Object text) {
			b.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
			return this;
		}

		/** A leaf element with attributes: el("o", text, "id", 1, "icon", "u1"). */
		X ela(String name, Object text, Object... attrs) {
			open(name, attrs);
			b.append(esc(text));
			return close(name);
		}

		X open(String name, Object... attrs) {
			b.append('<').append(name);
			for (int i = 0; i + 1 < attrs.length; i += 2) b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			b.append('>');
			return this;
		}

		X close(String name) {
			b.append("</").append(name).append('>');
			return this;
		}

		X add(X other) {
			b.append(other.b);
			return this;
		}

		static String esc(Object o) {
			String s = String.valueOf(o);
			StringBuilder r = new StringBuilder(s.length());
			for (char c : s.toCharArray()) {
				switch (c) {
				case '<': r.append("&lt;"); break;
				case '>': r.append("&gt;"); break;
				case '&': r.append("&amp;"); break;
				case '"': r.append("&quot;"); break;
				default: if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') r.append(c);
				}
			}
			return r.toString();
		}
	}

	static String join(List<?> l, String sep) {
		StringBuilder b = new StringBuilder();
		for (Object o : l) {
			if (b.length() > 0) b.append(sep);
			b.append(o);
		}
		return b.toString();
	}
}
