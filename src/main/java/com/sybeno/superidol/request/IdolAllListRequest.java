/*
 * Loads the full idol list, either from the local database or from the server, and wraps each idol
 * in a FriendBean in mFriends. isHaveValueInLocal reads the cached list. parseRemaingInfo fills
 * the list from a response and, unless the sort is by weights, marks followed idols and writes the
 * list back under Constant.ALL_FRIENDS. All three constructors send sort=-1.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;
import com.sybeno.superidol.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IdolAllListRequest extends BaseRequest {
	int status = 0;
	public List<FriendBean> mFriends = null;
	private Context context;
	private String sort_field;
	public static final String SORT_WEIGHTS = "weights";

	@Override
	public boolean isHaveValueInLocal() {
		if (Constant.currentUser != null) {
			mFriends = BaseActivity._activity.application.mDb.queryIdols("");
		} else {
			mFriends = BaseActivity._activity.application.mDb.queryIdols(Constant.ALL_FRIENDS);
		}
		return !AndroidUtils.isEmpty(mFriends);
	}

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
		// Only the four-argument constructor sets sort_field, so lists from the other constructors
		// are always marked and cached, while a weights-sorted list is neither marked nor cached.
		if (sort_field == null || !sort_field.equals(SORT_WEIGHTS)) {
			compareAttention(mFriends);
			BaseActivity._activity.application.mDb.insertIdols(mFriends, Constant.ALL_FRIENDS);
		}
	}
	/**
	 * Matching uses List.contains, so it depends on FriendBean's equals; when no followed idols
	 * are stored, the list is left untouched.
	 */
	public void compareAttention(List<FriendBean> idolFriendList) {
		List<FriendBean> myAttention = BaseActivity._activity.application.mDb.queryAttentionIdols();
		if (AndroidUtils.isEmpty(myAttention)) {
			return;
		}
		for (int i = 0; i < idolFriendList.size(); i++) {
			if (myAttention.contains(idolFriendList.get(i))) {
				idolFriendList.get(i).idol.isFollowing = true;
				idolFriendList.get(i).idol.attentionType = Constant.ALL_FRIENDS;
			}
		}
	}
    /**
     * 所有偶像列表（按热度由大到小排序）
     * @param context
     * @param page
     * @param pageCount
     */
    public IdolAllListRequest(Context context, int page, int pageCount) {
		super("http://api.starapp.example/api/idol/list?" + getGeneralInfo(context) + "&page=" + page + "&count=" + pageCount + "&sort_field=hot&sort=-1", REQ_POST);
		this.context = context;
    }
    public IdolAllListRequest(Context context, int page, int pageCount,String sort_field) {
    	super("http://api.starapp.example/api/idol/list?" + getGeneralInfo(context) + "&page=" + page + "&count=" + pageCount + "&sort_field="+sort_field+"&sort=-1", REQ_POST);
    	this.context = context;
    	this.sort_field = sort_field;
    }
	public IdolAllListRequest(Context context, int page) {
		// Defaults the page size to 27 and keeps the hot, descending sort of the three-argument
		// form.
		this(context, page, 27);
		this.context = context;
	}

}
