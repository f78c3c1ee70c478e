/*
 * Sends a POST that reports one comment, identified by its parent id, parent type and comment id;
 * the response body is not read.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class CommentReportRequest extends BaseRequest {

	public CommentReportRequest(Context context, String parent_id, String parent_type, String comment_id) {
		super("http://api.starapp.example/api/comment/report?" + getGeneralInfo(context) + "&parent_id=" + parent_id + "&parent_type=" + parent_type + "&comment_id=" + comment_id, REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
	}

}
