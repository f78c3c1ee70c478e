package server;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

	/**
	 * A comment (or reply) of actor's to the user to, on the parent (parentType idol_feed, fans_feed
	 * or activity, parentId, pid): comment holds comment_type, text, audio, duration and, for a
	 * reply, reply (the user replied to). None to oneself.
	 */
	static void commented(State s, User actor, String to, String parentType, String parentId, String pid,
			Map<String, Object> comment) {
		if (actor.id.equals(to) || !s.users.containsKey(to)) return;
		Message m = notification(s, actor, to, "comment", parentType, parentId, pid);
		m.body.put("is_report", false);
		for (String k : new String[] { "comment_type", "text", "duration", "audio" }) {
			Object v = comment.get(k);
			m.body.put(k, v == null ? "" : v.toString());
		}
		m.body.put("user_info", s.userInfo(actor));
		if (comment.get("reply") instanceof Map && !((Map<?, ?>) comment.get("reply")).isEmpty()) {
			m.body.put("reply", comment.get("reply"));
		}
		s.messages.add(m);
	}

	/**
	 * A vote, support or join (type) of actor's on the user to's parent: gathered with the earlier
	 * ones on the same parent into one message, which comes to the top unread. None to oneself.
	 */
	@SuppressWarnings("unchecked")
	static void gathered(State s, User actor, String to, String type, String parentType, String parentId, String pid) {
		if (actor.id.equals(to) || !s.users.containsKey(to)) return;
		Message m = notification(s, actor, to, type, parentType, parentId, pid);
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

	private static Message notification(State s, User actor, String to, String type, String parentType,
			String parentId, String pid) {
		Message m = new Message();
		m.id = s.newId();
		m.to = to;
		m.from = actor.id;
		m.kind = actor.isIdol() ? "idol" : "fans";
		m.type = type;
		m.createTime = now();
		m.body.put("pid", pid == null ? "" : pid);
		m.body.put("parent_type", parentType);
		m.body.put("parent_id", parentId);
		return m;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- seed

	/**
	 * The seed's "messages": letters (private_type, text) and comment notifications (message_type
	 * comment, parent_type, parent_id, text), each from one seeded user to another, made as the
	 * endpoints make them; returns the largest id.
	 */
	static BigInteger seed(State s, List<Map<String, Object>> seed) {
		BigInteger max = BigInteger.ZERO;
		for (Map<String, Object> o : seed) {
			User from = s.users.get(o.get("from"));
			String to = (String) o.get("to");
			int before = s.messages.size();
			if (o.containsKey("private_type")) {
				PrivateApi.send(s, from, to, (String) o.get("private_type"), o);
			} else {
				commented(s, from, to, (String) o.get("parent_type"), (String) o.get("parent_id"), "", o);
			}
			Message m = s.messages.get(before);
			m.id = (String) o.get("_id");
			m.createTime = (String) o.get("create_time");
			max = max.max(new BigInteger(m.id, 16));
		}
		return max;
	}
}
