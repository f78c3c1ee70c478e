/*
 * Holds one in-memory LRU of decoded bitmaps per unique name, shared process-wide through a static
 * map. Static helpers place downloaded originals in an "http" folder on disk, named by an MD5 of
 * their URL. findOrCreateCache returns the existing cache for a name, so the params of the first
 * call win and later params for the same name are ignored.
 */
package com.sybeno.superidol.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.sybeno.superidol.base.LogInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 图片缓存：内存中按 key 保存解码后的 Bitmap（LruCache），磁盘上按 URL 的摘要保存下载的原图文件。
 * 同名（uniqueName）的缓存在进程内只有一个。
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	/** 下载的原图保存在磁盘缓存的这个子目录 */
	public static final String HTTP_CACHE_DIR = "http";

	/**
	 * Guarded by the class lock through the synchronized static methods.
	 */
	private static final HashMap<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private LruCache<String, Bitmap> mMemoryCache;

	private ImageCache(ImageCacheParams cacheParams) {
		if (cacheParams.memoryCacheEnabled) {
			LogInfo.d(TAG, "Memory cache created (size = " + cacheParams.memCacheSize + ")");
			// The limit is counted in bytes, since sizeOf reports each bitmap's byte size; the
			// default of one eighth of the maximum heap gives 8 MB for a 64 MB heap.
			mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return Utils.getBitmapSize(bitmap);
				}
			};
		}
	}

	/**
	 * 取出或新建名为 params.uniqueName 的缓存。
	 */
	public static synchronized ImageCache findOrCreateCache(Context context, ImageCacheParams cacheParams) {
		ImageCache cache = sCaches.get(cacheParams.uniqueName);
		if (cache == null) {
			cache = new ImageCache(cacheParams);
			sCaches.put(cacheParams.uniqueName, cache);
		}
		return cache;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		// An existing entry for the key is not replaced; with the memory cache disabled, every
		// call here does nothing and lookups return null.
		if (mMemoryCache != null && mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (mMemoryCache != null) {
			return mMemoryCache.get(key);
		}
		return null;
	}

	public void clearMemoryCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	/**
	 * 清空所有内存缓存（磁盘上的文件由 {@link #clearDiskCache(Context)} 删除）。
	 */
	public static synchronized void clearAllMemoryCaches() {
		for (ImageCache cache : sCaches.values()) {
			cache.clearMemoryCache();
		}
	}

	/**
	 * 删除磁盘缓存目录下下载的图片文件。
	 */
	public static void clearDiskCache(Context context) {
		File dir = getDiskCacheDir(context, HTTP_CACHE_DIR);
		// Only files directly in the folder are deleted, and delete results are ignored.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * 图片 URL 在磁盘缓存中的文件（不一定已存在），url 为空时返回 null。
	 */
	public static File getDiskCacheFile(Context context, String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		return new File(getDiskCacheDir(context, HTTP_CACHE_DIR), hashKeyForDisk(url));
	}

	/**
	 * 有外部存储（或外部存储不可移除）时用外部缓存目录，否则用应用内部缓存目录；目录不存在时创建。
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		File external = null;
		// The external cache is used when storage is mounted or not removable; if it is null or
		// cannot be created, the app's internal cache folder is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Utils.isExternalStorageRemovable()) {
			external = Utils.getExternalCacheDir(context);
		}
		if (external != null && (external.isDirectory() || external.mkdirs())) {
			cachePath = external.getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		// Creates the folder as a side effect of the lookup.
		File dir = new File(cachePath + File.separator + uniqueName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 把 URL 变成可作文件名的 key（MD5 的十六进制）。
	 */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(0xFF & b);
				// Pads single-digit bytes, so 0x0a gives "a", written as "0a", keeping the key at
				// 32 hex characters.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the decimal hashCode is used, which may start with '-'.
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * 缓存参数。
	 */
	public static class ImageCacheParams {
		public String uniqueName;
		/** 内存缓存大小（字节），默认为最大堆的 1/8 */
		public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		/** 缩略图的宽度（像素） */
		public int imageWidth;
		public boolean memoryCacheEnabled = true;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
}
