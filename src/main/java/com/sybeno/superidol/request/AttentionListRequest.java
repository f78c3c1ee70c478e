/*
 * Loads a user's followed idols or fans, paged by since_id and max_id. For the idol role,
 * isHaveValueInLocal can answer from the local database instead. After a server reply, the parsed
 * idol list is written back to that database under Constant.MY_FRIENDS. Both the read and the
 * write go through the static BaseActivity._activity application's database.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AttentionListRequest extends BaseRequest {
	int status = 0;
	public List<FriendBean> mFriends = null;
	public Context context;
	private String friend_role;

	public final static String TYPE_ATTENTION_FANS = "fans";
	public final static String TYPE_ATTENTION_IDOL = "idol";

	public AttentionListRequest(Context context, String friend_role, String since_id, String max_id) {
		// An idol list asks for 1000 entries at once and a fans list for 20; friend_role must be
		// non-null because equals is called on it.
		super(new StringBuilder("http://api.idolapp.example/api/friend/idol_list").append("?").append(getGeneralInfo(context)).append("&friend_role=")
				.append(friend_role).append("&since_id=").append(since_id).append("&max_id=").append(max_id).append("&count=")
				.append(friend_role.equals(TYPE_ATTENTION_IDOL) ? 1000 : 20).toString(), REQ_POST);
		this.context = context;
		this.friend_role = friend_role;
	}

	public AttentionListRequest(Context context, String friend_role, String since_id, String max_id, int type, String userId) {
		// type 0 selects the idol list endpoint and any other value the fans list, whatever
		// friend_role is; this form also sends user_id.
		super(new StringBuilder(type == 0 ? "http://api.idolapp.example/api/friend/idol_list" : "http://api.idolapp.example/api/friend/fans_list").append("?").append(getGeneralInfo(context))
				.append("&friend_role=").append(friend_role).append("&since_id=").append(since_id).append("&max_id=").append(max_id)
				.append("&count=").append(friend_role.equals(TYPE_ATTENTION_IDOL) ? 1000 : 20).append("&user_id=").append(userId).toString(),
				REQ_POST);
		this.context = context;
		this.friend_role = friend_role;
	}
	
	@Override
	public boolean isHaveValueInLocal() {
		// Only the idol role uses the cache, and only when the database exists. The cached idols
		// are then loaded into mFriends. The request counts as answered locally when no user is
		// logged in, even with an empty cache, or when the cache is non-empty; in every other case
		// it returns false.
		if (friend_role.equals(TYPE_ATTENTION_IDOL) && BaseActivity._activity!=null && BaseActivity._activity.application != null
				&& BaseActivity._activity.application.mDb != null) {
			mFriends = BaseActivity._activity.application.mDb.queryAttentionIdols();
			if(Constant.currentUser==null){
				return true;
			}
			if (!AndroidUtils.isEmpty(mFriends))
				return true;
		}
		return false;
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json[] jsonFriends = new Json(strjson).getJson("data").getJsonArray("friends");
		mFriends = new ArrayList<FriendBean>();
		FriendBean friend;
		for (int i = 0; i < jsonFriends.length; i++) {
			friend = new FriendBean(jsonFriends[i]);
			if (friend != null)
				mFriends.add(friend);
		}
		// Only idol lists are stored, which requires BaseActivity._activity and its database to be
		// set when a reply is parsed.
		if (friend_role.equals(TYPE_ATTENTION_IDOL))
			BaseActivity._activity.application.mDb.insertIdols(mFriends, Constant.MY_FRIENDS);
	}
}
