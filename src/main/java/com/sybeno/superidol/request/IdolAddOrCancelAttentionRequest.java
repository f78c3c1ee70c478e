/*
 * Follows or unfollows one friend id by posting to the add or the delete endpoint; the response
 * body is not read.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class IdolAddOrCancelAttentionRequest extends BaseRequest {

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
	}
	
	/**
	 * 关注或取消关注
	 * @param context
	 * @param friendId
	 * @param isFollowing 是否关注
	 */
	public IdolAddOrCancelAttentionRequest(Context context, String friendId, boolean isFollowing) {
		// true selects friend/add and false selects friend/delete; the id goes into the friend_ids
		// parameter without encoding.
		super((isFollowing?("http://api.starapp.example/api/friend/add?"):("http://api.starapp.example/api/friend/delete?")) + getGeneralInfo(context) + "&friend_ids=" + friendId, REQ_POST);
	}
}
