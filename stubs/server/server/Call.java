package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One API call: its parameters (query, form or multipart fields), uploaded parts and the caller. */
public final class Call {

	/** A file part of a multipart body, or the whole raw body of an upload. */
	public static final class Part {
		public final String fileName;
		public final String contentType;
		public final byte[] bytes;

		Part(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName == null ? "" : fileName;
			this.contentType = contentType == null ? "" : contentType;
			this.bytes = bytes;
		}
	}

	public final State state;
	public final List<Part> files = new ArrayList<Part>();
	private final Map<String, String> params;

	Call(State state, Map<String, String> params) {
		this.state = state;
		this.params = params;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** The value, or "" when not given. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** A value that must be given and non-empty, else 10001. */
	public String require(String name) throws ApiError {
		String v = param(name).trim();
		if (v.isEmpty()) throw ApiError.badParam(name);
		return v;
	}

	/** An integer value; def when not given; 10001 when it is not a number. */
	public int intParam(String name, int def) throws ApiError {
		String v = param(name).trim();
		if (v.isEmpty()) return def;
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw ApiError.badParam(name);
		}
	}

	public String token() {
		return param("access_token").trim();
	}

	/** The token's user; null without a token; 10004 for a token the server did not issue (or revoked). */
	public State.User user() throws ApiError {
		String token = token();
		if (token.isEmpty()) return null;
		State.User u = state.byToken(token);
		if (u == null) throw ApiError.badToken();
		return u;
	}

	/** The token's user where one is needed: 10004 without a valid token. */
	public State.User requireUser() throws ApiError {
		State.User u = user();
		if (u == null) throw ApiError.badToken();
		return u;
	}

	/**
	 * The page of a newest-first list the call asks for: since_id and max_id are exclusive bounds
	 * on the ids (which sort as strings in creation order), then page (1-based) and count.
	 */
	public <T> List<T> page(List<T> newestFirst, java.util.function.Function<T, String> idOf, int defaultCount)
			throws ApiError {
		String since = param("since_id").trim();
		String max = param("max_id").trim();
		List<T> picked = new ArrayList<T>();
		for (T t : newestFirst) {
			String id = idOf.apply(t);
			if (!since.isEmpty() && id.compareTo(since) <= 0) continue;
			if (!max.isEmpty() && id.compareTo(max) >= 0) continue;
			picked.add(t);
		}
		return slice(picked, defaultCount);
	}

	/** page (1-based) and count applied to a list in its given order. */
	public <T> List<T> slice(List<T> list, int defaultCount) throws ApiError {
		int count = intParam("count", defaultCount);
		int page = intParam("page", 1);
		if (count <= 0 || page <= 0) throw ApiError.badParam(count <= 0 ? "count" : "page");
		long from = (long) (page - 1) * count;
		if (from >= list.size()) return new ArrayList<T>();
		return new ArrayList<T>(list.subList((int) from, (int) Math.min(list.size(), from + count)));
	}
}
