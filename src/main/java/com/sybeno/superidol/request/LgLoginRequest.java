/*
 * Logs in with a username and password, then stores the returned user JSON and turns two user
 * flags into settings. parseRemaingInfo keeps the User in currentUser and the raw data text in
 * jsonUser.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.User;

import org.json.JSONException;

import java.net.URLEncoder;

public class LgLoginRequest extends BaseRequest {
	public User currentUser = null;
	public String jsonUser = "";
	private Context context;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		Json jsonData = json.getJson("data");
		// The JSON is stored before the User is built from the same data.
		Constant.setCurrentUserJson(context, jsonData.toString());

		currentUser = new User(jsonData);
		// Flag 1 stores an empty value under no_cmt_reply in the "setting" preferences, and any
		// other value stores the key's own name there; letter_flag below follows the same rule for
		// no_message.
		if (currentUser.comment_flag == 1) {
			Constant.putSharedPreferences(context, "setting", "no_cmt_reply","");
		} else {
			Constant.putSharedPreferences(context, "setting", "no_cmt_reply","no_cmt_reply");
		}
		if (currentUser.letter_flag == 1) {
			Constant.putSharedPreferences(context, "setting", "no_message","");
		} else {
			Constant.putSharedPreferences(context, "setting", "no_message","no_message");
		}
		
		jsonUser = jsonData.toString();
	}

	public LgLoginRequest(Context context, String content, String password) {
		// Both credentials are URL-encoded so that characters such as "&" or "=" stay inside their
		// own parameters.
		super("http://api.starapp.example/api/user/login?" + getGeneralInfo(context) + "&username=" + URLEncoder.encode(content) + "&password=" + URLEncoder.encode(password), REQ_POST);
		this.context = context;
	}
}
