/*
 * Shows a list of idols, each with head image, name, heat count and a checked marker that mirrors
 * isFollowing. A tap flips the marker and the count directly on the row's views.
 * addOrCancelAttention then updates the idol's follow flag in the list and has the application
 * store the choice at once.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;

import java.util.ArrayList;

public class FirstAttentionAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FriendBean> mFriendBeans;

	public FirstAttentionAdapter(ArrayList<FriendBean> friendBeans, Context context) {
		super();
		mFriendBeans = friendBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mFriendBeans.size();
	}

	@Override
	public FriendBean getItem(int position) {
		return mFriendBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_first_attention, null);
			vh = new ViewHolder();
			vh.imgIdolChecked = (ImageView) convertView.findViewById(R.id.imgIdolChecked);
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgIdolHead);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvAttentionCount = (TextView) convertView.findViewById(R.id.tvAttentionCount);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final FriendBean friend = getItem(position);
		// Rows whose entry or idol is null are not rebound.
		if (friend != null) {
			final Idol friendUser = friend.idol;
			if (friendUser != null) {
				vh.imgHead.setTag(friendUser.getHeadUrl());
				BaseActivity.mImageWorker.loadImage((String) vh.imgHead.getTag(), vh.imgHead);
				vh.tvName.setText(friendUser.nickName);
				vh.tvAttentionCount.setText(friendUser.hotCount + "");
				if (friendUser.isFollowing) {
					vh.imgIdolChecked.setVisibility(View.VISIBLE);
				} else {
					vh.imgIdolChecked.setVisibility(View.GONE);
				}
			}
		}

		// These are captured so the click handler updates this row's views without rebinding the
		// whole list.
		final ImageView image = vh.imgIdolChecked;
		final TextView textCount = vh.tvAttentionCount;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The marker's visibility stands in for the current follow state set during
				// binding: a followed idol with a count of 10 becomes unchecked with 9, and
				// isFollowing is then set to false.
				if (image.getVisibility() == View.VISIBLE) {
					friend.idol.hotCount--;
					image.setVisibility(View.GONE);
					textCount.setText(friend.idol.hotCount + "");
				} else {
					image.setVisibility(View.VISIBLE);
					friend.idol.hotCount++;
					textCount.setText(friend.idol.hotCount + "");
				}

				addOrCancelAttention(friend, !friend.idol.isFollowing, position);
			}
		});
		return convertView;
	}

	public void addOrCancelAttention(FriendBean friend, boolean isAddFollowing, int position) {
		notifyDataChanged(friend, isAddFollowing, position);
	}

	/**
	 * Does not call notifyDataSetChanged, since the row's views were already updated in the click
	 * handler. Removing and re-adding the same object at position leaves the list order unchanged.
	 */
	public void notifyDataChanged(FriendBean friend, boolean isAddFollowing, int position) {
		friend.idol.isFollowing = isAddFollowing;
		mFriendBeans.remove(position);
		mFriendBeans.add(position, friend);

		// 关注或者取消关注了一个idol即立即存储名单到本地
		BaseActivity._activity.application.collectAttentionIdol(friend);
	}

	static class ViewHolder {
		ImageView imgHead;
		TextView tvName;
		TextView tvAttentionCount;
		ImageView imgAttentionState;
		ImageView imgIdolChecked;
		ProgressBar progressActive;
	}
}
