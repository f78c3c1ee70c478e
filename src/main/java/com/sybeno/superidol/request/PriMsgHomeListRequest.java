/*
 * Fetches the private-message home timeline and mirrors the first page into the local letters
 * table. It reuses PriMsgListRequest.parseComment for each entry but overrides parseListMsg, so
 * that each parse also clears a stored preference and refreshes the cache.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class PriMsgHomeListRequest extends PriMsgListRequest{
	private Context context;
	private String max_id;
	public PriMsgHomeListRequest(Context context,String max_id){
		super(
				(	"http://api.fanhub.example/api/private/home_timeline?"
				   	+ getGeneralInfo(context) + "&max_id="+max_id 
				) , REQ_POST);
		this.context = context;
		this.max_id = max_id ;

	}
	
	
	
	@Override
	public boolean isHaveValueInLocal() {
		// Fills mMsgs from the cached letters; returns true only if at least one letter exists.
		mMsgs = BaseActivity._activity.application.mDb.queryMessageLetters();
		return (mMsgs != null && mMsgs.size() != 0);
	}
	
	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,JSONException {
		parseListMsg(strjson);
	}


	@Override
	public void parseListMsg(String strjson) {
    	Json jsonObj = new Json(strjson);
    	Json jsonData = jsonObj.getJson("data");
    	Json[] jsonMsgs = jsonData.getJsonArray("messages");
    	// The MESSAGE_PRI_MSG preference is cleared on every parse that gets this far, whether or
    	// not this is the first page.
    	Constant.deleteSharedPreferences(context, Constant.MESSAGE_PRI_MSG);
    	mMsgs = new ArrayList<MessageBean>();
    	 
    	MessageBean msg = null;
    	
 		for(int i =0; i <jsonMsgs.length; i++) {    				 
			Json jsonMsg =  jsonMsgs[i];
			msg = new MessageBean();
			parseComment(msg, jsonMsg);
			mMsgs.add(msg);
 		}
 		
 		// Old letters are deleted before the insert so the cache holds only the newest page; an
 		// empty result leaves the existing cache as it was.
 		if(StringUtils.isEmpty(max_id) && ! AndroidUtils.isEmpty(mMsgs)){ // when is pull refresh , cache the newest page
			BaseActivity._activity.application.mDb.delAllLetter();
			BaseActivity._activity.application.mDb.insertMessageLetters(mMsgs); //insert private _msg . 
		}
 		
    }


}
