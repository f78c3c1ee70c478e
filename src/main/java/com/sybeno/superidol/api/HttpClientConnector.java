/*
 * Carries out HTTP calls over HttpURLConnection. request checks connectivity, splits a POST
 * address into path and form body, and calls send, which opens the connection through
 * openConnection (where rewrite may swap the host) and reads the whole body with readResponse.
 * Failures on the way, including no network, come back from request as a JSON error body instead
 * of an exception. The static helpers need no instance; only request uses the singleton's context.
 */
package com.sybeno.superidol.api;

import android.content.Context;

import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.utils.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 与服务器的 http 连接。所有的地址都经过 {@link #rewrite(String)}:
 * 设置了系统属性 server.url (如 http://127.0.0.1:8089) 时, 地址的协议、主机和端口换成它。
 */
public class HttpClientConnector {

	private static final String TAG = "HttpClientConnector";

	/** 指向服务器的系统属性 */
	public static final String SERVER_URL_PROPERTY = "server.url";

	/**
	 * Timeouts in milliseconds: 15000 to connect, 30000 to read.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static HttpClientConnector instance;

	/** 用于检查网络连接 */
	private final Context context;

	private HttpClientConnector(Context context) {
		this.context = context;
	}

	public static synchronized HttpClientConnector getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context so the singleton does not hold on to an activity; the
			// context of the first call is the one kept.
			instance = new HttpClientConnector(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 设置了 server.url 时把 http(s) 地址的协议、主机和端口换成它, 路径和参数不变;
	 * 没有设置时(或不是 http 地址)原样返回。每次调用都重新读取该属性。
	 */
	public static String rewrite(String url) {
		String server = System.getProperty(SERVER_URL_PROPERTY);
		// A blank property counts as unset.
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		String lower = url.toLowerCase();
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return url;
		}
		int hostStart = url.indexOf("://") + 3;
		int end = url.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int pos = url.indexOf(c, hostStart);
			if (pos >= 0 && pos < end) {
				end = pos;
			}
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	/** 打开到(改写后的)地址的连接 */
	public static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(rewrite(url)).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setRequestProperty("Accept-Charset", "UTF-8");
		return connection;
	}

	/** 读取回复的内容(出错的回复读 error stream) */
	public static byte[] readResponse(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// Status 400 and above is read from the error stream so the server's error body is kept;
		// that stream may be null, which becomes an IOException.
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + code + " without body");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until end of stream and returns the whole body in memory; the
			// stream is closed even if a read fails.
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * 发请求并返回回复的内容。POST 时地址 ? 后面的参数作为表单内容提交。
	 * 没有网络或连接失败时返回 {"status":"error","msg":{"code":"network","desc":...}}, 调用者照常解析。
	 */
	public byte[] request(String url, boolean isPost) {
		if (!AndroidUtils.isNetworkValidate(context)) {
			return networkError("no network connection");
		}
		try {
			int pos = url.indexOf('?');
			if (!isPost) {
				return send(url, null);
			}
			return pos >= 0 ? send(url.substring(0, pos), url.substring(pos + 1)) : send(url, "");
		} catch (IOException e) {
			LogInfo.w(TAG, "request failed: " + url + " " + e);
			return networkError(e.toString());
		}
	}

	/**
	 * form 为 null 时 GET, 否则把 form 作为表单内容 POST; 返回回复的内容
	 */
	public static byte[] send(String url, String form) throws IOException {
		HttpURLConnection connection = openConnection(url);
		try {
			if (form == null) {
				connection.setRequestMethod("GET");
				return readResponse(connection);
			}
			connection.setRequestMethod("POST");
			// setDoOutput and the fixed length must be set before getOutputStream connects; the
			// fixed length sends the body with a known Content-Length instead of buffering it
			// first.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = form.getBytes(StandardCharsets.UTF_8);
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readResponse(connection);
		} finally {
			// disconnect runs on every path, including after a failed write or read.
			connection.disconnect();
		}
	}

	private static byte[] networkError(String desc) {
		try {
			// The JSONException can only come from these put calls and is rethrown unchecked, so
			// callers need not handle it.
			JSONObject msg = new JSONObject().put("code", "network").put("desc", desc);
			return new JSONObject().put("status", "error").put("msg", msg).toString()
					.getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
