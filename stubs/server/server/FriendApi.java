package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.State.Follow;
import server.State.User;

/** /friend/*: follow edges. */
final class FriendApi {

	private FriendApi() {
	}

	static void install(Routes r) {
		r.on("friend/add", FriendApi::add);
		r.on("friend/delete", FriendApi::delete);
		r.on("friend/idol_list", c -> friends(c, true));
		r.on("friend/fans_list", c -> friends(c, false));
	}

	/** Follows each id of the comma list friend_ids; oneself, unknown ids and existing edges are skipped. */
	static Object add(Call c) throws ApiError {
		User me = c.requireUser();
		State s = c.state;
		for (String id : c.param("friend_ids").split(",")) {
			User to = s.users.get(id.trim());
			if (to == null || to == me || s.follow(me.id, to.id) != null) continue;
			Follow f = new Follow();
			f.id = s.newId();
			f.from = me.id;
			f.to = to.id;
			s.follows.add(f);
			to.hot++;
		}
		return UserApi.ok();
	}

	static Object delete(Call c) throws ApiError {
		User me = c.requireUser();
		State s = c.state;
		for (String id : c.param("friend_ids").split(",")) {
			Follow f = s.follow(me.id, id.trim());
			if (f == null) continue;
			s.follows.remove(f);
			s.users.get(f.to).hot--;
		}
		return UserApi.ok();
	}

	/**
	 * data.friends: whom user_id (else the caller) follows (following), or who follows them, of role
	 * friend_role, newest edge first.
	 */
	static Object friends(Call c, boolean following) throws ApiError {
		User viewer = c.user();
		String userId = c.param("user_id").trim();
		User subject = userId.isEmpty() ? c.requireUser() : c.state.users.get(userId);
		if (subject == null) throw new ApiError("20105", "用户不存在");
		String role = c.param("friend_role").trim();
		List<Follow> edges = new ArrayList<Follow>();
		for (Follow f : c.state.follows) {
			if ((following ? f.from : f.to).equals(subject.id)
					&& (role.isEmpty() || role.equals(c.state.users.get(following ? f.to : f.from).role))) {
				edges.add(0, f);
			}
		}
		List<Object> friends = new ArrayList<Object>();
		for (Follow f : c.page(edges, f -> f.id, 20)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("_id", f.id);
			item.put("friend", c.state.userJson(c.state.users.get(following ? f.to : f.from), viewer));
			friends.add(item);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("friends", friends);
		data.put("total", edges.size());
		return data;
	}
}
