/*
 * Reports an online_time value to the server as an unencoded POST query parameter; nothing is read
 * from the reply beyond BaseRequest's own handling.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class OnlineRequest extends BaseRequest{
	public OnlineRequest(Context context, String online_time) {
		super("http://api.fanhub.example/api/user/online_time?" + getGeneralInfo(context) + "&online_time=" + online_time , REQ_POST); 
	}


	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
	}
}
