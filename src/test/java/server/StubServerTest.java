package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The replacement server over HTTP: accounts and tokens, a follow changing later answers, an upload served back. */
public class StubServerTest {

	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		base = "http://127.0.0.1:" + StubServer.start(0);
	}

	@Test
	public void accountTokenAndFollowChangeLaterAnswers() throws Exception {
		String name = URLEncoder.encode("new@fans.example", "UTF-8");
		data(post("/api/user/register?username=" + name + "&password=secret1"));
		assertEquals("20102", code(post("/api/user/register?username=" + name + "&password=other1")));
		assertEquals("20103", code(post("/api/user/login?username=new@fans.example&password=wrong1")));

		Map<String, Object> user = data(post("/api/user/login?username=new@fans.example&password=secret1"));
		assertEquals("new", user.get("nickname"));
		String token = "&access_token=" + user.get("access_token");
		String idol = "000000000000000000000102";

		assertEquals(0, feeds("/api/idol/feed?idol_ids=" + token).size());
		data(post("/api/friend/add?friend_ids=" + idol + ",nobody" + token));
		List<Map<String, Object>> feeds = feeds("/api/idol/feed?idol_ids=" + token);
		assertEquals(2, feeds.size());
		assertEquals("000000000000000000000205", feeds.get(0).get("_id"));
		Map<String, Object> profile = data(post("/api/user/info?user_id=" + idol + token));
		assertEquals(true, profile.get("is_follow"));
		assertEquals(1521L, profile.get("hot"));

		data(post("/api/user/logout?" + token));
		assertEquals("10004", code(post("/api/user/info?user_id=" + idol + token)));
	}

	@Test
	public void uploadIsServedBackWithSizeSuffix() throws Exception {
		String token = (String) data(post("/api/user/login?username=fan@fans.example&password=fan123")).get("access_token");
		byte[] picture = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, 1, 2 };
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/api/upload/file?type=head&access_token=" + token).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(picture);
			out.write("\r\n--xyz--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		String url = (String) data(JsonText.read(read(c))).get("url");
		assertArrayEquals(picture, bytes((HttpURLConnection) new URL(url + "_60x60").openConnection()));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> feeds(String path) throws Exception {
		return (List<Map<String, Object>>) data(post(path)).get("feeds");
	}

	private static Object post(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod("POST");
		return JsonText.read(read(c));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> data(Object reply) {
		assertEquals(String.valueOf(reply), "ok", ((Map<String, Object>) reply).get("status"));
		return (Map<String, Object>) ((Map<String, Object>) reply).get("data");
	}

	@SuppressWarnings("unchecked")
	private static String code(Object reply) {
		return (String) ((Map<String, Object>) ((Map<String, Object>) reply).get("msg")).get("code");
	}

	private static String read(HttpURLConnection c) throws Exception {
		return new String(bytes(c), StandardCharsets.UTF_8);
	}

	private static byte[] bytes(HttpURLConnection c) throws Exception {
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
