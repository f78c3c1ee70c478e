/*
 * Signs a request URL by appending the lowercase hex MD5 of its query string as a sign parameter.
 */
package com.sybeno.superidol.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名: 在地址后面加上参数串的 MD5 (sign=...)
 */
public final class SecureUtils {

	private SecureUtils() {
	}

	/** 返回带签名的地址; null 原样返回 */
	public static String getSignature(String url) {
		if (url == null) {
			return null;
		}
		int pos = url.indexOf('?');
		// Examples: "a?x=1" gives query "x=1" and becomes "a?x=1&sign=…"; "a?" gives an empty
		// query and becomes "a?sign=…"; "a" with no '?' becomes "a?sign=…".
		String query = pos < 0 ? "" : url.substring(pos + 1);
		String sign = md5(query);
		if (pos < 0) {
			return url + "?sign=" + sign;
		}
		return url + (query.length() == 0 ? "" : "&") + "sign=" + sign;
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Each byte becomes two lowercase hex digits, high nibble first, so the 16-byte
				// digest yields 32 characters.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are standard on the platform, so both failures are rethrown unchecked
			// rather than declared.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
