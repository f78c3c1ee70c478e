/*
 * Plain holder pairing a user with an attender's phone and message.
 */
package com.sybeno.superidol.metadata;

public class AttenderBean {
	public String id;
	public User user;
	public String phone; // 电话
	public String remark; // 留言
}
