/*
 * Sends a client id to the server with a POST; the response body is not read.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class LgUpdateClientId extends BaseRequest {
	int status = 0;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
	}

	public LgUpdateClientId(Context context, String client_id) {
		super("http://api.starapp.example/api/user/add_clientid?" + getGeneralInfo(context) + "&client_id=" + client_id, REQ_POST);
	}
}
