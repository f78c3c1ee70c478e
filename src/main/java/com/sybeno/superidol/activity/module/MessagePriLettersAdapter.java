/*
 * Shows one row per private-letter conversation: the other user's avatar and name, a preview of
 * the latest message, its age and an unread badge. Tapping the row clears the badge through
 * updateRead, which also saves the zero count, and then opens MessageTalkActivity for that user.
 * Tapping the avatar opens the user's profile instead.
 */
package com.sybeno.superidol.activity.module;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.MessageTalkActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ExpressionUtil;

import java.util.List;

public class MessagePriLettersAdapter extends BaseAdapter {

	private List<MessageBean> mlistMessages;

	private Context context;

	public MessagePriLettersAdapter(List<MessageBean> listComments, Context context) {
		this.mlistMessages = listComments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlistMessages.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return mlistMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Child views are looked up once per inflated row and kept in the holder stored in the
			// tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_private_letter, null);
			vh = new ViewHolder();
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgFansHead);
			vh.tvTalkName = (TextView) convertView.findViewById(R.id.tvTalkName);
			vh.tvTalkContent = (TextView) convertView.findViewById(R.id.tvTalkContent);
			vh.tvTalkTime = (TextView) convertView.findViewById(R.id.tvTime);
			vh.tvTalkCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final MessageBean msg = getItem(position);
		if (msg != null) {
			User friendUser = msg.otherUser;
			// The default head placeholder is set before each load on the static worker shared
			// through BaseActivity.
			BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
			BaseActivity.mImageWorker.loadImage(friendUser.getHeadUrl(), vh.imgHead);
			vh.tvTalkName.setText(friendUser.nickName);
			// Non-text messages are previewed with a fixed voice label instead of their content.
			if (msg.commentType.equals("text")) {
				vh.tvTalkContent.setText(ExpressionUtil.getExpressionString(context, msg.text));
			} else {
				vh.tvTalkContent.setText("[语音]");
			}
			vh.tvTalkTime.setText(ConvertUtils.getTimePassed(msg.createTime));
			// Badge rule: a count below 1 hides the badge, above 99 shows "99+", and anything else
			// shows the number. For example, 150 shows "99+", 7 shows "7" and 0 hides it.
			if (msg.count < 1) {
				vh.tvTalkCount.setVisibility(View.GONE);
			} else if (msg.count > 99) {
				vh.tvTalkCount.setVisibility(View.VISIBLE);
				vh.tvTalkCount.setText("99+");
			} else {
				vh.tvTalkCount.setVisibility(View.VISIBLE);
				vh.tvTalkCount.setText("" + msg.count);
			}
		}
		// The badge view is captured so the click handler can hide the badge of this particular
		// row.
		final TextView tv = vh.tvTalkCount;
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateRead(tv, msg);
				Intent intent = new Intent(context, MessageTalkActivity.class);
				intent.putExtra("friendId", msg.otherUser.id);
				context.startActivity(intent);
			}
		});
		vh.imgHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FansDetailActivity.actionShow(context, msg.otherUser.id, false);
			}
		});
		return convertView;
	}

	/**
	 * Acts only on conversations with unread messages: it hides the badge, zeroes count in memory
	 * and writes message_letter_unread 0 for this message id. Later taps therefore skip the
	 * database write.
	 */
	public void updateRead(View view, MessageBean msg) {
		if (msg.count != 0) {
			view.setVisibility(View.GONE);
			msg.count = 0;
			ContentValues values = new ContentValues();
			values.put("message_letter_unread", 0);
			BaseActivity._activity.application.mDb.updateMessageLetterHaveRead(msg.id, values);
		}
	}

	static class ViewHolder {
		ImageView imgHead;
		TextView tvTalkName;
		TextView tvTalkCount;
		TextView tvTalkContent;
		TextView tvTalkTime;
	}

}
