/*
 * Backs a ranking list that mixes two row kinds: idol rows where idolType is 0 and header rows for
 * every other idolType. Header rows show only idolTypeTitle. Idol rows show the same head image,
 * nickname, hot count, activity bar, online animation and follow toggle as a standard ranking row.
 * Medal badges go on the three rows starting at the index set through addSign rather than at the
 * top of the list. Follow toggles run through addOrCancelAttention and notifyDataChanged, which
 * update the bean, the local attention file, the list, MainActivity's attention view and the tweet
 * database.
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

public class IdolAllRankingNewAdapter extends BaseAdapter {

	private ArrayList<FriendBean> mFriendBeans;

	private Context context;
	private IdolAddOrCancelAttentionRequest addOrCancelAttention;
	
	//0 显示前三名标识 1 隐藏关注按钮
	private int type;
	//增加标记
	private int mPosition;
	/**
	 * 2种类型的View
	 */
	private static final int TYPE_IDOL_TYPE = 1;
	/**
	 * Both values must stay below getViewTypeCount, which is 2, because the list uses them as
	 * indices into its recycle pools.
	 */
	private static final int TYPE_IDOL= 0;

	public IdolAllRankingNewAdapter(ArrayList<FriendBean> friendBeans,
			Context context,int type) {
		this.mFriendBeans = friendBeans;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mFriendBeans.size();
	}
	/**
	 * Sets the index of the first medal row; until it is called the index is 0, so the badges
	 * start at the top.
	 */
	public void addSign(int argPosition){
		mPosition = argPosition;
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
	 * Reads idol.idolType directly, so every bean in the list needs a non-null idol.
	 */
	@Override
	public int getItemViewType(int position) {
		FriendBean tmpBean = getItem(position);
		return tmpBean.idol.idolType == 0?TYPE_IDOL:TYPE_IDOL_TYPE;

	}
	/**
	 * Must match the number of distinct values getItemViewType can return, so that a recycled view
	 * always has the layout its type expects.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * A recycled convertView always comes from the same view type, so the holder's populated
	 * fields match the branch that filled them at inflation.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		int itemType = this.getItemViewType(position);

		if (convertView == null) {
			vh = new ViewHolder();
			// Idol rows fill every holder field except tvIdolType, and header rows fill only
			// tvIdolType, so each branch below must touch only its own fields.
			if(itemType == TYPE_IDOL){
				
			convertView = LayoutInflater.from(context).inflate(R.layout.item_idol_ranking, null);
			

			vh.imageRanking = (ImageView) convertView
					.findViewById(R.id.imgRanking);
			vh.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			vh.imgOnline = (ImageView) convertView.findViewById(R.id.imgOnline);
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
			}else{
				// The header layout holds just the type title, with no image, toggle or click
				// listener.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_idol_ranking_type, null);
				vh.tvIdolType = (TextView) convertView
						.findViewById(R.id.tvIdolType);
			}
			

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final FriendBean friend = getItem(position);
		if (friend != null) {
			final Idol friendUser = friend.idol;
			if (friendUser != null) {
				if(itemType == TYPE_IDOL){
				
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
				// Bar width follows the same percentage rule as the height lookup's neighbour: a
				// 200 px dimension and activeCount 37 give 74 px.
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
				if(type == 1){
					vh.imgAttentionState.setVisibility(View.GONE);
				}
					// The cached AnimationDrawable is set again because a recycled row may still
					// show the static offline image.
					if (friendUser.isOnline) {
						// 复用的视图可能显示着离线图片，需恢复动画
						vh.imgOnline.setImageDrawable(vh.animDrawable);
						vh.animDrawable.start();
					} else {
						vh.animDrawable.stop();
						vh.imgOnline
								.setImageResource(R.drawable.idol_offline);
					}

					// Listeners are attached only to idol rows, so header rows are not clickable
					// and never reach addOrCancelAttention.
					vh.imgAttentionState.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addOrCancelAttention(friend, !friend.idol.isFollowing);
						}
					});

					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, IdolDetailActivity.class);
							intent.putExtra("userId",friend.idol.id);
							context.startActivity(intent);
						}
					});

					//榜单数字
				if(type == 0){
					
					// Badges are offset by mPosition: with mPosition 3, rows 3, 4 and 5 get first,
					// second and third, and every other idol row hides the badge.
					if (position == mPosition) {
						vh.imageRanking.setImageResource(R.drawable.attention_first);
						vh.imageRanking.setVisibility(View.VISIBLE);
					} else if (position == mPosition + 1) {
						vh.imageRanking.setImageResource(R.drawable.attention_second);
						vh.imageRanking.setVisibility(View.VISIBLE);
					} else if (position == mPosition + 2) {
						vh.imageRanking.setImageResource(R.drawable.attention_third);
						vh.imageRanking.setVisibility(View.VISIBLE);
					} else {
						vh.imageRanking.setVisibility(View.GONE);
					}
					}else{
						vh.imageRanking.setVisibility(View.GONE);
				}
				}else{
					// Header rows still need a non-null idol, since the title comes from
					// idolTypeTitle.
					vh.tvIdolType.setText(friendUser.idolTypeTitle);
				}

			}

		}

		return convertView;
	}

	/**
	 * With no user or an empty access token, the change is applied locally and no request is sent.
	 */
	public void addOrCancelAttention(final FriendBean friend,
			final boolean isAddFollowing) {
		if (Constant.currentUser == null
				|| StringUtils.isEmpty(Constant.currentUser.accessToken)) {
			notifyDataChanged(friend, isAddFollowing);
			return;
		}

		// Following yourself is refused by comparing names; a toast is shown and nothing changes.
		if (friend.idol.name.equals(Constant.currentUser.name)) {
			BaseActivity._activity.showToast("亲,不能关注自己哦!");
			return;
		}

		BaseActivity._activity.showProgress("提交中...");
		addOrCancelAttention = new IdolAddOrCancelAttentionRequest(context,
				friend.idol.id, isAddFollowing);
		// A progress callback closes the dialog and shows the message without changing state,
		// while a result closes it and applies the change.
		new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

			@Override
			public void onProgress(int progress, String msg) {
				BaseActivity._activity.dismisProgress();
				BaseActivity._activity.showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				BaseActivity._activity.dismisProgress();
				IdolAllRankingNewAdapter.this.notifyDataChanged(friend, isAddFollowing);

			}
		}).execute(addOrCancelAttention);
	}

	/**
	 * Sets isFollowing, moves hotCount by one, updates the local attention file and redraws the
	 * list. On unfollow it also deletes that idol's tweets from the app database.
	 */
	public void notifyDataChanged(FriendBean friend, boolean isAddFollowing) {
		friend.idol.isFollowing = isAddFollowing; // 改变用户的关注状态
		if (isAddFollowing) {
			// For example, a follow moves hotCount from 41 to 42, and an unfollow from 42 back to
			// 41.
			friend.idol.hotCount = friend.idol.hotCount + 1;
			IOUtils.addAttention(context, friend); // 关注后加入本地文件
		} else {
			friend.idol.hotCount = friend.idol.hotCount - 1;
			IOUtils.cancelAttention(context, friend);
		}
		// The redraw rebinds each row from the changed bean, so the toggle icon and count update
		// without reloading the list.
		notifyDataSetChanged();
		// 用户关注操作后，我的关注数据也相应的需要在界面上进行更新显示
		if (context instanceof MainActivity) {
			// Syncs the attention view only when the adapter's context is MainActivity.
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
	 * Shared by both row kinds; only the fields set for a row's type are non-null.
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
		TextView tvIdolType;
	}

}
