/*
 * Posts a support action on one comment and reads data.is_support from the response into
 * is_support.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class CommentSupportRequest extends BaseRequest {

	/**
	 * Stays false until a response is parsed; afterwards it holds the is_support value the server
	 * returned for this comment.
	 */
	public boolean is_support = false;
	public CommentSupportRequest(Context context, String parent_id, String parent_type, String comment_id) {
		super("http://api.starapp.example/api/comment/support?" + getGeneralInfo(context) + "&parent_id=" + parent_id + "&parent_type=" + parent_type + "&comment_id=" + comment_id, REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		Json jsonData = json.getJson("data");
		is_support = jsonData.getBoolean("is_support");
	}

}
