/*
 * Fetches a page of comments for one parent, either by cursor or by sort order and page number.
 * Both constructors build POST URLs with a fixed count of 20. parseRemaingInfo fills mComments,
 * isHasMore and total from the response.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommentRequest extends BaseRequest {
	public List<Comment> mComments = null;
	public boolean isHasMore = false;
	public int total = 0;

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		Json json = new Json(strjson);
		String strStatus = json.getString("status");
		// Any status other than "ok" stops parsing with an ErrorMsg carrying msg.desc, so the
		// three fields keep their earlier values.
		if (!strStatus.equals("ok")) {
			String strDesc = json.getJson("msg").getString("desc");
			throw new ErrorMsg(strDesc);
		}
		// The list is created before the data is read, so an empty or missing comments array
		// leaves an empty list rather than null.
		mComments = new ArrayList<Comment>();
		Json jsonData = json.getJson("data");
		isHasMore = jsonData.getBoolean("has_more");
		total = jsonData.getInt("total");
		Json[] jsonComments = jsonData.getJsonArray("comments");
		if (jsonComments == null || jsonComments.length == 0) {
			return;
		}
		for (int i = 0; i < jsonComments.length; i++) {
			Json jsonComment = jsonComments[i];
			Comment comment = new Comment(jsonComment);
			mComments.add(comment);
		}
	}

	public CommentRequest(Context mContext, String parent_id,String parent_type,String pageId,int pageType){
		super(produceUrl(mContext,parent_id,parent_type,pageId,pageType), REQ_POST);
	}
	public static String produceUrl(Context mContext, String parent_id,String parent_type,String pageId,int pageType){
		String url = "http://api.starapp.example/api/comment/get_comments?"+getGeneralInfo(mContext)+"&parent_id="+parent_id+"&parent_type="+parent_type+"&count=20";
		// An empty pageId requests the first page with no cursor; for example, pageId "88" with
		// pageType 1 appends "&max_id=88".
		if(!StringUtils.isEmpty(pageId)){
			// pageType 0 pages forward from since_id, anything else backward from max_id
			if(pageType==0){
				url+="&since_id="+pageId;
			}else{
				url+="&max_id="+pageId;
			}
		}
		return url;
	}
	/**
	 * Sorted mode pages by number instead of by cursor, and passes sort_field and sort through as
	 * given.
	 */
	public CommentRequest(Context mContext, String parent_id,String parent_type,String sort_field,int sort,int page){
		super("http://api.starapp.example/api/comment/get_comments_sort_by?"+getGeneralInfo(mContext)+"&parent_id="+parent_id+"&parent_type="+parent_type
				+"&sort_field="+sort_field+"&sort="+sort+"&page="+page+"&count=20", REQ_POST);
	}

}
