/*
 * Stand-in for the Umeng app-exchange SDK's data source (com.umeng.newxp.controller.ExchangeDataService),
 * which can't be had here. It has no apps to offer. Only the members the app calls.
 */
package com.umeng.newxp.controller;

public class ExchangeDataService {
	/** 是否自动填充推荐数据 (0 否) */
	public int autofill = 1;
}
