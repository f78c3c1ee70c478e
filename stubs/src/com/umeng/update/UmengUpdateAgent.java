/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which can't be had here.
 * Its update server can't be reached, so every check answers the listener with the time-out status (3)
 * and no response, as the SDK does when its request times out. Only the members the app calls.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	/** 更新检查超时 */
	static final int STATUS_TIMEOUT = 3;

	private static UmengUpdateListener updateListener;
	private static boolean updateAutoPopup = true;

	/**
	 * 检查更新。结果在主线程上交给此时设置的监听器，调用方可以在 update 之后再设监听器。
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.w(TAG, "update server unreachable, check timed out");
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_TIMEOUT, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** 下载新版本：下载服务同样无法连接 */
	public static void startDownload(Context context, UpdateResponse response) {
		Log.w(TAG, "download server unreachable, version " + (response == null ? null : response.version)
				+ " not downloaded (auto popup " + updateAutoPopup + ")");
	}
}
