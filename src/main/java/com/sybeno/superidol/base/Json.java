/*
 * Wraps a JSONObject so reads never throw: both constructors fall back to an empty object, getters
 * use the opt methods with fixed defaults, and nested objects and arrays are wrapped again. Parse
 * failures are only logged.
 */
package com.sybeno.superidol.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对 JSONObject 的宽松封装: 构造不抛异常, 取值时没有的键给默认值
 * (字符串、对象、数组为 null, 数字为 0, 布尔为 false)。
 * null、"" 或无法解析的文本都当作空对象。
 */
public class Json {

	private JSONObject jsonObject;

	public Json(String json) {
		JSONObject object = null;
		if (json != null && json.trim().length() > 0) {
			try {
				object = new JSONObject(json);
			} catch (JSONException e) {
				LogInfo.w("Json", "不是json对象: " + json);
			}
		}
		this.jsonObject = object == null ? new JSONObject() : object;
	}

	public Json(JSONObject jsonObject) {
		this.jsonObject = jsonObject == null ? new JSONObject() : jsonObject;
	}

	/** 没有该键(或值为 null)时返回 null, 数字等会转成字符串 */
	public String getString(String key) {
		if (!hasValue(key)) {
			return null;
		}
		// optString turns non-string values into text: for {"a":5}, getString("a") gives "5"; for
		// {"a":null} the hasValue check returns null first.
		return jsonObject.optString(key);
	}

	/** 没有该键或值为空串时返回默认值 */
	public String getString(String key, String defaultValue) {
		String value = getString(key);
		// An empty string counts as missing, so {"a":""} yields the default.
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return value;
	}

	public Json getJson(String key) {
		JSONObject object = jsonObject.optJSONObject(key);
		return object == null ? null : new Json(object);
	}

	/** 没有该键或值不是数组时返回 null; 数组里不是对象的元素变成空的 Json */
	public Json[] getJsonArray(String key) {
		JSONArray array = jsonObject.optJSONArray(key);
		if (array == null) {
			return null;
		}
		Json[] jsons = new Json[array.length()];
		for (int i = 0; i < array.length(); i++) {
			// The result keeps the array's length: [1,{}] gives two entries, the first an empty
			// Json because optJSONObject returns null for a non-object.
			jsons[i] = new Json(array.optJSONObject(i));
		}
		return jsons;
	}

	public int getInt(String key) {
		// A missing key, or a value that cannot be read as a number, gives 0.
		return jsonObject.optInt(key, 0);
	}

	public long getLong(String key) {
		return jsonObject.optLong(key, 0);
	}

	public double getDouble(String key) {
		return jsonObject.optDouble(key, 0);
	}

	public boolean getBoolean(String key) {
		return jsonObject.optBoolean(key, false);
	}

	public boolean hasKey(String key) {
		return jsonObject.has(key);
	}

	/** 键的个数 */
	public int getLength() {
		return jsonObject.length();
	}

	private boolean hasValue(String key) {
		return key != null && jsonObject.has(key) && !jsonObject.isNull(key);
	}

	/** json 文本, 可以再用 new Json(String) 读回 */
	@Override
	public String toString() {
		return jsonObject.toString();
	}
}
