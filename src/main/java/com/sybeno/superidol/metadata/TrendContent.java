/*
 * Holds the content of one post: a type, a body, and either a mention target with a reply type or
 * a pid. Instances are filled by one of the two constructors, and the fields are then read or
 * changed through getters and setters.
 */
package com.sybeno.superidol.metadata;

public class TrendContent {

	/**
	 * Leaves pid null.
	 */
	public TrendContent(String type, String content, String contentFor,
			String replyType) {
		this.type = type;
		this.content = content;
		this.replyType = replyType;
		this.contentFor = contentFor;
	}

	/**
	 * Stores the video in content and leaves contentFor and replyType null.
	 */
	public TrendContent(String type, String video, String pid) {
		this.type = type;
		content = video;
		this.pid = pid;
	}

	private String type;

	private String content;

	private String contentFor;

	private String pid;

	private String replyType;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentFor() {
		return contentFor;
	}

	public void setContentFor(String contentFor) {
		this.contentFor = contentFor;
	}

	public String getReplyType() {
		return replyType;
	}

	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
