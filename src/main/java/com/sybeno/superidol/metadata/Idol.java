/*
 * Models an idol as a User with popularity, activity and online fields. They are filled either
 * from a Json record by the constructor or from a raw response string by parseJson, which reads
 * the object under "data". makeValues flattens the instance into ContentValues under
 * "idol_"-prefixed keys, with booleans stored as 1 or 0. parseJson also writes shared state: when
 * the parsed id belongs to Constant.currentUser and BaseActivity._activity is set, it copies the
 * grade into that user and into shared preferences.
 */
package com.sybeno.superidol.metadata;

import android.content.ContentValues;

import com.sybeno.superidol.api.IJsonAnalysis;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示偶像的实体对象。
 * 
 *
 */
public class Idol extends User implements Serializable, IJsonAnalysis {

	private static final long serialVersionUID = 1L;
	
	public String info; //偶像简介
	public long hotCount; //偶像热度
	public long activeCount; //偶像活跃度
	public boolean isOnline; //偶像是否在线
	public String attentionType;
	public int idolType;
	public String idolTypeTitle;
	public boolean isChecked = false;
	
	public Idol(){
		super();
	}
	
	/**
	 * 该构造函数用于从{@link Json}数据构造一个Idol实例。
	 * @param json
	 */
	public Idol(Json json){
		super(json);
		hotCount = json.getLong("hot");
		activeCount = json.getLong("activity");
		isOnline = json.getBoolean("is_online");
		this.isFollowing = json.getBoolean("is_follow");
	}

	@Override
	public List<? extends IJsonAnalysis> parseJsons(String source) {
		return null;
	}

	@Override
	public IJsonAnalysis parseJson(String source) {
		// A missing key or malformed text stops parsing at that point. Fields set before the
		// failure keep their new values, later ones keep their old values, and this is returned
		// either way.
		try {
			JSONObject idoljson = new JSONObject(source);
			JSONObject data = idoljson.getJSONObject("data");
			
			id = data.getString("_id");
			headUrl = data.getString("head_url");
			name = data.getString("username");
			nickName = data.getString("nickname");
			// The same "profile" value is stored twice, in info and in personalInfo.
			info = data.getString("profile");
			hotCount = data.getLong("hot");
			activeCount = data.getLong("activity");
			isFollowing = data.getBoolean("is_follow");
			personalInfo = data.getString("profile");
			// The grade is read only for the signed-in user, and the activity is needed as the
			// preferences context; the grade is saved as its decimal string, so 3 becomes "3".
			if(Constant.currentUser != null && id.equals(Constant.currentUser.id) && BaseActivity._activity != null){
				Constant.currentUser.grade = data.getInt("grade");
				Constant.putSharedPreferences(BaseActivity._activity, Constant.USER_GRADE, Constant.currentUser.grade+"");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return this;
	}

	/**
	 * 将{@link Idol}对象转化为{@link ContentValues}对象。
	 * @return 返回对应的ContentValues实例。
	 */
	public ContentValues makeValues(){
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("idol_name", name);
		values.put("idol_nick_name", nickName);
		values.put("idol_head_url", headUrl);
		values.put("idol_is_follow", (isFollowing? 1: 0));
		values.put("idol_is_online", (isOnline? 1: 0));
		values.put("idol_hot_count", hotCount);
		values.put("idol_active_count", activeCount);
		//未设置关注分类时默认为全部好友
		if(StringUtils.isEmpty(attentionType)){
			attentionType = Constant.ALL_FRIENDS;
		}
		values.put("idol_attention_type", attentionType);
		return values;
	}
}
