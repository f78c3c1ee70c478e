/*
 * Sends a profile update to the server as a POST with every field in the query string, then reads
 * the returned user object from data. parseRemaingInfo stores that object three ways: as JSON text
 * through Constant.setCurrentUserJson, as a User in currentUser, and in the shared
 * Constant.currentUser that other code reads.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.User;

import java.net.URLEncoder;

import org.json.JSONException;

public class LgUploadUseInfoRequest extends BaseRequest {
	/**
	 * Kept only so parseRemaingInfo can store the returned user JSON.
	 */
	private Context context;
	public User currentUser = null;

	// updates nickname and head image only
	public LgUploadUseInfoRequest(Context context, String nickName,String headUrl) {
		// nickName is encoded with no null guard, so it must be non-null; a null headUrl sends an
		// empty head_url value.
		super("http://api.fanhub.example/api/user/update_info?" + getGeneralInfo(context) 
				+  "&nickname=" + URLEncoder.encode(nickName) 
				+  "&head_url="+(headUrl ==null ?"": URLEncoder.encode(headUrl)), REQ_POST);
		this.context =context;
	}

	// updates all profile information; the extra fields are only sent when headUrl is set
	public LgUploadUseInfoRequest(Context context, String headUrl, String nickName, String sexIsMale, String birthDate, String address,String weChatNumber ,String qqNumber ,String PersonalInfo) {
	// String.valueOf turns a null address, WeChat or QQ value into the text null before encoding,
	// while nickName and PersonalInfo are encoded directly and must be non-null; sexIsMale and
	// birthDate are appended unencoded.
	super("http://api.fanhub.example/api/user/update_info?" + getGeneralInfo(context) 
			+  "&nickname=" + URLEncoder.encode(nickName) 
			+  "&head_url="+(headUrl ==null ?"": URLEncoder.encode(headUrl)+"&sex="+sexIsMale+"&birth="+birthDate+"&city="+URLEncoder.encode(String.valueOf(address))+"&wechat="+URLEncoder.encode(String.valueOf(weChatNumber))+"&qq="+URLEncoder.encode(String.valueOf(qqNumber))+"&profile="+URLEncoder.encode(PersonalInfo)), REQ_POST);
	this.context =context;
}
	
	
	

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,JSONException {
		Json jsonData = new Json(strjson).getJson("data");
	

		// The stored JSON and Constant.currentUser are both replaced from the same data object,
		// which keeps them in step.
		Constant.setCurrentUserJson(context, jsonData.toString());
		currentUser = new User(jsonData);

		Constant.currentUser = currentUser ;


	}

}
