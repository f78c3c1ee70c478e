/*
 * Logs the current session out and sets status to 1 unless the response reports an error.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class LgLogoutRequest extends BaseRequest {
	public int status = 0;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		String strStatus = json.getString("status");
		// Only the exact status "error" throws an ErrorMsg with msg.desc; any other status value
		// counts as success.
		if ("error".equals(strStatus)) {
			String strDesc = json.getJson("msg").getString("desc");
			throw new ErrorMsg(strDesc);
		} else {
			status = 1;
		}
	}

	public LgLogoutRequest(Context context) {
		super("http://api.starapp.example/api/user/logout?" + getGeneralInfo(context), REQ_POST);
	}
}
