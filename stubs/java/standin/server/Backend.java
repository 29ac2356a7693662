package standin.server;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Part of the stand-in server: the backend's state in memory and its calls (paths under /mivavel/ and /app/ on the app's fixed
 * addresses). Not thread-safe: the server calls it under one lock.
 */
final class Backend {

	/** Page size of every paged list. */
	static final int PAGE = 10;
	/** Key of the generated picture served for users without an avatar and posts without a picture. */
	static final String DEFAULT_KEY = "default_avatar.png";
	static final String DEFAULT_AVATAR = "http://avatars.example/" + DEFAULT_KEY;
	static final String DEFAULT_PICTURE = "http://img-cdn.example/" + DEFAULT_KEY;

	/** HTTP status plus the JSON value to send. */
	static final class Reply {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	/** Something paged by its id. */
	static class Item {
		long id;
	}

	static final class User {
		final int id;
		final String phone;
		String password;
		String nickname = "", signature = "", birth = "", urlOfAvatar = "", urlOfAvatarThumb = "";
		int gender, industry, provinceID, cityID, districtID;
		List<Map<String, Object>> labels = new ArrayList<Map<String, Object>>();
		/** Time of the last change the user made (profile, post); orders the nearby people. */
		long moment;
		/** Users this one follows, oldest first, with the time of following. */
		final LinkedHashMap<Integer, Long> follows = new LinkedHashMap<Integer, Long>();
		/** scenicID to {mark bits (1 been, 2 want), time of the last change}. */
		final Map<Integer, long[]> marks = new TreeMap<Integer, long[]>();
		/** Dialogue partner to the time the dialogue was deleted. */
		final Map<Integer, Long> clearedDialogues = new HashMap<Integer, Long>();
		/** Pushes not acknowledged yet, in PushCustom form. */
		final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();
		long online;

		User(int id, String phone, String password) {
			this.id = id;
			this.phone = phone;
			this.password = password;
		}
	}

	static final class Dynamic extends Item {
		int userID;
		String urlOfImage, urlOfImageThumb;
		double longitude, latitude;
		int provinceID, cityID;
		long moment;
		final List<Map<String, Object>> labels = new ArrayList<Map<String, Object>>();
		/** Liker to time of the like, oldest first. */
		final LinkedHashMap<Integer, Long> likes = new LinkedHashMap<Integer, Long>();
		/** Oldest first. */
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Comment extends Item {
		long dynamicID, cID, moment;
		int type, userID, targetUserID;
		String content;
	}

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final TreeMap<Long, Dynamic> dynamics = new TreeMap<Long, Dynamic>();
	final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	// state of the SDK stand-in services, kept here because registration and dialogues use it
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Set<String> uploadTokens = new HashSet<String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> chatPasswords = new HashMap<String, String>();
	final Map<String, String> chatNicks = new HashMap<String, String>();
	/** Chat messages, oldest first. */
	final List<Map<String, Object>> chatMessages = new ArrayList<Map<String, Object>>();
	String version = "1.0.0";

	final SecureRandom random = new SecureRandom();
	private long nextDynamic, nextComment, nextLabel, nextPush, lastTime;
	private final List<String> args = new ArrayList<String>();

	/** Milliseconds since the epoch, strictly increasing between calls so that times order events. */
	long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/**
	 * One backend call. Accounts calls need no token; every other call needs a token from a login
	 * or registration, else HTTP 401. An unknown call gives HTTP 404.
	 */
	Reply handle(String method, String path, String token, JsonNode body) {
		String call = method + " " + path;
		if (matches(call, "POST /mivavel/verifyUsers")) {
			return ok(register(body));
		}
		if (matches(call, "POST /mivavel/verifyUsers/login")) {
			return ok(login(body));
		}
		if (matches(call, "PUT /mivavel/verifyUsers/forgotPassword")) {
			return ok(forgotPassword(body));
		}
		if (matches(call, "PUT /mivavel/verifyUsers/*/password")) {
			return ok(changePassword(user(arg(0)), body));
		}
		User me = token == null ? null : users.get(tokens.get(token));
		if (me == null) {
			return new Reply(401, Json.status(401, "登录信息失效，请重新登录"));
		}
		Object answer = route(me, call, body);
		return answer == null ? new Reply(404, Json.status(404, "no such call: " + call)) : ok(answer);
	}

	private static Reply ok(Object body) {
		return new Reply(200, body);
	}

