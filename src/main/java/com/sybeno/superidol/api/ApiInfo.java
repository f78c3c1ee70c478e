/*
 * Describes one server call: the constructors fix host, model, the allowed parameter names, the
 * request type and an optional file path, while callers put values into the map from getParams.
 * getSignatruedUrl then builds the full address from these and passes it to
 * SecureUtils.getSignature, whose return is the result.
 */
package com.sybeno.superidol.api;

import android.content.Context;

import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.SecureUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个接口请求的描述: 服务器地址、接口(model)、参数名和请求类型。
 * 参数值由调用者按参数名放进 getParams() 里。
 */
public class ApiInfo {

	/** 请求类型: 0 GET, 1 POST, 2 上传文件 */
	private static final int TYPE_POST = 1;

	private String host;
	private String model;
	private String[] paramNames;
	/**
	 * Set to 1 (the POST value) when the three-argument constructor is used.
	 */
	private int requstType;
	private String filePath;
	/**
	 * getParams hands out this same map for callers to fill, and setParams replaces it.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	public ApiInfo(String host, String model, String[] paramNames) {
		this(host, model, paramNames, TYPE_POST);
	}

	public ApiInfo(String host, String model, String[] paramNames, int requstType) {
		this(host, model, paramNames, requstType, null);
	}

	/** 上传文件的请求(类型 2)带上本地文件路径 */
	public ApiInfo(String host, String model, String[] paramNames, int requstType, String filePath) {
		this.host = host;
		this.model = model;
		this.paramNames = paramNames;
		this.requstType = requstType;
		this.filePath = filePath;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public int getRequstType() {
		return requstType;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * 带公用参数和签名的完整地址: host + model + "?" + 公用参数 + 按参数名顺序的 &名=值 (值 URL 编码,
	 * 没有放值的参数不带)。编码失败时返回 null。
	 */
	public String getSignatruedUrl(Context context) {
		StringBuilder url = new StringBuilder();
		// Fixed part first: host and model joined directly, then ?, then ApiConfig.URL_POSTFIX and
		// the three values from AndroidUtils, appended exactly as those methods return them.
		url.append(host).append(model).append("?").append(ApiConfig.URL_POSTFIX);
		url.append(AndroidUtils.getVerCodeParam(context));
		url.append(AndroidUtils.getUUID(context));
		url.append(AndroidUtils.getScreenSize(context));
		try {
			// Only names in paramNames are sent, in that array's order; map keys not listed are
			// ignored, and listed names with no value are skipped. With names {uid, page} and only
			// page=2 set, the loop adds &page=2.
			for (String name : paramNames) {
				Object value = params.get(name);
				if (value == null) {
					continue;
				}
				url.append("&").append(name).append("=")
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a charset every Java platform must support, so this branch does not
			// normally run.
			return null;
		}
		return SecureUtils.getSignature(url.toString());
	}
}
