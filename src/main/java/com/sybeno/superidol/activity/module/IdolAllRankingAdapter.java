/*
 * Backs a ranking list with one row per FriendBean. Each row shows the idol's head image,
 * nickname, hot count, an activity bar, an online animation and a follow toggle. When type is 0,
 * the first three rows also get medal badges. Tapping the toggle goes through
 * addOrCancelAttention, which either updates local state at once or sends a request and updates it
 * when the result arrives. notifyDataChanged then applies the follow change to the bean, the local
 * attention file, the list, MainActivity's attention view and the tweet database.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.IdolDetailActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;
import com.sybeno.superidol.request.IdolAddOrCancelAttentionRequest;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.utils.StringUtils;

import java.util.ArrayList;

public class IdolAllRankingAdapter extends BaseAdapter {

	/**
	 * Held by reference, so notifyDataChanged changes the same FriendBean objects the caller
	 * holds.
	 */
	private ArrayList<FriendBean> mFriendBeans;

	private Context context;
	/**
	 * Replaced on each server-backed toggle; it holds only the most recent request.
	 */
	private IdolAddOrCancelAttentionRequest addOrCancelAttention;
	
	//0 显示前三名标识 1 隐藏关注按钮
	private int type;

	/**
	 * Pass type 0 for medal badges on the first three rows, or 1 to hide the follow toggle and all
	 * badges.
	 */
	public IdolAllRankingAdapter(ArrayList<FriendBean> friendBeans,
			Context context,int type) {
		this.mFriendBeans = friendBeans;
		this.context = context;
		this.type = type;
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

	/**
	 * Rows are recycled, so every per-item state (image, texts, bar width, toggle icon, online
	 * drawable, badge, listeners) is set again on each call rather than only at inflation.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_idol_ranking, null);

			vh = new ViewHolder();

			vh.imageRanking = (ImageView) convertView
					.findViewById(R.id.imgRanking);
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			vh.imgOnline = (ImageView) convertView.findViewById(R.id.imgOnline);
			// The layout's initial drawable is kept in the holder because an offline row swaps in
			// a static image, and the animation must be put back if the recycled view later shows
			// an online idol.
			vh.animDrawable = (AnimationDrawable) vh.imgOnline
					.getDrawable();
			vh.tvNickName = (TextView) convertView
					.findViewById(R.id.tvNickName);
			vh.tvAttentionCount = (TextView) convertView
					.findViewById(R.id.tvAttention);
			vh.progressActive = (ProgressBar) convertView
					.findViewById(R.id.progressActive);

			vh.imgAttentionState = (ImageView) convertView
					.findViewById(R.id.imgAttentionState);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final FriendBean friend = getItem(position);
		if (friend != null) {
			final Idol friendUser = friend.idol;
			if (friendUser != null) {
				// The URL is stored as the view's tag and then read back as the load key for the
				// image worker.
				vh.imgHead.setTag(friendUser.getHeadUrl());
				BaseActivity.mImageWorker
						.setLoadingImage(R.drawable.default_head);
				BaseActivity.mImageWorker.loadImage(
						(String) vh.imgHead.getTag(), vh.imgHead);

				vh.tvNickName.setText(friendUser.nickName);
				vh.tvAttentionCount.setText(new StringBuilder().append(
						friendUser.hotCount).toString());

				// 设置活跃度显示
				int width = (int) (context.getResources().getDimensionPixelSize(
						R.dimen.active_progress_width) * friendUser.activeCount) / 100;
				int height = context.getResources().getDimensionPixelSize(
						R.dimen.active_progress_height);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
				vh.progressActive.setLayoutParams(layoutParams);

				if (friendUser.isFollowing) {
					vh.imgAttentionState
							.setImageResource(R.drawable.remove_attention);
				} else {
					vh.imgAttentionState.setImageResource(R.drawable.add_attention);
				}
				// With type 1 the toggle is hidden, but its icon and click listener are still set
				// below.
				if(type == 1){
					vh.imgAttentionState.setVisibility(View.GONE);
				}
			}
			// A null idol falls into the else branch and shows the offline image.
			if (friendUser != null && friendUser.isOnline) {
				// 复用的视图可能显示着离线图片，需恢复动画
				vh.imgOnline.setImageDrawable(vh.animDrawable);
				vh.animDrawable.start();
			} else {
				vh.animDrawable.stop();
				vh.imgOnline
						.setImageResource(R.drawable.idol_offline);
			}
		}
		// Medals depend only on list position 0, 1 or 2, so the list must already be in ranking
		// order.
		if(type == 0){
			
			if (position == 0) {
				vh.imageRanking.setImageResource(R.drawable.attention_first);
				vh.imageRanking.setVisibility(View.VISIBLE);
			} else if (position == 1) {
				vh.imageRanking.setImageResource(R.drawable.attention_second);
				vh.imageRanking.setVisibility(View.VISIBLE);
			} else if (position == 2) {
				vh.imageRanking.setImageResource(R.drawable.attention_third);
				vh.imageRanking.setVisibility(View.VISIBLE);
			} else {
				vh.imageRanking.setVisibility(View.GONE);
			}
			
		}else{
			vh.imageRanking.setVisibility(View.GONE);
		}

		// Requests the opposite of the current isFollowing value, read from the bean when tapped
		// rather than when bound.
		vh.imgAttentionState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addOrCancelAttention(friend, !friend.idol.isFollowing);
			}
		});

		// Opens the detail screen, passing the idol id under the key "userId".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, IdolDetailActivity.class);
				intent.putExtra("userId",friend.idol.id);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * With no user or an empty access token, the change is applied only locally and no request is
	 * sent.
	 */
	public void addOrCancelAttention(final FriendBean friend,
			final boolean isAddFollowing) {
		if (Constant.currentUser == null
				|| StringUtils.isEmpty(Constant.currentUser.accessToken)) {
			notifyDataChanged(friend, isAddFollowing);
			return;
		}

		// Matches by name; the toast is shown and nothing changes.
		if (friend.idol.name.equals(Constant.currentUser.name)) {
			BaseActivity._activity.showToast("亲,不能关注自己哦!");
			return;
		}

		BaseActivity._activity.showProgress("提交中...");
		addOrCancelAttention = new IdolAddOrCancelAttentionRequest(context,
				friend.idol.id, isAddFollowing);
		// A progress message closes the dialog and is shown as a toast without changing state,
		// while a result closes the dialog and applies the local change.
		new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

			@Override
			public void onProgress(int progress, String msg) {
				BaseActivity._activity.dismisProgress();
				BaseActivity._activity.showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				BaseActivity._activity.dismisProgress();
				IdolAllRankingAdapter.this.notifyDataChanged(friend, isAddFollowing);

			}
		}).execute(addOrCancelAttention);
	}

	/**
	 * Applies a follow change already decided: it sets isFollowing, moves hotCount by one, updates
	 * the local attention file and redraws the list. On unfollow it also deletes that idol's
	 * tweets from the app database.
	 */
	public void notifyDataChanged(FriendBean friend, boolean isAddFollowing) {
		friend.idol.isFollowing = isAddFollowing; // 改变用户的关注状态
		if (isAddFollowing) {
			// A follow raises hotCount by one, for example 41 to 42, and an unfollow lowers it by
			// one.
			friend.idol.hotCount = friend.idol.hotCount + 1;
			IOUtils.addAttention(context, friend); // 关注后加入本地文件
		} else {
			friend.idol.hotCount = friend.idol.hotCount - 1;
			IOUtils.cancelAttention(context, friend);
		}
		notifyDataSetChanged();
		// 用户关注操作后，我的关注数据也相应的需要在界面上进行更新显示
		if (context instanceof MainActivity) {
			// Only runs when the adapter was built with MainActivity as its context.
			MainActivity main = (MainActivity) context;
			main.rightView.synchronousMyAttention(friend);
		}
		// 如果为取消关注，则移除所有此偶像的推文
		if (!isAddFollowing) {
			((BaseApplication) context.getApplicationContext()).mDb
					.deleteTweetByIdol(friend.idol.id);
		}

	}

	/**
	 * Holds view lookups so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		ImageView imgHead;
		ImageView imageRanking;
		ImageView imgOnline;
		AnimationDrawable animDrawable;
		TextView tvNickName;
		TextView tvAttentionCount;
		ImageView imgAttentionState;
		ProgressBar progressActive;
	}

}
