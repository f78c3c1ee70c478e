package com.sybeno.superidol.base;

/**
 * 请求结果的处理: 读服务器返回的内容, 或者判断本地是否已有数据
 */
public interface DataProcessor {

	/** 解析服务器返回的内容, 失败时抛出 ErrorMsg */
	void read(String readString) throws ErrorMsg;

	/** 本地已有数据时返回 true, HttpAsyncTask 在不强制刷新时就不再请求网络 */
	boolean isHaveValueInLocal();
}
