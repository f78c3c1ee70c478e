/*
 * Stand-in for the Umeng update SDK's callback (com.umeng.update.UmengUpdateListener), which can't be had here.
 * Status codes as the caller (AboutUsActivity) handles them: 0 has update, 1 no update, 2 not on Wi-Fi, 3 time out.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
