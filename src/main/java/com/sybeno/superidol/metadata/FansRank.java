/*
 * Parses fan leaderboards per idol. Each fans_top entry gives the idol's id, fan nickname and
 * count, plus a top array whose items become Fans.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.api.IJsonAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansRank implements IJsonAnalysis {

	public String idolId;
	public String fansNick;
	public int fansCount;
	public List<Fans> fansList = new ArrayList<Fans>();

	@Override
	public List<FansRank> parseJsons(String json) {
		List<FansRank> ret = new ArrayList<FansRank>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject dataJson = obj.getJSONObject("data");
			JSONArray jsonArray = dataJson.getJSONArray("fans_top");
			// A bad fan entry is skipped. A bad idol entry or a missing array ends the whole
			// parse, returning the ranks completed before it.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject f = jsonArray.getJSONObject(i);
				FansRank fr = new FansRank();
				fr.fansCount = f.getJSONObject("idol").getInt("idol_top_num");
				fr.fansNick = f.getJSONObject("idol").getString("fans_nickname");
				fr.idolId = f.getJSONObject("idol").getString("_id");
				
				JSONArray fansArray = f.getJSONArray("top"); 
				for (int j = 0; j < fansArray.length(); j++) {
					try {
						Fans fans = new Fans(fansArray.getJSONObject(j));
						fr.fansList.add(fans);
					} catch (JSONException ee) {
						ee.printStackTrace();
						continue;
					}
				}
				ret.add(fr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Single-object parsing is not supported here and returns null.
	 */
	@Override
	public IJsonAnalysis parseJson(String json) {
		return null;
	}
}
