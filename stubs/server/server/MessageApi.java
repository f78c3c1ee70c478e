package server;

import java.util.LinkedHashMap;
import java.util.Map;

import server.State.Message;
import server.State.User;

/** /message/*: the caller's notifications. */
final class MessageApi {

	private MessageApi() {
	}

	static void install(Routes r) {
		r.on("message/unread_count", MessageApi::unreadCount);
	}

	/** Unread notifications from idols and from fans, unread private messages, and their sum. */
	static Object unreadCount(Call c) throws ApiError {
		User me = c.requireUser();
		int idol = 0, fans = 0, priv = 0;
		for (Message m : c.state.messages) {
			if (m.read || !m.to.equals(me.id)) continue;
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
}
