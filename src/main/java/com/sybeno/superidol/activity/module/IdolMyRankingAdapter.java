/*
 * Supplies item_idol_ranking rows for a list of FriendBean entries and caches the two looked-up
 * image views in a ViewHolder kept as the row tag. getView hides both images and binds no item
 * data, so each row shows the layout as it was inflated.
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
import com.sybeno.superidol.metadata.FriendBean;

import java.util.List;

public class IdolMyRankingAdapter extends BaseAdapter {

	private List<FriendBean> mlistComments;
	private Context context;
	public IdolMyRankingAdapter(List<FriendBean> listComments, Context context) {
		super();
		this.mlistComments = listComments;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlistComments.size();
	}

	@Override
	public FriendBean getItem(int position) {
		return mlistComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_idol_ranking, null);
			vh = new ViewHolder();
			vh.imageRanking = (ImageView) convertView
					.findViewById(R.id.imgRanking);
			vh.imageAttentionState=(ImageView) convertView
					.findViewById(R.id.imgAttentionState);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Both images are hidden on every bind, including on recycled rows.
		vh.imageRanking.setVisibility(View.GONE);
		vh.imageAttentionState.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * Only imageRanking and imageAttentionState are assigned by getView.
	 */
	static class ViewHolder {

		View layoutVoice;
		TextView tvContent;
		ImageView imgReport;
		TextView tvCommentTime;
		View layoutReplyAndReport;
		TextView tvReplyName;
		TextView tvVoice;
		ImageView imgReply;
		ImageView imageRanking;
		ImageView imageAttentionState;

	}

}
