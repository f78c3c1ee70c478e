/*
 * Buys one mall product by its id and reads the user's gold balance after the purchase from the
 * response data into currentGold.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class StoreBuyRequest extends BaseRequest {
    /**
     * Stays 0 until a reply has been parsed.
     */
    public int currentGold;
	
	public StoreBuyRequest(Context context, String product_id) {
		super("http://api.fanhub.example/api/mall/buy?" + getGeneralInfo(context) + "&product_id=" + product_id, REQ_POST);
	}
	
	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json jsonData = new Json(strjson).getJson("data");
		currentGold = jsonData.getInt("gold");
	}
}
