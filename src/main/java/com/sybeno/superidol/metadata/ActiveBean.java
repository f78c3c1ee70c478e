/*
 * Holds one activity record parsed from a server JSON response and can flatten it into
 * ContentValues for a local table. parseJsons reads the data.activitys array into a list, and
 * parseJson fills the receiving instance from data. Both delegate field mapping to
 * parseActiveJson. makeActiveValues writes only a subset of the parsed fields; rule, city, cost
 * and the idol and winner lists are not stored by it.
 */
package com.sybeno.superidol.metadata;

import android.content.ContentValues;

import com.sybeno.superidol.api.IJsonAnalysis;
import com.sybeno.superidol.base.Json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveBean implements Serializable, IJsonAnalysis {
	
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String pid;
	public String subject;
	public int type;
	public int activity_status;
	public int state;
	public String subject_img;
	public String rule;
	public User user;
	public String beginTime;
	public String endTime;
	public int publishType;
	public String city;
	public String location;
	public long joinCount;
	public String joinThumbs;
	public int isJoin;
	public int isInteresting;
	public long interestCount;
	public long commentCount;
	public String comments;
	public int weight;
	public String permission;
	public String limit;
	public String cost;
	public String shareUrl;
	
	public List<User> idols;
	
	public int winning_type;
	public int isUsePlugin;	//是否使用活动插件
	public List<User> winFans;

	/**
	 * Maps fields to column names of the activity table. The state column takes activity_status
	 * and the userid column takes user.id, so user must already be set by parsing, or this throws
	 * a NullPointerException.
	 */
	public ContentValues makeActiveValues(){
		ContentValues values = new ContentValues();
		
		values.put("_id", id);
		values.put("type", type);
		values.put("subject", subject);
		values.put("subject_img", subject_img);
		
		values.put("begin_time", beginTime);
		values.put("end_time", endTime);
		values.put("location", location);
		
		values.put("join_count", joinCount);
		values.put("join_thumbs", joinThumbs);
		values.put("comment_count", commentCount); 
		values.put("comments", comments); 
		values.put("publish_type", publishType); 
		values.put("state", activity_status); 
		values.put("is_join", isJoin); 
		values.put("is_interesting", isInteresting); 
		
		values.put("userid", user.id); //user_id
		values.put("pid", pid); 
		values.put("share_url", shareUrl);	
		values.put("weight", weight);
		
		return values;
	}
	
	/**
	 * A failure reading data or activitys yields an empty list. An entry whose parse throws is
	 * dropped and the loop goes on, so one malformed activity does not lose the rest.
	 */
	@Override
	public List<? extends IJsonAnalysis> parseJsons(String json) {
		
		List<ActiveBean> arry = new ArrayList<ActiveBean>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject jsonObj = obj.getJSONObject("data");
			JSONArray jsonArry = jsonObj.getJSONArray("activitys");
				
			if (jsonArry == null || jsonArry.length() == 0){
				return arry;
			}
				
			for(int i=0; i<jsonArry.length(); i++){
				try{
					JSONObject userObj = jsonArry.getJSONObject(i);
					ActiveBean activeBean = new ActiveBean();
					parseActiveJson(userObj, activeBean);
					arry.add(activeBean);
				
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}	
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arry;
	}
	
	/**
	 * Fills this instance, not a new one, from the data object, and always returns this. If a key
	 * is missing, parsing stops there: fields set before it keep their values and the rest stay at
	 * their defaults.
	 */
	@Override
	public IJsonAnalysis parseJson(String json) {
		
		try {
			JSONObject jsData = new JSONObject(json).getJSONObject("data");
			parseActiveJson(jsData, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}
	
	/**
	 * Writes into the bean passed in, which may differ from this. Every lookup uses org.json's
	 * throwing getters, so any absent key aborts the parse with a JSONException for the caller to
	 * handle. The is_join and is_interested booleans are stored as 1 or 0.
	 */
	public void parseActiveJson(JSONObject detailObj, ActiveBean activeBean) throws JSONException{
		
		JSONArray jsonArray = null;
		
		activeBean.id = detailObj.getString("_id");
		activeBean.pid = detailObj.getString("pid");
		
		activeBean.subject = detailObj.getString("theme");
		activeBean.activity_status = detailObj.getInt("activity_status");
		activeBean.state = activeBean.activity_status;
		
		activeBean.type = detailObj.getInt("activity_type");
		activeBean. subject_img = detailObj.getString("picture");
		activeBean.rule = detailObj.getString("rule");
		
		Json user = new Json(detailObj.getString("user_info"));
		activeBean.user = new User(user);
		
		activeBean.beginTime = detailObj.getString("start_time");
		activeBean.endTime = detailObj.getString("end_time");
		
		activeBean.publishType = detailObj.getInt("publish_type");
		activeBean.city = detailObj.getString("city");
		activeBean.location = detailObj.getString("location");
		
		activeBean.joinCount = detailObj.getLong("join_count");
		activeBean.joinThumbs = detailObj.getString("join");
		activeBean.isJoin = detailObj.getBoolean("is_join") ? 1: 0;
		
		activeBean.isInteresting = detailObj.getBoolean("is_interested") ? 1: 0;
		activeBean.interestCount = detailObj.getLong("interested_count");
		
		activeBean.commentCount = detailObj.getLong("comment_count");
		activeBean.comments = detailObj.getString("comments");
		activeBean.weight = detailObj.getInt("weights");
		
		activeBean.permission = detailObj.getString("permission");
		activeBean.limit = detailObj.getString("limit");
		activeBean.cost = detailObj.getString("cost");
		activeBean.shareUrl = detailObj.getString("short_url");
		
		// idols stays null when the array is empty, while a missing idols key throws instead.
		jsonArray = detailObj.getJSONArray("idols");
		if (jsonArray != null && jsonArray.length() != 0){
			activeBean.idols = new ArrayList<User>();
			
			for(int j=0; j<jsonArray.length(); j++){
				JSONObject idolsObj = jsonArray.getJSONObject(j);
				Json userJson = new Json(idolsObj);
				User idol = new User(userJson);
				activeBean.idols.add(idol);	
			}	
		}	
		
		//获奖者
		activeBean.winning_type = detailObj.getInt("winning_type");
		activeBean.isUsePlugin = detailObj.getInt("is_use_plugin");
		
		// The early return leaves winFans null when there are no winners. Winners are built field
		// by field rather than through the Json-based User constructor.
		jsonArray = detailObj.getJSONArray("winning");
		if (jsonArray == null || jsonArray.length() == 0){
			return ;
		}
		
		activeBean.winFans = new ArrayList<User>();
		for (int i=0; i<jsonArray.length(); i++){
			JSONObject jsonObj = jsonArray.getJSONObject(i);		
			User winFan = new User();
			
			winFan.headUrl = jsonObj.getString("head_url");
			winFan.role = jsonObj.getString("role");
			winFan.grade = jsonObj.getInt("grade");
			winFan.id = jsonObj.getString("_id");
			winFan.nickName = jsonObj.getString("nickname");
			winFan.name = jsonObj.getString("username");
			
			activeBean.winFans.add(winFan);
		}
	}
	
}