	private Object route(User me, String call, JsonNode b) {
		// profiles
		if (matches(call, "PUT /app/userInfo")) {
			for (int type : new int[] {1, 2, 3, 4, 5, 7, 8, 9}) {
				update(me, type, b);
			}
			return Json.status(5000, "ok", "personalInfo", personalInfo(me));
		}
		if (matches(call, "GET /mivavel/userInfo/personalInfo")) {
			return Json.status(5000, "ok", "personalInfo", personalInfo(me));
		}
		if (matches(call, "PUT /mivavel/userInfo/single")) {
			return update(me, Json.integer(b, "type"), b) ? Json.status(5000, "修改资料成功")
					: Json.status(4009, "修改资料失败");
		}
		if (matches(call, "GET /mivavel/userInfo/homepage/*")) {
			return homepage(me, user(arg(0)));
		}
		if (matches(call, "GET /mivavel/userInfo/qiniu/uptoken")) {
			String t = "up-" + randomHex(12);
			uploadTokens.add(t);
			return Json.status(5000, "ok", "uptoken", t, "days", 7);
		}
		if (matches(call, "GET /mivavel/userInfo/album/user/*/*/dynamic/*")) {
			return album(user(arg(0)), args.get(1), arg(2));
		}
		// follows, fans, dialogues
		if (matches(call, "POST /mivavel/userRelation/follow/users/*")) {
			return follow(me, user(arg(0)), true);
		}
		if (matches(call, "DELETE /mivavel/userRelation/follow/users/*")) {
			return follow(me, user(arg(0)), false);
		}
		if (matches(call, "GET /mivavel/userRelation/follows/page/*")) {
			return contacts(me, follows(me), arg(0));
		}
		if (matches(call, "GET /mivavel/userRelation/fans/page/*")) {
			return contacts(me, fans(me), arg(0));
		}
		if (matches(call, "GET /app/userRelation/dialogue/page/*")) {
			return dialogues(me, arg(0));
		}
		if (matches(call, "DELETE /app/userRelation/dialogue/users/*")) {
			User t = user(arg(0));
			if (t == null) {
				return Json.status(4010, "用户不存在");
			}
			me.clearedDialogues.put(t.id, now());
			return Json.status(5000, "删除会话成功");
		}
		// scenic marks and nearby people
		if (matches(call, "POST /mivavel/far/markScenic")) {
			return mark(me, Json.integer(b, "scenicID"), Json.integer(b, "typeOfPlaceMark"), true);
		}
		if (matches(call, "DELETE /mivavel/far/markScenic/scenicID/*/type/*")) {
			return mark(me, (int) arg(0), (int) arg(1), false);
		}
		if (matches(call, "GET /mivavel/far/scenicMark/scenic/*")) {
			List<Object> list = new ArrayList<Object>();
			long[] mk = me.marks.get((int) arg(0));
			if (mk != null) {
				list.add(Json.obj("userID", me.id, "scenicID", (int) arg(0), "typeOfPlaceMark", (int) mk[0],
						"moment", mk[1]));
			}
			return Json.status(5000, "ok", "relationScenics", list);
		}
		if (matches(call, "POST /mivavel/far/page/*")) {
			return far(me, arg(0), b);
		}
		// dynamics
		if (matches(call, "POST /mivavel/dynamic")) {
			return post(me, b);
		}
		if (matches(call, "GET /app/dynamic/follow/*/dynamic/*")) {
			List<Dynamic> list = new ArrayList<Dynamic>();
			for (Dynamic d : dynamics.values()) {
				if (d.userID == me.id || me.follows.containsKey(d.userID)) {
					list.add(d);
				}
			}
			return dynamicReturn(me, page(list, args.get(0), arg(1)), 0);
		}
		if (matches(call, "GET /app/dynamic/nearby/*/*/dynamic/*")) {
			List<Dynamic> list = new ArrayList<Dynamic>(dynamics.values());
			return dynamicReturn(me, page(list, args.get(1), arg(2)), list.size());
		}
		if (matches(call, "GET /mivavel/dynamic/user/*/*/dynamic/*")) {
			return dynamicReturn(me, page(dynamicsOf(user(arg(0))), args.get(1), arg(2)), 0);
		}
		if (matches(call, "GET /mivavel/dynamic/*")) {
			Dynamic d = dynamics.get(arg(0));
			if (d == null) {
				return Json.status(4013, "动态不存在", "nearbyRank", 0, "dynamics", new ArrayList<Object>());
			}
			return dynamicReturn(me, Collections.singletonList(d), 0);
		}
		if (matches(call, "DELETE /mivavel/dynamic/*")) {
			Dynamic d = dynamics.get(arg(0));
			if (d == null || d.userID != me.id) {
				return Json.status(4014, d == null ? "动态不存在" : "只能删除自己的动态");
			}
			dynamics.remove(d.id);
			return Json.status(5000, "删除成功");
		}
		if (matches(call, "POST /mivavel/dynamic/interact/like/dynamic/*")
				|| matches(call, "DELETE /mivavel/dynamic/interact/like/dynamic/*")) {
			return like(me, dynamics.get(arg(0)), call.startsWith("POST"));
		}
		if (matches(call, "POST /mivavel/dynamic/interact/comment/dynamic/*")) {
			return comment(me, dynamics.get(arg(0)), b);
		}
		if (matches(call, "GET /mivavel/dynamic/interact/comment/dynamic/*/*/dynamicComment/*")) {
			Dynamic d = dynamics.get(arg(0));
			if (d == null) {
				return Json.status(4013, "动态不存在", "comments", new ArrayList<Object>());
			}
			return Json.status(5000, "ok", "comments", comments(page(d.comments, args.get(1), arg(2))));
		}
		// reports, feedback, push
		if (matches(call, "POST /app/infamy/user/*") || matches(call, "POST /app/infamy/dynamic/*")) {
			boolean person = call.startsWith("POST /app/infamy/user/");
			if (person ? user(arg(0)) == null : !dynamics.containsKey(arg(0))) {
				return Json.status(4010, person ? "用户不存在" : "动态不存在");
			}
			reports.add(Json.obj("reporter", me.id, "target", person ? "user" : "dynamic", "targetID", arg(0),
					"complainType", Json.integer(b, "complainType"), "describe", Json.text(b, "describe"),
					"moment", now()));
			return Json.status(5000, "举报成功");
		}
		if (matches(call, "POST /app/feedback/opinion")) {
			if (Json.text(b, "opinion").trim().isEmpty()) {
				return Json.status(4015, "反馈内容不能为空");
			}
			feedbacks.add(Json.obj("userID", me.id, "contact", Json.text(b, "contact"), "opinion",
					Json.text(b, "opinion"), "moment", now()));
			return Json.status(5000, "感谢您的反馈");
		}
		if (matches(call, "POST /mivavel/push/online")) {
			me.online = now();
			return Json.status(5000, "ok", "pushes", new ArrayList<Object>(me.pushes));
		}
		if (matches(call, "POST /mivavel/push/cb/pushID/*")) {
			final String id = args.get(0);
			return acknowledge(me, new Predicate<Map<String, Object>>() {
				public boolean test(Map<String, Object> p) {
					return id.equals(p.get("pushID"));
				}
			});
		}
		if (matches(call, "POST /mivavel/push/cb/dynamic/*")) {
			final long id = arg(0);
			return acknowledge(me, new Predicate<Map<String, Object>>() {
				public boolean test(Map<String, Object> p) {
					return ((Number) p.get("resourceID")).longValue() == id && typeIn(p, 6, 8);
				}
			});
		}
		// the broadcast types are acknowledged by group, the others by their pushID
		String[][] groups = {{"follow", "5"}, {"commentReply", "7"}, {"reportDynamic", "13"},
				{"reportWarn", "14"}, {"reportBlockade", "15"}};
		for (final String[] g : groups) {
			if (matches(call, "POST /mivavel/push/cb/" + g[0])) {
				return acknowledge(me, new Predicate<Map<String, Object>>() {
					public boolean test(Map<String, Object> p) {
						return typeIn(p, Integer.parseInt(g[1]));
					}
				});
			}
		}
		return null;
	}

