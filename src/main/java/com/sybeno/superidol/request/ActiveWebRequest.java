/*
 * Asks the server for the web address of an activity. The reply's data field, read as a string, is
 * stored in webUrl, which stays null until a reply has been parsed.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class ActiveWebRequest extends BaseRequest {
	int status = 0;
	private Context context;
	public String webUrl;

	/**
	 * 获取活动的web_url /activity/get_url
	 */
	public ActiveWebRequest(Context context, String activity_id, String pid) {
		super(new StringBuilder("http://api.idolapp.example/api").append("/activity/get_url").append("?").append(getGeneralInfo(context)).append("&activity_id=")
				.append(activity_id).append("&pid=").append(pid).toString(), REQ_POST);
		this.context = context;
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		webUrl = new Json(strjson).getString("data");
	}
}
