/*
 * Sends one private message to a friend and turns the message echoed in the response data into a
 * MessageBean stored in msg. It keeps its own parseComment instead of extending PriMsgListRequest,
 * and it marks the result as owned by the current user rather than reading is_owner.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.metadata.User;

import java.net.URLEncoder;

import org.json.JSONException;

public class PriMsgPublishRequest extends BaseRequest {
	public MessageBean msg = null; //reply private msg

	public PriMsgPublishRequest(Context context, String friend_id,String private_type, String text ,String duration ) {  
		// private_type is used both as a parameter value and as the name of the content parameter,
		// so a type of text would send the body as &text=...; a null text goes out as the word
		// null.
		super("http://api.fanhub.example/api/private/add?" + getGeneralInfo(context) + "&friend_id="+friend_id+ "&private_type="+private_type+"&"+private_type+"="+URLEncoder.encode(String.valueOf(text))+ "&duration="+duration,  REQ_POST); 
	}
	
	

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,JSONException {
		Json jsonObj = new Json(strjson);
		Json jsonData = jsonObj.getJson("data");
		
		msg = new MessageBean();
		parseComment(msg, jsonData); 
	}



	private void parseComment(MessageBean msg, Json json) {
		
		msg.commentType = json.getString("private_type");
		msg.id = json.getString("_id");
		msg.createTime = json.getString("create_time");
		
		// The reply describes a message this user has just sent, so ownership is set without
		// asking the server.
		msg.isOwner = true; //current user 
		
		Json jsonUser = json.getJson("user_info"); //current user
		if(jsonUser != null)
			msg.userInfo = new User(jsonUser);

		msg.text = json.getString("text");
		msg.duration = json.getString("duration");
		msg.audio = json.getString("audio");

		Json jsonReply = json.getJson("friend_info");
		if(jsonReply != null)
			msg.otherUser = new User(jsonReply);
		
	}

}
