/*
 * Loads a page of fan or idol reply messages, with replyType choosing both the endpoint and the
 * local cache bucket. isHaveValueInLocal fills mMsgs from the app database, while parseRemaingInfo
 * replaces mMsgs with the server list and, for the first page only, writes that list back to the
 * same bucket. Both paths reach the database through the shared BaseActivity._activity, so it must
 * be set whenever they run.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MsgAllReplyRequest extends BaseRequest{
    public static final int FANS_REPLY =0;
    public static final int IDOL_REPLY =1;
 
   
    
    private String max_id;
    private Context context;
    private int replyType;
    
	public List<MessageBean> mMsgs = null;


	/**
	 * Any replyType other than FANS_REPLY selects the idol endpoint; max_id is appended unencoded.
	 */
	public MsgAllReplyRequest(Context context, String max_id,int replyType) {
		super((replyType == FANS_REPLY?  "http://api.fanhub.example/api/message/get_fans_messages?": "http://api.fanhub.example/api/message/get_idol_messages?")  
				+getGeneralInfo(context)+ "&max_id=" + max_id, REQ_POST);
		
		this.context =context;
		this.replyType = replyType;
		this.max_id = max_id;
		
	}
	

	@Override
	public boolean isHaveValueInLocal() {
		// The "fans" and "idol" keys must match the ones parseJson uses when inserting, or cached
		// pages will not be found.
		if(replyType == FANS_REPLY){ //fans msg
			mMsgs = BaseActivity._activity.application.mDb.queryMessageComments("fans");
		} else {
			mMsgs = BaseActivity._activity.application.mDb.queryMessageComments("idol");
		}
		// True only when the cache returned at least one message; a null or empty list reports no
		// local data.
		return (mMsgs != null && mMsgs.size() != 0);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,
	JSONException {
		parseJson(strjson);
	}




	private void parseJson(String strjson) {
		Json jsonObj = new Json(strjson);
		Json jsonData = jsonObj.getJson("data");
		Json[] jsonMsgs = jsonData.getJsonArray("messages");

		mMsgs = new ArrayList<MessageBean>();

		MessageBean msg = null;

		for (int i = 0; i < jsonMsgs.length; i++) {

			Json jsonMsg = jsonMsgs[i];
			msg = new MessageBean(jsonMsg);
			
			// read is optional; when it is absent, readStatus keeps whatever value MessageBean
			// gave it.
			if(jsonMsg.hasKey("read")){
				msg.readStatus = jsonMsg.getInt("read");
			}

			mMsgs.add(msg);
		}
		
		// An empty max_id marks the first page, so only that page is written to the cache and
		// later pages are never stored.
		if(StringUtils.isEmpty(max_id)&& mMsgs != null){ // cache first page
			if(replyType == FANS_REPLY){ //fans msgs
				BaseActivity._activity.application.mDb.insertMessageComments(mMsgs,"fans");
			} else {
				BaseActivity._activity.application.mDb.insertMessageComments(mMsgs,"idol");
			}
		}
		
	}



}
