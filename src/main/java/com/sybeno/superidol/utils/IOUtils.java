package com.sybeno.superidol.utils;

import android.content.Context;

import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地文件：未登录用户关注的偶像（应用私有目录下的一个文件，偶像 id 以逗号分隔，按关注先后），
 * 以及图片、录音的缓存路径。
 */
public final class IOUtils {
	private static final String TAG = "IOUtils";

	/** 本地关注文件 */
	private static final String ATTENTION_FILE = "attention_idols";

	/** 录音、拍照等临时文件的缓存子目录 */
	private static final String AUDIO_CACHE_DIR = "audio";

	private IOUtils() {
	}

	/**
	 * 本地关注的偶像 id，以逗号分隔（用作 idol_ids 参数）；没有时为 ""。
	 */
	public static synchronized String readIdolsId(Context context) {
		File file = new File(context.getFilesDir(), ATTENTION_FILE);
		if (!file.exists()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int off = 0;
			while (off < bytes.length) {
				int n = in.read(bytes, off, bytes.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(bytes, 0, off, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogInfo.e(TAG, "read attention file failed: " + e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 已读完
				}
			}
		}
	}

	public static synchronized boolean isAttention(Context context, String idolId) {
		return readIds(context).contains(idolId);
	}

	public static void addAttention(Context context, FriendBean friend) {
		addAttention(context, friend.idol);
	}

	public static void cancelAttention(Context context, FriendBean friend) {
		cancelAttention(context, friend.idol);
	}

	/**
	 * 加入本地关注，已关注的不重复加入。
	 */
	public static synchronized void addAttention(Context context, Idol idol) {
		List<String> ids = readIds(context);
		if (!ids.contains(idol.id)) {
			ids.add(idol.id);
			writeIds(context, ids);
		}
	}

	public static synchronized void cancelAttention(Context context, Idol idol) {
		List<String> ids = readIds(context);
		if (ids.remove(idol.id)) {
			writeIds(context, ids);
		}
	}

	private static List<String> readIds(Context context) {
		List<String> ids = new ArrayList<String>();
		String text = readIdolsId(context);
		if (!StringUtils.isEmpty(text)) {
			ids.addAll(Arrays.asList(text.split(",")));
		}
		return ids;
	}

	private static void writeIds(Context context, List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(ATTENTION_FILE, Context.MODE_PRIVATE);
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LogInfo.e(TAG, "write attention file failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogInfo.e(TAG, "close attention file failed: " + e);
				}
			}
		}
	}

	/**
	 * 图片 URL 在磁盘缓存中的文件（已下载时存在）；url 为空时返回 null。
	 */
	public static File getCacheImageFile(Context context, String url) {
		return ImageFetcher.getCacheImageFile(context, url);
	}

	/**
	 * 缓存目录下名为 name 的文件（录音 .amr、拍照 .jpg），不一定已存在。
	 */
	public static File getDiskCacheAudioFile(Context context, String name) {
		return new File(ImageCache.getDiskCacheDir(context, AUDIO_CACHE_DIR), name);
	}

	public static String getDishCacheAudioPath(Context context, String name) {
		return getDiskCacheAudioFile(context, name).getAbsolutePath();
	}

	/**
	 * 清除图片缓存（内存和磁盘）和录音、拍照的缓存文件。在后台线程调用。
	 */
	public static void clearCache(Context context) {
		ImageCache.clearAllMemoryCaches();
		ImageCache.clearDiskCache(context);
		File[] files = ImageCache.getDiskCacheDir(context, AUDIO_CACHE_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
