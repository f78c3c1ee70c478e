/*
 * Stand-in for the Umeng update SDK's answer (com.umeng.update.UpdateResponse), which can't be had here.
 * Only the field the app reads.
 */
package com.umeng.update;

public class UpdateResponse {
	/** 新版本号 */
	public String version;
}
