package com.sybeno.superidol.request;

import android.content.Context;
import android.net.Uri;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;

import org.json.JSONException;

public class ActivePublishRequest extends BaseRequest {
	public int status = 0;

	/**
	 * 发布活动 /activity/add
	 * @param theme 主题
	 * @param idol_id 偶像公号
	 * @param rule 活动规则
	 * @param picture 活动图片
	 * @param start_time 开始时间
	 * @param end_time 结束时间
	 * @param city 活动城市
	 * @param location 活动地点
	 * @param activity_type 活动类型 如果为空的话就是普通活动
	 * @param is_use_plugin 是否 是否使用平台提供的最高票数功能
	 * @param limit 最多票数
	 * @param cost 花费
	 * @param topic 话题
	 */
	public ActivePublishRequest(Context context, String theme, String idol_id, String rule, String picture, String start_time, String end_time,
			String city, String location, String activity_type, String is_use_plugin, String limit, String cost, String topic) {
		super(new StringBuilder("http://api.idolapp.example/api").append("/activity/add").append("?").append(getGeneralInfo(context)).append("&theme=")
				.append(Uri.encode(theme)).append("&idol_id=").append(idol_id).append("&rule=").append(Uri.encode(rule)).append("&picture=").append(Uri.encode(picture))
				.append("&start_time=").append(start_time).append(":00").append("&end_time=").append(end_time).append(":00")
				.append("&city=").append(city).append("&location=").append(Uri.encode(location)).append("&activity_type=").append(activity_type)
				.append("&is_use_plugin=").append(is_use_plugin).append("&limit=").append(limit).append("&cost=").append(cost)
				.append("&topic=").append(Uri.encode(topic)).toString(), REQ_POST);
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		status = 1;
	}
}
