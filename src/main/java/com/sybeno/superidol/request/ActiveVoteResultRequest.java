/*
 * Fetches the idols standing in an activity vote, together with their vote counts, and turns the
 * reply's data array into User objects.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.User;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 获取参加投票参选的偶像 /activity/get_vote_result
 */
public class ActiveVoteResultRequest extends BaseRequest {
	int status = 0;
	private Context context;
	public ArrayList<User> users = null;

	/**
	 * @param activity_id 活动id
	 * @param pid 父级活动id，没有则可不传该字段
	 */
	public ActiveVoteResultRequest(Context context, String activity_id, String pid) {
		// pid is appended whatever its value; a null pid is written by StringBuilder as the text
		// null rather than being left out.
		super(new StringBuilder("http://api.idolapp.example/api").append("/activity/get_vote_result").append("?").append(getGeneralInfo(context))
				.append("&activity_id=").append(activity_id).append("&pid=").append(pid).toString(), REQ_POST);
		this.context = context;
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		// Each data entry fills only head_url, role, vote_count, _id and nickname, so other User
		// fields keep their defaults. The list is rebuilt on every parse.
		Json[] jsonFriends = new Json(strjson).getJsonArray("data");
		users = new ArrayList<User>();
		User user = null;
		for (int i = 0; i < jsonFriends.length; i++) {
			user = new User();
			user.headUrl = jsonFriends[i].getString("head_url");
			user.role = jsonFriends[i].getString("role");
			user.vote_count = jsonFriends[i].getInt("vote_count");
			user.id = jsonFriends[i].getString("_id");
			user.nickName = jsonFriends[i].getString("nickname");
			users.add(user);
		}
	}
}
