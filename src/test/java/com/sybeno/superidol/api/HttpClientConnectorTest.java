/*
 * Checks that HttpClientConnector.rewrite swaps only the scheme, host and port when the server.url
 * property is set, and that HttpClientConnector and HttpUtils really send to that address. A local
 * HttpServer records every request into lastRequest and always gives the same ok reply, so each
 * assertion reads what the client sent. The property is cleared after each test, because system
 * properties are shared across the whole JVM.
 */
package com.sybeno.superidol.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.utils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** server.url 改写, 以及请求真的按改写后的地址发出(POST 表单、上传、连不上时的错误回复) */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientConnectorTest {

	private HttpServer server;
	/**
	 * Set on the server's handler thread and read after each call returns: the method and URI, the
	 * Content-Type, then the body, joined by newlines.
	 */
	private String lastRequest;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which the test reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole body is read before the reply, so uploads are recorded in full.
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(body.toByteArray(), StandardCharsets.UTF_8);
			byte[] reply = "{\"status\":\"ok\",\"data\":{\"url\":\"u\"}}".getBytes(StandardCharsets.UTF_8);
			// The length matches the reply bytes exactly; data.url "u" is what the upload
			// assertion expects.
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("server.url");
	}

	@Test
	public void rewriteReplacesSchemeHostAndPortOnlyWhenSet() {
		String url = "https://api.square.example/api/fans/vote?a=1&b=http://x.example/y";
		System.clearProperty("server.url");
		assertEquals(url, HttpClientConnector.rewrite(url));
		System.setProperty("server.url", "http://127.0.0.1:8089/");
		assertEquals("http://127.0.0.1:8089/api/fans/vote?a=1&b=http://x.example/y", HttpClientConnector.rewrite(url));
		assertEquals("http://127.0.0.1:8089?x=1", HttpClientConnector.rewrite("http://h.example:81?x=1"));
		// A local file path has no scheme, so it comes back unchanged.
		assertEquals("/sdcard/a.jpg", HttpClientConnector.rewrite("/sdcard/a.jpg"));
	}

	@Test
	public void requestsGoToTheRewrittenServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort());

		// With true the request goes out as a POST: the query string is expected to move into a
		// form-encoded body, with its percent escapes kept as sent.
		byte[] reply = HttpClientConnector.getInstance(context)
				.request("http://api.example/api/mall/install?access_token=t&id=%E5%A5%BD", true);
		assertEquals("ok", new Json(new String(reply, StandardCharsets.UTF_8)).getString("status"));
		assertEquals("POST /api/mall/install\napplication/x-www-form-urlencoded; charset=UTF-8\naccess_token=t&id=%E5%A5%BD",
				lastRequest);

		HttpUtils.getInst().getString(context, 0, "http://api.example/api/a/b?k=v", null);
		assertTrue(lastRequest, lastRequest.startsWith("GET /api/a/b?k=v\n"));

		File file = File.createTempFile("voice", ".amr");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write("AMRDATA".getBytes(StandardCharsets.UTF_8));
		fos.close();
		String uploaded = HttpUtils.getInst().uploadFile("http://api.fanhub.example/api/upload/file?type=audio", file.getPath());
		assertEquals("u", new Json(uploaded).getJson("data").getString("url"));
		assertTrue(lastRequest, lastRequest.startsWith("POST /api/upload/file?type=audio\nmultipart/form-data; boundary="));
		assertTrue(lastRequest, lastRequest.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
		assertTrue(lastRequest, lastRequest.contains("\r\n\r\nAMRDATA\r\n--"));
		file.delete();

		// 没有服务在听的端口: request 给出 network 错误回复, HttpUtils 抛出 network 错误
		ServerSocket socket = new ServerSocket(0);
		// Binding a socket and then closing it gives a port that is very likely free, so
		// connecting to it fails.
		int freePort = socket.getLocalPort();
		socket.close();
		System.setProperty("server.url", "http://127.0.0.1:" + freePort);
		Json error = new Json(new String(HttpClientConnector.getInstance(context)
				.request("http://api.example/api/x", true), StandardCharsets.UTF_8));
		assertEquals("error", error.getString("status"));
		assertEquals("network", error.getJson("msg").getString("code"));
		// HttpUtils throws an ErrorMsg for the same failure instead of returning a reply, so
		// reaching the next line means no exception was raised.
		try {
			HttpUtils.getInst().getString(context, "http://api.example/api/x", null);
			throw new AssertionError("no ErrorMsg");
		} catch (ErrorMsg e) {
			assertTrue(e.isNetWorkError());
		}
	}
}
