/*
 * Holds one fan ranking entry and builds lists of them from a JSON response whose "data" object
 * holds ranking arrays. parseJsonForTotal reads "total_top" and fills headUrl. parseJsons reads
 * "today_star" and fills pic. Both also fill grade and uid from "_id".
 */
package com.sybeno.superidol.metadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalFansRank {
	public String headUrl;
	public int grade;
	public String uid;

	public static List<TotalFansRank> parseJsonForTotal(String jsons) {
		List<TotalFansRank> ret = new ArrayList<TotalFansRank>();
		try {
			JSONObject json = new JSONObject(jsons);
			json = json.getJSONObject("data");
			JSONArray tStar = json.getJSONArray("total_top");
			// A JSONException on any element ends the loop, so the list keeps only the entries
			// parsed before it.
			for (int i = 0; i < tStar.length(); i++) {
				TotalFansRank fr = new TotalFansRank();
				JSONObject s = tStar.getJSONObject(i);
				fr.headUrl = s.getString("head_url");
				fr.grade = s.getInt("grade");
				fr.uid = s.getString("_id");
				ret.add(fr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static List<TotalFansRank> parseJsons(String jsons) {
		List<TotalFansRank> ret = new ArrayList<TotalFansRank>();
		try {
			JSONObject json = new JSONObject(jsons);
			json = json.getJSONObject("data");
			JSONArray tStar = json.getJSONArray("today_star");
			for (int i = 0; i < tStar.length(); i++) {
				TotalFansRank fr = new TotalFansRank();
				JSONObject s = tStar.getJSONObject(i);
				fr.pic = s.getString("picture");
				fr.grade = s.getInt("grade");
				fr.uid = s.getString("_id");
				ret.add(fr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Only parseJsons sets pic and only parseJsonForTotal sets headUrl, so each list leaves the
	 * other field null.
	 */
	public String pic;
}
