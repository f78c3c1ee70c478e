/*
 * Shared base for the two share accounts. Each subclass gets its own preferences file, named by
 * prefName, holding the access token and its expiry time in milliseconds. saveToken returns an
 * uncommitted editor so a subclass can add keys to the same write. isTokenValid compares the
 * stored expiry with the clock. withUrl and toast serve the publishing code.
 */
package com.sybeno.superidol.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.LogInfo;

/**
 * 新浪微博、腾讯共用：令牌 (及过期时间) 保存在本地的一个文件里，分享文字后附链接，提示
 */
abstract class ShareAccount {
	static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	final BaseActivity mActivity;
	final Context mAppContext;
	final BaseApplication mApplication;
	private final String mPrefName;
	/**
	 * Bound to the main looper so toast can be called from SDK callback threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	ShareAccount(BaseActivity activity, String prefName) {
		mActivity = activity;
		mAppContext = activity.getApplicationContext();
		mApplication = (BaseApplication) activity.getApplication();
		mPrefName = prefName;
	}

	/** 本地是否保存了令牌 (不论是否过期) */
	public boolean isTokenExist() {
		return !TextUtils.isEmpty(prefs().getString(KEY_TOKEN, ""));
	}

	/** 令牌存在且未过期 */
	boolean isTokenValid() {
		long expiresTime = prefs().getLong(KEY_EXPIRES_TIME, 0);
		// An expiry of 0 is stored when expires_in was empty or not a number. It makes the token
		// invalid even though isTokenExist is true.
		return isTokenExist() && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	/** 解除绑定 */
	public void clearToken() {
		// Clears the whole file, so keys a subclass added are removed too.
		prefs().edit().clear().commit();
	}

	/**
	 * 令牌和 expiresIn (秒) 算出的过期时间放进 editor，由调用者 commit
	 */
	SharedPreferences.Editor saveToken(String token, String expiresIn, String tag) {
		long expiresTime = 0;
		if (!TextUtils.isEmpty(expiresIn)) {
			try {
				// expires_in is in seconds: "3600" saved at time t gives an expiry of t +
				// 3,600,000 ms.
				expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			} catch (NumberFormatException e) {
				LogInfo.w(tag, "bad expires_in:" + expiresIn);
			}
		}
		return prefs().edit().putString(KEY_TOKEN, token).putLong(KEY_EXPIRES_TIME, expiresTime);
	}

	SharedPreferences prefs() {
		return mAppContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
	}

	/** 文字后附上链接 (已含链接时不重复) */
	static String withUrl(String text, String url) {
		if (TextUtils.isEmpty(url) || (text != null && text.contains(url))) {
			return text;
		}
		// Examples: ("hi", "u") gives "hi u", and (null, "u") gives "u". An empty url returns text
		// unchanged, even when text is null.
		return (text == null ? "" : text + " ") + url;
	}

	/** 回调可能不在主线程 */
	void toast(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
