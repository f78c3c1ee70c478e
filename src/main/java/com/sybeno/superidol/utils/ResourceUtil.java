/*
 * Looks up a drawable resource id by name at runtime in the app's own package.
 */
package com.sybeno.superidol.utils;

import android.content.Context;

/**
 * 按名字查资源 id
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	/** drawable 的 id, 没有该资源时为 0 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
