/*
 * Produces request numbers from the current time.
 */
package com.sybeno.superidol.pay.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：生成请求号
 */
public class UtilDate {
	/** 年月日时分秒 (yyyyMMddHHmmss) */
	private static final String DT_LONG = "yyyyMMddHHmmss";

	/**
	 * 以当前时间生成请求号，如 20130819132470
	 */
	public static String getOrderNum() {
		// A new formatter is made on each call. Locale.US keeps the digits ASCII. Two calls within
		// one second return the same 14 digits.
		return new SimpleDateFormat(DT_LONG, Locale.US).format(new Date());
	}
}
