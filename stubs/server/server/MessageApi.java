package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.State.Feed;
import server.State.Message;
import server.State.User;

/**
 * /message/*: the caller's notifications (comments, votes, supports and joins of others on the
 * caller's posts, in the fans list or, when the actor is an idol, the idol list) and the unread
 * counts; /user/add_clientid, the push service's id of the caller's phone.
 */
final class MessageApi {

	private MessageApi() {
	}

	static void install(Routes r) {
		r.on("message/unread_count", MessageApi::unreadCount);
		r.on("message/get_fans_messages", c -> list(c, "fans"));
		r.on("message/get_idol_messages", c -> list(c, "idol"));
		r.on("message/read", MessageApi::read);
		r.on("message/delete_message", MessageApi::delete);
		r.on("user/add_clientid", MessageApi::addClientId);
	}

	/** Unread notifications from idols and from fans, unread private messages, and their sum. */
	static Object unreadCount(Call c) throws ApiError {
		User me = c.requireUser();
		int idol = 0, fans = 0, priv = 0;
		for (Message m : c.state.messages) {
			if (m.read || !m.to.equals(me.id) || m.deletedBy.contains(me.id)) continue;
			if ("idol".equals(m.kind)) idol++;
			else if ("fans".equals(m.kind)) fans++;
			else priv++;
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("message_count", idol + fans + priv);
		data.put("idol_message_count", idol);
		data.put("fans_message_count", fans);
		data.put("private_message_count", priv);
		return data;
	}

	/** data.messages: the caller's notifications of one kind, newest first (MessageBean). */
	static Object list(Call c, String kind) throws ApiError {
		User me = c.requireUser();
		List<Message> mine = new ArrayList<Message>();
		for (Message m : c.state.messages) {
			if (m.to.equals(me.id) && kind.equals(m.kind)) mine.add(0, m);
		}
		List<Object> messages = new ArrayList<Object>();
		for (Message m : c.page(mine, m -> m.id, 20)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("_id", m.id);
			item.put("message_type", m.type);
			item.put("create_time", m.createTime);
			item.put("read", m.read ? 1 : 0);
			item.put("body", m.body);
			messages.add(item);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("messages", messages);
		return data;
	}

	/** Marks all the caller's messages of message_type fans_message, idol_message or private_message read. */
	static Object read(Call c) throws ApiError {
		User me = c.requireUser();
		String type = c.require("message_type");
		if (!type.matches("(fans|idol|private)_message")) throw ApiError.badParam("message_type");
		String kind = type.substring(0, type.indexOf('_'));
		for (Message m : c.state.messages) {
			if (m.to.equals(me.id) && kind.equals(m.kind)) m.read = true;
		}
		return UserApi.ok();
	}

	/** Deletes one of the caller's notifications. */
	static Object delete(Call c) throws ApiError {
		User me = c.requireUser();
		String id = c.require("message_id");
		for (Iterator<Message> it = c.state.messages.iterator(); it.hasNext();) {
			Message m = it.next();
			if (m.id.equals(id) && m.to.equals(me.id) && !"private".equals(m.kind)) {
				it.remove();
				return UserApi.ok();
			}
		}
		throw new ApiError("20201", "消息不存在");
	}

	static Object addClientId(Call c) throws ApiError {
		c.requireUser().clientId = c.param("client_id").trim();
		return UserApi.ok();
	}

	// ---------------------------------------------------------------- notifications made by other modules

	/** /comment/add's part: the new comment (CommentApi.json) tells the parent's author and, for a reply, the user replied to. */
	static void onComment(State s, User actor, Map<String, Object> comment) {
		String type = (String) comment.get("parent_type"), id = (String) comment.get("parent_id");
		Set<Object> to = new LinkedHashSet<Object>();
		to.add(author(s, type, id));
		to.add(((Map<?, ?>) comment.get("reply")).get("_id"));
		for (Object user : to) {
			if (user == null || user.equals(actor.id) || !s.users.containsKey(user)) continue;
			Message m = notification(s, actor, (String) user, "comment", type, id);
			m.body.put("is_report", false);
			for (String k : new String[] { "comment_type", "text", "duration", "audio", "user_info", "reply" }) {
				m.body.put(k, comment.get(k));
			}
			if (((Map<?, ?>) comment.get("reply")).isEmpty()) m.body.remove("reply");
			s.messages.add(m);
		}
	}

	/**
	 * A vote, support or join (type) of actor's on the user to's parent: gathered with the earlier
	 * ones on the same parent into one message, which comes to the top unread. None to oneself.
	 */
	@SuppressWarnings("unchecked")
	static void gathered(State s, User actor, String to, String type, String parentType, String parentId) {
		if (actor.id.equals(to) || !s.users.containsKey(to)) return;
		Message m = notification(s, actor, to, type, parentType, parentId);
		List<Object> users = new ArrayList<Object>();
		users.add(s.userInfo(actor));
		for (Iterator<Message> it = s.messages.iterator(); it.hasNext();) {
			Message old = it.next();
			if (old.to.equals(to) && old.kind.equals(m.kind) && type.equals(old.type) && parentId.equals(old.body.get("parent_id"))) {
				for (Object u : (List<Object>) old.body.get("user_infos")) {
					if (!actor.id.equals(((Map<String, Object>) u).get("_id"))) users.add(u);
				}
				it.remove();
			}
		}
		m.body.put("user_count", users.size());
		m.body.put("user_infos", users);
		s.messages.add(m);
	}

	/** The user who wrote a fan post or idol post, or published an activity; null when there is none. */
	static String author(State s, String parentType, String parentId) {
		if ("fans_feed".equals(parentType)) {
			SquareApi.Post p = SquareApi.find(s, parentId);
			return p == null ? null : p.userId;
		}
		if ("idol_feed".equals(parentType)) {
			Feed f = CommentApi.idolFeed(s, parentId);
			return f == null ? null : f.userId;
		}
		ActivityApi.Activity a = ActivityApi.byId(s, parentId);
		return a == null ? null : a.userId;
	}

	/** A notification to the user to, in the idol list when the actor is an idol, else in the fans list; an activity's pid is its id. */
	private static Message notification(State s, User actor, String to, String type, String parentType, String parentId) {
		Message m = new Message();
		m.id = s.newId();
		m.to = to;
		m.from = actor.id;
		m.kind = actor.isIdol() ? "idol" : "fans";
		m.type = type;
		m.createTime = CommentApi.now();
		m.body.put("pid", "activity".equals(parentType) ? parentId : "");
		m.body.put("parent_type", parentType);
		m.body.put("parent_id", parentId);
		return m;
	}

	// ---------------------------------------------------------------- seed

	/**
	 * Runs after the other modules' seeds: the notifications their seeded comments, votes and
	 * supports make, and the seed's letters ("messages": from, to, private_type, text, create_time),
	 * made as the endpoints make them, at their seeded times (an activity's joins at its start); ids follow the times.
	 */
	static void seed(State s, List<Map<String, Object>> letters) {
		for (CommentApi.Comment x : s.comments) {
			at(s, x.createTime, () -> onComment(s, s.users.get(x.userId), CommentApi.json(s, x)));
		}
		for (SquareApi.Post p : s.fanPosts) {
			for (String voter : p.voters) {
				at(s, p.createTime, () -> gathered(s, s.users.get(voter), p.userId, "vote", "fans_feed", p.id));
			}
		}
		for (Feed f : s.idolFeeds) {
			for (String supporter : f.supporters) {
				at(s, f.createTime, () -> gathered(s, s.users.get(supporter), f.userId, "support", "idol_feed", f.id));
			}
		}
		for (ActivityApi.Activity a : s.activities) {
			for (ActivityApi.Member j : a.joins) {
				at(s, ActivityApi.TIME.format(a.start), () -> gathered(s, s.users.get(j.userId), a.userId, "join", "activity", a.id));
			}
		}
		for (Map<String, Object> o : letters) {
			at(s, (String) o.get("create_time"),
					() -> PrivateApi.send(s, s.users.get(o.get("from")), (String) o.get("to"), (String) o.get("private_type"), o));
		}
		s.messages.sort(Comparator.comparing((Message m) -> m.createTime));
		for (Message m : s.messages) m.id = s.newId();
	}

	/** Runs make; the messages it makes get the time. */
	private static void at(State s, String time, Runnable make) {
		Set<Message> before = new HashSet<Message>(s.messages);
		make.run();
		for (Message m : s.messages) {
			if (!before.contains(m)) m.createTime = time;
		}
	}
}
