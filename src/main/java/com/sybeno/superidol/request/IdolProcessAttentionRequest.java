/*
 * Follows or unfollows one friend id and records in status whether the server answered "ok".
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class IdolProcessAttentionRequest extends BaseRequest {
	/**
	 * Stays 0 until a response with status "ok" is parsed, then becomes 1; any other status leaves
	 * it at 0 without throwing.
	 */
	int status = 0;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		String strStatus = json.getString("status");
		if (strStatus.equals("ok")) {
			status = 1;
		} 
	}
	/**
	 * 关注或取消关注
	 * @param context
	 * @param type 0 为关注，其他为取消关注
	 * @param friendId
	 */
	public IdolProcessAttentionRequest(Context context, int type, String friendId) {
		super((type == 0?("http://api.starapp.example/api/friend/add?"):("http://api.starapp.example/api/friend/delete?")) + getGeneralInfo(context) + "&friend_ids=" + friendId, REQ_POST);
	}
}
