/*
 * Renders the messages of one conversation. Every row uses the same left-aligned layout with the
 * sender's avatar, name, message and age. Text messages show their content with expressions
 * rendered by ExpressionUtil, while audio messages show the voice layout in place of the text.
 * Rows get no click handlers.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.ExpressionUtil;

import java.util.List;

public class MessageTalkAdapter extends BaseAdapter {

	private List<MessageBean> mlistMessages;

	private Context context;

	public MessageTalkAdapter(List<MessageBean> listComments, Context context) {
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
		// Child views are found once per inflated row and cached in the ViewHolder held by the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_talk_left, null);
			vh = new ViewHolder();
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgFansHead);
			vh.tvTalkName = (TextView) convertView.findViewById(R.id.tvTalkName);
			vh.tvTalkContent = (TextView) convertView.findViewById(R.id.tvTalkContent);
			vh.layoutVoice = convertView.findViewById(R.id.layoutVoice);
			vh.tvTalkTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final MessageBean msg = getItem(position);
		if (msg != null) {
			// Every message is drawn from its userInfo, including the current user's own, so
			// userInfo must be present.
			final User user = msg.userInfo;
			BaseActivity.mImageWorker.loadImage(user.getHeadUrl(), vh.imgHead);
			vh.tvTalkName.setText(user.nickName);
			// Only the text and audio types switch visibility, and each sets both views because
			// rows are recycled.
			if (msg.commentType.equals("text")) {
				vh.layoutVoice.setVisibility(View.GONE);
				vh.tvTalkContent.setVisibility(View.VISIBLE);
				vh.tvTalkContent.setText(ExpressionUtil.getExpressionString(context, msg.text));
			} else if (msg.commentType.equals("audio")) {
				vh.layoutVoice.setVisibility(View.VISIBLE);
				vh.tvTalkContent.setVisibility(View.GONE);
			}
			// The age text comes from ConvertUtils.getTimePassed applied to createTime.
			vh.tvTalkTime.setText(ConvertUtils.getTimePassed(msg.createTime));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgHead;
		TextView tvTalkName;
		TextView tvTalkContent;
		View layoutVoice;
		TextView tvTalkTime;
	}

	private View layoutVoice;

}
