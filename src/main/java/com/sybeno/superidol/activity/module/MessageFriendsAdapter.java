/*
 * Lists friends as rows of avatar and nickname, both taken from each FriendBean's idol. Tapping a
 * row opens MessageTalkActivity with that friend's id and then finishes the hosting screen, so the
 * context passed in must be an Activity. The list screen does not stay on the back stack after a
 * choice.
 */
package com.sybeno.superidol.activity.module;

import android.app.Activity;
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
import com.sybeno.superidol.activity.MessageTalkActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.FriendBean;

import java.util.List;

public class MessageFriendsAdapter extends BaseAdapter {

	private List<FriendBean> mlistFriends;

	private Context context;

	public MessageFriendsAdapter(List<FriendBean> listFriends, Context context) {
		this.mlistFriends = listFriends;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlistFriends.size();
	}

	@Override
	public FriendBean getItem(int position) {
		return mlistFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Views are found once per newly inflated row and cached in the tag; recycled rows
			// skip these lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_friend, null);
			vh = new ViewHolder();
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgFansHead);
			vh.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final FriendBean friend = getItem(position);

		BaseActivity.mImageWorker.loadImage(friend.idol.getHeadUrl(), vh.imgHead);
		vh.tvNickName.setText(friend.idol.nickName);

		// A new listener is attached on every bind, so it captures the friend now shown in the
		// recycled row.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MessageTalkActivity.class);
				intent.putExtra("friendId", friend.idol.id);
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView imgHead;
		TextView tvNickName;
	}

}
