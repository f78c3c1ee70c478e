/*
 * Builds a POST to the comment add endpoint from its arguments, and on a response turns the "data"
 * object into a Comment kept in the public comment field.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.Comment;

import java.net.URLEncoder;

import org.json.JSONException;

public class CommentPublishRequest extends BaseRequest {
	/**
	 * Null until a response is parsed, then built from that response's data object.
	 */
	public Comment comment;


	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		Json jsonComment = json.getJson("data");
		comment = new Comment(jsonComment);
	}
	public CommentPublishRequest(Context mContext, String parent_id,String parent_type,
			String comment_type, String text, String reply_id,
			String reply_type, String duration, int send_type,
			String reply_comment_id){
		// The value of comment_type names the parameter that carries the text, so comment_type
		// "text" yields "&comment_type=text&text=" plus the encoded text; only the text is
		// URL-encoded, and every other value goes in as given.
		super("http://api.starapp.example/api/comment/add?"+getGeneralInfo(mContext)+"&parent_id="+parent_id+"&parent_type="+parent_type
				+"&comment_type="+comment_type+"&"+comment_type+"="+URLEncoder.encode(text)+"&reply_id="+reply_id+"&reply_type="+reply_type
				+"&duration="+duration+"&send_type="+send_type+"&reply_comment_id="+reply_comment_id, REQ_POST);
	}
}
