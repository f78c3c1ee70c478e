/*
 * Fetches unread message counts and copies the four integers from the response's data object into
 * public fields, which the caller reads once the request has completed.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class MessageUnReadRequest extends BaseRequest {
	/**
	 * All four counts stay 0 until parseRemaingInfo runs.
	 */
	public int msg_total_count=0;
	public int idol_message_count=0;
	public int fans_message_count=0;
	public int private_message_count =0;

	
	public MessageUnReadRequest(Context context) {
		super("http://api.fanhub.example/api/message/unread_count?" + getGeneralInfo(context), REQ_POST);
	}
	
	
	

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,
			JSONException {
		Json jsonData = new Json(strjson).getJson("data");
		// The total is read from message_count rather than summed from the three per-category
		// counts below.
		msg_total_count = jsonData.getInt("message_count");
		idol_message_count = jsonData.getInt("idol_message_count");
		fans_message_count = jsonData.getInt("fans_message_count");
		private_message_count = jsonData.getInt("private_message_count");
	}



}
