/*
 * Parses the list of purchasable gold packs from data.currencys and records the account's gold
 * balance in a static field shared by all instances.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.api.IJsonAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyPack implements IJsonAnalysis {
	public String id;
	public int count;
	public float totalFee;
	
	public static int accountGold = 0;

	@Override
	public List<? extends IJsonAnalysis> parseJsons(String json) {
		List<CurrencyPack> ret = new ArrayList<CurrencyPack>();
		try {
			JSONObject dataJson = new JSONObject(json).getJSONObject("data");
			JSONArray array = dataJson.getJSONArray("currencys");
			// accountGold is updated only after currencys is found, so a response without that
			// array leaves the previous balance. A failure partway through returns the packs
			// parsed so far.
			accountGold = dataJson.getInt("gold");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					CurrencyPack cp = new CurrencyPack();
					JSONObject cobj = array.getJSONObject(i);
					cp.id = cobj.getString("_id");
					cp.totalFee =  (float) cobj.getDouble("total_fee");
					cp.count = cobj.getInt("gold");
					ret.add(cp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public IJsonAnalysis parseJson(String json) {
		return null;
	}
	
	public String toString() {
		return "id:"+ id +",count:"+ count+",totalFee:"+totalFee;
	}

}
