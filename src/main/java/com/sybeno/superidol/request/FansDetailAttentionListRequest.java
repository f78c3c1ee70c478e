/*
 * Requests a list of friends, either idols or fans, and turns each entry of data.friends into a
 * FriendBean in mFriends. Both constructors pick the page size from friend_role: "idol" asks for
 * up to 1000 entries and any other role for 20. The six-argument form also chooses the endpoint
 * and names the user whose list is fetched.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.FriendBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FansDetailAttentionListRequest extends BaseRequest {
	/**
	 * Values for friend_role; TYPE_ATTENTION_IDOL also raises the requested count to 1000.
	 */
	public static final String TYPE_ATTENTION_IDOL = "idol";
	public static final String TYPE_ATTENTION_FANS = "fans";
	int status = 0;
	public List<FriendBean> mFriends = null;
	public Context context;
	private String friend_role;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		Json jsonData = json.getJson("data");
		Json[] jsonFriends = jsonData.getJsonArray("friends");
		// The list is rebuilt on each parse, so entries from an earlier response are not kept.
		mFriends = new ArrayList<FriendBean>();
		for (int i = 0; i < jsonFriends.length; i++) {
			FriendBean friend = new FriendBean(jsonFriends[i]);
			if (friend != null) {
				mFriends.add(friend);
			}
		}
	}

	public FansDetailAttentionListRequest(Context context, String friend_role, String since_id, String max_id) {
		// since_id and max_id are both appended as given, with no check for empty values.
		super("http://api.starapp.example/api/friend/idol_list?" + getGeneralInfo(context) + "&friend_role=" + friend_role + "&since_id=" + since_id + "&max_id=" + max_id + "&count=" + (friend_role.equals(TYPE_ATTENTION_IDOL)?1000:20), REQ_POST);
		this.context = context;
		this.friend_role = friend_role;
	}

	public FansDetailAttentionListRequest(Context context, String friend_role, String since_id, String max_id, int type, String userId) {
		// type 0 uses idol_list and any other type uses fans_list; for example, type 1 with role
		// "fans" gives fans_list with count 20 and the user_id appended.
		super((type == 0?("http://api.starapp.example/api/friend/idol_list?"):("http://api.starapp.example/api/friend/fans_list?")) + getGeneralInfo(context) + "&friend_role=" + friend_role + "&since_id=" + since_id + "&max_id=" + max_id + "&count=" + (friend_role.equals(TYPE_ATTENTION_IDOL)?1000:20) + "&user_id=" + userId, REQ_POST);
		this.context = context;
		this.friend_role = friend_role;
	}

}
