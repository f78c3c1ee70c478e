/*
 * Sends form requests and multipart file uploads through HttpClientConnector and returns the reply
 * body decoded as UTF-8. getString splits any query off the URL and merges the encoded values into
 * it. It then sends that query in the URL for GET or separately for POST, while uploadFile streams
 * one file with a precomputed fixed length. Offline, connection and I/O failures become
 * ErrorMsg("network"), and a missing upload file becomes ErrorMsg("请求数据错误"). The single instance
 * holds no state.
 */
package com.sybeno.superidol.utils;

import android.content.Context;

import com.sybeno.superidol.api.HttpClientConnector;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.LogInfo;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 直接拿到服务器回复文字的 http 请求和文件上传。地址经过 HttpClientConnector 的改写。
 * 连接、读写失败时抛出 ErrorMsg("network")。
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/** 请求方式 */
	private static final int METHOD_GET = 0;
	private static final int METHOD_POST = 1;

	private static HttpUtils inst;

	private HttpUtils() {
	}

	public static synchronized HttpUtils getInst() {
		if (inst == null) {
			inst = new HttpUtils();
		}
		return inst;
	}

	/** POST 请求 */
	public String getString(Context context, String url, List<BasicNameValuePair> values) throws ErrorMsg {
		// Always POST.
		return getString(context, METHOD_POST, url, values);
	}

	/**
	 * 请求并返回回复的文字。POST 时地址 ? 后的参数和 values 一起作为表单提交;
	 * GET 时 values 加到地址后面。
	 */
	public String getString(Context context, int method, String url, List<BasicNameValuePair> values)
			throws ErrorMsg {
		// Checked before anything is built, so nothing is sent when offline.
		if (!AndroidUtils.isNetworkValidate(context)) {
			throw new ErrorMsg("network");
		}
		String target = url;
		String query = "";
		// Splits at the first '?'. "path/a?x=1" with values y=2 gives target "path/a" and query
		// "x=1&y=2", sent as "path/a?x=1&y=2" for GET or as the target plus the separate query
		// otherwise.
		int pos = url.indexOf('?');
		if (pos >= 0) {
			target = url.substring(0, pos);
			query = url.substring(pos + 1);
		}
		query = appendValues(query, values);
		try {
			// Only METHOD_GET builds a GET; any other method value is treated as POST.
			byte[] reply = method == METHOD_GET
					? HttpClientConnector.send(query.length() == 0 ? target : target + "?" + query, null)
					: HttpClientConnector.send(target, query);
			return new String(reply, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogInfo.w(TAG, "request failed: " + url + " " + e);
			throw new ErrorMsg("network");
		}
	}

	private static String appendValues(String query, List<BasicNameValuePair> values) {
		if (values == null || values.isEmpty()) {
			return query;
		}
		// The existing query text is kept as given; only the appended names and values are
		// URL-encoded, and a null value becomes "name=".
		StringBuilder sb = new StringBuilder(query);
		try {
			for (BasicNameValuePair pair : values) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
						.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * 上传文件: multipart/form-data 的 POST, 文件放在 "file" 这一部分,
	 * 地址上的参数照常留在地址里。返回服务器回复的文字。
	 */
	public String uploadFile(String url, String filePath) throws ErrorMsg {
		File file = new File(filePath);
		// The boundary is made unique by the current millisecond.
		String boundary = "----superidol" + System.currentTimeMillis();
		InputStream in;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			LogInfo.w(TAG, "upload file not found: " + filePath);
			throw new ErrorMsg("请求数据错误");
		}
		HttpURLConnection connection = null;
		try {
			connection = HttpClientConnector.openConnection(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			if (contentType == null) {
				contentType = "application/octet-stream";
			}
			byte[] head = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
			// Fixed length mode sends a Content-Length of head, file and tail together, so the
			// bytes written below must total exactly this; a file that changes size during the
			// upload would not match.
			connection.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(head);
				byte[] buffer = new byte[8 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.write(tail);
			} finally {
				// The output is closed before the response is read; the outer finally closes the
				// file and disconnects on every path.
				out.close();
			}
			return new String(HttpClientConnector.readResponse(connection), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogInfo.w(TAG, "upload failed: " + url + " " + e);
			throw new ErrorMsg("network");
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// 已经读完, 关闭失败不影响结果
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
