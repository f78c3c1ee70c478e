/*
 * Changes the password by sending both the old and the new one, and sets status to 1 once a
 * response is parsed.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

import java.net.URLEncoder;

public class LgUpdatePwdRequest extends BaseRequest {
	public int status = 0;
	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		// The response body is not inspected; status only shows that parsing was reached.
		status = 1;
	}

	public LgUpdatePwdRequest(Context context, String oldPwd, String newPwd) {
		// The new password goes in the password parameter and the old one in old_password, the
		// reverse of the constructor's argument order.
		super("http://api.starapp.example/api/user/update_pwd?" + getGeneralInfo(context) + "&password=" + URLEncoder.encode(newPwd) + "&old_password=" + URLEncoder.encode(oldPwd), REQ_POST);
	}
}
