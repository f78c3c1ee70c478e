/*
 * Registers a new account with a username and password. On a response it stores the returned user
 * JSON, keeps it as text in jsonUser and builds currentUser from it. Unlike login, it calls
 * savePushState on the new User instead of writing the reply and message flags itself.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.User;

import java.net.URLEncoder;

import org.json.JSONException;

public class LgRegisterRequest extends BaseRequest {
	private Context context;
	public User currentUser = null;
	public String jsonUser = "";

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		Json jsonData = json.getJson("data");
		Constant.setCurrentUserJson(context, jsonData.toString());
		currentUser = new User(jsonData);
		// Uses the context stored by the constructor, which must therefore have run first.
		currentUser.savePushState(context);
		jsonUser = jsonData.toString();
	}

	public LgRegisterRequest(Context context, String content, String password) {
		super("http://api.starapp.example/api/user/register?" + getGeneralInfo(context) + "&username=" + URLEncoder.encode(content) + "&password=" + URLEncoder.encode(password), REQ_POST);
		this.context = context;
	}
}
