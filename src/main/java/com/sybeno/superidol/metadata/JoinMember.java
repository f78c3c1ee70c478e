/*
 * Turns a response whose "data" object holds a "joins" array, or failing that an "interesteds"
 * array, into a list of participant records. Each entry's own "_id" becomes itemId, and its nested
 * "user_info" supplies the user fields. Single-object parsing is not supported and yields null.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.api.IJsonAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参加用户
 */
public class JoinMember implements IJsonAnalysis {

	/**
	 * Id of the list entry itself, distinct from id, which holds the user's id.
	 */
	public String itemId;

	public String id;

	public String name;

	public String img;

	public String medal;

	public boolean isChecked;

	@Override
	public List<? extends IJsonAnalysis> parseJsons (String jsons) {
		List<JoinMember> data = new ArrayList<JoinMember>();
		try {
			JSONObject data_json = new JSONObject(jsons).getJSONObject("data");
			JSONArray array;
			try {
				// If "joins" is absent, the JSONException switches to "interesteds"; if that is
				// absent too, the outer catch returns an empty list.
				array = data_json.getJSONArray("joins");
			} catch (JSONException e) {
				array = data_json.getJSONArray("interesteds");
			}
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject item_json = array.getJSONObject(i);
					JSONObject user_json = item_json.getJSONObject("user_info");
					JoinMember member = new JoinMember();
					member.itemId = item_json.getString("_id");
					member.id = user_json.getString("_id");
					member.name = user_json.getString("nickname");
					member.img = user_json.getString("head_url");
					// idol_medal is optional, so medal stays null when the key is missing.
					if (user_json.has("idol_medal")) {
						member.medal = user_json.getString("idol_medal");
					}
					data.add(member);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public IJsonAnalysis parseJson (String jsons) {
		return null;
	}

}
