// 上传: POST /api/upload/file?<公用参数>&file_name=<毫秒>&file_bytes=<大小>&type=head|audio|picture|activity, multipart 的 "file" 部分为文件; 回复 {"status":"ok","data":{"url":"<文件地址>"}}
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.utils.StringUtils;

import org.json.JSONException;

/**
 * 上传文件(头像、语音、图片、活动海报), 成功后 url 为文件在服务器上的地址
 */
public class UploadRequest extends BaseRequest {

	/**
	 * Null until parseRemaingInfo succeeds.
	 */
	public String url;

	/**
	 * @param type head / audio / picture / activity
	 */
	public UploadRequest(Context context, String filePath, String type) {
		// The query joins getGeneralInfo, getUploadInfo(filePath) and the type. filePath is also
		// handed to BaseRequest together with REQ_PUT.
		super("http://api.fanhub.example/api/upload/file?" + getGeneralInfo(context)
				+ getUploadInfo(filePath) + "&type=" + type, REQ_PUT, filePath);
	}

	@Override
	protected void parseRemaingInfo(String jsonString) throws ErrorMsg, JSONException {
		Json data = new Json(jsonString).getJson("data");
		// A reply with no data object, or with an empty url, becomes a JSONException, so url is
		// left unset.
		if (data == null || StringUtils.isEmpty(data.getString("url"))) {
			throw new JSONException("upload reply without data.url");
		}
		url = data.getString("url");
	}
}
