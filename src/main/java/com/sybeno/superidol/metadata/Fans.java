/*
 * A user subtype carrying follower, friend, activity and idol counts plus a medal and name colour,
 * parsed from server JSON. parseJsons builds a list of new Fans from data.users and also sets
 * myRanking on the receiver. parseJson fills the receiver from a profile response.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.api.IJsonAnalysis;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fans extends User implements Serializable, IJsonAnalysis {
	private static final long serialVersionUID = 1L;

	public int followersCount;// int 数 粉丝数
	
	public String idol_medal;//勋章
	public String nameColor;//名字颜色

	public int activityCount;// int 数 活动数
	public int friendsCount;// 朋友数
	public int idolCount;// idolCount // 偶像数
	public int publishActivityCount;// int 数
	
	public int myRanking;//我的排行	

	
	/**
	 * 粉丝在列表中的位置
	 */
	public int rankingSequence = 0;

	public Fans() {
	}

	/**
	 * Reads only head_url and _id, and throws JSONException if either is absent.
	 */
	public Fans(JSONObject obj) throws JSONException {
		this.headUrl = obj.getString("head_url");
		this.id = obj.getString("_id");
	}

	//获取 粉丝/圈子列表
	@Override
	public List<Fans> parseJsons(String json) {
		List<Fans> ret = new ArrayList<Fans>();
		
		Json obj = new Json(json);
		Json dataObj = obj.getJson("data");
		myRanking = dataObj.getInt("top_num");
		Json[] array = dataObj.getJsonArray("users");
		// Without a users array an empty list is returned, but myRanking has already been set on
		// the receiver.
		if (array == null) {
			return ret;
		}
		Fans fans;
		for (int i = 0; i < array.length; i++) {
			fans = new Fans();
			Json j = array[i];
			fans.id = j.getString("_id");
			fans.headUrl = j.getString("head_url");
			fans.nickName = j.getString("nickname");
			fans.grade = j.getInt("grade");
			fans.onlineDay = j.getDouble("online_day");
			fans.idol_medal = j.getString("idol_medal");
			fans.nameColor = j.getString("name_colors", "848484");
			ret.add(fans);
		}
		return ret;
	}

	//获取用户的个人信息
	@Override
	public IJsonAnalysis parseJson(String json) {
		Json obj = new Json(json);
		Json dataObj = obj.getJson("data");
		id = dataObj.getString("_id");
		nickName = dataObj.getString("nickname");
		headUrl = dataObj.getString("head_url");
		idol_medal = dataObj.getString("idol_medal");
		nameColor  = dataObj.getString("name_colors", "848484");
		grade = dataObj.getInt("grade");
		sex = dataObj.getInt("sex");
		city = dataObj.getString("city");
		birth = dataObj.getString("birth");
		qq = dataObj.getString("qq");
		weChat = dataObj.getString("wechat");
		idolCount  = dataObj.getInt("idol_count");
		followersCount= dataObj.getInt("followers_count");
		friendsCount= dataObj.getInt("friends_count");	//朋友数
		// Combines both counts: 3 published plus 2 interested gives an activityCount of 5.
		activityCount= dataObj.getInt("activity_count")
				+ dataObj.getInt("interested_activity_count");
		isFollowing = dataObj.getBoolean("is_follow");
		
		onlineDay = dataObj.getDouble("online_day");
		personalInfo = dataObj.getString("profile");	//个人资料
		publishActivityCount = dataObj.getInt("publish_activity_count");		//发布活动数
		// Runs only when the parsed profile belongs to the signed-in user and an activity is
		// available as a context. The fresh grade is then copied to Constant.currentUser and saved
		// as text under USER_GRADE, so the cached grade follows the server.
		if (Constant.currentUser != null && id.equals(Constant.currentUser.id)
				&& BaseActivity._activity != null) {
			Constant.currentUser.grade = dataObj.getInt("grade");
			Constant.putSharedPreferences(BaseActivity._activity,
					Constant.USER_GRADE, new StringBuilder(
							String.valueOf(Constant.currentUser.grade))
							.toString());
		}
		return this;
	}

	public String toString() {
		return "id:" + id + ",nickName:" + nickName + ",headUrl:" + headUrl
				+ ",grade:" + grade + ",sex:" + sex + ",city:" + city
				+ ",birth:" + birth + ",qq:" + qq + ",weChat:" + weChat
				+ ",onlineDay:" + onlineDay
				+ ",personInfo:" + personalInfo;
	}
}
