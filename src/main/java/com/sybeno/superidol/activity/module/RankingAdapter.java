/*
 * Shows one ranking row per idol: a fan count, a nickname, up to three fan head images and a
 * button for the full list. addData appends each page to the stored list. The adapter is the
 * single click listener for every head and every more button, and onClick reads the tags that
 * getView stores on those views. A head opens that fan's detail screen, and more opens the idol's
 * full fan ranking.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.FansRankingListActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.Fans;
import com.sybeno.superidol.metadata.FansRank;

import java.util.List;

public class RankingAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;  
	private List<FansRank> data;
	
	public RankingAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The first call keeps the given list object, and later calls append to it.
	 */
	public void addData(List<FansRank> data) {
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
	public FansRank getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder{
		RelativeLayout itemStarter;
		TextView fansCount;
		TextView fansNick;
		/**
		 * Three fixed slots matching head1 to head3 in the row layout.
		 */
		ImageView[] heads = new ImageView[3];
		Button more;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ranking, null);
			holder = new ViewHolder();
			holder.itemStarter = (RelativeLayout) convertView.findViewById(R.id.item_starter);
			holder.fansCount = (TextView) convertView.findViewById(R.id.fans_count);
			holder.fansNick = (TextView) convertView.findViewById(R.id.fans_nick);
			holder.heads[0] = (ImageView) convertView.findViewById(R.id.head1);
			// Listeners are attached once, when the row is inflated. Rebinding only replaces the
			// tags, which onClick reads at click time.
			holder.heads[0].setOnClickListener(this);
			holder.heads[1] = (ImageView) convertView.findViewById(R.id.head2);
			holder.heads[1].setOnClickListener(this);
			holder.heads[2] = (ImageView) convertView.findViewById(R.id.head3);
			holder.heads[2].setOnClickListener(this);
			holder.more = (Button) convertView.findViewById(R.id.more);
			holder.more.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int bgColorId;
		// Row colours cycle yellow, green, red by position; for example, position 4 gives 4 % 3 =
		// 1, which is green.
		if(position % 3 == 0) {
			bgColorId = R.color.item_yellow_tag;
		} else if(position % 3 == 1) {
			bgColorId = R.color.item_green_tag;
		} else {
			bgColorId = R.color.item_red_tag;
		}
		holder.itemStarter.setBackgroundResource(bgColorId);
		FansRank fr = data.get(position);
		holder.fansCount.setText(fr.fansCount + "");
		holder.fansNick.setText(fr.fansNick);
		// onClick reads this id back with toString to open that idol's full ranking.
		holder.more.setTag(fr.idolId);
		// Fills one slot per listed fan. For a list of 2 fans, slots 0 and 1 show and carry their
		// Fans object, and slot 2 turns INVISIBLE so it keeps its space.
		for (int i = 0; i < 3; i++) {
			if(fr.fansList.size() > i ) {
				holder.heads[i].setVisibility(View.VISIBLE);
				holder.heads[i].setTag(fr.fansList.get(i));
				BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
				BaseActivity.mImageWorker.loadImage(fr.fansList.get(i).getHeadUrl(), holder.heads[i]);
			} else {
				holder.heads[i].setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head1:
		case R.id.head2:
		case R.id.head3:
			// The tag is the Fans object stored in getView for this slot.
			Fans fans = (Fans) v.getTag();
			FansDetailActivity.actionShow(context, fans.id, false);
			break;
		case R.id.more:
			String idolId = v.getTag().toString();
			FansRankingListActivity.actionShow(context, idolId);
			break;
		}
	}
	
}
