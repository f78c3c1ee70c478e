/*
 * Builds the POST request that changes the remark on one user's entry in an activity, identified
 * by activity_id, pid and user_id. Only the remark is URI-encoded, and nothing is read from the
 * reply.
 */
package com.sybeno.superidol.request;

import android.content.Context;
import android.net.Uri;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

/**
 * 修改备注 /activity/update_remark
 */
public class ActiveUpdateRemarkRequest extends BaseRequest {

	public ActiveUpdateRemarkRequest(Context context, String activity_id, String pid, String user_id, String remark) {
		super(new StringBuilder("http://api.idolapp.example/api").append("/activity/update_remark").append("?").append(getGeneralInfo(context)).append("&activity_id=")
				.append(activity_id).append("&pid=").append(pid).append("&user_id=").append(user_id).append("&remark=").append(Uri.encode(remark)).toString(),
				REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
	}
}
