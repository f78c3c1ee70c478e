/*
 * Fetches recommended and newest idols in one response and builds three lists: one for each
 * section and a combined list. Each entry is wrapped in a FriendBean, and a non-empty section gets
 * a title entry at its head. The combined list puts the recommended section before the newest one,
 * and compareAttention then marks the idols the user follows.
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

public class IdolRecommendNewsListRequest extends BaseRequest {
	int status = 0;
	public List<FriendBean> mRecommendFriends = null;
	public List<FriendBean> mNewsFriends = null;
	public List<FriendBean> mAllRecomNewsFriends = null;
	private Context context;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		Json jsonData = json.getJson("data");
		// Both arrays are read in full before any title entries are added, so the section lists
		// start out holding only real idols.
		Json[] jsonFriends = jsonData.getJsonArray("recommend");
		mRecommendFriends = new ArrayList<FriendBean>();
		for (int i = 0; i < jsonFriends.length; i++) {
			FriendBean friend = new FriendBean();
			Idol idol = new Idol(jsonFriends[i]);
			friend.idol = idol;
			mRecommendFriends.add(friend);
		}
		jsonFriends = jsonData.getJsonArray("newest");
		mNewsFriends = new ArrayList<FriendBean>();
		for (int i = 0; i < jsonFriends.length; i++) {
			FriendBean friend = new FriendBean();
			Idol idol = new Idol(jsonFriends[i]);
			friend.idol = idol;
			mNewsFriends.add(friend);
		}

		mAllRecomNewsFriends = new ArrayList<FriendBean>();
		// each non-empty section gets a title entry (idolType 1) in front of it
		if (!AndroidUtils.isEmpty(mNewsFriends)) {
			FriendBean friendNews = new FriendBean();
			Idol idolNewsTitle = new Idol();
			idolNewsTitle.idolType = 1;
			idolNewsTitle.idolTypeTitle = "最新";
			friendNews.idol = idolNewsTitle;
			// The title entry is also inserted into the section list itself, not only into the
			// combined list.
			mNewsFriends.add(0,friendNews);
			// Newest goes in first and recommended is then inserted at index 0, so recommend [A,
			// B] with newest [C] gives [推荐, A, B, 最新, C].
			mAllRecomNewsFriends.addAll(0,mNewsFriends);
		}
		if (!AndroidUtils.isEmpty(mRecommendFriends)) {
			FriendBean friendRecommend = new FriendBean();
			Idol idolRecomTitle = new Idol();
			idolRecomTitle.idolType = 1;
			idolRecomTitle.idolTypeTitle = "推荐";
			friendRecommend.idol = idolRecomTitle;
			mRecommendFriends.add(0, friendRecommend);
			mAllRecomNewsFriends.addAll(0,mRecommendFriends);
		}
		// Only the combined list is passed, but it holds the same FriendBean objects as the
		// section lists, so their flags change too.
		compareAttention(mAllRecomNewsFriends);
	}

	/**
	 * Matches by FriendBean equals through List.contains, then sets isFollowing and uses
	 * Constant.ALL_FRIENDS as attentionType; it does nothing when no followed idols are stored.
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

	public IdolRecommendNewsListRequest(Context context) {
		super("http://api.starapp.example/api/idol/recommend_newest?" + getGeneralInfo(context), REQ_POST);
		this.context = context;
	}
}
