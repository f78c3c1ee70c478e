/*
 * Holds a user profile that is serializable and built from a Json response, plus push settings
 * that savePushState writes into the "setting" shared preferences. The Json constructor maps
 * server keys to fields. getHeadUrl adds a fixed size suffix to the avatar address.
 */
package com.sybeno.superidol.metadata;

import android.content.Context;

import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.utils.StringUtils;

import java.io.Serializable;

/**
 * 用户数据
 * 
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int UNKNOWN = 0;
	public static final int MALE = 1;
	public static final int FEMALE = 2;

	public User() {
	}

	/**
	 * The two push flags default to 1 when their keys are absent, matching the field defaults.
	 */
	public User(Json o) {
		id = o.getString("_id");
		name = o.getString("username");
		nickName = o.getString("nickname");
		headUrl = o.getString("head_url");
		accessToken = o.getString("access_token");

		grade = o.getInt("grade");
		vote_count = o.getInt("vote_count");
		deviceId = o.getString("device_id");
		role = o.getString("role");
		sex = o.getInt("sex");
		city = o.getString("city");
		birth = o.getString("birth");
		qq = o.getString("qq");
		expiresIn = o.getString("expires_in");
		weChat = o.getString("wechat");
		password = o.getString("password");
		personalInfo = o.getString("profile");

		if (!o.hasKey("comment_flag")) {
			comment_flag = 1;
		} else {
			comment_flag = o.getInt("comment_flag");
		}

		if (!o.hasKey("letter_flag")) {
			letter_flag = 1;
		} else {
			letter_flag = o.getInt("letter_flag");
		}
	}

	public int currency;
	public double onlineDay;
	public boolean isFollowing;

    /**
     * Adds the suffix at most once. "abc" becomes "abc_114x114", a value that already ends with
     * the suffix is returned as it is, and so is a value StringUtils.isEmpty reports as empty.
     */
    public String getHeadUrl() {
        if(!StringUtils.isEmpty(headUrl)&& !headUrl.endsWith("_114x114")){
           return headUrl +"_114x114";
        }else{
            return headUrl;
        }
    }

	public String id;
	public String name;
	public String nickName;
	public String headUrl;
	public String accessToken;

	public int grade;
	public int vote_count;
	public String deviceId;
	public String role;
	public int sex;
	public String city;
	public String birth;
	public String qq;
	public String weChat;
	public String password;
	public String expiresIn;
	public String personalInfo;
    public Integer levelTag;

	/**
	 * 推送消息接收设置
	 */
	public int comment_flag = 1;// 1 接受 0不接受
	public int letter_flag = 1;

	/**
	 * 保存推送接收设置
	 * 
	 * @param context
	 */
	public void savePushState(Context context) {
		// The preference holds an empty string when the flag is on, and the key's own name as a
		// marker when it is off. For example, comment_flag 0 stores "no_cmt_reply" under
		// "no_cmt_reply".
		if (comment_flag == 1) {
			Constant.putSharedPreferences(context, "setting",
					"no_cmt_reply", "");
		} else {
			Constant.putSharedPreferences(context, "setting",
					"no_cmt_reply", "no_cmt_reply");
		}

		// Same rule as above: letter_flag 0 stores "no_message", and 1 clears it to an empty
		// string.
		if (letter_flag == 1) {
			Constant.putSharedPreferences(context, "setting",
					"no_message", "");
		} else {
			Constant.putSharedPreferences(context, "setting",
					"no_message", "no_message");
		}
	}
}
