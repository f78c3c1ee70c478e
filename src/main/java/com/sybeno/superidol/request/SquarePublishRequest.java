/*
 * Posts new content as PublishRequest does, with duration and send_type added, then parses the
 * created post from the response. The form of the result depends on the shared
 * Constant.currentUser: the idol role fills idolTrend and any other role fills squareTrend. The
 * other field stays null.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.metadata.IdolTrends;
import com.sybeno.superidol.metadata.SquareTrend;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SquarePublishRequest extends BaseRequest {
	public int status = 0;
	public SquareTrend squareTrend;
	public IdolTrends idolTrend;
	public SquarePublishRequest(Context context, String content_type,
			String idol_id, String text, String picture, String audio,
			String video, String music, String app, String link,
			String fetchTitle, String activity_id, String pid, String duration,
			int send_type) {
		super(
				"http://api.fanhub.example/api/content/add?" + getGeneralInfo(context)
						+ "&content_type=" + content_type + "&idol_id="
						+ idol_id + "&text=" + URLEncoder.encode(String.valueOf(text)) + "&picture=" + URLEncoder.encode(String.valueOf(picture))
						+ "&audio=" + URLEncoder.encode(String.valueOf(audio)) + "&video=" + video + "&music="
						+ music
						+
						"&app=" + app +
						"&link=" + URLEncoder.encode(String.valueOf(link)) +

						"&source=" + URLEncoder.encode(String.valueOf(fetchTitle)) + "&activity_id="
						+ activity_id + "&pid=" + pid +

						"&duration=" + duration + "&send_type=" + send_type,
				REQ_POST);

	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg,
			JSONException {
		// Uses org.json directly instead of Json, so a missing data object throws JSONException to
		// the caller.
		JSONObject jsonData = new JSONObject(strjson).getJSONObject("data");

		// Constant.currentUser must be non-null before the reply is parsed; the role check is an
		// exact string match on idol.
		if ("idol".equals(Constant.currentUser.role)) { // if current
																	// user is
																	// idol we
																	// get data
																	// for
																	// IdolTrends
			idolTrend = new IdolTrends();
			idolTrend.parseFeed(jsonData, idolTrend);
		} else { // otherwise we get data for SquareTrend
			squareTrend = new SquareTrend();
			squareTrend.parseFeed(jsonData, squareTrend);
		}

	}

}
