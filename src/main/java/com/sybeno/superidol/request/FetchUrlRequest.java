/*
 * Asks the server for preview information about a link and stores the picture, hostname and title
 * it returns in the data object.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;

import org.json.JSONException;

import java.net.URLEncoder;

public class FetchUrlRequest extends BaseRequest {

	public String picture;
	public String hostname;
	public String title;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		Json jsonData = json.getJson("data");
		picture = jsonData.getString("picture");
		hostname = jsonData.getString("hostname");
		title = jsonData.getString("title");
	}
	public FetchUrlRequest	(Context mContext,String link){
		// The link is URL-encoded so that its own "?" and "&" stay inside the link parameter and
		// do not split the outer query.
		super("http://api.starapp.example/api/content/fetch_info?"+getGeneralInfo(mContext)+"&link="+URLEncoder.encode(link), REQ_POST);
	}

}
