/*
 * Fetches the private-message history with one friend, reusing PriMsgListRequest's loop with its
 * own parseComment, which also stamps lastTime.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PriMsgUserListRequest extends PriMsgListRequest {
	
	int status = 0;
	/**
	 * Set once, to the device clock formatted as yyyy-MM-dd HH:mm:ss, when the first message is
	 * parsed; stays empty if the response contains no messages.
	 */
	public String lastTime = "";
	public PriMsgUserListRequest(Context context, String max_id, String friend_id) {
		super("http://api.fanhub.example/api/private/user_timeline?"
				+ getGeneralInfo(context) + "&max_id="+max_id+"&friend_id="+friend_id, REQ_POST);
	}



	@Override
	public void parseComment(MessageBean msg, Json json) {
		// Only the first call on this object sets lastTime; later calls keep that value.
		if(StringUtils.isEmpty(lastTime))
			lastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		msg.commentType = json.getString("private_type");
		msg.id = json.getString("_id");
		msg.createTime = json.getString("create_time");
		msg.isOwner = json.getBoolean("is_owner");
		
		Json jsonUser = json.getJson("user_info"); 
		if(jsonUser != null){
			msg.userInfo = new User(jsonUser);
		}

		
		//analyze the message_body
		msg.text = json.getString("text");
		msg.duration = json.getString("duration");
		msg.audio = json.getString("audio");

		Json jsonReply = json.getJson("friend_info");
		if(jsonReply != null){
			msg.otherUser = new User(jsonReply);	
		}
		
	}




}
