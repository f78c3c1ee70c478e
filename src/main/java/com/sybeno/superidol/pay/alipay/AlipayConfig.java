package com.sybeno.superidol.pay.alipay;

/**
 * 支付宝手机网页支付的商户配置。
 * 合作身份者ID、收款账号和密钥是占位值，这里没有真实的商户密钥，网关不会接受据此签名的请求。
 */
public class AlipayConfig {
	// 合作身份者ID，以2088开头由16位纯数字组成的字符串
	public static String partner = "YOUR_ALIPAY_PARTNER";
	// 收款支付宝账号
	public static String seller_email = "YOUR_SELLER_EMAIL";
	// 商户的私钥 (MD5 签名用)
	public static String key = "YOUR_ALIPAY_KEY";
	// 字符编码格式
	public static String input_charset = "utf-8";
	// 签名方式
	public static String sign_type = "MD5";
}
