/*
 * Shows a paged list of fans with head image, coloured nickname, level icon and an optional medal,
 * filled through addData as pages arrive. getMaxId gives the id of the last loaded fan. When the
 * from tag is "MessageFriendsActivity", a tap opens a chat with that fan and closes both the
 * current screen and MessageFriendsActivity; otherwise it opens the fan's detail page.
 */
package com.sybeno.superidol.activity.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.MessageFriendsActivity;
import com.sybeno.superidol.activity.MessageTalkActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.Fans;
import com.sybeno.superidol.metadata.SquareTrend;

import java.util.List;

public class FansListAdapter extends BaseAdapter {
	private Context context;
	private String from;

	private List<Fans> data;

	public FansListAdapter(Context context, String from) {
		this.context = context;
		this.from = from;
	}

	/**
	 * The first list passed becomes the backing list itself, so later pages are appended into that
	 * caller's list object. No refresh is triggered here, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void addData(List<Fans> data) {
		if (this.data == null) {
			this.data = data;
		} else {
			this.data.addAll(data);
		}
	}

	/**
	 * Returns an empty string when nothing is loaded.
	 */
	public String getMaxId() {
		return data != null && !data.isEmpty() ? data.get(data.size() - 1).id : "";
	}

	/**
	 * Does nothing while no data has been added.
	 */
	public void clear() {
		if (data != null) {
			data.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Fans getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fans_search_result, null);
			vh = new ViewHolder();
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgFansHead);
			vh.medal = (ImageView) convertView.findViewById(R.id.medal);
			vh.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			vh.fansLevel = (ImageView) convertView.findViewById(R.id.fans_level);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Fans fans = getItem(position);
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(fans.getHeadUrl(), vh.imgHead);
		vh.tvNickName.setText(fans.nickName);
		// nameColor is expected as a hex colour without the leading hash, as Color.parseColor
		// needs one.
		vh.tvNickName.setTextColor(Color.parseColor("#" + fans.nameColor));
		// Grade maps to icon index grade - 1, and grades above the table size use the last icon:
		// with 10 icons, grade 3 gives index 2 and grade 12 gives index 9.
		vh.fansLevel.setImageResource(SquareTrend.LEVEL_ICONS[fans.grade > SquareTrend.LEVEL_ICONS.length ? (SquareTrend.LEVEL_ICONS.length - 1) : (fans.grade - 1)]);

		if (TextUtils.isEmpty(fans.idol_medal)) {
			vh.medal.setVisibility(View.GONE);
		} else {
			vh.medal.setVisibility(View.VISIBLE);
			// These settings stay on the static worker after this row; the loading image is set
			// back to the default head at the start of each bind.
			BaseActivity.mImageWorker.setLoadingImage(null);
			BaseActivity.mImageWorker.setImageFadeIn(false);
			BaseActivity.mImageWorker.loadImage(fans.idol_medal, vh.medal);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (from != null && from.equals("MessageFriendsActivity")) {
					Intent intent = new Intent(context, MessageTalkActivity.class);
					intent.putExtra("friendId", fans.id);
					context.startActivity(intent);
					((Activity) context).finish();
					MessageFriendsActivity.closeSelf();
				} else {
					Intent intent = new Intent(context, FansDetailActivity.class);
					intent.putExtra("userId", fans.id);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imgHead, medal;
		TextView tvNickName;
		ImageView fansLevel;
	}
}
