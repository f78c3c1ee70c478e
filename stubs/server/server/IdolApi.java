package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.State.Feed;
import server.State.User;

/** /idol/*: the idol lists and the idols' posts. */
final class IdolApi {

	private IdolApi() {
	}

	static void install(Routes r) {
		r.on("idol/list", c -> idols(c, all(c.state)));
		r.on("idol/search", IdolApi::search);
		r.on("idol/recommend_newest", IdolApi::recommendNewest);
		r.on("idol/feed", IdolApi::feed);
		r.on("idol/feed_user", IdolApi::feedUser);
		r.on("idol/feed_info", IdolApi::feedInfo);
		r.on("idol/unread_count", IdolApi::unreadCount);
		r.on("idol/support", IdolApi::support);
	}

	/** Every idol account, newest first. */
	static List<User> all(State s) {
		List<User> idols = new ArrayList<User>();
		for (User u : s.users.values()) {
			if (u.isIdol()) idols.add(0, u);
		}
		return idols;
	}

	/** data.idols: sorted by sort_field (hot or weights; sort=-1 descending), one page of them. */
	static Object idols(Call c, List<User> idols) throws ApiError {
		Comparator<User> order = "weights".equals(c.param("sort_field")) ? Comparator.comparingLong(u -> u.weights)
				: Comparator.comparingLong(u -> u.hot);
		idols.sort("1".equals(c.param("sort")) ? order : order.reversed());
		User viewer = c.user();
		List<Object> out = new ArrayList<Object>();
		for (User u : c.slice(idols, 20)) out.add(c.state.userJson(u, viewer));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("idols", out);
		data.put("total", idols.size());
		return data;
	}

	static Object search(Call c) throws ApiError {
		String keyword = c.require("keyword").toLowerCase();
		List<User> found = new ArrayList<User>();
		for (User u : all(c.state)) {
			if (u.nickname.toLowerCase().contains(keyword) || u.username.toLowerCase().contains(keyword)) found.add(u);
		}
		return idols(c, found);
	}

	/** data.recommend: the idols marked recommended; data.newest: the three latest idol accounts. */
	static Object recommendNewest(Call c) throws ApiError {
		User viewer = c.user();
		List<Object> recommend = new ArrayList<Object>();
		List<Object> newest = new ArrayList<Object>();
		for (User u : all(c.state)) {
			if (u.recommend) recommend.add(c.state.userJson(u, viewer));
			if (newest.size() < 3) newest.add(c.state.userJson(u, viewer));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("recommend", recommend);
		data.put("newest", newest);
		return data;
	}

	/** Posts of the given authors, newest first. */
	static List<Feed> feedsOf(State s, List<String> authors) {
		List<Feed> feeds = new ArrayList<Feed>();
		for (Feed f : s.idolFeeds) {
			if (!f.deleted && authors.contains(f.userId)) feeds.add(f);
		}
		feeds.sort(Comparator.comparing((Feed f) -> f.id).reversed());
		return feeds;
	}

	static Object feeds(Call c, List<Feed> feeds) throws ApiError {
		List<Object> out = new ArrayList<Object>();
		for (Feed f : c.page(feeds, f -> f.id, 20)) out.add(c.state.feedJson(f));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("feeds", out);
		data.put("total", feeds.size());
		return data;
	}

	/** The posts of the idols the caller follows (token, else idol_ids). */
	static Object feed(Call c) throws ApiError {
		return feeds(c, feedsOf(c.state, c.state.followedIds(c.user(), c.param("idol_ids"))));
	}

	static Object feedUser(Call c) throws ApiError {
		List<String> author = new ArrayList<String>();
		author.add(c.require("idol_id"));
		return feeds(c, feedsOf(c.state, author));
	}

	static Object feedInfo(Call c) throws ApiError {
		return c.state.feedJson(PostApi.idolPost(c, "feed_id"));
	}

	/** Supports the post, or takes the caller's support back: data.is_support is the new state. */
	static Object support(Call c) throws ApiError {
		User me = c.requireUser();
		Feed f = PostApi.idolPost(c, "idol_feed_id");
		boolean now = !f.supporters.remove(me.id);
		if (now) f.supporters.add(me.id);
		if (now) MessageApi.gathered(c.state, me, f.userId, "support", "idol_feed", f.id);
		return ActivityApi.flag("is_support", now);
	}

	/** data.count: posts of the followed idols newer than since_id. */
	static Object unreadCount(Call c) throws ApiError {
		String since = c.param("since_id").trim();
		int count = 0;
		for (Feed f : feedsOf(c.state, c.state.followedIds(c.user(), c.param("idol_ids")))) {
			if (f.id.compareTo(since) > 0) count++;
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("count", count);
		return data;
	}
}
