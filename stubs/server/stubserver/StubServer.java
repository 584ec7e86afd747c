// 本文件属于 stubs/server：应用接口服务器的替身（供测试和启动使用，数据只在内存里）。
// 在 127.0.0.1 的空闲端口上运行，并把 http.proxyHost/http.proxyPort 指向自己，应用的网址保持原样：
// 代理请求带着绝对 URI 到达这里，按主机和路径分派。参数名见 Params。
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Params.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves as an in-process proxy for the app's HTTP traffic. handle fills a Req in several steps:
 * it reads the query string, then a form or multipart body, then the session cookie, which it
 * resolves to a user through Store.sessions. It then runs dispatch while holding the lock on db,
 * so handlers never run concurrently against the shared Store. Dispatch routes first by host and
 * then by path or the act parameter. Each handler returns XML built with Xml, an HTML page, or raw
 * image bytes, and may set r.type and r.setCookie. A null result becomes a 404, and any exception
 * becomes a 500 whose body is the exception text.
 */
public final class StubServer {
	private static final String XML = "text/xml; charset=utf-8", HTML = "text/html; charset=utf-8";
	/** 按年龄段（Search 的 currentAgeCate 1-6）搜索时的岁数范围，两端都含。 */
	private static final int[][] AGE_CATES = {{0, 200}, {0, 15}, {16, 20}, {20, 25}, {25, 30}, {30, 40}, {40, 200}};
	private static final Predicate<Store.Mimi> VISIBLE = m -> m.buryTimes < Store.BURY_LIMIT;

	private final HttpServer http;
	private final Store db = new Store();
	/** 版本和幻灯片：stubs/server/stubserver/data.properties。 */
	private final Properties data = new Properties();
	private final Random random = new Random();

	private StubServer(HttpServer http) throws IOException {
		this.http = http;
		InputStream in = StubServer.class.getResourceAsStream("data.properties");
		try (InputStream file = in != null ? in : new FileInputStream("stubs/server/stubserver/data.properties")) {
			data.load(new InputStreamReader(file, UTF_8));
		}
	}

