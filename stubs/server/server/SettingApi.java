package server;

import server.State.Feed;
import server.State.User;

/** /user/update_notification (the push switches of the remind settings) and /other/forward (a share that went out). */
final class SettingApi {

	private SettingApi() {
	}

	static void install(Routes r) {
		r.on("user/update_notification", SettingApi::updateNotification);
		r.on("other/forward", SettingApi::forward);
	}

	/** comment_notification and/or letter_notification, 1 (push on) or 0 (off): the flags of the login reply. */
	static Object updateNotification(Call c) throws ApiError {
		User u = c.requireUser();
		if (!c.has("comment_notification") && !c.has("letter_notification")) throw ApiError.badParam("comment_notification");
		if (c.has("comment_notification")) u.commentFlag = flag(c, "comment_notification");
		if (c.has("letter_notification")) u.letterFlag = flag(c, "letter_notification");
		return UserApi.ok();
	}

	private static int flag(Call c, String name) throws ApiError {
		int v = c.intParam(name, -1);
		if (v != 0 && v != 1) throw ApiError.badParam(name);
		return v;
	}

	/**
	 * A share of feed_id that went out (logged out too): one more on an idol's or a fan's post
	 * (its forward_count); an activity keeps no count, it must exist.
	 */
	static Object forward(Call c) throws ApiError {
		String id = c.require("feed_id");
		String type = c.require("feed_type");
		if ("fans_feed".equals(type)) {
			SquareApi.Post p = SquareApi.find(c.state, id);
			if (p != null) {
				p.forwardCount++;
				return UserApi.ok();
			}
		} else if ("idol_feed".equals(type)) {
			Feed f = CommentApi.idolFeed(c.state, id);
			if (f != null) {
				f.forwardCount++;
				return UserApi.ok();
			}
		} else if ("activity".equals(type)) {
			if (ActivityApi.byId(c.state, id) != null) return UserApi.ok();
		} else {
			throw ApiError.badParam("feed_type");
		}
		throw new ApiError("20201", "内容不存在");
	}
}
