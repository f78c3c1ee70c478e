/*
 * Requests the users who joined an activity meeting, paged by max_id and count. The whole query
 * string, including the general info, is built in the constructor. parseRemaingInfo turns
 * data.joins in the reply into the AttenderBean list.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.AttenderBean;
import com.sybeno.superidol.metadata.User;

import java.util.ArrayList;

import org.json.JSONException;

public class ActiveManageUserListRequest extends BaseRequest {
	int status = 0;
	private Context context;
	public ArrayList<AttenderBean> mAttenderBeans = null;

	/**
	 * 获取参加活动的用户 /activity/get_join_meet
	 */
	public ActiveManageUserListRequest(Context context, String activity_id, String pid, String max_id, int pageCount) {
		super(new StringBuilder("http://api.idolapp.example/api").append("/activity/get_join_meet").append("?").append(getGeneralInfo(context))
				.append("&activity_id=").append(activity_id).append("&pid=").append(pid).append("&max_id=").append(max_id).append("&count=")
				.append(pageCount).toString(), REQ_POST);
		this.context = context;
	}

	public ActiveManageUserListRequest(Context context, String activity_id, String pid, String max_id) {
		// Defaults the page size to 21.
		this(context, activity_id, pid, max_id, 21);
		this.context = context;
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		// Each entry in data.joins supplies id, phone, remark and a User built from user_info.
		// mAttenderBeans is replaced, not appended to, on each parse.
		Json[] jsonFriends = new Json(strjson).getJson("data").getJsonArray("joins");
		mAttenderBeans = new ArrayList<AttenderBean>();
		for (int i = 0; i < jsonFriends.length; i++) {
			AttenderBean friend = new AttenderBean();
			friend.id = jsonFriends[i].getString("_id");
			friend.phone = jsonFriends[i].getString("phone");
			friend.remark = jsonFriends[i].getString("remark");
			friend.user = new User(jsonFriends[i].getJson("user_info"));
			mAttenderBeans.add(friend);
		}
	}
}
