package com.sybeno.superidol.base;

/**
 * 服务器返回的最外层信息: {"status":"ok|error","msg":{"code":"..","desc":".."},"data":{"total":..}}
 */
public class ReturnMsg {
	public String retMsg;// status 的值
	public boolean succeed;// status 是否为 ok
	public String errorCode;// msg.code
	public String errorMsg;// msg.desc
	public long dataTotal;// data.total

	public ReturnMsg() {
	}
}
