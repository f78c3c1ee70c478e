/*
 * Builds the POST request that casts a vote in an activity. The constructor's userId is sent as
 * the idol_id parameter, and nothing is read from the reply.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class ActiveVoteRequest extends BaseRequest {

	public ActiveVoteRequest(Context context, String activity_id, String pid, String userId) {
		super(new StringBuilder("http://api.idolapp.example/api").append("/activity/join_vote").append("?").append(getGeneralInfo(context)).append("&activity_id=")
				.append(activity_id).append("&pid=").append(pid).append("&idol_id=").append(userId).toString(), REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
	}
}
