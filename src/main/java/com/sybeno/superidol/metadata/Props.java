/*
 * Parses a list of owned props from a response's "data" object. Each "products" entry becomes a
 * Props whose type and fee type are mapped from strings to enums, and unknown strings map to none.
 * The overall "total" and "gold" are written into static fields, so each parse overwrites the
 * values left by the previous one. Single-object parsing is not supported and yields null.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.api.IJsonAnalysis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Props implements IJsonAnalysis {

	/**
	 * 道具
	 */
	public String id;
	/**
	 * 道具名
	 */
	public String name;
	/**
	 * icon
	 */
	public String medal;
	/**
	 * 到期时间 yyyy-mm-dd
	 */
	public String expired;
	/**
	 * 道具类型
	 */
	public Type type;
	/**
	 * 收费类型 （免费 限时免费 终身）
	 */
	public FeeType feeType;
	/**
	 * 状态 （购买/使用/续费）
	 */
	public int status;

	/**
	 * 是否到期
	 */
	public boolean is_expired;
	/**
	 * 购买的数量
	 */
	public int quantity;
	/**
	 * 剩余数量
	 */
	public int remain;

	
	
	/**
	 * Each constant's string argument is the display title returned by getTitle and copied into
	 * Props.name.
	 */
	public enum Type {
		/**
		 * 粉丝勋章
		 */
		idol_medal("\u7c89\u4e1d\u4f1a\u52cb\u7ae0"),
		/**
		 * 昵称变色卡
		 */
		name_colors("\u6635\u79f0\u53d8\u8272"),
		/**
		 * 群发消息
		 */
		private_message("\u53d1\u79c1\u4fe1"),
		/**
		 * 特色勋章
		 */
		featured_medal("\u7279\u8272\u52cb\u7ae0"),
		/**
		 * 置顶私信
		 */
		top_private("\u7f6e\u9876\u79c1\u4fe1"),
		/**
		 * 无敌沙发
		 */
		super_sofa("\u65e0\u654c\u6c99\u53d1"),
		/**
		 * 无敌发帖
		 */
		super_post("\u65e0\u654c\u53d1\u5e16"), 
		
		/**
		 * 未知道具
		 */
		none("");

		private String name;

		Type(String name) {
			this.name = name;
		}

		public String getTitle() {
			return name;
		}

		/**
		 * The input must match a constant's name exactly, e.g. "super_post"; any other string,
		 * including null, falls back to none.
		 */
		public static Type parse(String type) {
			Type n;
			try {
				n = Type.valueOf(type);
			} catch (Exception e) {
				n = Type.none;
			}
			return n;
		}

	}

	public enum FeeType {
		/**
		 * 限时免费
		 */
		time,
		/**
		 * 免费
		 */
		forever,
		
		number,

		none;

		/**
		 * Same fallback as Type.parse: unmatched or null input gives none.
		 */
		public static FeeType parse(String type) {
			FeeType n;
			try {
				n = FeeType.valueOf(type);
			} catch (Exception e) {
				n = FeeType.none;
			}
			return n;
		}
	}

	/**
	 * Static, so these values are shared by all instances and replaced on every parseJsons call.
	 */
	public static int total, gold;
	
	@Override
	public List<Props> parseJsons(String jsons) {
		List<Props> ret = new ArrayList<Props>();
		try {
			JSONObject data_json = new JSONObject(jsons).getJSONObject("data");
			
			// A missing total or gold aborts the whole parse and returns an empty list.
			total = data_json.getInt("total");
			gold = data_json.getInt("gold");
			
			JSONArray array = data_json.getJSONArray("products");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// There is no per-entry catch, so one malformed product stops the loop and the
					// result keeps only the entries added before it.
					JSONObject prop_json = array.getJSONObject(i);
					Props prop = new Props();
					prop.id = prop_json.getString("product_id");
					prop.type = Type.parse(prop_json.getString("props"));
					// name is derived from the parsed type, so an unknown props value gets the
					// title of none.
					prop.name = prop.type.getTitle();
					prop.feeType = FeeType.parse(prop_json.getString("type"));
					prop.status = prop_json.getInt("status");
					prop.expired = prop_json.getString("expired");
					prop.is_expired = prop_json.getBoolean("is_expired");
					prop.quantity= prop_json.getInt("quantity");
					prop.remain = prop_json.getInt("remain");
					// mall_medal is optional; when it is missing, medal stays null.
					try {
						prop.medal = prop_json.getString("mall_medal");
					} catch (JSONException e) {
					}
					ret.add(prop);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public IJsonAnalysis parseJson(String jsons) {
		return null;
	}

}
