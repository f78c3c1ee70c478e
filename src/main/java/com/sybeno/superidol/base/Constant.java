/*
 * Holds process-wide state in static fields (current user, online timer, unread counts, screen
 * size) and wraps SharedPreferences for string values. Reads return an empty string for a missing
 * key; writes use commit, so they finish before returning. deleteLocalInfo resets both the
 * in-memory state and the default preferences file, while deleteLoginSuccess removes only three
 * user keys.
 */
package com.sybeno.superidol.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.sybeno.superidol.metadata.User;

/**
 * 全局的状态和本地保存(SharedPreferences)的方法
 */
public final class Constant {

	/** 当前登录的用户, 未登录时为 null */
	public static User currentUser;

	/** 在线时长的开始/结束时间, 0 表示还没有开始计时 */
	public static long onlineBeginTime;
	public static long onlineEndTime;

	/** 未读消息数: [0] 粉丝回复 [1] 偶像回复 [2] 私信 */
	public static int[] MessageCount = new int[3];

	/** 屏幕宽高(像素) */
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

	/** 偶像的关注类型: 全部偶像 / 我关注的偶像 */
	public static final String ALL_FRIENDS = "all_friends";
	public static final String MY_FRIENDS = "my_friends";

	/** 本地保存的键 */
	public static final String USER_GRADE = "user_grade";
	public static final String MESSAGE_PRI_MSG = "message_pri_msg";
	private static final String CURRENT_USER_JSON = "current_user_json";

	/** 图片压缩: 文件大小的分界(字节)和对应的压缩质量, 文件越大质量越低 */
	public static int compress_quality = 80;
	/**
	 * Thresholds in bytes: 102400, 307200 and 1048576.
	 */
	public static final long compress_size_small = 100 * 1024;
	public static final long compress_size_middle = 300 * 1024;
	public static final long compress_size_large = 1024 * 1024;
	public static final int compress_quality_small = 40;
	public static final int compress_quality_middle = 60;
	public static final int compress_quality_large = 80;

	private Constant() {
	}

	private static SharedPreferences getPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putSharedPreferences(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	/**
	 * Same as the overload above but in the named private preferences file instead of the default
	 * one.
	 */
	public static void putSharedPreferences(Context context, String fileName, String key, String value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** 没有保存过时返回 "" */
	public static String getSharedPreferences(Context context, String key) {
		return getPref(context).getString(key, "");
	}

	public static String getSharedPreferences(Context context, String fileName, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void deleteSharedPreferences(Context context, String key) {
		getPref(context).edit().remove(key).commit();
	}

	/** 保存当前用户的 json, BaseActivity.onResume 用它恢复 currentUser */
	public static void setCurrentUserJson(Context context, String json) {
		putSharedPreferences(context, CURRENT_USER_JSON, json);
	}

	public static String getCurrentUserJson(Context context) {
		return getSharedPreferences(context, CURRENT_USER_JSON);
	}

	/**
	 * 清除本地的用户信息(退出登录/换用户): 内存中的用户和本地保存的内容
	 */
	public static void deleteLocalInfo(Context context) {
		currentUser = null;
		onlineBeginTime = 0;
		for (int i = 0; i < MessageCount.length; i++) {
			MessageCount[i] = 0;
		}
		// clear() wipes every key in the default preferences, not only the user keys; values
		// stored in named files through the fileName overloads stay.
		getPref(context).edit().clear().commit();
	}

	/**
	 * 登录成功后, 删除上一次登录留下的用户信息(新用户的信息随后保存)
	 */
	public static void deleteLoginSuccess(Context context) {
		// Keys written to the default file other than these three are kept.
		getPref(context).edit().remove(CURRENT_USER_JSON).remove(USER_GRADE)
				.remove(MESSAGE_PRI_MSG).commit();
	}
}
