/*
 * Exception carrying a code: getMessage gives the raw code passed to super, while toString maps it
 * to user text through a static table filled once by loadMessages. Both init and toString call
 * loadMessages, so the table is ready even if init never ran.
 */
package com.sybeno.superidol.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求失败的信息。构造时传入服务器的错误码(或本地的 "network"、"json.exception"),
 * 也可以直接传一段提示文字; toString() 给出展示给用户的提示。
 * 表里没有的错误码和文字原样返回。
 */
public class ErrorMsg extends Exception {

	private static final long serialVersionUID = 1L;

	private static final String NETWORK = "network";
	private static final String JSON_EXCEPTION = "json.exception";

	/** 错误码 --> 提示 */
	private static final Map<String, String> MESSAGES = new HashMap<String, String>();

	private final String code;

	public ErrorMsg(String code) {
		super(code);
		this.code = code;
	}

	/**
	 * 在 Application 启动时准备错误码表
	 */
	public static void init(Context context) {
		loadMessages();
	}

	private static synchronized void loadMessages() {
		// Synchronized and returns early once filled, so concurrent or repeated calls load the
		// table only once.
		if (!MESSAGES.isEmpty()) {
			return;
		}
		MESSAGES.put("10003", "亲,您还没有登录哦！");
		MESSAGES.put("10004", "登录信息已失效,请重新登录");
		MESSAGES.put("10005", "登录已过期,请重新登录");
		MESSAGES.put("10001", "参数错误");
		MESSAGES.put("20101", "用户不存在");
		MESSAGES.put("20102", "该用户名已经存在");
		MESSAGES.put("20103", "密码错误");
		MESSAGES.put("20104", "原密码错误");
		MESSAGES.put("20105", "用户不存在");
		MESSAGES.put("20201", "内容不存在");
		MESSAGES.put("20221", "您的道具不足,请先购买");
		MESSAGES.put("50000", "链接无效,请检查链接地址");
		MESSAGES.put(NETWORK, "网络连接失败,请检查网络后重试");
		MESSAGES.put(JSON_EXCEPTION, "数据解析出错,请稍后再试");
	}

	/** 是否网络(连接、读写)错误 */
	public boolean isNetWorkError() {
		return NETWORK.equals(code);
	}

	/** 展示给用户的提示 */
	@Override
	public String toString() {
		if (code == null) {
			return "请求失败,请稍后再试";
		}
		loadMessages();
		String message = MESSAGES.get(code);
		// For example, code 20103 gives 密码错误, while a code not in the table, or plain text passed
		// instead of a code, is returned as it was given.
		return message == null ? code : message;
	}
}
