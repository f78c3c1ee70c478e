/*
 * Builds the POST request that submits a phone number and remark for an activity meeting. Only the
 * remark is URI-encoded; activity_id, pid and phone are appended as given. Nothing is read from
 * the reply.
 */
package com.sybeno.superidol.request;

import android.content.Context;
import android.net.Uri;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class ActiveSubmitPhoneRequest extends BaseRequest {

	/**
	 * 提交活动报名信息 /activity/join_meet
	 * @param activity_id 活动id
	 * @param phone 手机号
	 * @param remark 留言内容
	 */
	public ActiveSubmitPhoneRequest(Context context, String activity_id, String pid, String phone, String remark) {
		super(new StringBuilder("http://api.idolapp.example/api").append("/activity/join_meet").append("?").append(getGeneralInfo(context)).append("&activity_id=")
				.append(activity_id).append("&pid=").append(pid).append("&phone=").append(phone).append("&remark=").append(Uri.encode(remark)).toString(),
				REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
	}
}
