package server;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.State.Feed;
import server.State.User;

/**
 * The fans' posts (the square): /fans/feed_all, feed_super, feed_hot, feed, feed_user, feed_topic,
 * feed_info, and /content/add (a fan's post here, an idol's post into the idol feed) and
 * /content/fetch_info. Other modules take part in /content/add through {@link #onAdd}.
 */
public final class SquareApi {

	/** Votes or comments from which a post carries the "hot" tags (is_vote, is_comment). */
	static final int HOT = 5;
	/** Pinned (super) posts that feed_super gives at most. */
	static final int PINNED = 3;

	/** A fan's post (SquareTrend.parseFeed); body holds every content key, idol_info and pid. */
	public static final class Post {
		public String id, userId, idolId, createTime, activityId = "", pid = "", topic = "";
		public Map<String, Object> body;
		public boolean isSuper, recommend, deleted;
		public int forwardCount;
		/** The users who voted for it (/fans/vote), oldest first. */
		public final List<String> voters = new ArrayList<String>();
	}

	/**
	 * Another module's part in /content/add: it runs before the post is stored, and may refuse it
	 * with an ApiError (e.g. send_type=1 with no super_post prop left) or act on it (activity_id).
	 * For an idol's post, post is null and feed is set; otherwise the reverse.
	 */
	public interface AddHook {
		void adding(Call c, User author, Post post, Feed feed) throws ApiError;
	}

	private static final Map<String, AddHook> hooks = new LinkedHashMap<String, AddHook>();

	/** Installs a module's part of /content/add under its name; installing the same name again replaces it. */
	public static synchronized void onAdd(String module, AddHook hook) {
		hooks.put(module, hook);
	}

	private SquareApi() {
	}

	static void install(Routes r) {
		// a super post (send_type=1) takes a super_post prop, which nobody owns until the store module
		// installs its own "store" part
		synchronized (SquareApi.class) {
			hooks.putIfAbsent("store", (c, author, post, feed) -> {
				if (post != null && post.isSuper) throw new ApiError("20221", "超级发帖道具不足");
			});
		}
		r.on("fans/feed_all", c -> feeds(c, newest(c.state, audience(c)), false));
		r.on("fans/feed_super", SquareApi::feedSuper);
		r.on("fans/feed_hot", SquareApi::feedHot);
		r.on("fans/feed", SquareApi::feed);
		r.on("fans/feed_user", c -> feeds(c, byAuthor(c.state, c.require("fans_id")), false));
		r.on("fans/feed_topic", SquareApi::feedTopic);
		r.on("fans/feed_info", SquareApi::feedInfo);
		r.on("content/add", SquareApi::add);
		r.on("content/fetch_info", SquareApi::fetchInfo);
	}

	// ---------------------------------------------------------------- lists

	/** Every post not deleted, newest first. */
	static List<Post> newest(State s) {
		List<Post> posts = new ArrayList<Post>();
		for (Post p : s.fanPosts) {
			if (!p.deleted) posts.add(p);
		}
		posts.sort(Comparator.comparing((Post p) -> p.id).reversed());
		return posts;
	}

	/** The newest posts of the audience (null: everyone's). */
	static List<Post> newest(State s, Audience a) {
		List<Post> posts = newest(s);
		if (a != null) posts.removeIf(p -> !a.sees(p));
		return posts;
	}

	/**
	 * Whose posts the caller sees on the square: those addressed to the idols followed (by the
	 * token's user, else the idol_ids of an anonymous caller) and the caller's own; null (all posts)
	 * for a caller who follows nobody.
	 */
	static Audience audience(Call c) throws ApiError {
		User viewer = c.user();
		List<String> idols = c.state.followedIds(viewer, c.param("idol_ids"));
		if (idols.isEmpty()) return null;
		return p -> idols.contains(p.idolId) || viewer != null && viewer.id.equals(p.userId);
	}

	interface Audience {
		boolean sees(Post p);
	}

	static List<Post> byAuthor(State s, String userId) {
		List<Post> posts = newest(s);
		posts.removeIf(p -> !p.userId.equals(userId));
		return posts;
	}

	/** data.feeds (one max_id page, or one page of page/count when paged) and data.total. */
	static Object feeds(Call c, List<Post> posts, boolean byPage) throws ApiError {
		List<Object> out = new ArrayList<Object>();
		for (Post p : byPage ? c.slice(posts, 20) : c.page(posts, p -> p.id, 20)) out.add(json(c.state, p));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("feeds", out);
		data.put("total", posts.size());
		return data;
	}

	/** The newest pinned posts of the audience, not paged. */
	static Object feedSuper(Call c) throws ApiError {
		List<Post> posts = newest(c.state, audience(c));
		posts.removeIf(p -> !p.isSuper);
		return feeds(c, posts.subList(0, Math.min(PINNED, posts.size())), true);
	}

	/** The audience's posts by votes and comments, the newer first among equals; paged by page. */
	static Object feedHot(Call c) throws ApiError {
		List<Post> posts = newest(c.state, audience(c));
		posts.sort(Comparator.comparingInt((Post p) -> p.voters.size() + CommentApi.count(c.state, "fans_feed", p.id)).reversed());
		return feeds(c, posts, true);
	}

	/** The caller's own posts and those of the users the caller follows. */
	static Object feed(Call c) throws ApiError {
		User me = c.requireUser();
		List<String> authors = c.state.followedIds(me, "");
		authors.add(me.id);
		List<Post> posts = newest(c.state);
		posts.removeIf(p -> !authors.contains(p.userId));
		return feeds(c, posts, false);
	}

