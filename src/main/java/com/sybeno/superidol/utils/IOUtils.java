/*
 * Keeps the not-logged-in user's followed idols in the local database, storing a follow as
 * MY_FRIENDS and an unfollow as ALL_FRIENDS. Also builds cache file paths for images and for
 * recordings and photos, and clearCache empties the image caches in memory and on disk and the
 * recording folder.
 */
package com.sybeno.superidol.utils;

import android.content.Context;

import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.db.AppDatabase;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * 本地关注：未登录用户关注的偶像（本地偶像库里的“我的关注”），以及图片、录音的缓存路径。
 */
public final class IOUtils {
	/** 录音、拍照等临时文件的缓存子目录 */
	private static final String AUDIO_CACHE_DIR = "audio";

	private IOUtils() {
	}

	/**
	 * 本地关注的偶像 id，以逗号分隔（用作 idol_ids 参数）；没有时为 ""。
	 */
	public static String readIdolsId(Context context) {
		// Ids are joined with commas in the order the database returns them, e.g. ids 3 and 7 give
		// "3,7".
		StringBuilder sb = new StringBuilder();
		for (FriendBean friend : AppDatabase.getInstance(context).queryAttentionIdols()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(friend.idol.id);
		}
		return sb.toString();
	}

	public static boolean isAttention(Context context, String idolId) {
		// Compares whole ids after splitting, so "1" does not match "12"; the database is queried
		// on every call.
		return Arrays.asList(readIdolsId(context).split(",")).contains(idolId);
	}

	public static void addAttention(Context context, FriendBean friend) {
		addAttention(context, friend.idol);
	}

	public static void cancelAttention(Context context, FriendBean friend) {
		cancelAttention(context, friend.idol);
	}

	/**
	 * 以“我的关注”写入本地偶像库，与首次选择关注的偶像在一起。
	 */
	public static void addAttention(Context context, Idol idol) {
		// The passed Idol is changed in place before it is saved.
		idol.isFollowing = true;
		saveIdol(context, idol, Constant.MY_FRIENDS);
	}

	public static void cancelAttention(Context context, Idol idol) {
		idol.isFollowing = false;
		saveIdol(context, idol, Constant.ALL_FRIENDS);
	}

	private static void saveIdol(Context context, Idol idol, String attentionType) {
		// Wraps the idol in a new FriendBean that carries only the idol.
		FriendBean friend = new FriendBean();
		friend.idol = idol;
		AppDatabase.getInstance(context).insertIdols(Collections.singletonList(friend), attentionType);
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
		// The folder is created by getDiskCacheDir if missing; the file itself is not.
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
		// Only files directly in the folder are deleted, and delete results are ignored.
		File[] files = ImageCache.getDiskCacheDir(context, AUDIO_CACHE_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
