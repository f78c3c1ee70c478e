/*
 * Either marks interest in an activity or joins it, depending on type, and stores the resulting
 * server-side state in isInterest.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class ActivityInterestRequest extends BaseRequest {
	public final static int TYPE_INTEREST = 0;
	public final static int TYPE_ATTEND = 1;
	public boolean isInterest = false;
	private int type = ActivityInterestRequest.TYPE_INTEREST;

	/**
	 * 对活动感兴趣 /activity/interested，或参加活动 /activity/join
	 */
	public ActivityInterestRequest(Context context, String activity_id, String pid, int type) {
		// TYPE_INTEREST selects the interested endpoint; any other value, not only TYPE_ATTEND,
		// selects the join endpoint.
		super(new StringBuilder(type == TYPE_INTEREST ? "http://api.idolapp.example/api/activity/interested" : "http://api.idolapp.example/api/activity/join").append("?")
				.append(getGeneralInfo(context)).append("&activity_id=").append(activity_id).append("&pid=").append(pid).toString(),
				REQ_POST);
		this.type = type;
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json dataJson = new Json(strjson).getJson("data");
		// The same type picks the key read from the reply: is_interested for interest and is_join
		// otherwise, so isInterest holds the join state for attend requests.
		if (type == TYPE_INTEREST) {
			isInterest = dataJson.getBoolean("is_interested");
		} else {
			isInterest = dataJson.getBoolean("is_join");
		}
	}
}
