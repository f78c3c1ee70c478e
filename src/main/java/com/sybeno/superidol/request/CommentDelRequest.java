/*
 * Builds the POST request that deletes one comment, identified by comment_id under the parent
 * given by parent_id and parent_type. The ids are appended without encoding, and the reply is not
 * read.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class CommentDelRequest extends BaseRequest {
	int status = 0;

	public CommentDelRequest(Context context, String parent_id, String parent_type, String comment_id) {
		super(new StringBuilder("http://api.idolapp.example/api").append("/comment/delete").append("?").append(getGeneralInfo(context)).append("&parent_id=")
				.append(parent_id).append("&parent_type=").append(parent_type).append("&comment_id=").append(comment_id).toString(),
				REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
	}
}