	/** 新建一个空的服务器，并让本进程的 HTTP 请求经它代理。 */
	public static StubServer start() {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			StubServer s = new StubServer(http);
			http.createContext("/", s::handle);
			http.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.port()));
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 一次请求：主机、路径、参数、上传的图片、登录的用户；以及回答的类型和要下发的 cookie。 */
	private static final class Req {
		String host, path, method, sid, setCookie, type = XML, fileType;
		final Map<String, String> p = new HashMap<>();
		byte[] file;
		Store.User user;

		String s(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		int i(String name) {
			try {
				return Integer.parseInt(s(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		byte[] out;
		int status = 200;
		try {
			read(ex, r);
			synchronized (db) {
				out = dispatch(r);
			}
			if (out == null) {
				status = 404;
				r.type = "text/plain; charset=utf-8";
				out = ("no such page: " + ex.getRequestURI()).getBytes(UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			r.type = "text/plain; charset=utf-8";
			out = String.valueOf(e).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private void read(HttpExchange ex, Req r) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
		r.path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		r.method = ex.getRequestMethod();
		form(uri.getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		} else {
			form(new String(body, ISO_8859_1), r.p);
		}
		for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : cookies.split(";\\s*"))
				if (c.startsWith(COOKIE + "=")) r.sid = c.substring(COOKIE.length() + 1);
		Integer uid = r.sid == null ? null : db.sessions.get(r.sid);
		r.user = uid == null ? null : db.user(uid);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\""),
			PART_TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

	/** multipart/form-data：文字部分进参数表，带 filename 的部分是上传的图片。 */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1), sep = "\r\n\r\n".getBytes(ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int pos = indexOf(all, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2, next = indexOf(all, delim, start), hdrEnd = indexOf(all, sep, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
			String headers = new String(all, start, hdrEnd - start, UTF_8);
			byte[] value = Arrays.copyOfRange(all, hdrEnd + sep.length, next);
			Matcher name = NAME.matcher(headers), type = PART_TYPE.matcher(headers);
			if (FILENAME.matcher(headers).find()) {
				r.file = value;
				r.fileType = type.find() ? type.group(1) : "image/jpeg";
			} else if (name.find()) {
				r.p.put(name.group(1), new String(value, UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private byte[] dispatch(Req r) throws IOException {
		switch (r.host) {
		case APP_HOST:
			return app(r);
		case API_HOST:
			if (ACT_GET_SLIDE.equals(r.s("act"))) return slides(r);
			return r.path.startsWith(SLIDE_PIC_PATH) ? slidePic(r) : null;
		case M_HOST:
			if (ACT_GET_TELPHONE_USER.equals(r.s("act"))) return telphones(r);
			return r.path.equals(TEL_SETTING) ? telSetting(r) : null;
		case IMG_HOST:
		case "img.sample-site.example":
			return picture(r);
		case "mimi.app.example": // MessageActivity 打开的消息页地址
			return r.path.equals(USER_MESSAGE_PAGE) ? messagePage(r) : null;
		default:
			return null;
		}
	}

	private byte[] app(Req r) {
		switch (r.path) {
		case USER_REGISTER: return register(r);
		case USER_LOGIN: return login(r);
		case USER_LOGOUT: return logout(r);
		case GET_USER_INFO: return getUserInfo(r);
		case SAVE_USER_INFO: return saveUserInfo(r);
		case GET_MIMI: return getMimi(r);
		case READ: return readMimi(r);
		case EDIT_MIMI: return editMimi(r);
		case EDIT_MIMI_ATTACH: return editMimiAttach(r);
		case MY_MIMI: return myMimi(r);
		case SEARCH_MIMI: return searchMimi(r);
		case GET_TAG_MIMI_LIST: return tagMimiList(r);
		case GET_MIMI_TAG_LIST: return mimiTagList(r);
		case GET_COMMENT: return commentList(r);
		case SAVE_COMMENT: return saveComment(r);
		case SAVE_ANGEL_COMMENT: return saveAngelComment(r);
		case USER_COMMENT: return userComment(r);
		case OPER_DATA: return operData(r);
		case GET_NORMAL_DATA: return normalData(r);
		case GET_FEED_BACK: return feedBackList(r);
		case EDIT_FEED_BACK: return editFeedBack(r);
		case VERSION: return version();
		case USER_MESSAGE_PAGE: return messagePage(r);
		default: return null;
		}
	}

	private static byte[] ok(String info) {
		return Xml.ok(info).bytes();
	}

	private static byte[] err(String info) {
		return Xml.error(info).bytes();
	}

	/** 参数里的 userId，没有时是登录的用户，都没有为 0。 */
	private static int uid(Req r) {
		return r.i(USER_ID) > 0 ? r.i(USER_ID) : r.user == null ? 0 : r.user.id;
	}

	/** 一页：pageIndex 从 1 开始，每页 pageSize 条（默认 20）。 */
	private static <T> List<T> page(Req r, List<T> all) {
		int size = r.i(PAGE_SIZE) > 0 ? r.i(PAGE_SIZE) : 20, from = (Math.max(1, r.i(PAGE_INDEX)) - 1) * size;
		return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
	}

	// ---- 用户 ----

	private byte[] register(Req r) {
		String name = r.s(USERNAME), pwd = r.s(PWD);
		if (name.isEmpty() || pwd.isEmpty()) return err("请输入用户名和密码");
		if (db.userByName(name) != null) return err("用户名已被注册");
		Store.User u = new Store.User();
		u.id = db.newId(Store.User.class);
		u.username = u.nickname = name;
		u.pwd = pwd;
		u.createTime = Store.now();
		db.users.add(u);
		return signIn(r, u, "注册成功");
	}

	private byte[] login(Req r) {
		Store.User u = db.login(r.s(USERNAME), r.s(PWD));
		return u == null ? err("用户名或密码错误") : signIn(r, u, "登录成功");
	}

	private byte[] signIn(Req r, Store.User u, String info) {
		newSession(r, u);
		return user(Xml.ok(info), u, true).bytes();
	}

	private void newSession(Req r, Store.User u) {
		if (!r.s(TOKEN).isEmpty()) u.token = r.s(TOKEN);
		r.setCookie = COOKIE + "=" + db.newSession(u) + "; Path=/";
	}

	private Xml user(Xml x, Store.User u, boolean privacy) {
		x.el("userId", u.id).el("username", u.username).el("nickname", db.displayName(u));
		if (privacy) x.el("email", u.email);
		return x.el("introduce", u.introduce).el("cateId", u.cateId).el("auditing", u.auditing).el("userRank", u.userRank)
				.el("replyTimes", db.commentCount(u)).el("loginTimes", u.loginTimes).el("lastLoginTime", u.lastLoginTime);
	}

	private byte[] logout(Req r) {
		if (r.sid != null) db.sessions.remove(r.sid);
		r.setCookie = COOKIE + "=; Path=/; Max-Age=0";
		return ok("已退出登录");
	}

	/** catalog 1（User.GET_USER_INFO_NEED_OWENER_PRIVACY）带邮箱，只给本人。 */
	private byte[] getUserInfo(Req r) {
		Store.User u = db.user(uid(r));
		if (u == null) return err("用户不存在");
		boolean privacy = r.i(CATALOG) == 1;
		if (privacy && r.user != u) return err("请先登录");
		return user(Xml.ok(""), u, privacy).bytes();
	}

	private byte[] saveUserInfo(Req r) {
		Store.User u = r.user;
		if (u == null || uid(r) != u.id) return err("请先登录");
		u.nickname = r.s(NICKNAME);
		u.email = r.s(EMAIL);
		u.introduce = r.s(INTRODUCE);
		u.cateId = r.i(CATE_ID);
		u.auditing = r.i(AUDITING);
		return user(Xml.ok("资料保存成功"), u, true).bytes();
	}

	// ---- 秘密 ----

	private Xml mimi(Xml x, Store.Mimi m) {
		return x.el("id", m.id).el("userId", m.userId).el("username", m.username).el("title", m.title).el("tags", m.tags)
				.el("auditing", 1).el("cateId", m.cateId).el("stars", m.stars).el("dataDing", m.dataDing).el("dataCai", m.dataCai)
				.el("contentsLength", m.contents.length()).el("contents", Xml.br(m.contents)).el("photoUrl", m.photoUrl)
				.el("handlerUserId", m.handlerUserId).el("handlerState", m.handlerState).el("clickTimes", m.clickTimes)
				.el("commentTimes", m.commentTimes).el("createTime", m.createTime).el("lastCommentTime", m.lastCommentTime)
				.el("openTime", m.createTime).el("handlerTime", m.handlerTime).el("currentAge", m.currentAge)
				.el("income", m.income).el("degree", m.degree).el("jobPosition", m.jobPosition)
				.el("familyState", m.familyState).el("attachContent", m.attachContent).el("sex", m.sex);
	}

	private byte[] mimiList(Req r, String info, List<Store.Mimi> all) {
		List<Store.Mimi> page = page(r, all);
		Xml x = Xml.ok(info).page(r.i(CATALOG), page.size(), all.size());
		for (Store.Mimi m : page)
			mimi(x.open("item"), m).close("item");
		return x.bytes();
	}

	private static Comparator<Store.Mimi> desc(java.util.function.ToIntFunction<Store.Mimi> key) {
		return Comparator.comparingInt(key).reversed();
	}

	/**
	 * MimiList.CATALOG_*：1 热门（支持×3 + 评论×2 + 点击 的分数），2 评论最多，3 星级最高，4 最新，
	 * 5 最新的长秘密（内容至少 100 字）。同分时新的在前。
	 */
	private byte[] getMimi(Req r) {
		Predicate<Store.Mimi> f = VISIBLE;
		Comparator<Store.Mimi> order = null;
		switch (r.i(CATALOG)) {
		case 1: order = desc(m -> m.dataDing * 3 + m.commentTimes * 2 + m.clickTimes); break;
		case 2: order = desc(m -> m.commentTimes); break;
		case 3: order = desc(m -> m.stars); break;
		case 5: f = f.and(m -> m.contents.length() >= 100); break;
		}
		return mimiList(r, "", db.listMimis(f, order));
	}

	private byte[] readMimi(Req r) {
		Store.Mimi m = db.mimi(r.i(ID));
		if (m == null) return err("秘密不存在或已删除");
		m.clickTimes++;
		return mimi(Xml.ok(""), m).bytes();
	}

	/** 发布：登录的用户是主人，未登录则无主（userId 0）；图片以 "/编号" 为 photoUrl。 */
	private byte[] editMimi(Req r) {
		if (r.s(TITLE).isEmpty() || r.s(CONTENTS).isEmpty()) return err("请填写秘密的标题和内容");
		Store.Mimi m = new Store.Mimi();
		m.id = db.newId(Store.Mimi.class);
		m.userId = r.user == null ? 0 : r.user.id;
		m.username = r.s(USERNAME).isEmpty() ? "密友" : r.s(USERNAME);
		m.title = r.s(TITLE);
		m.contents = r.s(CONTENTS);
		m.currentAge = r.i(CURRENT_AGE);
		m.cateId = r.i(CATE_ID);
		m.tags = db.tagString(r.s(TAGS));
		m.createTime = Store.now();
		if (r.file != null && r.file.length > 0) {
			m.pic = r.file;
			m.picType = r.fileType;
			m.photoUrl = "/" + m.id;
		}
		db.mimis.add(m);
		return mimi(Xml.ok("秘密发布成功"), m).bytes();
	}

	/** 有主人的秘密只有主人能完善；未登录发布的秘密凭发布时回答的 createTime 认人。 */
	private byte[] editMimiAttach(Req r) {
		Store.Mimi m = db.mimi(r.i(ID));
		if (m == null) return err("秘密不存在或已删除");
		if (m.userId > 0 ? !Store.isOwner(r.user, m) : r.i(CREATE_TIME) != m.createTime) return err("只能完善自己的秘密");
		m.sex = r.i(SEX);
		m.degree = r.i(DEGREE);
		m.jobPosition = r.i(JOB_POSITION);
		m.familyState = r.i(FAMILY_STATE);
		m.income = r.i(INCOME);
		m.attachContent = r.s(ATTACH_CONTENT);
		return ok("秘密资料已完善");
	}

	private byte[] myMimi(Req r) {
		int uid = uid(r);
		if (uid == 0) return err("请先登录");
		return mimiList(r, "", db.listMimis(m -> m.userId == uid, null));
	}

	private byte[] searchMimi(Req r) {
		final String kw = r.s(KEYWORD);
		final int n = r.i(KEYWORD);
		final int[] age = kw.matches("\\d+\\s*,\\s*\\d+") ? Arrays.stream(kw.split("\\s*,\\s*")).mapToInt(Integer::parseInt).toArray() : new int[] {n, n};
		Predicate<Store.Mimi> f;
		Comparator<Store.Mimi> order = null;
		String info;
		switch (r.i(CATALOG)) {
		case 1: f = m -> m.title.contains(kw); info = "标题含“" + kw + "”的秘密"; break;
		case 2: f = m -> m.id == n; info = "编号为" + n + "的秘密"; break;
		case 3: f = m -> ("," + m.tags).contains("," + kw + ":"); info = "标签“" + kw + "”的秘密"; break;
		case 4: f = m -> m.currentAge >= age[0] && m.currentAge <= age[1]; info = (age[0] == age[1] ? "" + n : age[0] + "-" + age[1]) + "岁的秘密"; break;
		case 10: f = m -> m.cateId == n; info = "同一分类的秘密"; break;
		case 11: f = m -> m.sex == n; info = "相同性别的秘密"; break;
		case 12: f = m -> m.degree == n; info = "相同学历的秘密"; break;
		case 13: f = m -> m.jobPosition == n; info = "相同职业的秘密"; break;
		case 14: f = m -> m.familyState == n; info = "相同家庭状况的秘密"; break;
		case 15: f = m -> m.income == n; info = "相同收入的秘密"; break;
		case 20: f = m -> m.createTime >= Store.now() - 7 * 86400; info = "最近七天的秘密"; break;
		case 21: f = m -> m.stars > 0; order = desc(m -> m.stars); info = "天使推荐的秘密"; break;
		case 22: f = m -> !m.photoUrl.isEmpty(); info = "有图的秘密"; break;
		case 23: f = m -> m.dataDing > 0; order = desc(m -> m.dataDing); info = "最受喜爱的秘密"; break;
		case 100: f = searchItem(r); info = "搜索结果"; break;
		default: return err("未知的搜索类别");
		}
		return mimiList(r, info, db.listMimis(VISIBLE.and(f), order));
	}

	/** catalog 100：SearchItem 的每个条件（0 或空为不限）都要满足。 */
	private static Predicate<Store.Mimi> searchItem(Req r) {
		String title = r.s(TITLE);
		int sex = r.i(SEX), degree = r.i(DEGREE), job = r.i(JOB_POSITION), family = r.i(FAMILY_STATE), income = r.i(INCOME);
		int[] age = AGE_CATES[Math.max(0, Math.min(AGE_CATES.length - 1, r.i(CURRENT_AGE_CATE)))];
		boolean anyAge = r.i(CURRENT_AGE_CATE) == 0;
		return m -> m.title.contains(title) && (sex == 0 || m.sex == sex) && (degree == 0 || m.degree == degree)
				&& (job == 0 || m.jobPosition == job) && (family == 0 || m.familyState == family) && (income == 0 || m.income == income)
				&& (anyAge || m.currentAge >= age[0] && m.currentAge <= age[1]);
	}

	/** MimiList.CATALOG_ONE_TAG_MIMI*：10 最新，11 星级最高，12 评论最多。 */
	private byte[] tagMimiList(Req r) {
		int id = r.i(TAG_ID);
		String name = r.s(TAG_NAME);
		// 按编号找，编号不认识（或为0）时按名字找
		Store.Tag t = db.tags.stream().filter(x -> x.id == id).findFirst()
				.or(() -> db.tags.stream().filter(x -> x.name.equals(name)).findFirst()).orElse(null);
		int tagId = t == null ? -1 : t.id;
		int c = r.i(CATALOG);
		Comparator<Store.Mimi> order = c == 11 ? desc(m -> m.stars) : c == 12 ? desc(m -> m.commentTimes) : null;
		return mimiList(r, t == null ? name : t.name, db.listMimis(VISIBLE.and(m -> Store.hasTag(m, tagId)), order));
	}

	/** MimitagList：catalog 10 为该分类的秘密用到的标签，其余（20 热门、21 选标签）为所有秘密用到的；用得多的在前。 */
	private byte[] mimiTagList(Req r) {
		int cate = r.i(CATE_ID);
		List<Object[]> all = db.tagCounts(VISIBLE.and(m -> r.i(CATALOG) != 10 || m.cateId == cate));
		List<Object[]> page = page(r, all);
		Xml x = Xml.ok("").page(r.i(CATALOG), page.size(), all.size());
		for (Object[] a : page) {
			Store.Tag t = (Store.Tag) a[0];
			x.open("item").el("id", t.id).el("name", t.name).el("infoTotal", a[1]).el("createTime", t.createTime).el("cateId", cate).close("item");
		}
		return x.bytes();
	}

	// ---- 评论 ----

	/** 匿名或已放出的评论显示为密友，userId 0；celebrityType 是作者的天使级别。 */
	private Xml comment(Xml x, Store.Comment c) {
		Store.User u = c.anonymous ? null : db.user(c.authorId);
		return x.el("id", c.id).el("userId", u == null ? 0 : u.id).el("username", db.displayName(u)).el("mimiId", c.mimiId)
				.el("content", Xml.br(c.content)).el("commentDing", c.commentDing).el("audit", 1).el("createTime", c.createTime)
				.el("dataFrom", 3).el("celebrityType", u == null ? 0 : u.userRank);
	}

	private static final Comparator<Store.Comment> NEWEST = Comparator.comparingInt((Store.Comment c) -> c.id).reversed();

	private byte[] commentList(Req r) {
		int mimiId = r.i(MIMI_ID);
		List<Store.Comment> all = db.comments.stream().filter(c -> c.mimiId == mimiId).sorted(NEWEST).collect(Collectors.toList());
		List<Store.Comment> page = page(r, all);
		Xml x = Xml.ok("").page(r.i(CATALOG), page.size(), all.size());
		for (Store.Comment c : page)
			comment(x.open("item"), c).close("item");
		return x.bytes();
	}

	private Store.Comment addComment(Req r, Store.Mimi m) {
		Store.Comment c = new Store.Comment();
		c.id = db.newId(Store.Comment.class);
		c.mimiId = m.id;
		c.authorId = r.user == null ? 0 : r.user.id;
		c.anonymous = r.user == null || r.i(ANONYMOUS) == 1;
		c.content = r.s(CONTENT);
		c.replyId = r.i(REPLY_ID);
		c.replyUserId = r.i(REPLY_USER_ID);
		c.createTime = m.lastCommentTime = Store.now();
		m.commentTimes++;
		db.comments.add(c);
		return c;
	}

	private byte[] saveComment(Req r) {
		Store.Mimi m = db.mimi(r.i(MIMI_ID));
		if (m == null) return err("秘密不存在或已删除");
		if (r.s(CONTENT).isEmpty()) return err("请输入评论内容");
		return ok(String.valueOf(addComment(r, m).id));
	}

	/** 天使不匿名地评论一个还没处理的秘密，就处理了它：标签和星级记到秘密上。 */
	private byte[] saveAngelComment(Req r) {
		Store.User u = r.user;
		if (u == null) return err("请先登录");
		if (u.userRank < 1) return err("只有天使才能处理秘密");
		Store.Mimi m = db.mimi(r.i(MIMI_ID));
		if (m == null) return err("秘密不存在或已删除");
		if (r.s(CONTENT).isEmpty()) return err("请输入评论内容");
		Store.Comment c = addComment(r, m);
		if (r.i(HANDLER_STATE) == 0 && m.handlerState == 0 && !c.anonymous) {
			if (!r.s(TAGS).isEmpty()) m.tags = db.tagString(r.s(TAGS));
			m.stars = r.i(STARS);
			m.handlerState = 1;
			m.handlerUserId = u.id;
			m.handlerTime = Store.now();
		}
		return Xml.ok("评论成功").el("dataStr", c.id).bytes();
	}

	/** 一个用户写的评论（匿名的也在内），连同它们的秘密。 */
	private byte[] userComment(Req r) {
		int uid = uid(r);
		if (uid == 0) return err("请先登录");
		List<Store.Comment> all = db.comments.stream().filter(c -> c.authorId == uid).sorted(NEWEST).collect(Collectors.toList());
		List<Store.Comment> page = page(r, all);
		Xml x = Xml.ok("").page(r.i(CATALOG), page.size(), all.size());
		for (Store.Comment c : page) {
			Store.Mimi m = db.mimi(c.mimiId);
			x.open("item").el("id", c.id).el("userId", uid).el("mimiId", m.id).el("title", m.title).el("tags", m.tags)
					.el("contents", Xml.br(c.content)).el("mimiContents", Xml.br(m.contents)).el("commentTimes", m.commentTimes)
					.el("photoUrl", m.photoUrl).el("commentDing", c.commentDing).el("createTime", c.createTime).close("item");
		}
		return x.bytes();
	}

	// ---- operData / getNormalData ----

	/** Result.OPER_DATA_*。放出：秘密或评论留在网站上，但不再属于这个用户（评论显示为密友）。 */
	private byte[] operData(Req r) {
		Store.User u = r.user;
		int code = r.i(CATALOG);
		switch (code) {
		case 1:
		case 2: {
			Store.Mimi m = db.mimi(r.i(ID));
			if (m == null) return err("秘密不存在或已删除");
			if (!Store.isOwner(u, m)) return err("只能操作自己的秘密");
			if (code == 1) {
				m.userId = 0;
				return ok("秘密已放出");
			}
			db.mimis.remove(m);
			db.comments.removeIf(c -> c.mimiId == m.id);
			return ok("秘密已删除");
		}
		case 3:
		case 4: {
			Store.Comment c = db.comment(r.i(ID));
			if (c == null) return err("评论不存在或已删除");
			if (u == null || c.authorId != u.id) return err("只能操作自己的评论");
			if (code == 3) {
				c.authorId = 0;
				c.anonymous = true;
				return ok("评论已放出");
			}
			db.comments.remove(c);
			Store.Mimi m = db.mimi(c.mimiId);
			if (m != null) m.commentTimes--;
			return ok("评论已删除");
		}
		case 5: {
			Store.Comment c = db.comment(r.i(DATA_NUM));
			if (c == null) return err("评论不存在或已删除");
			c.commentDing++;
			return ok("赞成功（" + c.commentDing + "）");
		}
		case 6:
			if (u == null) return err("请先登录");
			if (!u.pwd.equals(r.s(OTHER_STR))) return err("原密码不正确");
			if (r.s(DATA_STR).isEmpty()) return err("请输入新密码");
			u.pwd = r.s(DATA_STR);
			return ok("密码修改成功");
		case 7:
		case 8:
		case 9: {
			Store.Mimi m = db.mimi(r.i(ID));
			if (m == null) return err("秘密不存在或已删除");
			if (code == 7) m.dataDing++;
			else if (code == 8) m.dataCai++;
			else m.buryTimes++;
			return ok("操作成功");
		}
		case 10: {
			Store.User v = db.login(r.s(DATA_STR), r.s(OTHER_STR));
			if (v == null) return err("用户名或密码错误");
			newSession(r, v);
			return Xml.ok("").el("dataStr", db.unread(v)).bytes();
		}
		case 11:
			if (u == null) return err("请先登录");
			if (!db.canUpgrade(u)) return err("你尚未满足升级到更高级别的条件");
			u.userRank++;
			return Xml.ok("升级成功").el("dataStr", Store.ANGEL_NAMES[u.userRank]).el("appendStr", u.userRank).el("diyStr1", u.auditing).bytes();
		default:
			return err("未知的操作");
		}
	}

	/** SimpleResult.CATALOG_*：3 登录状态，9 天使升级信息（规则见 Store.canUpgrade），10 发布用的随机名。 */
	private byte[] normalData(Req r) {
		Store.User u = r.user;
		switch (r.i(CATALOG)) {
		case 3:
			return Xml.ok("").el("dataNum", u == null ? 0 : 1).bytes();
		case 9: {
			if (u == null) return err("请先登录");
			boolean top = u.userRank >= Store.ANGEL_NAMES.length - 1;
			String desc = "<p>当前级别：" + Store.ANGEL_NAMES[u.userRank] + "</p><p>你已发表 " + db.commentCount(u) + " 条评论。"
					+ (top ? "已是最高级别。" : "升级到「" + Store.ANGEL_NAMES[u.userRank + 1] + "」需要 " + 3 * (u.userRank + 1) + " 条评论。") + "</p>";
			return Xml.ok("").el("dataStr", Store.ANGEL_NAMES[u.userRank]).el("diyStr1", db.canUpgrade(u) ? "canUpgrade" : "")
					.el("otherStr", desc).bytes();
		}
		case 10:
			return Xml.ok("").el("dataStr", "密友" + (1000 + random.nextInt(9000))).bytes();
		default:
			return err("未知的数据类别");
		}
	}

	// ---- 意见反馈、版本、消息页 ----

	/** userId 0 为所有人的。 */
	private byte[] feedBackList(Req r) {
		int uid = r.i(USER_ID);
		List<Store.FeedBack> all = db.feedBacks.stream().filter(f -> uid == 0 || f.userId == uid)
				.sorted(Comparator.comparingInt((Store.FeedBack f) -> f.id).reversed()).collect(Collectors.toList());
		List<Store.FeedBack> page = page(r, all);
		Xml x = Xml.ok("").page(0, page.size(), all.size());
		for (Store.FeedBack f : page)
			x.open("item").el("id", f.id).el("userId", f.userId).el("username", f.username).el("contents", f.contents)
					.el("contact", f.contact).el("createTime", f.createTime).el("auditing", 1).close("item");
		return x.bytes();
	}

	private byte[] editFeedBack(Req r) {
		if (r.s(CONTENTS).isEmpty()) return err("请输入意见反馈内容");
		Store.FeedBack f = new Store.FeedBack();
		f.id = db.newId(Store.FeedBack.class);
		f.userId = r.user == null ? 0 : r.user.id;
		f.username = db.displayName(r.user);
		f.contents = r.s(CONTENTS);
		f.contact = r.s(CONTACT);
		f.createTime = Store.now();
		db.feedBacks.add(f);
		return ok("意见反馈提交成功");
	}

	private byte[] version() {
		return Xml.ok("").open("android").el("versionCode", data.getProperty("version.code"))
				.el("versionName", data.getProperty("version.name")).el("downloadUrl", data.getProperty("version.downloadUrl"))
				.el("updateLog", data.getProperty("version.updateLog")).close("android").bytes();
	}

	private static byte[] html(Req r, String body) {
		r.type = HTML;
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>密友</title></head><body>" + body + "</body></html>").getBytes(UTF_8);
	}

	/** 上次打开以来的新消息（别人对我的秘密的评论、对我的评论的回复），看过即读过。 */
	private byte[] messagePage(Req r) {
		Store.User u = r.user;
		if (u == null) return html(r, "<p>请先登录</p>");
		StringBuilder sb = new StringBuilder("<ul>");
		for (Store.Comment c : db.messages(u)) {
			if (c.id <= u.lastRead) continue;
			sb.append("<li>").append(Xml.esc(db.mimi(c.mimiId).title)).append("：").append(Xml.esc(c.content)).append("</li>");
		}
		u.lastRead = db.messages(u).stream().mapToInt(c -> c.id).max().orElse(u.lastRead);
		return html(r, sb.length() > 4 ? sb + "</ul>" : "<p>没有新消息</p>");
	}

	// ---- 幻灯片、电话列表、图片 ----

	private byte[] slides(Req r) {
		Xml x = Xml.ok("");
		int n = 0;
		while (data.getProperty("slide." + (n + 1) + ".title") != null)
			n++;
		x.page(r.i(CATALOG), n, n);
		for (int i = 1; i <= n; i++)
			x.open("item").el("id", i).el("title", data.getProperty("slide." + i + ".title"))
					.el("pic", "http://" + API_HOST + SLIDE_PIC_PATH + i + ".png")
					.el("androidUrl", data.getProperty("slide." + i + ".androidUrl")).el("sort", i).close("item");
		return x.bytes();
	}

	/** 幻灯片图片：一张纯色 PNG，颜色取自数据文件。 */
	private byte[] slidePic(Req r) throws IOException {
		String color = data.getProperty("slide." + r.path.substring(SLIDE_PIC_PATH.length()).replace(".png", "") + ".color");
		if (color == null) return null;
		r.type = "image/png";
		return png(Integer.parseInt(color.replace("#", ""), 16), 320, 120);
	}

	private static byte[] png(int rgb, int w, int h) throws IOException {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++)
				d.write(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(12 + body.length).putInt(body.length).put(type.getBytes(ISO_8859_1)).put(body);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 4, 4 + body.length);
		b.putInt((int) crc.getValue());
		out.write(b.array(), 0, b.capacity());
	}

	/** 加入电话列表（号码已认证）的用户，新加入的在前；dataStr 是提问者的状态（Store.telState）。 */
	private byte[] telphones(Req r) {
		int cate = r.i(CATE_ID);
		List<Store.User> all = db.users.stream().filter(u -> Store.telState(u) == 1 && (cate == 0 || u.cateId == cate))
				.sorted(Comparator.comparingInt((Store.User u) -> u.telTime).reversed()).collect(Collectors.toList());
		List<Store.User> page = page(r, all);
		Xml x = Xml.ok("").el("dataStr", Store.telState(r.user)).page(r.i(CATALOG), page.size(), all.size());
		for (Store.User u : page)
			x.open("item").el("id", u.id).el("nickname", db.displayName(u)).el("gender", u.gender).el("introduce", u.telIntro)
					.el("phone", u.phone).el("cateId", u.cateId).el("createTime", u.telTime).el("audit", 1).close("item");
		return x.bytes();
	}

	/** 电话设置页（网页）：GET 为表单，POST 保存登录用户的电话、介绍和性别，即加入电话列表。 */
	private byte[] telSetting(Req r) {
		Store.User u = r.user;
		if (u == null) return html(r, "<p>请先登录</p>");
		String msg = "";
		if ("POST".equals(r.method)) {
			if (!u.telJoined) u.telTime = Store.now();
			u.telJoined = true;
			u.phone = r.s(PHONE);
			u.telIntro = r.s(INTRODUCE);
			u.gender = r.i(GENDER);
			msg = Store.telState(u) == 1 ? "<p>已加入密电</p>" : "<p>号码未通过认证，请填写 11 位手机号</p>";
		}
		return html(r, msg + "<form method=\"post\" action=\"" + TEL_SETTING + "\">电话 <input name=\"" + PHONE + "\" value=\""
				+ Xml.esc(u.phone) + "\"> 介绍 <input name=\"" + INTRODUCE + "\" value=\"" + Xml.esc(u.telIntro) + "\"> 性别 <select name=\""
				+ GENDER + "\"><option value=\"1\">男</option><option value=\"2\">女</option></select> <button>保存</button></form>");
	}

	/** 图片主机：Mimi.getPicFullPath* 的地址（_200/_400/_600 都给原图）。 */
	private byte[] picture(Req r) {
		if (!r.path.startsWith(IMG_PATH)) return null;
		String photoUrl = r.path.substring(IMG_PATH.length()).replaceAll("_\\d+\\.jpg$", "");
		Store.Mimi m = db.mimis.stream().filter(x -> x.pic != null && x.photoUrl.equals(photoUrl)).findFirst().orElse(null);
		if (m == null) return null;
		r.type = m.picType;
		return m.pic;
	}
}
