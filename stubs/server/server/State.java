package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The server's whole state, in memory: users and idols, tokens, follow edges, idol posts,
 * notifications, stored files, gold packs and store products. Seeded from seed.json at start.
 * Every call runs under this object's lock (see StubServer).
 */
public final class State {

	/** Online days at which the level rises (FansDetailActivity.onlineDay): grade = 1 + thresholds reached, 12 at most. */
	static final double[] LEVEL_DAYS = { 6, 16, 30, 48, 70, 96, 126, 160, 198, 240, 286, 336 };

	public static final class User {
		public String id, username, password, role = "fans", nickname = "", headUrl = "";
		public int sex;
		public String city = "", birth = "", qq = "", wechat = "", profile = "";
		public int commentFlag = 1, letterFlag = 1;
		public double onlineDay;
		/** Idols: the follower number shown ("hot"), the liveness 0..100, the picker's sort key. */
		public long hot, activity, weights;
		public boolean online, recommend;
		/** Shown when no medal or name colour is worn (MallApi.worn). */
		public String idolMedal = "", nameColors = "848484";
		/** The push service's id of the user's phone (/user/add_clientid). */
		public String clientId = "";
		public int gold;
		/** The day of the last minutes online and the minutes of that day (TopApi); an idol's fan-club name. */
		public java.time.LocalDate onlineDate;
		public int minutesToday;
		public String fansNickname = "";

		public boolean isIdol() {
			return "idol".equals(role);
		}

		public int grade() {
			int g = 1;
			for (double d : LEVEL_DAYS) {
				if (onlineDay >= d) g++;
			}
			return Math.min(g, 12);
		}
	}

	/** follower -> followee; the id is the cursor of the friend lists. */
	public static final class Follow {
		public String id, from, to;
	}

	/** An idol's post (feed_type content, vote, support, join or comment). */
	public static final class Feed {
		public String id, userId, feedType = "content", createTime;
		public Object body;
		public final List<String> supporters = new ArrayList<String>();
		public int forwardCount;
		public boolean deleted;
		/** A comment item (an idol's comment, which it quotes the post of): that comment's id. */
		public String commentId = "";
	}

	/**
	 * A notification or private message addressed to a user; kind is idol, fans or private. from is
	 * the actor or sender, type the message_type (comment, vote, support, join) or private_type
	 * (text, audio); body holds what the parsers read (MessageApi, PrivateApi).
	 */
	public static final class Message {
		public String id, to, kind;
		public boolean read;
		public String from, type, createTime;
		public final Map<String, Object> body = new LinkedHashMap<String, Object>();
		/** Private messages: the users who deleted it from their own view. */
		public final Set<String> deletedBy = new HashSet<String>();
	}

	public static final class StoredFile {
		public final String contentType;
		public final byte[] bytes;

