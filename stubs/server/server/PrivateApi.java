package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.State.Message;
import server.State.User;

/**
 * /private/*: letters between two users (State.Message of kind private, from the sender to the
 * recipient). Each side sees them until it deletes them; the recipient's unread ones count in
 * /message/unread_count and in the conversation's count until it reads the conversation.
 */
final class PrivateApi {

	private PrivateApi() {
	}

	static void install(Routes r) {
		r.on("private/home_timeline", PrivateApi::homeTimeline);
		r.on("private/user_timeline", PrivateApi::userTimeline);
		r.on("private/add", PrivateApi::add);
		r.on("private/delete", PrivateApi::delete);
	}

	/** data.messages: the caller's conversations, each as its latest letter with count = unread letters in it; newest first. */
	static Object homeTimeline(Call c) throws ApiError {
		User me = c.requireUser();
		Map<String, Message> latest = new LinkedHashMap<String, Message>();
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		for (Message m : c.state.messages) {
			if (!sees(m, me)) continue;
			String partner = partner(m, me);
			latest.remove(partner);
			latest.put(partner, m);
			if (!m.read && m.to.equals(me.id)) unread.merge(partner, 1, Integer::sum);
		}
		List<Message> threads = new ArrayList<Message>(latest.values());
		java.util.Collections.reverse(threads);
		List<Object> messages = new ArrayList<Object>();
		for (Message m : c.page(threads, m -> m.id, 20)) {
			Map<String, Object> item = json(c.state, m, me);
			item.put("count", unread.getOrDefault(partner(m, me), 0));
			messages.add(item);
		}
		return wrap(messages);
	}

	/** data.messages: the caller's letters with friend_id, newest first; the friend's letters to the caller are now read. */
	static Object userTimeline(Call c) throws ApiError {
		User me = c.requireUser();
		User friend = friend(c);
		List<Message> talk = new ArrayList<Message>();
		for (Message m : c.state.messages) {
			if (!sees(m, me) || !partner(m, me).equals(friend.id)) continue;
			talk.add(0, m);
			if (m.to.equals(me.id)) m.read = true;
		}
		List<Object> messages = new ArrayList<Object>();
		for (Message m : c.page(talk, m -> m.id, 20)) messages.add(json(c.state, m, me));
		return wrap(messages);
	}

	/** Sends friend_id a letter: private_type text (text=...) or audio (audio=<url>, duration); data = the letter. */
	static Object add(Call c) throws ApiError {
		User me = c.requireUser();
		User friend = friend(c);
		if (friend == me) throw ApiError.badParam("friend_id");
		String type = c.require("private_type");
		if (!type.equals("text") && !type.equals("audio")) throw ApiError.badParam("private_type");
		Map<String, Object> given = new LinkedHashMap<String, Object>();
		given.put(type, c.require(type));
		given.put("duration", c.param("duration"));
		return json(c.state, send(c.state, me, friend.id, type, given), me);
	}

	/** Deletes a letter from the caller's view (the other side keeps it). */
	static Object delete(Call c) throws ApiError {
		User me = c.requireUser();
		String id = c.require("message_id");
		for (Message m : c.state.messages) {
			if (m.id.equals(id) && sees(m, me)) {
				m.deletedBy.add(me.id);
				if (m.deletedBy.contains(m.from) && m.deletedBy.contains(m.to)) c.state.messages.remove(m);
				return UserApi.ok();
			}
		}
		throw new ApiError("20201", "消息不存在");
	}

	/** Stores a letter from one user to another (given holds text or audio, and duration). */
	static Message send(State s, User from, String to, String type, Map<String, Object> given) {
		Message m = new Message();
		m.id = s.newId();
		m.kind = "private";
		m.from = from.id;
		m.to = to;
		m.type = type;
		m.createTime = CommentApi.now();
		for (String k : new String[] { "text", "audio", "duration" }) {
			Object v = given.get(k);
			m.body.put(k, v == null ? "" : v.toString());
		}
		s.messages.add(m);
		return m;
	}

	private static User friend(Call c) throws ApiError {
		User friend = c.state.users.get(c.require("friend_id"));
		if (friend == null) throw new ApiError("20105", "用户不存在");
		return friend;
	}

	private static boolean sees(Message m, User me) {
		return "private".equals(m.kind) && (m.from.equals(me.id) || m.to.equals(me.id)) && !m.deletedBy.contains(me.id);
	}

	private static String partner(Message m, User me) {
		return m.from.equals(me.id) ? m.to : m.from;
	}

	/** A letter as the viewer sees it: user_info is always the viewer, friend_info the other side. */
	private static Map<String, Object> json(State s, Message m, User viewer) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("_id", m.id);
		item.put("private_type", m.type);
		item.put("create_time", m.createTime);
		item.put("is_owner", m.from.equals(viewer.id));
		item.put("user_info", s.userInfo(viewer));
		item.put("friend_info", s.userInfo(s.users.get(partner(m, viewer))));
		item.putAll(m.body);
		return item;
	}

	private static Map<String, Object> wrap(List<Object> messages) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("messages", messages);
		return data;
	}
}
