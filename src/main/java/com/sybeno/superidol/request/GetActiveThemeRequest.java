/*
 * Fetches the topic of one activity, identified by pid and activity_id, and keeps the "data" field
 * as a plain string in theme.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class GetActiveThemeRequest extends BaseRequest {
	int status = 0;
	public String theme;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		// data is read as a string, not as an object; theme stays null until a response is parsed.
		theme = json.getString("data");
	}

	public GetActiveThemeRequest(Context mContext, String pid,String activity_id) {
		super("http://api.starapp.example/api/activity/get_topic?" + getGeneralInfo(mContext) + "&pid=" + pid + "&activity_id=" + activity_id, REQ_POST);
	}

}
