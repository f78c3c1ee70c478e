/*
 * Reports the external storage root path, returning an empty string rather than null when storage
 * isn't mounted.
 */
package com.sybeno.superidol.utils;

import android.os.Environment;

/**
 * 外部存储(SD卡)检查
 */
public final class StorageCheckor {

	private StorageCheckor() {
	}

	/** SD卡已挂载时返回其路径, 否则返回 "" */
	public static String getExternalMemoryPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}
}
