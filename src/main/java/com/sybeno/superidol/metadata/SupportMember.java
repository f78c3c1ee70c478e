/*
 * Reuses the JoinMember record shape for supporters: it reads data.supports, or data.votes when
 * that key is missing, and builds one record per entry from its _id and nested user_info. A bad
 * entry is skipped, and a missing data object or array gives an empty list.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.api.IJsonAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportMember extends JoinMember {

	@Override
	public List<? extends IJsonAnalysis> parseJsons (String jsons) {
		List<JoinMember> data = new ArrayList<JoinMember>();
		try {
			JSONObject data_json = new JSONObject(jsons).getJSONObject("data");
			JSONArray array;
			try {
				array = data_json.getJSONArray("supports");
			} catch (JSONException e) {
				array = data_json.getJSONArray("votes");
			}
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject item_json = array.getJSONObject(i);
					JSONObject user_json = item_json.getJSONObject("user_info");
					// Entries are created as JoinMember, not SupportMember, matching the list's
					// element type.
					JoinMember member = new JoinMember();
					member.itemId = item_json.getString("_id");
					member.id = user_json.getString("_id");
					member.name = user_json.getString("nickname");
					member.img = user_json.getString("head_url");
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

}
