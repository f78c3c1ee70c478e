/*
 * Changes one notification setting on the server; push_type_key becomes the query parameter name
 * and push_type_value is appended raw as its value.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class PushStatusRequest extends BaseRequest {
	/**
	 * Intended values for push_type_key; each one doubles as the name of the parameter it
	 * produces.
	 */
	public static final String comment_notification = "comment_notification";
	public static final String letter_notification = "letter_notification";

	
	
	public PushStatusRequest(Context context,String push_type_key,String push_type_value) {
		super("http://api.fanhub.example/api/user/update_notification?" + getGeneralInfo(context) +"&"+push_type_key+"="+push_type_value, REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,JSONException {
	
	}



}