		StoredFile(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, String> tokens = new HashMap<String, String>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final List<Feed> idolFeeds = new ArrayList<Feed>();
	public final List<SquareApi.Post> fanPosts = new ArrayList<SquareApi.Post>();
	public final List<CommentApi.Comment> comments = new ArrayList<CommentApi.Comment>();
	public final List<PostApi.Report> reports = new ArrayList<PostApi.Report>();
	public final List<Message> messages = new ArrayList<Message>();
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	public final List<Map<String, Object>> goldPacks = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
	final List<ActivityApi.Activity> activities = new ArrayList<ActivityApi.Activity>();
	public final MallApi.Mall mall = new MallApi.Mall();
	/** "http://127.0.0.1:<port>": the prefix of the URLs this server hands out. */
	public final String base;

	private long seq;
	private final SecureRandom random = new SecureRandom();

	State(String base) {
		this.base = base;
	}

	/** A new id: 24 hex digits, so ids sort as strings in creation order. */
	public String newId() {
		return String.format("%024x", ++seq);
	}

	public String newToken() {
		return new BigInteger(128, random).toString(16);
	}

	public User byToken(String token) {
		String id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	public User byName(String username) {
		for (User u : users.values()) {
			if (u.username.equalsIgnoreCase(username)) return u;
		}
		return null;
	}

	public Follow follow(String from, String to) {
		for (Follow f : follows) {
			if (f.from.equals(from) && f.to.equals(to)) return f;
		}
		return null;
	}

	/** The ids a caller follows: the token user's follow edges, else the comma list idol_ids of an anonymous caller. */
	public List<String> followedIds(User viewer, String idolIds) {
		List<String> ids = new ArrayList<String>();
		if (viewer != null) {
			for (Follow f : follows) {
				if (f.from.equals(viewer.id)) ids.add(f.to);
			}
		} else {
			for (String id : idolIds.split(",")) {
				if (!id.trim().isEmpty()) ids.add(id.trim());
			}
		}
		return ids;
	}

	/** Stores a file and returns its URL; the server also answers that URL with a _WxH suffix. */
	public String storeFile(String ext, String contentType, byte[] bytes) {
		String name = newId() + "." + ext;
		files.put(name, new StoredFile(contentType, bytes));
		return base + "/files/" + name;
	}

	// ---------------------------------------------------------------- shapes the parsers read

	/** The short user object embedded in feeds and comments. */
	public Map<String, Object> userInfo(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("_id", u.id);
		m.put("username", u.username);
		m.put("nickname", u.nickname);
		m.put("head_url", u.headUrl);
		m.put("role", u.role);
		m.put("grade", u.grade());
		m.put("idol_medal", MallApi.worn(this, u, "idol_medal"));
		m.put("name_colors", MallApi.worn(this, u, "name_colors"));
		return m;
	}

	/**
	 * The full user (User, Idol and Fans parsers together): the profile of /user/info and the
	 * items of idol and friend lists; is_follow is relative to the viewer.
	 */
	public Map<String, Object> userJson(User u, User viewer) {
		int idols = 0, fans = 0, followers = 0;
		for (Follow f : follows) {
			if (f.to.equals(u.id)) followers++;
			if (f.from.equals(u.id)) {
				User to = users.get(f.to);
				if (to != null && to.isIdol()) idols++;
				else fans++;
			}
		}
		Map<String, Object> m = userInfo(u);
		m.put("vote_count", 0);
		m.put("device_id", "");
		m.put("sex", u.sex);
		m.put("city", u.city);
		m.put("birth", u.birth);
		m.put("qq", u.qq);
		m.put("wechat", u.wechat);
		m.put("profile", u.profile);
		m.put("password", "");
		m.put("comment_flag", u.commentFlag);
		m.put("letter_flag", u.letterFlag);
		m.put("hot", u.hot);
		m.put("activity", u.activity);
		m.put("is_online", u.online);
		m.put("is_follow", viewer != null && follow(viewer.id, u.id) != null);
		m.put("online_day", u.onlineDay);
		m.put("idol_count", idols);
		m.put("friends_count", fans);
		m.put("followers_count", followers);
		ActivityApi.counts(this, u, m);
		return m;
	}

	/** The caller's own user, as login, register and update_info return it: with its token. */
	public Map<String, Object> ownJson(User u, String token) {
		Map<String, Object> m = userJson(u, u);
		m.put("access_token", token);
		m.put("device_id", u.clientId);
		m.put("expires_in", "2592000");
		return m;
	}

	/** An idol feed item (IdolTrends.parseFeed). */
	public Map<String, Object> feedJson(Feed f) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("_id", f.id);
		m.put("user_info", userInfo(users.get(f.userId)));
		m.put("short_url", base + "/share/" + f.id);
		m.put("feed_type", f.feedType);
		m.put("body", f.body);
		m.put("comment_count", CommentApi.count(this, "idol_feed", f.id));
		m.put("support_count", f.supporters.size());
		m.put("forward_count", f.forwardCount);
		m.put("comments", CommentApi.preview(this, "idol_feed", f.id, 3, false));
		m.put("supports", thumbs(f.supporters));
		m.put("create_time", f.createTime);
		m.put("reference_type", CommentApi.referenceType(this, f));
		m.put("reference", CommentApi.reference(this, f));
		return m;
	}

	/** The avatars under a post: the latest six of its supporters or voters, newest first. */
	public List<Map<String, Object>> thumbs(List<String> userIds) {
		List<Map<String, Object>> thumbs = new ArrayList<Map<String, Object>>();
		for (int i = userIds.size() - 1; i >= 0 && thumbs.size() < 6; i--) {
			User s = users.get(userIds.get(i));
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("_id", s.id);
			t.put("head_url", s.headUrl);
			thumbs.add(t);
		}
		return thumbs;
	}

	/** A content body with every key the feed parsers read, filled from the given values. */
	public static Map<String, Object> contentBody(Map<String, Object> given) {
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "content_type", "text", "album", "title", "source", "thumbnail", "picture",
				"audio", "music", "video", "link", "duration", "pid" }) {
			Object v = given.get(k);
			b.put(k, v == null ? "" : v.toString());
		}
		if ("".equals(b.get("content_type"))) b.put("content_type", "text");
		return b;
	}

