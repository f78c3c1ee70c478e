/*
 * Base for private-message list requests: subclasses supply the URL and method, and parsing turns
 * the data.messages array into MessageBean objects in mMsgs. parseListMsg drives the loop and
 * parseComment fills each bean, so a subclass can override either step. PriMsgHomeListRequest
 * overrides the loop and PriMsgUserListRequest overrides the per-message step.
 */
package com.sybeno.superidol.request;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.metadata.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PriMsgListRequest extends BaseRequest {
	/**
	 * Null until parseListMsg runs or a subclass assigns it.
	 */
	public List<MessageBean> mMsgs;

	int status = 0;
	public PriMsgListRequest(String url , int requestType){
		super(url, requestType);

	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,JSONException {
		parseListMsg(strjson);
	}

	public void parseListMsg(String strjson) {
	      Json jsonObj = new Json(strjson);
	      	Json jsonData = jsonObj.getJson("data");
	      Json[] jsonMsgs = jsonData.getJsonArray("messages");
	      
	      mMsgs = new ArrayList<MessageBean>();
	      
	      MessageBean msg = null;
	     
	    	 for(int i =0; i <jsonMsgs.length; i++) {    				 
    			Json jsonMsg =  jsonMsgs[i];
    			msg = new MessageBean();
    			parseComment(msg, jsonMsg);
    			mMsgs.add(msg);
	     }
	    }
	    
	/**
	 * user_info and friend_info may be absent; when present, each is kept both as its JSON text
	 * and as a parsed User.
	 */
	public void parseComment(MessageBean msg, Json json) {
		msg.commentType = json.getString("private_type");
		msg.id = json.getString("_id");
		msg.createTime = json.getString("create_time");
		msg.isOwner = json.getBoolean("is_owner");
		Json jsonUser = json.getJson("user_info"); 
		if(jsonUser != null){
			msg.jsonUserInfo = jsonUser.toString(); //current User Info
			msg.userInfo = new User(jsonUser);
		}

		
		//analyze the message_body
		msg.text = json.getString("text");
		msg.duration = json.getString("duration");
		msg.audio = json.getString("audio");

		Json jsonReply = json.getJson("friend_info");
		if(jsonReply != null){ 
			msg.jsonOtherUser = jsonReply.toString(); //other user info
			msg.otherUser = new User(jsonReply);	
		}
		
		// count is set only here; PriMsgUserListRequest overrides this method and does not fill
		// it.
		msg.count= json.getInt("count");
	}

}
