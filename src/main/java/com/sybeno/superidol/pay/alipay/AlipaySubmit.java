/*
 * Builds signed requests for the Alipay mobile web gateway in two forms: a direct request whose
 * reply text is returned, and an auto-submitting HTML form for a WebView. Both start from
 * buildRequestPara. It filters the caller's parameters, sorts the rest into a link string, appends
 * AlipayConfig.key and takes a lowercase hex MD5 of the result as sign. getRequestToken separately
 * parses a gateway reply for its request_token. All methods are static and keep no state.
 */
package com.sybeno.superidol.pay.alipay;

import android.content.Context;

import com.sybeno.superidol.api.HttpClientConnector;
import com.sybeno.superidol.base.LogInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付宝手机网页支付：构造并签名网关请求
 */
public class AlipaySubmit {
	private static final String TAG = "AlipaySubmit";

	/**
	 * 除去空值和签名参数，按参数名排序后签名 (MD5: 待签名串后接密钥)，返回带 sign 的参数
	 */
	private static Map<String, String> buildRequestPara(Map<String, String> sParaTemp) {
		// The signature is computed over the filtered map. Putting sign into a copy keeps sign out
		// of its own digest and leaves the caller's map untouched.
		Map<String, String> sPara = paraFilter(sParaTemp);
		Map<String, String> result = new HashMap<String, String>(sPara);
		result.put("sign", buildMysign(sPara));
		return result;
	}

	/**
	 * Drops entries whose value is null or empty, and any key equal to sign in any letter case,
	 * such as SIGN. An old signature in the input is therefore neither signed nor sent twice.
	 */
	private static Map<String, String> paraFilter(Map<String, String> sArray) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : sArray.entrySet()) {
			String value = entry.getValue();
			if (value == null || value.length() == 0 || entry.getKey().equalsIgnoreCase("sign")) {
				continue;
			}
			result.put(entry.getKey(), value);
		}
		return result;
	}

	/** 按参数名排序，拼成 "参数=参数值&..." */
	private static String createLinkString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// String order puts capitals first, then underscore, then lower case. For example
		// {service=x, partner=p, _input_charset=utf-8} gives
		// _input_charset=utf-8&partner=p&service=x. Values are appended raw, not URL-encoded.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(params.get(key));
		}
		return sb.toString();
	}

	private static String buildMysign(Map<String, String> sPara) {
		// The key is appended with no separator: for the link string a=1&b=2 the digest input is
		// a=1&b=2 immediately followed by the key.
		return md5(createLinkString(sPara) + AlipayConfig.key);
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Text is turned into bytes with AlipayConfig.input_charset before hashing, so
			// non-ASCII values are signed as those bytes.
			byte[] bytes = digest.digest(text.getBytes(AlipayConfig.input_charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff maps a negative byte into 0..255, so each byte gives exactly
				// two hex digits (byte -1 gives ff). The 16-byte digest becomes 32 lowercase
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 向网关 POST 签名后的请求 (经 HttpClientConnector)，返回网关的回复原文
	 */
	public static String buildRequest(Context context, String ALIPAY_GATEWAY_NEW, Map<String, String> sParaTemp)
			throws UnsupportedEncodingException {
		Map<String, String> sPara = buildRequestPara(sParaTemp);
		StringBuilder query = new StringBuilder();
		// Pairs are joined in HashMap order. Order does not affect the signature, which was
		// computed over the sorted link string. Only values are URL-encoded; keys go out as they
		// are.
		for (Map.Entry<String, String> entry : sPara.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(entry.getKey()).append('=')
					.append(URLEncoder.encode(entry.getValue(), AlipayConfig.input_charset));
		}
		// A '?' is inserted only when the gateway address has none.
		String url = ALIPAY_GATEWAY_NEW + (ALIPAY_GATEWAY_NEW.contains("?") ? "" : "?") + query;
		byte[] bytes = HttpClientConnector.getInstance(context).request(url, true);
		// The reply bytes are decoded with the same charset used to encode the values.
		return new String(bytes, AlipayConfig.input_charset);
	}

	/**
	 * 从网关回复 (已 URL 解码) 的 res_data 中取出 request_token；网关报错 (res_error) 或没有 request_token 时抛出异常
	 */
	public static String getRequestToken(String text) throws Exception {
		String resData = null;
		// Each pair is split at its first '=', so a value may itself contain '='. Pairs without
		// '=' are skipped. A res_error anywhere throws at once, and if res_data appears twice the
		// last one wins.
		for (String pair : text.split("&")) {
			int pos = pair.indexOf('=');
			if (pos < 0) {
				continue;
			}
			String name = pair.substring(0, pos);
			String value = pair.substring(pos + 1);
			if (name.equals("res_error")) {
				throw new Exception("alipay gateway error: " + value);
			}
			if (name.equals("res_data")) {
				resData = value;
			}
		}
		if (resData == null) {
			throw new Exception("alipay gateway answered no res_data: " + text);
		}
		String start = "<request_token>";
		String end = "</request_token>";
		int from = resData.indexOf(start);
		int to = resData.indexOf(end);
		// Rejects a missing end tag (to is -1) and an end tag that starts before the start tag's
		// text ends.
		if (from < 0 || to < from + start.length()) {
			throw new Exception("alipay gateway answered no request_token: " + resData);
		}
		// Trimming means a tag holding only spaces counts as empty and throws below.
		String token = resData.substring(from + start.length(), to).trim();
		if (token.length() == 0) {
			throw new Exception("alipay gateway answered an empty request_token");
		}
		LogInfo.d(TAG, "request_token:" + token);
		return token;
	}

	/**
	 * 构造提交到网关的表单 (自动提交)，页面在 WebView 中打开。表单地址同样经 server.url 设置改写。
	 * @param strMethod 提交方式 "get" 或 "post"
	 */
	public static String buildRequest(String ALIPAY_GATEWAY_NEW, Map<String, String> sParaTemp, String strMethod) {
		Map<String, String> sPara = buildRequestPara(sParaTemp);
		List<String> keys = new ArrayList<String>(sPara.keySet());
		Collections.sort(keys);
		// Unlike the direct request, _input_charset goes into the action address, and that address
		// passes through HttpClientConnector.rewrite.
		String action = HttpClientConnector.rewrite(ALIPAY_GATEWAY_NEW
				+ (ALIPAY_GATEWAY_NEW.contains("?") ? "" : "?") + "_input_charset=" + AlipayConfig.input_charset);

		StringBuilder sbHtml = new StringBuilder();
		// Every attribute value goes through escape, so a quote or angle bracket in a parameter
		// cannot end the attribute or the tag.
		sbHtml.append("<form id=\"alipaysubmit\" name=\"alipaysubmit\" action=\"").append(escape(action))
				.append("\" method=\"").append(escape(strMethod)).append("\">");
		for (String name : keys) {
			sbHtml.append("<input type=\"hidden\" name=\"").append(escape(name)).append("\" value=\"")
					.append(escape(sPara.get(name))).append("\"/>");
		}
		// submit按钮控件请不要含有name属性
		sbHtml.append("<input type=\"submit\" value=\"确认\" style=\"display:none;\"></form>");
		// The script submits the form as soon as the page is parsed, so the WebView goes straight
		// on to the gateway.
		sbHtml.append("<script>document.forms['alipaysubmit'].submit();</script>");
		return sbHtml.toString();
	}

	private static String escape(String value) {
		// & must be replaced first; if done later it would turn the &lt; just written into
		// &amp;lt;. Example: a<"b" becomes a&lt;&quot;b&quot;.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