	/** The posts on an activity's topic (its pid), from everyone. */
	static Object feedTopic(Call c) throws ApiError {
		String pid = c.require("pid");
		List<Post> posts = newest(c.state);
		posts.removeIf(p -> !pid.equals(p.pid));
		return feeds(c, posts, false);
	}

	static Object feedInfo(Call c) throws ApiError {
		Post p = PostApi.fanPost(c, "feed_id");
		return json(c.state, p);
	}

	/** The post of that id, null when there is none or it was deleted. */
	public static Post find(State s, String id) {
		for (Post p : s.fanPosts) {
			if (p.id.equals(id) && !p.deleted) return p;
		}
		return null;
	}

	// ---------------------------------------------------------------- publishing

	/**
	 * A post by the caller: content_type with its text and media (picture/audio URLs from
	 * /upload/file, link with source, its title), idol_id (the idol it speaks to; an unknown id is
	 * kept with no name), activity_id and pid (a post on an activity's topic, "#topic#text"),
	 * duration, send_type (1 = pinned). A fan's post is answered in the square's shape, an idol's
	 * goes into the idol feed and is answered in that shape.
	 */
	static Object add(Call c) throws ApiError {
		User me = c.requireUser();
		String type = c.require("content_type");
		Map<String, Object> given = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "content_type", "text", "picture", "audio", "video", "music", "link", "source",
				"duration", "pid" }) {
			given.put(k, c.param(k).trim());
		}
		String media = type.startsWith("text_") ? type.substring(5) : type;
		if (!type.matches("(text_)?(picture|audio|music|video|link)|text")) throw ApiError.badParam("content_type");
		if (type.startsWith("text") && given.get("text").toString().isEmpty()) throw ApiError.badParam("text");
		if (!"text".equals(type) && given.get(media).toString().isEmpty()) throw ApiError.badParam(media);
		Map<String, Object> body = State.contentBody(given);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Post post = null;
		Feed feed = null;
		if (me.isIdol()) {
			feed = new Feed();
			feed.userId = me.id;
			feed.createTime = now;
			feed.body = body;
		} else {
			post = new Post();
			post.userId = me.id;
			post.idolId = c.param("idol_id").trim();
			post.createTime = now;
			post.activityId = c.param("activity_id").trim();
			post.pid = body.get("pid").toString();
			String text = body.get("text").toString();
			if (text.matches("(?s)#[^#]+#.*")) post.topic = text.substring(1, text.indexOf('#', 1));
			post.isSuper = c.intParam("send_type", 0) == 1;
			body.put("idol_info", idolInfo(c.state, post.idolId));
			post.body = body;
		}
		for (AddHook h : new ArrayList<AddHook>(hooks.values())) h.adding(c, me, post, feed);
		if (feed != null) {
			feed.id = c.state.newId();
			c.state.idolFeeds.add(feed);
			return c.state.feedJson(feed);
		}
		post.id = c.state.newId();
		c.state.fanPosts.add(post);
		return json(c.state, post);
	}

	/** data{picture, hostname, title} of an http(s) link (its host as the title); 50000 for what is no web address. */
	static Object fetchInfo(Call c) throws ApiError {
		String link = c.require("link");
		String host = null;
		try {
			URI uri = new URI(link);
			if (uri.getScheme() != null && uri.getScheme().matches("https?")) host = uri.getHost();
		} catch (URISyntaxException e) {
			// no address: as below
		}
		if (host == null || !host.contains(".")) throw new ApiError("50000", "链接无效");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("picture", "");
		data.put("hostname", host);
		data.put("title", host);
		return data;
	}

	// ---------------------------------------------------------------- shapes and seed

	/** A post as SquareTrend.parseFeed reads it. */
	public static Map<String, Object> json(State s, Post p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("_id", p.id);
		m.put("is_recommend", p.recommend);
		int comments = CommentApi.count(s, "fans_feed", p.id);
		m.put("is_comment", comments >= HOT);
		m.put("is_super", p.isSuper);
		m.put("is_vote", p.voters.size() >= HOT);
		m.put("user_info", s.userInfo(s.users.get(p.userId)));
		m.put("short_url", s.base + "/share/" + p.id);
		m.put("comment_count", comments);
		m.put("vote_count", p.voters.size());
		m.put("forward_count", p.forwardCount);
		// the idols' comments on it
		m.put("comments", CommentApi.preview(s, "fans_feed", p.id, 3, true));
		m.put("votes", s.thumbs(p.voters));
		m.put("create_time", p.createTime);
		m.put("body", p.body);
		return m;
	}

	/** The idol a post speaks to (an unknown id has no name). */
	static Map<String, Object> idolInfo(State s, String idolId) {
		User idol = s.users.get(idolId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("_id", idolId);
		m.put("nickname", idol == null ? "" : idol.nickname);
		return m;
	}

	/** Seeds the posts of seed.json's "fans_posts" (user_id, idol_id, create_time, voters, content keys); returns the largest id. */
	@SuppressWarnings("unchecked")
	static BigInteger seed(State s, List<Map<String, Object>> seeded) {
		BigInteger max = BigInteger.ZERO;
		for (Map<String, Object> o : seeded) {
			Post p = new Post();
			p.id = o.get("_id").toString();
			p.userId = o.get("user_id").toString();
			p.idolId = o.get("idol_id").toString();
			p.createTime = o.get("create_time").toString();
			p.recommend = Boolean.TRUE.equals(o.get("is_recommend"));
			p.isSuper = Boolean.TRUE.equals(o.get("is_super"));
			if (o.get("voters") != null) p.voters.addAll((List<String>) o.get("voters"));
			p.body = State.contentBody(o);
			p.body.put("idol_info", idolInfo(s, p.idolId));
			s.fanPosts.add(p);
			max = max.max(new BigInteger(p.id, 16));
		}
		return max;
	}
}
