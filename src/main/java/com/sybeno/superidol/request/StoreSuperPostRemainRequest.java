/*
 * Asks how many super posts or super sofa comments the user has left and stores that number in
 * remain.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

public class StoreSuperPostRemainRequest extends BaseRequest {
	public static final int SUPER_PUBLISH = 0;
	public static final int SUPER_COMMENT = 1;
	
	/**
	 * Stays 0 until the reply is parsed.
	 */
	public int remain;
	
	
	/**
	 * Any type other than SUPER_PUBLISH selects the super_sofa endpoint.
	 */
	public StoreSuperPostRemainRequest(Context context, int type) {
		super((type == SUPER_PUBLISH ? 
				"http://api.fanhub.example/api/mall/super_post_remain?" : 
					"http://api.fanhub.example/api/mall/super_sofa_remain?") + getGeneralInfo(context), REQ_POST);
	}
	
	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json jsonData = new Json(strjson).getJson("data");
		remain = jsonData.getInt("remain");
	}
}
