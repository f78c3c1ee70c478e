/*
 * Shows a list of fans with a rank number, head image, optional medal, name in the fan's own
 * colour, online days and a level icon. Each rank is worked out in getView the first time a fan is
 * bound and is stored in the Fans object. Consecutive fans with equal online days share a rank,
 * using the last rank and online-day value that this adapter carries between getView calls.
 * Correct ranks therefore rely on rows first being bound in list order. addData appends each page
 * to the stored list.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.Fans;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.utils.ConvertUtils;

import java.util.List;

public class RankingListAdapter extends BaseAdapter{

	private Context context;  
	private List<Fans> data;
	
	public RankingListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The last rank given out and its online days, carried from one getView call to the next.
	 */
	private double lastOnlineDay = 0;
	private int lastSquence = 1;
	public void addData(List<Fans> data) {
		if(this.data == null) {
			this.data = data;
		} else {
			this.data.addAll(data);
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

	class ViewHolder{
		ImageView head;
		ImageView medal;
		TextView name;
		TextView sequence;
		TextView live;
		ImageView level;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_fans_ranking_list, null);
			holder = new ViewHolder();
			holder.sequence = (TextView) convertView.findViewById(R.id.sequence);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.medal = (ImageView) convertView.findViewById(R.id.medal);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.live = (TextView) convertView.findViewById(R.id.live);
			holder.level = (ImageView) convertView.findViewById(R.id.level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Fans fans = data.get(position);
		// Fans with the same online days as the previous one share its rank
		if(fans.rankingSequence == 0) {
			if(fans.onlineDay == lastOnlineDay) {
				fans.rankingSequence = lastSquence;
			} else {
				fans.rankingSequence = position + 1;
				lastSquence = fans.rankingSequence;
				lastOnlineDay = fans.onlineDay;
			}
		}
		holder.sequence.setText(fans.rankingSequence + "");
		// Ranks 1 to 3 get coloured tags, so fans who tie share a colour.
		if(fans.rankingSequence == 1) {
			holder.sequence.setBackgroundResource(R.drawable.ranking_sequence_tag_red);
		} else if(fans.rankingSequence == 2) {
			holder.sequence.setBackgroundResource(R.drawable.ranking_sequence_tag_yellow);
		} else if(fans.rankingSequence == 3) {
			holder.sequence.setBackgroundResource(R.drawable.ranking_sequence_tag_green);
		} else {
			holder.sequence.setBackgroundResource(R.drawable.ranking_sequence_tag_normal);
		}
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(fans.getHeadUrl(), holder.head);
		if (TextUtils.isEmpty(fans.idol_medal)) {
			holder.medal.setVisibility(View.GONE);
		} else {
			holder.medal.setVisibility(View.VISIBLE);
			// These settings change the shared worker. The head load above sets its own
			// placeholder again for each row.
			BaseActivity.mImageWorker.setLoadingImage(null);
			BaseActivity.mImageWorker.setImageFadeIn(false);
			BaseActivity.mImageWorker.loadImage(fans.idol_medal, holder.medal);
		}
		holder.name.setText(fans.nickName);
		// nameColor holds hex digits without the leading '#'. Color.parseColor throws
		// IllegalArgumentException on text it cannot parse.
		holder.name.setTextColor(Color.parseColor("#" + fans.nameColor));
		// Online days pass through ConvertUtils.doubleScale with a scale of 1 before being
		// formatted into the live_day string.
		holder.live.setText(context.getString(R.string.live_day, ConvertUtils.doubleScale(fans.onlineDay, 1)));
		// Grade n uses icon n - 1, and grades above the array length use the last icon. For
		// example, with 5 icons, grade 3 gives index 2 and grade 7 gives index 4.
		holder.level.setImageResource(SquareTrend.LEVEL_ICONS[fans.grade > SquareTrend.LEVEL_ICONS.length ? 
				SquareTrend.LEVEL_ICONS.length - 1 : fans.grade - 1]);
		return convertView;
	}

}
