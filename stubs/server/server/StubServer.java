package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's replacement server, on the JDK's com.sun.net.httpserver. It routes on the path
 * /api/<module>/<action> whatever the host, takes GET, POST and PUT with parameters in the query,
 * a form body or a multipart body, and answers {"status":"ok","data":...} or
 * {"status":"error","msg":{"code":...,"desc":...}}. Stored files are served under /files/, the share links' pages
 * under /share/.
 * State lives in memory (State), seeded from seed.json.
 */
public final class StubServer {

	private final State state;
	/** The state of the server last started in this process: a test's own setup may set it (a user's gold). */
	public static volatile State started;
	private final Routes routes = Routes.all();

	private StubServer(State state) {
		this.state = state;
	}

	/** Starts a server with fresh seeded state on 127.0.0.1:port (0 = a free port); returns the bound port. */
	public static int start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		int bound = http.getAddress().getPort();
		StubServer server = new StubServer(State.seeded("http://127.0.0.1:" + bound, State.readSeed()));
		started = server.state;
		http.createContext("/", server::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return bound;
	}

	/** java server.StubServer [port]: serves on the port (8089 if none) until killed. */
	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub server on http://127.0.0.1:" + port);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (PayGateway.serve(ex, state, path)) return;
			if (path.startsWith("/api/")) {
				api(ex, path.substring("/api/".length()).replaceAll("/+$", ""));
			} else if (path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()));
			} else if (path.startsWith("/share/")) {
				share(ex, path.substring("/share/".length()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", error("50001", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String path) throws IOException {
		Routes.Api handler = routes.map.get(path);
		if (handler == null) {
			send(ex, 404, "application/json; charset=utf-8", error("404", "no such api: " + path));
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> params = new LinkedHashMap<String, String>();
		Params.query(ex.getRequestURI().getRawQuery(), params);
		Call call = new Call(state, params);
		Params.body(ex.getRequestHeaders().getFirst("Content-Type"), body, params, call.files);
		byte[] reply;
		synchronized (state) {
			try {
				if (!routes.open.contains(path)) call.user();
				Map<String, Object> ok = new LinkedHashMap<String, Object>();
				ok.put("status", "ok");
				ok.put("data", handler.handle(call));
				reply = JsonText.write(ok).getBytes(StandardCharsets.UTF_8);
			} catch (ApiError e) {
				reply = error(e.code, e.desc);
			}
		}
		send(ex, 200, "application/json; charset=utf-8", reply);
	}

	/** A stored file; "<url>_<W>x<H>" (the app's size suffix) answers the original. */
	private void file(HttpExchange ex, String name) throws IOException {
		State.StoredFile f;
		synchronized (state) {
			f = state.files.get(name.replaceFirst("_\\d+x\\d+$", ""));
		}
		if (f == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		else send(ex, 200, f.contentType, f.bytes);
	}

	/** A share link's page (the short_url of a fan post, an idol post or "activity/<id>"): the shared item's text. */
	private void share(HttpExchange ex, String item) throws IOException {
		String text = null;
		synchronized (state) {
			if (item.startsWith("activity/")) {
				ActivityApi.Activity a = ActivityApi.byId(state, item.substring("activity/".length()));
				if (a != null) text = a.theme + "\n" + a.rule;
			} else {
				SquareApi.Post p = SquareApi.find(state, item);
				State.Feed f = CommentApi.idolFeed(state, item);
				Object body = p != null ? p.body : f != null ? f.body : null;
				if (body != null) text = String.valueOf(((Map<?, ?>) body).get("text"));
			}
		}
		if (text == null) {
			send(ex, 404, "text/plain", "no such item".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
		send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><p>" + html
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] error(String code, String desc) {
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("code", code);
		msg.put("desc", desc);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "error");
		m.put("msg", msg);
		return JsonText.write(m).getBytes(StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : bytes.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	/** Reads parameters leniently: raw UTF-8 or percent-encoded values, query before body, the first non-empty value kept. */
	static final class Params {

		static void query(String raw, Map<String, String> into) {
			if (raw == null) return;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				put(into, decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		static void put(Map<String, String> into, String key, String value) {
			String old = into.get(key);
			if (old == null || old.isEmpty()) into.put(key, value);
		}

		/** %XX to bytes, '+' to a space, other characters as they came (the request line is read as ISO-8859-1). */
		static String decode(String s) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
					b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
					i += 2;
				} else if (c == '+') {
					b.write(' ');
				} else if (c < 0x100) {
					b.write(c);
				} else {
					b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
				}
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}

		private static int hex(char c) {
			return Character.digit(c, 16);
		}

		/** A form body, a multipart body (fields and file parts), or raw bytes (taken as an uploaded file). */
		static void body(String type, byte[] body, Map<String, String> into, List<Call.Part> files) {
			if (body.length == 0) return;
			String t = type == null ? "" : type.toLowerCase();
			if (t.startsWith("application/x-www-form-urlencoded")) {
				query(new String(body, StandardCharsets.ISO_8859_1), into);
			} else if (t.startsWith("multipart/")) {
				multipart(type, body, into, files);
			} else {
				files.add(new Call.Part("", type, body));
			}
		}

		private static void multipart(String type, byte[] body, Map<String, String> into, List<Call.Part> files) {
			String boundary = null;
			for (String p : type.split(";")) {
				p = p.trim();
				if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
			}
			if (boundary == null) return;
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, delim, start);
				if (headEnd < 0 || next < 0) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataEnd = next - 2; // the CRLF before the delimiter
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
				String name = headerParam(head, "name");
				String fileName = headerParam(head, "filename");
				String partType = "";
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
				}
				if (fileName != null) files.add(new Call.Part(fileName, partType, data));
				else if (name != null) put(into, name, new String(data, StandardCharsets.UTF_8));
				pos = next;
			}
		}

		private static String headerParam(String head, String key) {
			Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] hay, byte[] needle, int from) {
			outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++) {
					if (hay[i + j] != needle[j]) continue outer;
				}
				return i;
			}
			return -1;
		}
	}
}
