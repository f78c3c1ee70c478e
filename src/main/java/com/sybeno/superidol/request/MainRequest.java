/*
 * Request with no URL or method of its own and no extra response parsing; it relies entirely on
 * BaseRequest's no-argument constructor.
 */
package com.sybeno.superidol.request;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class MainRequest extends BaseRequest {

	public MainRequest() {
		super();
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,
			JSONException {

	}

}
