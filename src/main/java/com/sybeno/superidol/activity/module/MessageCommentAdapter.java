/*
 * Binds the message inbox list. Each MessageBean becomes a row that is either a comment or a
 * summary notice. A comment is text or voice, with the sender's avatar, name and a reply button; a
 * notice reports likes, supports or activity joins. getView fills a recycled row through its
 * ViewHolder, then wires click handlers that mark the message read via updateRead before opening
 * the activity detail or comment screen. A long press asks for confirmation and hands deletion to
 * the hosting MessageActivity, whose callback drops the item from the list, refreshes the rows and
 * deletes it from the local database. The adapter keeps the caller's list reference, so removals
 * here change that same list.
 */
package com.sybeno.superidol.activity.module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.activity.ActiveDetailActivity;
import com.sybeno.superidol.activity.CommentActivity;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.MessageActivity;
import com.sybeno.superidol.activity.MessageActivity.OnDelFinishedListener;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ExpressionUtil;
import com.sybeno.superidol.view.VoiceView;

import java.util.List;

public class MessageCommentAdapter extends BaseAdapter {

	/**
	 * List reference passed in by the caller; the delete callback in getView removes entries from
	 * it directly.
	 */
	private List<MessageBean> mlistComments;

	private Context context;

	public MessageCommentAdapter(List<MessageBean> listComments, Context context) {
		this.mlistComments = listComments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlistComments.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return mlistComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// Child views are looked up only when a new row is inflated and are cached in the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_comment, null);
			vh = new ViewHolder();
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgFansHead);
			vh.layoutReply = convertView.findViewById(R.id.layoutFansReply);
			vh.tvReplyName = (TextView) convertView.findViewById(R.id.tvFansReplyName);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tvFansContent);
			vh.imgMessageReply = (ImageView) convertView.findViewById(R.id.imgMessageReply);
			vh.layoutVoice = (VoiceView) convertView.findViewById(R.id.voiceView);
			vh.tvCommentTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final MessageBean msg = getItem(position);
		// Each branch below sets the visibility of every optional view explicitly, because a
		// recycled row may still carry the state of a different message type.
		if (msg.messageType.equals("comment")) {
			if (msg.commentType.equals("text")) {
				vh.layoutVoice.setVisibility(View.GONE);
				vh.tvContent.setVisibility(View.VISIBLE);
				vh.tvContent.setText(ExpressionUtil.getExpressionString(context, msg.text));
			} else {
				vh.layoutVoice.setVisibility(View.VISIBLE);
				vh.tvContent.setVisibility(View.GONE);
				vh.layoutVoice.setVoiceLength(msg.duration);
			}

			String headUrl = "";
			if (msg.userInfo != null) {
				headUrl = msg.userInfo.getHeadUrl();
				vh.imgHead.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FansDetailActivity.actionShow(context, msg.userInfo.id, false);
					}
				});
			} else {
				// Clearing the listener stops a recycled row from opening the profile of the
				// sender it showed before.
				vh.imgHead.setOnClickListener(null);
			}
			BaseActivity.mImageWorker.loadImage(headUrl, vh.imgHead);
			vh.tvReplyName.setText(msg.userInfo != null ? msg.userInfo.nickName : "");
			vh.layoutReply.setVisibility(View.VISIBLE);
			vh.imgMessageReply.setVisibility(View.VISIBLE);
		} else {
			vh.layoutVoice.setVisibility(View.GONE);
			vh.layoutReply.setVisibility(View.GONE);
			vh.tvContent.setVisibility(View.VISIBLE);
			vh.imgMessageReply.setVisibility(View.GONE);
			vh.imgHead.setOnClickListener(null);
			// For vote, support and join notices, voteNames is split on commas and at most three
			// names are shown in red. Up to three users are named in full; more are summarised
			// with the total. For example, userCount 5 and voteNames "a,b,c,d,e" show "a,b" joined
			// to "c", followed by 5. The split must yield at least min(userCount, 3) names, and a
			// userCount of 0 leaves the red name empty.
			if (msg.messageType.equals("vote")) {
				String strTemp = "";
				String strUserName = "";
				String[] strNameArray = msg.voteNames.split(",");
				if (msg.userCount > 3) {
					strUserName = strNameArray[0] + "," + strNameArray[1] + "和" + strNameArray[2];
					strTemp = "<font color=\"red\">" + strUserName + "</font>" + "等" + msg.userCount + "人赞了你";
				} else {
					if (msg.userCount == 1) {
						strUserName = strNameArray[0];
					} else if (msg.userCount == 2) {
						strUserName = strNameArray[0] + "和" + strNameArray[1];
					} else if (msg.userCount == 3) {
						strUserName = strNameArray[0] + "," + strNameArray[1] + "和" + strNameArray[2];
					}
					strTemp = "<font color=\"red\">" + strUserName + "</font>" + "赞了你";
				}
				vh.tvContent.setText(Html.fromHtml(strTemp));
				// Notices show a fixed icon in place of an avatar; vote and support share the same
				// drawable.
				vh.imgHead.setImageResource(R.drawable.msg_vote);
			} else if (msg.messageType.equals("support")) {
				String strTemp = "";
				String strUserName = "";
				String[] strNameArray = msg.voteNames.split(",");
				if (msg.userCount > 3) {
					strUserName = strNameArray[0] + "," + strNameArray[1] + "和" + strNameArray[2];
					strTemp = "<font color=\"red\">" + strUserName + "</font>" + "等" + msg.userCount + "人支持了你";
				} else {
					if (msg.userCount == 1) {
						strUserName = strNameArray[0];
					} else if (msg.userCount == 2) {
						strUserName = strNameArray[0] + "和" + strNameArray[1];
					} else if (msg.userCount == 3) {
						strUserName = strNameArray[0] + "," + strNameArray[1] + "和" + strNameArray[2];
					}
					strTemp = "<font color=\"red\">" + strUserName + "</font>" + "支持了你";
				}
				vh.tvContent.setText(Html.fromHtml(strTemp));
				vh.imgHead.setImageResource(R.drawable.msg_vote);
			} else if (msg.messageType.equals("join")) {
				String strTemp = "";
				String strUserName = "";
				String[] strNameArray = msg.voteNames.split(",");
				if (msg.userCount > 3) {
					strUserName = strNameArray[0] + "," + strNameArray[1] + "和" + strNameArray[2];
					strTemp = "<font color=\"red\">" + strUserName + "</font>" + "等" + msg.userCount + "人参加了你发起的活动";
				} else {
					if (msg.userCount == 1) {
						strUserName = strNameArray[0];
					} else if (msg.userCount == 2) {
						strUserName = strNameArray[0] + "和" + strNameArray[1];
					} else if (msg.userCount == 3) {
						strUserName = strNameArray[0] + "," + strNameArray[1] + "和" + strNameArray[2];
					}
					strTemp = "<font color=\"red\">" + strUserName + "</font>" + "参加了你发起的活动";
				}
				vh.tvContent.setText(Html.fromHtml(strTemp));
				vh.imgHead.setImageResource(R.drawable.msg_active);
			}
		}

		// The voice URL is set for every row, not only voice comments. The animation is stopped
		// unless MediaService reports this audio as playing, so a recycled row does not keep
		// animating another clip.
		vh.layoutVoice.setVoiceUrl(msg.audio);
		if (!MediaService.isPlaying(msg.audio)) {
			vh.layoutVoice.stopAnim();
		}
		String time = ConvertUtils.getTimePassed(msg.createTime);
		vh.tvCommentTime.setText(time);

		// When the message has no sender, the current user's id and nickname are passed to
		// CommentActivity instead.
		String userId = "";
		String userNickName = "";
		if (msg.userInfo != null) {
			userId = msg.userInfo.id;
			userNickName = msg.userInfo.nickName;
		} else {
			userId = Constant.currentUser.id;
			userNickName = Constant.currentUser.nickName;
		}
		final String tempUserid = userId;
		final String tempUserNickName = userNickName;
		final View tempConvertView = convertView;
		// A row click marks the message read first, then opens the activity detail for activity
		// parents or the comment thread for any other parent type.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateRead(tempConvertView, msg);
				if (msg.parentType.equals("activity")) {
					Intent intent = new Intent(context, ActiveDetailActivity.class);
					intent.putExtra("trendId", msg.parentId);
					intent.putExtra("pid", msg.pid);
					context.startActivity(intent);
				} else {
					CommentActivity.actionShow(context, msg.parentId, msg.parentType, tempUserid, tempUserNickName, "comment", false, 0, 0, tempUserid);
				}
			}
		});

		// The reply button opens the same comment screen as the row click, but in reply mode.
		vh.imgMessageReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateRead(tempConvertView, msg);
				CommentActivity.actionShow(context, msg.parentId, msg.parentType, tempUserid, tempUserNickName, "reply", false, 0, 0, tempUserid);
			}
		});

		// Unread rows (readStatus 0) get the reply_bg colour. It is recomputed on every bind
		// because rows are recycled.
		if (msg.readStatus == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.reply_bg));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}

		convertView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The context must be a MessageActivity. It performs the delete and reports back
				// through delFinished, which then updates the list and the local database.
				new AlertDialog.Builder(context).setTitle("确认删除吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MessageActivity) context).delMsg(msg, new OnDelFinishedListener() {
							@Override
							public void delFinished(MessageBean msg) {
								// The callback's msg parameter shadows the row's msg, so the item
								// removed is the object that MessageActivity passes back, matched
								// by List.remove.
								mlistComments.remove(msg);
								MessageCommentAdapter.this.notifyDataSetChanged();

								BaseActivity._activity.application.mDb.delMsg(msg.id);
							}
						});
					}
				}).setNeutralButton("取消", null).show();
				// Returning true consumes the long press, so the row's click handler does not also
				// fire.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Marks a message read at most once. The in-memory flag, the row background and the
	 * message_read_status column change only while readStatus is still 0, so repeated clicks do
	 * not rewrite the database.
	 */
	public void updateRead(View view, MessageBean msg) {
		if (msg.readStatus == 0) {
			msg.readStatus = 1;
			view.setBackgroundColor(Color.WHITE);
			ContentValues values = new ContentValues();
			values.put("message_read_status", 1);
			BaseActivity._activity.application.mDb.updateMessageCommentHaveRead(msg.id, values);
		}
	}

	/**
	 * Caches a row's child views between binds; getView fills them anew for each message.
	 */
	static class ViewHolder {
		ImageView imgHead;
		TextView tvFansName;
		TextView tvReplyName;
		TextView tvContent;
		TextView tvCommentTime;
		public ImageView imgMessageReply;
		TextView tvVoiceTime;
		View layoutReply;
		VoiceView layoutVoice;
	}
}
