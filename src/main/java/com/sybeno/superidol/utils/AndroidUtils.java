/*
 * Static helpers around the Android system: a network check, package version and device id
 * formatted as "&name=value" request parameters, screen size, sampled decode options for large
 * local images, bitmap compression, saving to the gallery and opening a browser. The only shared
 * state is the lazily made fallback device id.
 */
package com.sybeno.superidol.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.LogInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.UUID;

/**
 * 与系统相关的工具方法
 */
public final class AndroidUtils {

	private static final String TAG = "AndroidUtils";

	/** 解码图片时长边的最大像素, 超过时按 2 的倍数缩小 */
	private static final int MAX_IMAGE_SIDE = 1280;

	/** 取不到 ANDROID_ID 时, 本进程内使用的设备标识 */
	private static String sUUID;

	private AndroidUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/** 当前是否有可用的网络连接 */
	public static boolean isNetworkValidate(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null info, which counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogInfo.e(TAG, "package not found: " + context.getPackageName());
			return null;
		}
	}

	/** 版本名, 用于显示 */
	public static String getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 请求公用参数: 版本号 */
	public static String getVerCodeParam(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Without package info the parameter reads "&version_code=0".
		return "&version_code=" + (info == null ? 0 : info.versionCode);
	}

	/** 请求公用参数: 设备标识 */
	public static String getUUID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is empty, a random UUID without dashes is made once under the class lock
		// and reused for the rest of the process; it is not stored, so a restart yields a new one.
		if (StringUtils.isEmpty(id)) {
			synchronized (AndroidUtils.class) {
				if (sUUID == null) {
					sUUID = UUID.randomUUID().toString().replace("-", "");
				}
				id = sUUID;
			}
		}
		return "&uuid=" + id;
	}

	/** 请求公用参数: 屏幕尺寸 宽x高 */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return "&screen_size=" + dm.widthPixels + "x" + dm.heightPixels;
	}

	/** 解码本地图片的参数, 大图按比例缩小以免内存不够 */
	public static BitmapFactory.Options getBitmapOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image bounds and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		int side = Math.max(options.outWidth, options.outHeight);
		// Doubles the sample size until the long side fits within MAX_IMAGE_SIDE. For a 5000 px
		// side, 5000 > 1280 gives 2, 2500 gives 4, and 1250 fits, so the result is 4. An
		// unreadable file leaves the bounds at -1 and the size at 1.
		while (side / sampleSize > MAX_IMAGE_SIDE) {
			sampleSize *= 2;
		}
		// A fresh Options object is returned so inJustDecodeBounds from the probe does not carry
		// over and the caller decodes real pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return options;
	}

	/** 按 Constant.compress_quality 压缩图片 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, Constant.compress_quality, out);
		return out.toByteArray();
	}

	/** 把缓存的图片保存到系统相册 */
	public static void savePhoto(Context context, File file) {
		try {
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), file.getName(), null);
			// insertImage returns null on failure; that case and a missing file both fall through
			// to the failure toast.
			if (url != null) {
				Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (FileNotFoundException e) {
			LogInfo.e(TAG, "savePhoto: " + e.getMessage());
		}
		Toast.makeText(context, "保存图片失败", Toast.LENGTH_SHORT).show();
	}

	/** 用浏览器打开网址 */
	public static void openUriInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
}
