/*
 * Static helpers for Android version checks, storage paths and free space, bitmap memory size, the
 * app heap class, and detecting a mobile network along with URL rewriting for it. No method keeps
 * state. The network helpers read the active connection from ConnectivityManager. getWapUrl and
 * getHost only work on strings.
 */
package com.sybeno.superidol.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.sybeno.superidol.base.LogInfo;

import java.io.File;

public class Utils {
	private static final String TAG = "Utils";

	public static final int IO_BUFFER_SIZE = 8 * 1024;

	/**
	 * 防止实例化工具类
	 */
	private Utils() {
	};

	/**
	 * 版本兼容性判断，旧版本上关闭HTTP连接复用
	 */
	public static void disableConnectionReuseIfNecessary() {
		// Setting http.keepAlive to false is process-wide, so it affects every later
		// HttpURLConnection, not just one request.
		if (hasHttpConnectionBug()) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * 获得bitmap占据的内存大小
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		// Bytes per row times the number of rows, e.g. 400 bytes per row × 50 rows = 20,000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 判断sd卡是否可移除 API 9以前的版本默认可移除
	 */
	@TargetApi(9)
	public static boolean isExternalStorageRemovable() {
		if (Build.VERSION.SDK_INT >= 9) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	/**
	 * 获得外部缓存路径
	 */
	public static File getExternalCacheDir(Context context) {
		// Below Froyo, or when the context returns null, the path is built by hand under the
		// external storage root; the directory is not created here.
		if (hasExternalCacheDir()) {
			File file = context.getExternalCacheDir();
			if (file != null) {
				return file;
			}
		}

		String cacheDir = "/Android/data/" + context.getPackageName()
				+ "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}

	/**
	 * 获得可用的剩余空间
	 */
	@TargetApi(9)
	public static long getUsableSpace(File path) {
		if (Build.VERSION.SDK_INT >= 9) {
			return path.getUsableSpace();
		}
		LogInfo.e("superidol", path.getPath());
		final StatFs stats;
		// Below API 9 the result is 0 whenever StorageCheckor reports an empty external path; that
		// check is on the external path, not on path itself. Otherwise the result is available
		// blocks × block size, e.g. 1,000 × 4,096 = 4,096,000 bytes.
		if (StringUtils.isEmpty(StorageCheckor.getExternalMemoryPath()))
			return 0;
		else
			stats = new StatFs(path.getPath());
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

	public static int getMemoryClass(Context context) {
		// Per-app heap limit in megabytes, as reported by ActivityManager.
		return ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	public static boolean hasHttpConnectionBug() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
	}

	public static boolean hasExternalCacheDir() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * True only when the active network's type name is MOBILE and its extra info contains cmwap in
	 * all lower or all upper case; no active network gives false.
	 */
	public static boolean isCmwap(Context context) {
		boolean ret_cmwap = false;
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mConnectivity.getActiveNetworkInfo();
		// 检查网络
		if (netInfo != null) {
			if ("MOBILE".equalsIgnoreCase(netInfo.getTypeName())) {
				// 检查网络类型
				String netType = netInfo.getExtraInfo();
				LogInfo.d(TAG, "network type:" + netType);
				if (netType != null
						&& (netType.contains("cmwap") || netType
								.contains("CMWAP"))) {
					ret_cmwap = true;
				}
			}
		}
		return ret_cmwap;
	}

	public static boolean isMobile(Context context) {
		boolean flag = false;
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mConnectivity.getActiveNetworkInfo();
		// Only the type name decides the result; the extra info is read just for logging.
		if (netInfo != null
				&& netInfo.getTypeName()
						.equalsIgnoreCase("MOBILE")) {
			String netType = netInfo.getExtraInfo();
			LogInfo.d(TAG, "network type:" + netType);
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	public static String getWapUrl(String url) {
		String result = null;

		if (url == null || url.equals("")) {
			result = null;
		} else {
			url = url.replaceFirst("http://", "");
			int slash = url.indexOf("/");
			url = "http://10.0.0.172"
					+ (slash < 0 ? "/" : url.substring(slash, url.length()));

			result = url;
		}

		return result;
	}

	public static String getHost(String url) {
		String result = null;

		if (url == null || url.equals("")) {
			result = null;
		} else {
			url = url.replaceFirst("http://", "");
			int slash = url.indexOf("/");
			result = slash < 0 ? url : url.substring(0, slash);
		}

		return result;
	}
	
	/**
	 * Same check as hasActionBar.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
