/*
 * Parses a user search response: each entry of the "userlist" array inside "data" becomes a Fans
 * carrying id, head image, nickname, grade, medal and name colour, kept in response order.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.base.Json;

import java.util.ArrayList;
import java.util.List;

public class SearchFans extends Fans {

	/** 序列版本ID */
	private static final long	serialVersionUID	= -5348326598826436601L;

	@Override
	public List<Fans> parseJsons (String jsons) {
		List<Fans> companys = new ArrayList<Fans>();
		Json json = new Json(jsons);
		json = json.getJson("data");
		Json[] jsonArray = json.getJsonArray("userlist");
		for (int i = 0; i < jsonArray.length; i++) {
			// Entries are plain Fans instances, not SearchFans, matching the List<Fans> return
			// type.
			Fans fan = new Fans();
			Json tmpJson = jsonArray[i];
			fan.id = tmpJson.getString("_id");
			fan.headUrl = tmpJson.getString("head_url");
			fan.nickName = tmpJson.getString("nickname");
			fan.grade = tmpJson.getInt("grade");
			fan.idol_medal = tmpJson.getString("idol_medal");
			fan.nameColor = tmpJson.getString("name_colors", "848484");
			companys.add(fan);
		}
		return companys;
	}

}
