/*
 * Shows searched idols in item_idol_ranking rows with a head image, nickname, follower count,
 * activity bar and online state, and lets the user follow, unfollow or open each idol's detail
 * screen. getView binds a row and wires the follow icon to addOrCancelAttention. That method
 * applies the change locally when no one is logged in; otherwise it first sends a follow request
 * through HttpAsyncTask. notifyDataChanged then flips the item's follow flag, adjusts its count,
 * records it through IOUtils and redraws the list.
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

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.IdolDetailActivity;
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

public class IdolSearchAdapter extends BaseAdapter {

    private ArrayList<FriendBean> mFriendBeans;
    private Context context;
    /**
     * Holds the request built by the latest addOrCancelAttention call; each call replaces it.
     */
    private IdolAddOrCancelAttentionRequest addOrCancelAttention;

    public IdolSearchAdapter(ArrayList<FriendBean> friendBeans, Context context) {
        super();
        this.mFriendBeans = friendBeans;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_idol_ranking, null);
            vh = new ViewHolder();
            vh.imageRanking = (ImageView) convertView
                    .findViewById(R.id.imgRanking);
            vh.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            vh.imgOnline = (ImageView) convertView.findViewById(R.id.imgOnline);
            // The online image's drawable must be an AnimationDrawable in the layout or this cast
            // fails; it is kept so it can be put back after the offline image replaces it.
            vh.animDrawable = (AnimationDrawable) vh.imgOnline.getDrawable();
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
        // A null item skips all binding, so a recycled row keeps the previous item's head, name
        // and state.
        if (friend != null) {
            final Idol friendUser = friend.idol;
            if (friendUser != null) {
                // 加载图片
                vh.imgHead.setTag(friendUser.getHeadUrl());
                // The head URL is stored as the view tag and read back from it for the load.
                BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
                BaseActivity.mImageWorker.loadImage((String) vh.imgHead.getTag(), vh.imgHead);

                // 昵称
                vh.tvNickName.setText(friendUser.nickName);
                // 关注数量
                vh.tvAttentionCount
                        .setText((friendUser.hotCount + ""));

                // The bar width treats activeCount as a percentage of the full width: with a 200px
                // dimension and activeCount 45, 200*45 = 9000, and integer division by 100 gives
                // 90px.
                int w = (int) (context.getResources().getDimensionPixelSize(
                        R.dimen.active_progress_width) * friendUser.activeCount)
                        / 100;
                int h = context.getResources().getDimensionPixelSize(
                        R.dimen.active_progress_height);
                android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        w, h);
                vh.progressActive.setLayoutParams(params);
                // 如果是好友，加好友图标为减好友(灰色)
                if (friendUser.isFollowing) {
                    // Following shows the remove icon, otherwise the add icon; notifyDataChanged
                    // relies on this redraw to swap the icon.
                    vh.imgAttentionState
                            .setImageResource(R.drawable.remove_attention);
                } else {
                    vh.imgAttentionState
                            .setImageResource(R.drawable.add_attention);
                }
            }
            // 头像在线状态
            if (friendUser != null && friendUser.isOnline) {
                // a recycled row may still show the offline image
                vh.imgOnline.setImageDrawable(vh.animDrawable);
                vh.animDrawable.start();
            } else {
                // Stops the animation before swapping in the offline image, including for an item
                // with no idol.
                vh.animDrawable.stop();
                vh.imgOnline.setImageResource(R.drawable.idol_offline);
            }
        }

        vh.imageRanking.setVisibility(View.GONE);

        final TextView tvAttentionCount = vh.tvAttentionCount;
        final ImageView imgAttentionState = vh.imgAttentionState;

        vh.imgAttentionState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests the opposite of the current follow state for the item captured when
                // this row was bound.
                addOrCancelAttention(friend, !friend.idol.isFollowing);
            }
        });

        // 点击整条listview
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The idol's id is passed under the extra key "userId".
                Intent intent = new Intent(context, IdolDetailActivity.class);
                intent.putExtra("userId", friend.idol.id);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    static class ViewHolder {

        ImageView imageRanking;
        ImageView imgHead;
        ImageView imgOnline;
        AnimationDrawable animDrawable;
        TextView tvNickName;
        TextView tvAttentionCount;
        ImageView imgAttentionState;
        ProgressBar progressActive;

    }

    public void addOrCancelAttention(final FriendBean friend,
            final boolean isAddFollowing) {
        // With no user or an empty access token, the change is applied locally without sending a
        // request.
        if (Constant.currentUser == null
                || StringUtils.isEmpty(Constant.currentUser.accessToken)) {
            notifyDataChanged(friend, isAddFollowing);
        } else {
            // A matching name is taken as the current user, so a toast is shown and nothing
            // changes.
            if (friend.idol.name.equals(Constant.currentUser.name)) {
                BaseActivity._activity.showToast("亲,不能关注自己哦!");
                return;
            }
            BaseActivity._activity.showProgress("提交中...");
            addOrCancelAttention = new IdolAddOrCancelAttentionRequest(context,
                    friend.idol.id, isAddFollowing);
            new HttpAsyncTask(context, new BaseActivity.OnUICallback() {

                // onProgress ends the wait and shows only the message, leaving the follow state
                // unchanged; only onGetResult applies the change.
                @Override
                public void onProgress(int progress, String msg) {
                    BaseActivity._activity.dismisProgress();
                    BaseActivity._activity.showToast(msg);
                }

                @Override
                public void onGetResult(BaseRequest result) {
                    // 刷新列表
                    BaseActivity._activity.dismisProgress();
                    notifyDataChanged(friend, isAddFollowing);
                }
            }).execute(addOrCancelAttention);
        }
    }

    public void notifyDataChanged(FriendBean friend, boolean isAddFollowing) {
        // Following an idol with hotCount 10 sets isFollowing to true and hotCount to 11;
        // unfollowing it then brings hotCount back to 10.
        friend.idol.isFollowing = isAddFollowing;
        if (isAddFollowing) {
            friend.idol.hotCount += 1;
            BaseActivity._activity.showToast(R.string.add_attention);
            IOUtils.addAttention(context, friend);
        } else {
            friend.idol.hotCount -= 1;
            BaseActivity._activity.showToast(R.string.cancel_attention);
            IOUtils.cancelAttention(context, friend);
        }
        // Redraws the rows so the follow icon and count reflect the new state.
        notifyDataSetChanged();
    }
}
