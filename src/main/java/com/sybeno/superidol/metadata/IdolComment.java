/*
 * Builds a Comment from a JSON string: its id, author, creation time and type, then either the
 * text or, for any other type, an audio URL and duration. A null or empty string throws
 * IllegalArgumentException, and a missing key throws JSONException.
 */
package com.sybeno.superidol.metadata;

import org.json.JSONException;
import org.json.JSONObject;

public class IdolComment extends Comment {

	public IdolComment(String source) throws JSONException {
		if(source == null || source.length() == 0){
			throw new IllegalArgumentException("can't construct object for type of Comment ");
		}
		
		JSONObject jsonObj = new JSONObject(source);
		id = jsonObj.getString("_id");
		commentUser.nickName = jsonObj.getJSONObject("user_info").getString("nickname");
		commentUser.id = jsonObj.getJSONObject("user_info").getString("_id");
		commentUser.headUrl = jsonObj.getJSONObject("user_info").getString("head_url") + "_60x60";
		
		createTime = jsonObj.getString("create_time");
		type = jsonObj.getString("comment_type");
		
		if("text".equals(type)){
			text = jsonObj.getString("text");
		}else{
			voiceUrl = jsonObj.getString("audio");
			voiceLength = jsonObj.getString("duration");
		}
	}
}
