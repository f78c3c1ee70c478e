/*
 * Adapter that shows each user of the given list as an avatar and nickname, with a tap opening
 * that user's fan page through FansDetailActivity.actionShow.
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
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.User;

import java.util.List;

/**
 * 活动中奖粉丝的头像,点击进入粉丝主页
 */
public class ActiveSupportAdapter extends BaseAdapter {
	private Context context;
	private List<User> data;

	public ActiveSupportAdapter(Context context, List<User> data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		// A null list shows as empty instead of failing.
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
		// reuse that holder instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_active_support, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = data.get(position);
		holder.name.setText(user.nickName);
		// The head image is requested by the head url with _114x114 appended, through the image
		// worker shared on BaseActivity.
		BaseActivity.mImageWorker.loadImage(user.headUrl + "_114x114", holder.headImg);
		// The click listener is set on every bind so a recycled row opens the user now shown in
		// it, not the one it first displayed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FansDetailActivity.actionShow(context, user.id, false);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView headImg;
		TextView name;
	}
}
