package com.sybeno.superidol.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.LogInfo;
import com.weibo.sdk.android.RequestListener;
import com.weibo.sdk.android.StatusesAPI;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

/**
 * 新浪微博：授权 (对话框)、令牌保存在本地，发微博
 */
public class SinaWeibo {
	private static final String TAG = "SinaWeibo";
	/** 新浪微博开放平台的 App Key */
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";

	private static final String PREF_NAME = "sina_weibo";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	private final BaseActivity mActivity;
	private final Context mAppContext;
	private final BaseApplication mApplication;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public SinaWeibo(BaseActivity activity) {
		mActivity = activity;
		mAppContext = activity.getApplicationContext();
		mApplication = (BaseApplication) activity.getApplication();
	}

	/**
	 * 授权，成功后保存令牌
	 */
	public void getAccessToken() {
		Weibo.getInstance(APP_KEY, REDIRECT_URL).authorize(mActivity, new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				String expiresIn = values.getString("expires_in");
				long expiresTime = 0;
				if (!TextUtils.isEmpty(expiresIn)) {
					try {
						expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
					} catch (NumberFormatException e) {
						LogInfo.w(TAG, "bad expires_in:" + expiresIn);
					}
				}
				saveToken(token, expiresTime);
				toast("新浪微博授权成功");
			}

			@Override
			public void onCancel() {
				toast("新浪微博授权已取消");
			}

			@Override
			public void onWeiboException(WeiboException e) {
				LogInfo.w(TAG, "auth failed:" + e.getStatusCode() + "," + e.getMessage());
				toast("新浪微博授权失败");
			}
		});
	}

	/** 本地是否保存了令牌 (不论是否过期) */
	public boolean isTokenExist() {
		return !TextUtils.isEmpty(prefs().getString(KEY_TOKEN, ""));
	}

	/** 令牌存在且未过期 */
	public boolean isvalid() {
		long expiresTime = prefs().getLong(KEY_EXPIRES_TIME, 0);
		return isTokenExist() && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	/** 解除绑定 */
	public void clearToken() {
		prefs().edit().clear().commit();
	}

	/**
	 * 发微博：分享文字后附分享链接，有图片时带上图片。发出后统计分享次数。
	 * @param id 分享内容的 id
	 * @param type 分享内容的类型 (fans_feed / idol_feed / activity)
	 */
	public void publish(final String id, String text, String img, final String type, String url) {
		if (!isvalid()) {
			toast("新浪微博授权已过期,请重新绑定");
			return;
		}
		String status = text;
		if (!TextUtils.isEmpty(url) && (status == null || !status.contains(url))) {
			status = (status == null ? "" : status + " ") + url;
		}
		RequestListener listener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				LogInfo.d(TAG, "published:" + response);
				toast("分享到新浪微博成功");
				mApplication.shareForward(id, type);
			}

			@Override
			public void onError(WeiboException e) {
				LogInfo.w(TAG, "publish failed:" + e.getStatusCode() + "," + e.getMessage());
				toast("分享到新浪微博失败");
			}
		};
		StatusesAPI api = new StatusesAPI(prefs().getString(KEY_TOKEN, ""));
		if (TextUtils.isEmpty(img)) {
			api.update(status, null, null, listener);
		} else {
			api.uploadUrlText(status, img, null, null, listener);
		}
	}

	private void saveToken(String token, long expiresTime) {
		prefs().edit().putString(KEY_TOKEN, token).putLong(KEY_EXPIRES_TIME, expiresTime).commit();
	}

	private SharedPreferences prefs() {
		return mAppContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 回调可能不在主线程 */
	private void toast(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mAppContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
