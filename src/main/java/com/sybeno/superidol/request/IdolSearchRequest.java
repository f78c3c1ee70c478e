/*
 * Searches idols and wraps each entry of data.idols in a FriendBean in mFriends, rebuilding the
 * list on each parse. Three constructors build the POST URL: a plain hot-descending list, the same
 * with a default page size of 27, or a keyword search with a chosen sort field.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

public class IdolSearchRequest extends BaseRequest {
	int status = 0;
	public ArrayList<FriendBean> mFriends = null;
	private Context context;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		Json jsonData = json.getJson("data");
		Json[] jsonFriends = jsonData.getJsonArray("idols");
		mFriends = new ArrayList<FriendBean>();
		for (int i = 0; i < jsonFriends.length; i++) {
			FriendBean friend = new FriendBean();
			Idol idol = new Idol(jsonFriends[i]);
			friend.idol = idol;
			mFriends.add(friend);
		}
	}
    /**
     * 搜索偶像列表（按热度由大到小排序）
     * @param context
     * @param page
     * @param pageCount
     */
    public IdolSearchRequest(Context context, int page, int pageCount) {
		super("http://api.starapp.example/api/idol/search?" + getGeneralInfo(context) + "&page=" + page + "&count=" + pageCount + "&sort_field=hot&sort=-1", REQ_POST);
		this.context = context;
    }
    public IdolSearchRequest(Context context, int page, int pageCount,String sort_field,String keyword) {
    	// String.valueOf turns a null keyword into the text "null" before encoding, and encoding
    	// keeps spaces and "&" in the keyword from breaking the query.
    	super("http://api.starapp.example/api/idol/search?" + getGeneralInfo(context) + "&page=" + page + "&count=" + pageCount + "&sort_field="+sort_field+"&sort=-1&keyword="+URLEncoder.encode(String.valueOf(keyword)), REQ_POST);
    	this.context = context;
    }
	public IdolSearchRequest(Context context, int page) {
		// Defaults the page size to 27 and keeps the hot, descending sort of the three-argument
		// form.
		this(context, page, 27);
		this.context = context;
	}

}