	/** Matches "METHOD /a/b/c" against a pattern where "*" stands for one path segment (kept in args). */
	private boolean matches(String call, String pattern) {
		String[] c = call.split("/", -1);
		String[] p = pattern.split("/", -1);
		if (c.length != p.length) {
			return false;
		}
		args.clear();
		for (int i = 0; i < p.length; i++) {
			if (p[i].equals("*")) {
				args.add(c[i]);
			} else if (!p[i].equals(c[i])) {
				return false;
			}
		}
		return true;
	}

	/** A captured path segment as a number, -1 when it is not one. */
	private long arg(int i) {
		try {
			return Long.parseLong(args.get(i));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	User user(long id) {
		return id > 0 && id <= Integer.MAX_VALUE ? users.get((int) id) : null;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	// ---- accounts

	private static boolean badPassword(String pwd) {
		return pwd.length() < 6 || pwd.length() > 32;
	}

	/** True when the code typed (an int, so without leading zeros) is the last one sent to the phone. */
	private boolean codeMatches(String phone, JsonNode b) {
		String code = smsCodes.get(phone);
		return code != null && code.equals(String.valueOf(Json.integer(b, "verifyCode")));
	}

	private Map<String, Object> register(JsonNode b) {
		String phone = Json.text(b, "phoneNum");
		String pwd = Json.text(b, "password");
		String fail = null;
		if (!phone.matches("\\d{11}")) {
			fail = "手机号格式不正确";
		} else if (byPhone(phone) != null) {
			fail = "该手机号已注册";
		} else if (badPassword(pwd)) {
			fail = "密码必须为6-32位";
		} else if (!codeMatches(phone, b)) {
			fail = "验证码错误";
		}
		if (fail != null) {
			return Json.status(4005, fail, "userID", 0, "token", "");
		}
		smsCodes.remove(phone);
		User u = new User(users.size() + 1, phone, pwd);
		u.moment = now();
		users.put(u.id, u);
		chatPasswords.put(String.valueOf(u.id), pwd);
		return Json.status(5000, "注册成功", "userID", u.id, "token", newToken(u));
	}

	private Map<String, Object> login(JsonNode b) {
		String phone = Json.text(b, "phoneNum");
		String pwd = Json.text(b, "password");
		User u = byPhone(phone);
		if (phone.isEmpty() || pwd.isEmpty()) {
			return Json.status(4008, "请输入手机号和密码", "userID", 0, "token", "");
		}
		if (u == null) {
			return Json.status(4002, "该手机号尚未注册", "userID", 0, "token", "");
		}
		if (!u.password.equals(pwd)) {
			return Json.status(4003, "密码错误", "userID", 0, "token", "");
		}
		return Json.status(5000, "登录成功", "userID", u.id, "token", newToken(u));
	}

	private String newToken(User u) {
		String t = randomHex(16);
		tokens.put(t, u.id);
		return t;
	}

	private Map<String, Object> forgotPassword(JsonNode b) {
		String phone = Json.text(b, "phoneNum");
		String pwd = Json.text(b, "newPwd");
		User u = byPhone(phone);
		if (u == null) {
			return Json.status(4006, "该手机号尚未注册");
		}
		if (!smsCodes.containsKey(phone)) {
			return Json.status(4032, "请先获取验证码");
		}
		if (!codeMatches(phone, b)) {
			return Json.status(4025, "验证码错误");
		}
		if (badPassword(pwd)) {
			return Json.status(4026, "密码必须为6-32位");
		}
		smsCodes.remove(phone);
		u.password = pwd;
		chatPasswords.put(String.valueOf(u.id), pwd);
		return Json.status(5000, "密码已重置");
	}

	private Map<String, Object> changePassword(User u, JsonNode b) {
		String pwd = Json.text(b, "newPwd");
		if (u == null) {
			return Json.status(4002, "用户不存在", "userID", 0);
		}
		if (!u.password.equals(Json.text(b, "oldPwd"))) {
			return Json.status(4003, "原密码错误", "userID", u.id);
		}
		if (badPassword(pwd)) {
			return Json.status(4026, "密码必须为6-32位", "userID", u.id);
		}
		u.password = pwd;
		chatPasswords.put(String.valueOf(u.id), pwd);
		return Json.status(5000, "修改密码成功", "userID", u.id);
	}

	// ---- profiles

	/**
	 * Applies one field group of a FinishInfoBean, chosen by type: 1 signature, 2 birth, 3 avatar,
	 * 4 gender, 5 nickname, 7 province/city/district, 8 industry, 9 labels.
	 */
	private boolean update(User u, int type, JsonNode b) {
		switch (type) {
		case 1:
			u.signature = Json.text(b, "signature");
			break;
		case 2:
			u.birth = Json.text(b, "birth");
			break;
		case 3:
			u.urlOfAvatar = Json.text(b, "urlOfAvatar");
			u.urlOfAvatarThumb = Json.text(b, "urlOfAvatarThumb");
			break;
		case 4:
			if (Json.integer(b, "gender") != 1 && Json.integer(b, "gender") != 2) {
				return false;
			}
			u.gender = Json.integer(b, "gender");
			break;
		case 5:
			if (Json.text(b, "nickname").trim().isEmpty()) {
				return false;
			}
			u.nickname = Json.text(b, "nickname");
			break;
		case 7:
			u.provinceID = Json.integer(b, "provinceID");
			u.cityID = Json.integer(b, "cityID");
			u.districtID = Json.integer(b, "districtID");
			break;
		case 8:
			u.industry = Json.integer(b, "industry");
			break;
		case 9:
			List<Map<String, Object>> labels = new ArrayList<Map<String, Object>>();
			for (JsonNode e : b.path("userLabels")) {
				labels.add(Json.obj("userLabelID", Json.number(e, "userLabelID"), "userLabelName",
						Json.text(e, "userLabelName"), "userLabelIcon", Json.text(e, "userLabelIcon"),
						"userLabelColour", Json.text(e, "userLabelColour")));
			}
			u.labels = labels;
			break;
		default:
			return false;
		}
		u.moment = now();
		return true;
	}

	/** Age in whole years from a birth like "1990-1-5"; 0 when unknown. */
	static int age(String birth) {
		try {
			String[] p = birth.split("-");
			LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			return Math.max(0, Period.between(d, LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String avatar(User u) {
		return u.urlOfAvatar.isEmpty() ? DEFAULT_AVATAR : u.urlOfAvatar;
	}

	static String thumb(User u) {
		return u.urlOfAvatarThumb.isEmpty() ? avatar(u) : u.urlOfAvatarThumb;
	}

	private Map<String, Object> personalInfo(User u) {
		return Json.obj("userID", u.id, "nickname", u.nickname, "gender", u.gender, "age", age(u.birth), "birth",
				u.birth, "industry", u.industry, "urlOfAvatar", avatar(u), "urlOfAvatarThumb", thumb(u), "signature",
				u.signature, "cityID", u.cityID, "provinceID", u.provinceID, "districtID", u.districtID,
				"userLabels", u.labels);
	}

	static Map<String, Object> basic(User u) {
		return Json.obj("userID", u.id, "nickname", u.nickname, "urlOfAvatarThumb", thumb(u));
	}

	private static Map<String, Object> simple(User u) {
		return Json.obj("userID", u.id, "nickname", u.nickname, "gender", u.gender, "age", age(u.birth),
				"urlOfAvatar", avatar(u), "urlOfAvatarThumb", thumb(u));
	}

	/** Relation of t as me sees it: 0 none, 1 I follow t, 2 t follows me, 3 both. */
	private static int relation(User me, User t) {
		return (me.follows.containsKey(t.id) ? 1 : 0) | (t.follows.containsKey(me.id) ? 2 : 0);
	}

	/** Share of labels and marked scenic spots two users have in common, 0 to 100. */
	private static int matchValue(User a, User b) {
		Set<String> fa = features(a);
		Set<String> fb = features(b);
		Set<String> all = new HashSet<String>(fa);
		all.addAll(fb);
		fa.retainAll(fb);
		return all.isEmpty() ? 0 : Math.round(100f * fa.size() / all.size());
	}

	private static Set<String> features(User u) {
		Set<String> f = new HashSet<String>();
		for (Map<String, Object> l : u.labels) {
			f.add("label " + l.get("userLabelID"));
		}
		for (Integer s : u.marks.keySet()) {
			f.add("scenic " + s);
		}
		return f;
	}

	private Map<String, Object> homepage(User me, User t) {
		if (t == null) {
			return Json.status(4010, "用户不存在", "personalHomepage", null);
		}
		List<Dynamic> own = dynamicsOf(t);
		Dynamic newest = own.isEmpty() ? null : own.get(own.size() - 1);
		int been = 0, want = 0, tags = 0;
		for (long[] mk : t.marks.values()) {
			been += mk[0] & 1;
			want += (mk[0] & 2) >> 1;
		}
		for (Dynamic d : own) {
			tags += d.labels.size();
		}
		Map<String, Object> count = Json.obj("userID", t.id, "countOfDynamic", own.size(), "countOfBeenToScenic",
				been, "countOfWantToScenic", want, "countOfFans", fans(t).size(), "countOfFollow", t.follows.size(),
				"countOfLables", tags);
		// "" tells the app the user has posted nothing yet (it then shows its own placeholder)
		return Json.status(5000, "ok", "personalHomepage", Json.obj("userID", t.id, "nickname", t.nickname,
				"gender", t.gender, "age", age(t.birth), "industry", t.industry, "urlOfAvatar", avatar(t),
				"urlOfAvatarThumb", thumb(t), "signature", t.signature, "cityID", t.cityID, "provinceID",
				t.provinceID, "matchValue", matchValue(me, t), "relation", relation(me, t),
				"urlOfNewestDynamicPic", newest == null ? "" : newest.urlOfImage, "urlOfNewestDynamicPicThumb",
				newest == null ? "" : newest.urlOfImageThumb, "userCount", count, "userLabels", t.labels));
	}

	// ---- relations

	private Map<String, Object> follow(User me, User t, boolean on) {
		if (t == null || t == me) {
			return Json.status(4011, "无法关注该用户");
		}
		if (on && !me.follows.containsKey(t.id)) {
			me.follows.put(t.id, now());
			push(t, 4, me, null);
		} else if (!on) {
			me.follows.remove(t.id);
		}
		return Json.status(5000, "ok", "relation", relation(me, t));
	}

	/** Users me follows, newest follow first. */
	private List<User> follows(User me) {
		List<User> list = new ArrayList<User>();
		for (Integer id : me.follows.keySet()) {
			list.add(0, users.get(id));
		}
		return list;
	}

	/** Users who follow me, newest follow first. */
	private List<User> fans(final User me) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.follows.containsKey(me.id)) {
				list.add(u);
			}
		}
		Collections.sort(list, new Comparator<User>() {
			public int compare(User a, User b) {
				return Long.compare(b.follows.get(me.id), a.follows.get(me.id));
			}
		});
		return list;
	}

	/** Page n (from 1) of a list. */
	private static <T> List<T> slice(List<T> list, long n) {
		int from = (int) Math.min(list.size(), Math.max(0, (n - 1) * PAGE));
		return new ArrayList<T>(list.subList(from, n < 1 ? from : Math.min(list.size(), from + PAGE)));
	}

	private Map<String, Object> contacts(User me, List<User> list, long page) {
		List<Object> out = new ArrayList<Object>();
		for (User u : slice(list, page)) {
			out.add(Json.obj("userID", u.id, "nickname", u.nickname, "urlOfAvatar", avatar(u), "urlOfAvatarThumb",
					thumb(u), "age", age(u.birth), "gender", u.gender, "provinceID", u.provinceID, "cityID",
					u.cityID, "relation", relation(me, u)));
		}
		return Json.status(5000, "ok", "contactsUserInfos", out);
	}

	/** Chat partners of me, the latest message first, as DialogueUserInfo. */
	private Map<String, Object> dialogues(User me, long page) {
		String name = String.valueOf(me.id);
		final Map<User, Long> last = new HashMap<User, Long>();
		for (Map<String, Object> msg : chatMessages) {
			String other = name.equals(msg.get("from")) ? (String) msg.get("to")
					: name.equals(msg.get("to")) ? (String) msg.get("from") : null;
			User u = other == null ? null : user(parseId(other));
			long time = (Long) msg.get("time");
			if (u != null && time > (me.clearedDialogues.containsKey(u.id) ? me.clearedDialogues.get(u.id) : 0)) {
				last.put(u, time);
			}
		}
		List<User> partners = new ArrayList<User>(last.keySet());
		Collections.sort(partners, new Comparator<User>() {
			public int compare(User a, User b) {
				return Long.compare(last.get(b), last.get(a));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (User u : slice(partners, page)) {
			out.add(Json.obj("userID", me.id, "targetUserID", u.id, "distance", distance(me, u), "provinceID",
					u.provinceID, "cityID", u.cityID, "nickname", u.nickname, "urlOfAvatar", avatar(u),
					"urlOfAvatarThumb", thumb(u)));
		}
		return Json.status(5000, "ok", "dialogueUserInfos", out);
	}

	static long parseId(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- scenic marks and nearby people

	/** Sets (on) or clears the bits of type (1 been, 2 want, 3 both) of me's mark on a scenic spot. */
	private Map<String, Object> mark(User me, int scenic, int type, boolean on) {
		if (scenic <= 0 || type < 1 || type > 3) {
			return Json.status(4012, "标记无效");
		}
		long[] mk = me.marks.get(scenic);
		if (mk == null) {
			mk = new long[2];
		}
		mk[0] = on ? mk[0] | type : mk[0] & ~type;
		mk[1] = now();
		if (mk[0] == 0) {
			me.marks.remove(scenic);
		} else {
			me.marks.put(scenic, mk);
		}
		return Json.status(5000, "ok", "typeOfPlaceMark", (int) mk[0]);
	}

	/** The user's position: that of the latest post that has one, or null. */
	private double[] position(User u) {
		for (Dynamic d : dynamics.descendingMap().values()) {
			if (d.userID == u.id && (d.latitude != 0 || d.longitude != 0)) {
				return new double[] {d.latitude, d.longitude};
			}
		}
		return null;
	}

	/** Great-circle distance in km, one decimal; 0 when either position is unknown. */
	private double distance(User a, User b) {
		double[] p = position(a);
		double[] q = position(b);
		if (p == null || q == null) {
			return 0;
		}
		double dLat = Math.toRadians(q[0] - p[0]);
		double dLon = Math.toRadians(q[1] - p[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p[0]))
				* Math.cos(Math.toRadians(q[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return Math.round(2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h))) * 10) / 10.0;
	}

	/**
	 * Nearby people filtered by a FarSelectBean: gender (0 all), scenic spot with mark type (0 any
	 * mark, 1 been, 2 want), label words ("a|b|c", any one matching a label name); users without a
	 * nickname (profile not finished) are left out; the latest changed first.
	 */
	private Map<String, Object> far(User me, long page, JsonNode f) {
		int gender = Json.integer(f, "gender");
		int scenic = Json.integer(f, "scenicID");
		int type = Json.integer(f, "typeOfPlaceMark");
		String[] words = Json.text(f, "userLabel").split("[|,，\\s]+");
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			long[] mk = u.marks.get(scenic);
			if (u == me || u.nickname.isEmpty() || (gender != 0 && u.gender != gender)
					|| (scenic != 0 && (mk == null || (mk[0] & (type == 0 ? 3 : type)) == 0))
					|| !hasLabel(u, words)) {
				continue;
			}
			found.add(u);
		}
		Collections.sort(found, new Comparator<User>() {
			public int compare(User a, User b) {
				return Long.compare(b.moment, a.moment);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (User u : slice(found, page)) {
			out.add(Json.obj("targetUserID", u.id, "nickname", u.nickname, "signature", u.signature, "moment",
					u.moment, "age", age(u.birth), "gender", u.gender, "matchValue", matchValue(me, u),
					"provinceID", u.provinceID, "cityID", u.cityID, "distance", distance(me, u), "urlOfAvatar",
					avatar(u), "urlOfAvatarThumb", thumb(u)));
		}
		return Json.status(5000, "ok", "nearbyRank", Json.integer(f, "nearbyRank"), "farUserInfos", out);
	}

	private static boolean hasLabel(User u, String[] words) {
		boolean any = false;
		for (String w : words) {
			if (w.isEmpty()) {
				continue;
			}
			any = true;
			for (Map<String, Object> l : u.labels) {
				if (String.valueOf(l.get("userLabelName")).contains(w)) {
					return true;
				}
			}
		}
		return !any;
	}

	// ---- dynamics

	private Map<String, Object> post(User me, JsonNode b) {
		Dynamic d = new Dynamic();
		d.id = ++nextDynamic;
		d.userID = me.id;
		d.urlOfImage = Json.text(b, "urlOfImage").isEmpty() ? DEFAULT_PICTURE : Json.text(b, "urlOfImage");
		d.urlOfImageThumb = Json.text(b, "urlOfImageThumb").isEmpty() ? d.urlOfImage : Json.text(b, "urlOfImageThumb");
		d.longitude = Json.real(b, "longitude");
		d.latitude = Json.real(b, "latitude");
		d.provinceID = Json.integer(b, "provinceID");
		d.cityID = Json.integer(b, "cityID");
		d.moment = now();
		for (JsonNode e : b.path("imageLabelReqs")) {
			d.labels.add(Json.obj("labelType", Json.integer(e, "labelType"), "dynamicID", d.id, "labelInfo",
					Json.text(e, "labelInfo"), "percentX", Json.real(e, "percentX"), "percentY",
					Json.real(e, "percentY"), "labelID", ++nextLabel, "labelDirection",
					Json.integer(e, "labelDirection"), "labelIcon", Json.text(e, "labelIcon")));
		}
		dynamics.put(d.id, d);
		me.moment = d.moment;
		return Json.status(5000, "发布成功", "dynamicID", d.id);
	}

	/** A user's dynamics, oldest first (none for an unknown user). */
	private List<Dynamic> dynamicsOf(User u) {
		List<Dynamic> list = new ArrayList<Dynamic>();
		for (Dynamic d : dynamics.values()) {
			if (u != null && d.userID == u.id) {
				list.add(d);
			}
		}
		return list;
	}

	/**
	 * One page of a list sorted oldest first, newest first: "up" from anchor = the page just newer than
	 * it (the newest page when anchor is 0), "down" = the page just older than it.
	 */
	static <T extends Item> List<T> page(List<T> asc, String dir, long anchor) {
		List<T> out = new ArrayList<T>();
		if ("up".equals(dir) && anchor > 0) {
			for (T t : asc) {
				if (t.id > anchor && out.size() < PAGE) {
					out.add(t);
				}
			}
			Collections.reverse(out);
		} else {
			for (int i = asc.size() - 1; i >= 0 && out.size() < PAGE; i--) {
				if (!"down".equals(dir) || anchor <= 0 || asc.get(i).id < anchor) {
					out.add(asc.get(i));
				}
			}
		}
		return out;
	}

	private Map<String, Object> dynamicReturn(User me, List<Dynamic> list, int nearbyRank) {
		List<Object> out = new ArrayList<Object>();
		for (Dynamic d : list) {
			List<Object> likes = new ArrayList<Object>();
			for (Integer id : d.likes.keySet()) {
				likes.add(0, basic(users.get(id)));
			}
			out.add(Json.obj("dynamicID", d.id, "urlOfImage", d.urlOfImage, "urlOfImageThumb", d.urlOfImageThumb,
					"longitude", d.longitude, "latitude", d.latitude, "provinceID", d.provinceID, "cityID",
					d.cityID, "moment", d.moment, "imageLabels", d.labels, "countOfComment", d.comments.size(),
					"countOfLike", d.likes.size(), "likeOrNot", d.likes.containsKey(me.id), "simpleUserInfo",
					simple(users.get(d.userID)), "likes", likes, "comments", comments(page(d.comments, "up", 0))));
		}
		return Json.status(5000, "ok", "nearbyRank", nearbyRank, "dynamics", out);
	}

	/** A PictureReturn: one page of a user's pictures and how many there are in all. */
	private Map<String, Object> album(User u, String dir, long anchor) {
		List<Dynamic> own = dynamicsOf(u);
		List<Object> out = new ArrayList<Object>();
		for (Dynamic d : page(own, dir, anchor)) {
			out.add(Json.obj("dynamicID", d.id, "urlOfImage", d.urlOfImage, "urlOfImageThumb", d.urlOfImageThumb));
		}
		return Json.status(u == null ? 4010 : 5000, u == null ? "用户不存在" : "ok", "countOfImage", own.size(),
				"album", out);
	}

	private Map<String, Object> like(User me, Dynamic d, boolean on) {
		if (d == null) {
			return Json.status(4013, "动态不存在");
		}
		if (on && !d.likes.containsKey(me.id)) {
			d.likes.put(me.id, now());
			push(users.get(d.userID), 1, me, d);
		} else if (!on) {
			d.likes.remove(me.id);
		}
		return Json.status(5000, "ok", "countOfLike", d.likes.size());
	}

	/**
	 * A CommentBean: type 0 comments the dynamic (cID 0), type 1 replies to targetUserID; a reply's cID
	 * is the commentID of the comment it answers (DynamicCommentResp: "上一层评论的ID"), 0 if none here.
	 */
	private Map<String, Object> comment(User me, Dynamic d, JsonNode b) {
		if (d == null) {
			return Json.status(4013, "动态不存在", "comments", new ArrayList<Object>());
		}
		Comment c = new Comment();
		c.id = ++nextComment;
		c.dynamicID = d.id;
		c.userID = me.id;
		c.content = Json.text(b, "commentContent");
		c.moment = now();
		User target = Json.integer(b, "type") == 1 ? user(Json.integer(b, "targetUserID")) : null;
		if (target != null) {
			c.type = 1;
			c.targetUserID = target.id;
			for (Comment o : d.comments) {
				if (o.id == Json.number(b, "cID")) {
					c.cID = o.id;
				}
			}
			push(target, 3, me, d);
		} else {
			push(users.get(d.userID), 2, me, d);
		}
		d.comments.add(c);
		return Json.status(5000, "评论成功", "comments", comments(page(d.comments, "up", 0)));
	}

	private List<Object> comments(List<Comment> list) {
		List<Object> out = new ArrayList<Object>();
		for (Comment c : list) {
			out.add(Json.obj("commentID", c.id, "dynamicID", c.dynamicID, "type", c.type, "commentContent",
					c.content, "moment", c.moment, "cID", c.cID, "commentUserInfo", basic(users.get(c.userID)),
					"commentedUserInfo", c.targetUserID == 0 ? null : basic(users.get(c.targetUserID))));
		}
		return out;
	}

	// ---- pushes

	/** Queues a PushCustom for a user about something another user did (1 like, 2 comment, 3 reply, 4 follow). */
	private void push(User to, int type, User from, Dynamic d) {
		if (to == null || to == from) {
			return;
		}
		List<Object> who = new ArrayList<Object>();
		who.add(basic(from));
		to.pushes.add(Json.obj("pushID", "p" + (++nextPush), "type", type, "userInfos", who, "countOfUser", 1,
				"resourceType", d == null ? 1 : 0, "resourceID", d == null ? (long) from.id : d.id,
				"urlOfImageThumb", d == null ? "" : d.urlOfImageThumb, "content", "", "time", now()));
	}

	private static boolean typeIn(Map<String, Object> p, int... types) {
		for (int t : types) {
			if (((Integer) p.get("type")) == t) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> acknowledge(User me, Predicate<Map<String, Object>> which) {
		int before = me.pushes.size();
		me.pushes.removeIf(which);
		int n = before - me.pushes.size();
		return Json.status(n > 0 ? 5000 : 4016, n > 0 ? "ok" : "没有对应的推送", "acknowledged", n);
	}
}