	// ---------------------------------------------------------------- seed

	/** Reads the seed, server/seed.json on the class path. */
	static String readSeed() throws IOException {
		try (InputStream in = State.class.getResourceAsStream("/server/seed.json")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@SuppressWarnings("unchecked")
	static State seeded(String base, String seedText) throws IOException {
		State s = new State(base);
		Map<String, Object> seed = (Map<String, Object>) JsonText.read(seedText);
		BigInteger maxId = BigInteger.ZERO;
		for (Map<String, Object> o : list(seed, "users")) {
			User u = new User();
			u.id = str(o, "_id");
			u.username = str(o, "username");
			u.password = str(o, "password");
			u.role = str(o, "role").isEmpty() ? "fans" : str(o, "role");
			u.nickname = str(o, "nickname");
			u.profile = str(o, "profile");
			u.sex = (int) num(o, "sex");
			u.city = str(o, "city");
			u.onlineDay = num(o, "online_day");
			u.hot = (long) num(o, "hot");
			u.activity = (long) num(o, "activity");
			u.weights = (long) num(o, "weights");
			u.online = Boolean.TRUE.equals(o.get("is_online"));
			u.recommend = Boolean.TRUE.equals(o.get("recommend"));
			if (!str(o, "head_color").isEmpty()) u.headUrl = s.placeholder(u.id, str(o, "head_color"));
			s.users.put(u.id, u);
			maxId = maxId.max(new BigInteger(u.id, 16));
		}
		for (Map<String, Object> o : list(seed, "idol_feeds")) {
			Feed f = new Feed();
			f.id = str(o, "_id");
			f.userId = str(o, "user_id");
			f.createTime = str(o, "create_time");
			f.body = contentBody(o);
			s.idolFeeds.add(f);
			maxId = maxId.max(new BigInteger(f.id, 16));
		}
		maxId = maxId.max(CommentApi.seed(s, seed.get("comments")));
		s.goldPacks.addAll(list(seed, "gold_packs"));
		s.products.addAll(list(seed, "products"));
		for (Map<String, Object> o : s.goldPacks) maxId = maxId.max(new BigInteger(str(o, "_id"), 16));
		for (Map<String, Object> o : s.products) maxId = maxId.max(new BigInteger(str(o, "_id"), 16));
		maxId = maxId.max(SquareApi.seed(s, list(seed, "fans_posts")));
		s.seq = maxId.longValue();
		ActivityApi.seed(s, list(seed, "activities"));
		MallApi.seed(s, seed);
		MessageApi.seed(s, list(seed, "messages"));
		TopApi.seed(s, seed);
		return s;
	}

	/** A plain square avatar in one colour, stored as a PNG file. */
	String placeholder(String id, String hex) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode("#" + hex).getRGB();
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		String name = "head_" + id + ".png";
		files.put(name, new StoredFile("image/png", out.toByteArray()));
		return base + "/files/" + name;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	static String str(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v == null ? "" : v.toString();
	}

	static double num(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}
}
