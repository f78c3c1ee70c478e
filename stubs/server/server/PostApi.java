package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.SquareApi.Post;
import server.State.Feed;
import server.State.User;

/**
 * What is done to a post: /fans/vote and who voted (/fans/get_vote), who supported an idol's post
 * (/idol/get_support), /other/report and /other/delete.
 */
final class PostApi {

	private PostApi() {
	}

	/** A report of a post (reporter "" when not logged in). */
	static final class Report {
		String feedType, feedId, userId;
	}

	static void install(Routes r) {
		r.on("fans/vote", PostApi::vote);
		r.on("fans/get_vote", c -> members(c, "votes", fanPost(c, "fans_feed_id").voters));
		r.on("idol/get_support", c -> members(c, "supports", idolPost(c, "idol_feed_id").supporters));
		r.on("other/report", PostApi::report);
		r.on("other/delete", PostApi::delete);
	}

	static Post fanPost(Call c, String param) throws ApiError {
		Post p = SquareApi.find(c.state, c.require(param));
		if (p == null) throw new ApiError("20201", "内容不存在");
		return p;
	}

	static Feed idolPost(Call c, String param) throws ApiError {
		Feed f = CommentApi.idolFeed(c.state, c.require(param));
		if (f == null) throw new ApiError("20201", "内容不存在");
		return f;
	}

	/** Toggles the caller's vote ("赞") on a fan's post: data.is_vote is the new state. */
	static Object vote(Call c) throws ApiError {
		User me = c.requireUser();
		Post p = fanPost(c, "fans_feed_id");
		boolean on = !p.voters.remove(me.id);
		if (on) p.voters.add(me.id);
		if (on) MessageApi.gathered(c.state, me, p.userId, "vote", "fans_feed", p.id);
		return ActivityApi.flag("is_vote", on);
	}

	/**
	 * data.<key>: the voters or supporters of the given role (idol or fans), newest first; each
	 * item's _id is the member's id, which max_id names to go on after it.
	 */
	static Object members(Call c, String key, List<String> userIds) throws ApiError {
		String role = c.require("role"), max = c.param("max_id").trim();
		List<Object> out = new ArrayList<Object>();
		boolean after = max.isEmpty();
		int count = c.intParam("count", 40);
		for (int i = userIds.size() - 1; i >= 0 && out.size() < count; i--) {
			User u = c.state.users.get(userIds.get(i));
			if (after && u.role.equals(role)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("_id", u.id);
				m.put("user_info", c.state.userInfo(u));
				out.add(m);
			}
			after |= u.id.equals(max);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, out);
		return data;
	}

	/** Records a report of a post, also from a caller who is not logged in. */
	static Object report(Call c) throws ApiError {
		Report r = new Report();
		r.feedType = c.param("feed_type").isEmpty() ? "fans_feed" : c.param("feed_type");
		r.feedId = r.feedType.equals("idol_feed") ? idolPost(c, "feed_id").id : fanPost(c, "feed_id").id;
		User me = c.user();
		r.userId = me == null ? "" : me.id;
		c.state.reports.add(r);
		return UserApi.ok();
	}

	/** Deletes the caller's own post (feed_type fans_feed or idol_feed): it leaves every feed. */
	static Object delete(Call c) throws ApiError {
		User me = c.requireUser();
		if ("idol_feed".equals(c.param("feed_type"))) {
			Feed f = idolPost(c, "feed_id");
			if (!f.userId.equals(me.id)) throw new ApiError("20202", "只能删除自己的内容");
			f.deleted = true;
		} else {
			Post p = fanPost(c, "feed_id");
			if (!p.userId.equals(me.id)) throw new ApiError("20202", "只能删除自己的内容");
			p.deleted = true;
		}
		return UserApi.ok();
	}
}
