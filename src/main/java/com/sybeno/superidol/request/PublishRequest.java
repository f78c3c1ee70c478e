/*
 * Posts new content of a given type, with all its parts in the query string, and sets status to 1
 * once the response has been parsed without error.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import java.net.URLEncoder;

import org.json.JSONException;

public class PublishRequest extends BaseRequest {
	public int status = 0;
	public PublishRequest(Context context,String content_type,String idol_id, String text,String picture
			,String audio, String video,String music,String app,String link,String fetchTitle,String activity_id,String pid){
		// text, picture, audio, link and fetchTitle pass through String.valueOf before encoding,
		// so nulls travel as the text null; video, music, app, activity_id and pid are appended
		// raw.
		super("http://api.fanhub.example/api/content/add?" + getGeneralInfo(context) 
				+ "&content_type=" + content_type
				+ "&idol_id=" + idol_id
				+"&text="+URLEncoder.encode(String.valueOf(text))
				+"&picture="+URLEncoder.encode(String.valueOf(picture))
						
				+"&audio="+URLEncoder.encode(String.valueOf(audio))

				+"&video="+video

				+"&music="+music

				+"&app="+app

				+"&link="+URLEncoder.encode(String.valueOf(link))

				+"&source="+URLEncoder.encode(String.valueOf(fetchTitle))

				+"&activity_id="+activity_id  //活动id

				+"&pid="+pid
				,   REQ_POST);

	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,JSONException {
		status = 1;
	}
}
