/*
 * Tells the server that all messages of one category have been read; nothing in the reply is
 * parsed beyond BaseRequest's own handling.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class MessageHaveReadRequest extends BaseRequest {
	/**
	 * Accepted values for message_type, which are appended to the query string as they are,
	 * without encoding.
	 */
	public static final String IDOL_MESSAGE_TYPE = "idol_message";
	public static final String FANS_MESSAGE_TYPE = "fans_message";
	public static final String PRIVATE_MESSAGE_TYPE = "private_message";

	
	public MessageHaveReadRequest(Context context,String message_type) {
		super("http://api.fanhub.example/api/message/read?" + getGeneralInfo(context)+"&message_type="+message_type, REQ_POST);
	}
	
	
	

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,
			JSONException {
		
	}



}
