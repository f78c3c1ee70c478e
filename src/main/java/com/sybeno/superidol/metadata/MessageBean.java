/*
 * Builds a notification message from a Json object: the constructor reads the common fields, then
 * fills either comment fields or vote fields depending on message_type. makeMsgCommentValues and
 * makeMsgLetterValues flatten the bean into ContentValues for two different column layouts,
 * storing nested users as their JSON text. Equality and hashing depend only on id, and
 * MsgComparator orders beans by id in descending string order.
 */
package com.sybeno.superidol.metadata;

import android.content.ContentValues;

import com.sybeno.superidol.base.Json;

import java.util.ArrayList;
import java.util.Comparator;

public class MessageBean {
	public String messageType;
	public String messageUserType;
	public int readStatus;
	public String createTime;
	/**
	 * Parsed user and raw JSON text are kept side by side, so the text can be written straight to
	 * storage.
	 */
	public User otherUser;// 对方用户
	public String jsonOtherUser;// 对方用户
	public String text;
	/**
	 * Written as message_letter_unread by makeMsgLetterValues.
	 */
	public int count = 0;
	public String pid;// 动态编号
	public int userCount;// 点赞人数
	/**
	 * Comma-joined nicknames of the vote users; stays empty when user_infos is missing or empty.
	 */
	public String voteNames = "";
	public boolean isReport;// 是否可举报
	public String parentType;
	public String parentId;
	public User userInfo ;// 发送用户（动态或评论）
	public String jsonUserInfo ;// 发送用户（动态或评论）
	public ArrayList<User> voteUsers;
	public String jsonVoteUsers;
	public String id;
	public String audio;
	public String replyType;
	public boolean isShowTime = false;
	public boolean isOwner;// 私信: 是否当前用户发出(is_owner)
	public String commentType;
	public String duration;
	public static final String MSG_VOTE = "vote";// 点赞消息
	public static final String MSG_SUPPORT = "support";// 通知消息
	public static final String MSG_COMMENT = "comment";// 评论消息
	public static final String MSG_ACTIVE = "join";// 活动提醒
	public static final String MSG_COMMENT_TEXT = "text";// 文字
	public static final String MSG_COMMENT_VOICE = "audio";// 语音

	public MessageBean () {
	}

	public MessageBean (Json json) {
		this.messageType = json.getString("message_type");
		this.id = json.getString("_id");
		this.createTime = json.getString("create_time");
		Json body = json.getJson("body");
		pid = body.getString("pid");
		// Only the exact value "comment" takes the comment path; every other message type, such as
		// vote, support or join, is parsed as a vote.
		if (messageType.equals(MSG_COMMENT)) {
			parseComment(body);
		} else {
			parseVote(body);
		}
	}

	private void parseComment (Json json) {
		isReport = json.getBoolean("is_report");
		commentType = json.getString("comment_type");
		Json userJson = json.getJson("user_info");
		// user_info and reply are optional; when either is absent, both its parsed user and its
		// JSON text stay null.
		if (userJson != null) {
			jsonUserInfo = userJson.toString();
			userInfo = new User(userJson);
		}
		this.text = json.getString("text");
		parentType = json.getString("parent_type");
		parentId = json.getString("parent_id");
		duration = json.getString("duration");
		this.audio = json.getString("audio");
		Json reply = json.getJson("reply");
		if (reply != null) {
			jsonOtherUser = reply.toString();
			otherUser = new User(reply);
		}
	}

	private void parseVote (Json json) {
		userCount = json.getInt("user_count");
		parentType = json.getString("parent_type");
		parentId = json.getString("parent_id");
		Json[] users = json.getJsonArray("user_infos");
		if (users != null && users.length != 0) {
			voteUsers = new ArrayList<User>();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < users.length; i++) {
				User temUser = new User(users[i]);
				if (temUser != null) {
					voteUsers.add(temUser);
					sb.append(temUser.nickName + ",");
				}
			}
			// Drops the trailing comma left by the last append, so for users A and B the buffer
			// "A,B," becomes "A,B".
			voteNames = sb.toString().substring(0, sb.toString().length() - 1).toString();
		}
		// The whole body JSON, not just the user array, is stored as jsonVoteUsers.
		this.jsonVoteUsers = json.toString();
	}

	/**
	 * Writes every comment and vote column whatever the type; fields the chosen parse path did not
	 * fill go in as null, 0 or false.
	 */
	public  ContentValues makeMsgCommentValues () {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", id);
		contentValues.put("message_type", messageType);
		contentValues.put("message_time", createTime);
		contentValues.put("message_user_type", messageUserType);
		contentValues.put("message_read_status", readStatus);
		contentValues.put("message_parent_id", parentId);
		contentValues.put("message_parent_type", parentType);
		contentValues.put("message_vote_user_count", userCount);
		contentValues.put("message_vote_users", jsonVoteUsers);
		contentValues.put("message_comment_is_report", isReport);
		contentValues.put("message_comment_user", jsonUserInfo);
		contentValues.put("message_comment_type", commentType);
		contentValues.put("message_comment_audio", audio);
		contentValues.put("message_comment_duration", duration);
		contentValues.put("message_comment_text", text);
		contentValues.put("message_comment_reply_type", replyType);
		contentValues.put("message_comment_currentuser", jsonOtherUser);
		return contentValues;
	}

	/**
	 * Letter rows store jsonUserInfo as the current user and jsonOtherUser as the talk partner;
	 * messageUserType and readStatus are not included.
	 */
	public ContentValues makeMsgLetterValues () {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", id);
		contentValues.put("message_letter_time", createTime);
		contentValues.put("message_letter_currentuser", jsonUserInfo);
		contentValues.put("message_letter_type", commentType);
		contentValues.put("message_letter_audio", audio);
		contentValues.put("message_letter_duration", duration);
		contentValues.put("message_letter_text", text);
		contentValues.put("message_letter_unread", count);
		contentValues.put("message_letter_talkuser", jsonOtherUser);
		return contentValues;
	}

	@Override
	public boolean equals (Object o) {
		boolean isEqual = false;
		if (o instanceof MessageBean) {
			MessageBean $messageBean = (MessageBean) o;
			// Two beans are equal only when the argument's id is non-null and matches this id, so
			// a bean with a null id never equals anything.
			if ($messageBean != null && $messageBean.id != null && $messageBean.id.equals(id)) {
				isEqual = true;
			}
		}
		return isEqual;
	}

	/**
	 * Consistent with equals, since both depend only on id.
	 */
	public int hashCode () {
		return id.hashCode();
	}

	/**
	 * 比较器
	 */
	public class MsgComparator implements Comparator<MessageBean> {

		@Override
		public int compare (MessageBean lhs, MessageBean rhs) {
			String lid = lhs.id;
			String rid = rhs.id;
			// Comparing rid to lid reverses the natural order, so "b2" sorts before "a1" and a
			// sorted list starts with the largest id.
			return rid.compareTo(lid);
		}
	}

}
