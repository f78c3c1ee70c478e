package server;

import java.math.BigInteger;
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
 * /comment/*: one store (State.comments) for the comments on fan posts, idol posts and activities,
 * each found by its parent's kind (parent_type fans_feed, idol_feed or activity) and id.
 */
final class CommentApi {

	private CommentApi() {
	}

	/** A comment or a reply ("reply" type: to replyUserId, on the comment replyCommentId). */
	static final class Comment {
		String id, parentType, parentId, userId, type = "text", text = "", audio = "", duration = "";
		String replyType = "comment", replyUserId = "", replyCommentId = "", createTime;
		int sendType;
		final List<String> supporters = new ArrayList<String>();
		final List<String> reporters = new ArrayList<String>();
	}

	/** A super sofa comment's support_count carries this offset, so it sorts first (the app keeps the low 16 bits). */
	static final int SUPER_OFFSET = 0x10000;

	static void install(Routes r) {
		r.on("comment/get_comments_sort_by", CommentApi::hot);
		r.on("comment/get_comments", CommentApi::latest);
		r.on("comment/add", CommentApi::add);
		r.on("comment/support", CommentApi::support);
		r.on("comment/report", CommentApi::report);
		r.on("comment/delete", CommentApi::delete);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- for the posts' and activities' JSON

	/** The comments on one post or activity, newest first. */
	static List<Comment> of(State s, String parentType, String parentId) {
		List<Comment> found = new ArrayList<Comment>();
		for (Comment c : s.comments) {
			if (c.parentType.equals(parentType) && c.parentId.equals(parentId)) found.add(0, c);
		}
		return found;
	}

	static int count(State s, String parentType, String parentId) {
		return of(s, parentType, parentId).size();
	}

	/** The preview a feed item or activity shows: its latest comments (only those by idols, for idolsOnly). */
	static List<Map<String, Object>> preview(State s, String parentType, String parentId, int most, boolean idolsOnly) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Comment c : of(s, parentType, parentId)) {
			if (out.size() < most && (!idolsOnly || s.users.get(c.userId).isIdol())) out.add(json(s, c));
		}
		return out;
	}

	/** The full comment (metadata/Comment): user_info is the author, reply the user replied to ({} for a comment). */
	static Map<String, Object> json(State s, Comment c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("_id", c.id);
		m.put("send_type", c.sendType);
		m.put("support_count", supportCount(c));
		m.put("comment_type", c.type);
		m.put("text", c.text);
		m.put("audio", c.audio);
		m.put("duration", c.duration);
		m.put("parent_id", c.parentId);
		m.put("parent_type", c.parentType);
		m.put("create_time", c.createTime);
		m.put("reply_type", c.replyType);
		m.put("reply_comment_id", c.replyCommentId);
		m.put("user_info", s.userInfo(s.users.get(c.userId)));
		User reply = "reply".equals(c.replyType) ? s.users.get(c.replyUserId) : null;
		m.put("reply", reply == null ? new LinkedHashMap<String, Object>() : s.userInfo(reply));
		return m;
	}

	private static int supportCount(Comment c) {
		return c.supporters.size() + (c.sendType == 1 ? SUPER_OFFSET : 0);
	}

	// ---------------------------------------------------------------- endpoints

	/** The parent a call names: its kind must be known, and it must exist. */
	static void requireParent(Call c, String type, String id) throws ApiError {
		if (!type.equals("fans_feed") && !type.equals("idol_feed") && !type.equals("activity")) {
			throw ApiError.badParam("parent_type");
		}
		if (type.equals("idol_feed") ? idolFeed(c.state, id) == null
				: type.equals("fans_feed") ? SquareApi.find(c.state, id) == null : ActivityApi.byId(c.state, id) == null) {
			throw new ApiError("20201", "内容不存在");
		}
	}

	static Feed idolFeed(State s, String id) {
		for (Feed f : s.idolFeeds) {
			if (f.id.equals(id) && !f.deleted) return f;
		}
		return null;
	}

	private static List<Comment> parentComments(Call c) throws ApiError {
		String type = c.require("parent_type"), id = c.require("parent_id");
		requireParent(c, type, id);
		return of(c.state, type, id);
	}

	/** Hot: by support_count (super sofas first), then newest first; page and count. */
	static Object hot(Call c) throws ApiError {
		List<Comment> all = parentComments(c);
		Comparator<Comment> order = Comparator.comparingInt(CommentApi::supportCount);
		all.sort("1".equals(c.param("sort")) ? order : order.reversed());
		List<Comment> page = c.slice(all, 20);
		int seen = (c.intParam("page", 1) - 1) * c.intParam("count", 20) + page.size();
		return list(c, page, all.size(), seen < all.size());
	}

	/** All: newest first, since_id/max_id and count. */
	static Object latest(Call c) throws ApiError {
		List<Comment> all = parentComments(c);
		List<Comment> page = c.page(all, x -> x.id, 20);
		boolean more = !page.isEmpty() && all.indexOf(page.get(page.size() - 1)) < all.size() - 1;
		return list(c, page, all.size(), more);
	}

	private static Object list(Call c, List<Comment> page, int total, boolean more) {
		List<Object> out = new ArrayList<Object>();
		for (Comment x : page) out.add(json(c.state, x));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("has_more", more);
		data.put("total", total);
		data.put("comments", out);
		return data;
	}

	/** A text or voice comment, or a reply to reply_id; the reply is the new comment. */
	static Object add(Call c) throws ApiError {
		User me = c.requireUser();
		Comment x = new Comment();
		x.parentType = c.require("parent_type");
		x.parentId = c.require("parent_id");
		requireParent(c, x.parentType, x.parentId);
		x.type = "audio".equals(c.param("comment_type")) ? "audio" : "text";
		if (x.type.equals("audio")) {
			x.audio = c.require("audio");
			x.duration = c.param("duration");
		} else {
			x.text = c.require("text");
		}
		x.replyUserId = c.param("reply_id");
		if ("reply".equals(c.param("reply_type"))) {
			if (c.state.users.get(x.replyUserId) == null) throw ApiError.badParam("reply_id");
			x.replyType = "reply";
			x.replyCommentId = c.param("reply_comment_id");
		}
		x.sendType = c.intParam("send_type", 0) == 1 ? 1 : 0;
		if (x.sendType == 1) MallApi.use(c.state, me, "super_sofa");
		x.userId = me.id;
		x.id = c.state.newId();
		x.createTime = now();
		c.state.comments.add(x);
		if (me.isIdol()) c.state.idolFeeds.add(idolItem(c.state, x));
		MessageApi.onComment(c.state, me, json(c.state, x));
		return json(c.state, x);
	}

	/** An idol's comment also goes into the idol feed, as a comment item that quotes the post. */
	static Feed idolItem(State s, Comment x) {
		Feed f = new Feed();
		f.id = s.newId();
		f.userId = x.userId;
		f.feedType = "comment";
		f.createTime = x.createTime;
		f.commentId = x.id;
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		Map<String, Object> to = new LinkedHashMap<String, Object>();
		String toId = x.replyType.equals("reply") ? x.replyUserId : MessageApi.author(s, x.parentType, x.parentId);
		to.put("nickname", s.users.get(toId).nickname);
		body.put("reply", to);
		body.put("reply_type", x.replyType);
		body.put("comment_type", x.type);
		body.put("text", x.text);
		body.put("audio", x.audio);
		body.put("duration", x.duration);
		f.body = body;
		return f;
	}

	static Comment byId(State s, String id) {
		for (Comment c : s.comments) {
			if (c.id.equals(id)) return c;
		}
		return null;
	}

	/** The kind of post an idol feed item quotes: "" for none. */
	static String referenceType(State s, Feed f) {
		return f.commentId.isEmpty() ? "" : byId(s, f.commentId).parentType;
	}

	/**
	 * The post or activity an idol feed item quotes ({"status":0} once it is deleted), with the comment the
	 * idol answered ("comment") and the answer ("idol_reply") when it was a reply.
	 */
	static Map<String, Object> reference(State s, Feed f) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (f.commentId.isEmpty()) return m;
		Comment x = byId(s, f.commentId);
		Feed feed = x.parentType.equals("idol_feed") ? idolFeed(s, x.parentId) : null;
		SquareApi.Post post = x.parentType.equals("fans_feed") ? SquareApi.find(s, x.parentId) : null;
		if (feed != null) m.putAll(s.feedJson(feed));
		if (post != null) {
			m.putAll(SquareApi.json(s, post));
			m.put("feed_type", "content");
		}
		ActivityApi.Activity a = x.parentType.equals("activity") ? ActivityApi.byId(s, x.parentId) : null;
		if (a != null) {
			Map<String, Object> activity = ActivityApi.json(s, a, null);
			m.put("_id", a.id);
			m.put("user_info", activity.get("user_info"));
			m.put("body", activity);
		}
		m.put("status", m.isEmpty() ? 0 : 1);
		Comment answered = x.replyType.equals("reply") ? byId(s, x.replyCommentId) : null;
		if (answered != null) {
			m.put("comment", json(s, answered));
			m.put("idol_reply", json(s, x));
		}
		return m;
	}

	private static Comment find(Call c) throws ApiError {
		String id = c.require("comment_id");
		for (Comment x : parentComments(c)) {
			if (x.id.equals(id)) return x;
		}
		throw new ApiError("20201", "评论不存在");
	}

	/** Toggles the caller's support ("顶"): data.is_support is the new state. */
	static Object support(Call c) throws ApiError {
		User me = c.requireUser();
		Comment x = find(c);
		boolean on = !x.supporters.remove(me.id);
		if (on) x.supporters.add(me.id);
		return ActivityApi.flag("is_support", on);
	}

	/** Records a report (also from a caller who is not logged in). */
	static Object report(Call c) throws ApiError {
		User me = c.user();
		find(c).reporters.add(me == null ? "" : me.id);
		return UserApi.ok();
	}

	/** Deletes the caller's own comment; the post's count and preview follow. */
	static Object delete(Call c) throws ApiError {
		User me = c.requireUser();
		Comment x = find(c);
		if (!x.userId.equals(me.id)) throw new ApiError("20202", "只能删除自己的评论");
		c.state.comments.remove(x);
		for (Feed f : c.state.idolFeeds) {
			if (f.commentId.equals(x.id)) f.deleted = true;
		}
		return UserApi.ok();
	}

	// ---------------------------------------------------------------- seed

	/** The seed's "comments": returns the largest id, which the server's new ids follow. */
	@SuppressWarnings("unchecked")
	static BigInteger seed(State s, Object seeded) {
		BigInteger max = BigInteger.ZERO;
		if (seeded == null) return max;
		for (Map<String, Object> o : (List<Map<String, Object>>) seeded) {
			Comment x = new Comment();
			x.id = (String) o.get("_id");
			x.parentType = (String) o.get("parent_type");
			x.parentId = (String) o.get("parent_id");
			x.userId = (String) o.get("user_id");
			x.text = (String) o.get("text");
			x.createTime = (String) o.get("create_time");
			if (o.get("reply_id") != null) {
				x.replyType = "reply";
				x.replyUserId = (String) o.get("reply_id");
				x.replyCommentId = (String) o.get("reply_comment_id");
			}
			if (o.get("supporters") != null) x.supporters.addAll((List<String>) o.get("supporters"));
			s.comments.add(x);
			max = max.max(new BigInteger(x.id, 16));
		}
		return max;
	}
}
