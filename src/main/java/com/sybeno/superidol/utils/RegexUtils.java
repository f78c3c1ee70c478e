/*
 * Validates email addresses against a single precompiled pattern.
 */
package com.sybeno.superidol.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public final class RegexUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private RegexUtils() {
	}

	/** 是否邮箱地址 */
	public static boolean isMatcherEmail(String email) {
		// Surrounding spaces are trimmed before matching; null gives false.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
