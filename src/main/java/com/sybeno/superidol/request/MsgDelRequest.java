/*
 * Asks the server to delete one message by its id, which is appended unencoded to the query
 * string; no extra parsing of the reply is needed.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class MsgDelRequest extends BaseRequest {
	int status = 0;
	public MsgDelRequest(Context context,String message_id){
		super("http://api.fanhub.example/api/message/delete_message?" + getGeneralInfo(context)+ "&message_id="+message_id, REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,
			JSONException {

	}
}
