// 本文件属于 stubs/server：应用接口服务器的替身（供测试和启动使用，数据只在内存里）。
// 服务器的数据：用户、会话、秘密、评论、标签、意见反馈，全部放在内存里，随服务器一起消失。
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Keeps every user, secret, comment, tag, feedback entry and session in plain lists and a map, so
 * all of it is gone when the process ends. Lookups scan those lists linearly by id or name. Ids
 * come from one counter per class. Tags are stored on each secret as a "name:id" comma string,
 * which tagString builds and hasTag and tagCounts parse back. Message and upgrade checks count
 * comments by authorId, so a released comment (authorId 0) no longer counts for anyone.
 */
final class Store {
	/** 天使级别的名字，下标即 userRank；0 为普通用户。 */
	static final String[] ANGEL_NAMES = {"普通密友", "见习天使", "守护天使", "大天使"};
	/** 被埋（尘封）这么多次的秘密不再出现在列表里。 */
	static final int BURY_LIMIT = 3;

	static final class User {
		int id, cateId, auditing = 1, userRank, loginTimes, lastLoginTime, createTime, gender, telTime;
		/** 读到的最后一条消息（评论编号），打开消息页时更新。 */
		int lastRead;
		String username, pwd, nickname, email = "", introduce = "", token = "", phone = "", telIntro = "";
		boolean telJoined;
	}

	static final class Mimi {
		int id, userId, cateId, currentAge, sex, degree, jobPosition, familyState, income;
		int stars, clickTimes, commentTimes, dataDing, dataCai, buryTimes;
		int handlerUserId, handlerState, handlerTime, createTime, lastCommentTime;
		String username, title, contents, tags = "", attachContent = "", photoUrl = "", picType;
		byte[] pic;
	}

	static final class Comment {
		/** authorId 是真正的作者（匿名时也记下），放出后为 0。 */
		int id, mimiId, authorId, replyId, replyUserId, commentDing, createTime, sendToSns;
		boolean anonymous;
		String content;
	}

	static final class Tag {
		int id, createTime;
		String name;
	}

	static final class FeedBack {
		int id, userId, createTime;
		String username, contents, contact;
	}

	final List<User> users = new ArrayList<>();
	final List<Mimi> mimis = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Tag> tags = new ArrayList<>();
	final List<FeedBack> feedBacks = new ArrayList<>();
	final Map<String, Integer> sessions = new HashMap<>();
	private final Map<Class<?>, Integer> ids = new HashMap<>();

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** 每类数据各自从 1 编号，递增且不重用，所以编号大的就是新的。 */
	int newId(Class<?> kind) {
		return ids.merge(kind, 1, Integer::sum);
	}

	User user(int id) {
		return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
	}

	User userByName(String username) {
		return users.stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
	}

	User login(String username, String pwd) {
		User u = userByName(username);
		return u != null && u.pwd.equals(pwd) ? u : null;
	}

	String newSession(User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.id);
		u.loginTimes++;
		u.lastLoginTime = now();
		return sid;
	}

	Mimi mimi(int id) {
		return mimis.stream().filter(m -> m.id == id).findFirst().orElse(null);
	}

	Comment comment(int id) {
		return comments.stream().filter(c -> c.id == id).findFirst().orElse(null);
	}

	String displayName(User u) {
		return u == null ? "密友" : (u.nickname == null || u.nickname.isEmpty() ? u.username : u.nickname);
	}

	/** 按 order 排好的秘密，同分时编号大的（新的）在前；order 为 null 即最新的在前。 */
	List<Mimi> listMimis(Predicate<Mimi> filter, Comparator<Mimi> order) {
		Comparator<Mimi> newest = Comparator.comparingInt((Mimi m) -> m.id).reversed();
		return mimis.stream().filter(filter)
				.sorted(order == null ? newest : order.thenComparing(newest)).collect(Collectors.toList());
	}

	/** 用户写下的词（空格、逗号分隔）变成 "名称:编号,名称:编号"，第一次用到的词新建标签。 */
	String tagString(String words) {
		LinkedHashSet<String> names = new LinkedHashSet<>();
		for (String w : words.split("[\\s,，、]+"))
			if (!w.isEmpty()) names.add(w);
		List<String> parts = new ArrayList<>();
		for (String name : names) {
			Tag t = tags.stream().filter(x -> x.name.equals(name)).findFirst().orElse(null);
			if (t == null) {
				t = new Tag();
				t.id = newId(Tag.class);
				t.name = name;
				t.createTime = now();
				tags.add(t);
			}
			parts.add(name + ":" + t.id);
		}
		return String.join(",", parts);
	}

	static boolean hasTag(Mimi m, int tagId) {
		for (String p : m.tags.split(","))
			if (p.endsWith(":" + tagId)) return true;
		return false;
	}

	/** 带上标签的秘密数（只数 filter 通过的秘密），没有秘密用的标签不列出；多的在前。 */
	List<Object[]> tagCounts(Predicate<Mimi> filter) {
		List<Object[]> list = new ArrayList<>();
		List<Mimi> counted = listMimis(filter, null);
		for (Tag t : tags) {
			long n = counted.stream().filter(m -> hasTag(m, t.id)).count();
			if (n > 0) list.add(new Object[] {t, (int) n});
		}
		list.sort(Comparator.comparingInt((Object[] a) -> -(Integer) a[1]).thenComparingInt(a -> ((Tag) a[0]).id));
		return list;
	}

	/** 发给 u 的消息：别人对 u 的秘密的评论，和别人对 u 的评论的回复。 */
	List<Comment> messages(User u) {
		return comments.stream().filter(c -> c.authorId != u.id && (isOwner(u, mimi(c.mimiId))
				|| c.replyUserId == u.id || (comment(c.replyId) != null && comment(c.replyId).authorId == u.id)))
				.sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
	}

	int unread(User u) {
		return (int) messages(u).stream().filter(c -> c.id > u.lastRead).count();
	}

	static boolean isOwner(User u, Mimi m) {
		return u != null && m != null && m.userId == u.id;
	}

	int commentCount(User u) {
		return (int) comments.stream().filter(c -> c.authorId == u.id).count();
	}

	/**
	 * 天使升级规则（本服务器自定）：从 userRank 级升到下一级，需要已发表至少 3×(userRank+1) 条评论
	 * （匿名的也算，放出的不算），最高升到 ANGEL_NAMES 的最后一级。
	 */
	boolean canUpgrade(User u) {
		return u.userRank < ANGEL_NAMES.length - 1 && commentCount(u) >= 3 * (u.userRank + 1);
	}

	/** 电话列表的状态：0 未加入，1 已加入且号码是 11 位数字（已认证），2 已加入但号码未通过认证。 */
	static int telState(User u) {
		if (u == null || !u.telJoined) return 0;
		return u.phone.matches("\\d{11}") ? 1 : 2;
	}
}
