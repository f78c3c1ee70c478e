/*
 * Binds a list of FriendBean entries to rows that show each entry's idol head image and nickname,
 * reusing row views through a ViewHolder stored as the row's tag. Tapping a row opens
 * IdolDetailActivity when the idol's role is "idol" and FansDetailActivity otherwise, passing the
 * idol id as the "userId" extra.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.FriendBean;

import java.util.List;

public class AttentionAdapter extends BaseAdapter {
	private Context context;
	private List<FriendBean> mlistFriends;

	public AttentionAdapter(List<FriendBean> listFriends, Context context) {
		super();
		mlistFriends = listFriends;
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
			// A row is inflated only when there is no view to recycle; the holder caches its two
			// child views so recycled rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_friend, null);
			vh = new ViewHolder();
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgFansHead);
			vh.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final FriendBean friend = getItem(position);
		// The image worker is a static shared with other adapters, and FansListAdapter sets its
		// loading image to null for medals, so the default head is set again before every load
		// here.
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(friend.idol.getHeadUrl(), vh.imgHead);
		vh.tvNickName.setText(friend.idol.nickName);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null role falls to the fan branch, and the null check comes first so equals is
				// never called on null.
				if (friend.idol.role != null && friend.idol.role.equals("idol")) {
					Intent intent = new Intent(context, IdolDetailActivity.class);
					intent.putExtra("userId", friend.idol.id);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, FansDetailActivity.class);
					intent.putExtra("userId", friend.idol.id);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView imgHead;
		TextView tvNickName;
	}
}
