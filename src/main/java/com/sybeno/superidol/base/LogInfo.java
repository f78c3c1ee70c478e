/*
 * Forwards to android.util.Log only while the constant DEBUG is true, turning a null message into
 * the text null first.
 */
package com.sybeno.superidol.base;

import android.util.Log;

/**
 * 日志输出, 只在调试时打印
 */
public final class LogInfo {

	/** 与 BaseApplication.DEBUG 保持一致 */
	private static final boolean DEBUG = true;

	private LogInfo() {
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
