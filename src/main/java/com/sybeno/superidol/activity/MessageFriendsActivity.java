/*
 * Shows a pull-to-refresh list of users fetched through AttentionListRequest with the "fans" type,
 * kept in one list that the adapter displays. onCreate wires the back and search buttons, attaches
 * the refresh listener and starts a first load with an empty cursor. Every later load goes through
 * loadData, whose callback either replaces the list (empty cursor) or appends a page (cursor is
 * the last item's id). After each page arrives, the whole list is passed through
 * application.removeNotshowIdols before the adapter is notified. A static instance field lets
 * other code close the open screen through closeSelf.
 */
package com.sybeno.superidol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.MessageFriendsAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.request.AttentionListRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.BottomView;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageFriendsActivity extends BaseActivity {
	public static final String TAG = "MessageFriendsActivity";
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Handed to the adapter in onCreate; every change to it is followed by notifyDataSetChanged so
	 * the list view matches it.
	 */
	private List<FriendBean> mComments;
	private MessageFriendsAdapter messageCommentAdapter;
	private AttentionListRequest request;
	private ImageButton search;
	public BottomView bottomView;

	/**
	 * Set in onCreate and cleared in onDestroy, so closeSelf only finishes a screen that has not
	 * yet been destroyed.
	 */
	public static MessageFriendsActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_friends);
		instance = this;
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		search = (ImageButton) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FansSearchActivity.actionShow(_activity ,"MessageFriendsActivity");
			}

		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listLetters);

		mComments = new ArrayList<FriendBean>();
		messageCommentAdapter = new MessageFriendsAdapter(mComments, this);
		mPullToRefreshListView.getRefreshableView().setAdapter(messageCommentAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A top pull restarts from the newest page. A bottom pull pages onward using the
				// last loaded item's id as the cursor, and issues no request when the list is
				// still empty.
				if (mPullToRefreshListView.hasPullFromTop()) {
					loadData("");
				} else {
					if (!AndroidUtils.isEmpty(mComments)) {
						String maxId = mComments.get(mComments.size() - 1).id;
						loadData(maxId);
					}
				}
			}
		});
		mPullToRefreshListView.showHeadView();
		loadData("");
	}

	/**
	 * 加载数据
	 * 
	 * @param maxId
	 */
	private void loadData(final String maxId) {
		request = new AttentionListRequest(this, "fans", "", maxId);
		request.isNeedLogin = true;
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				mPullToRefreshListView.onRefreshComplete();
				_activity.showToast(msg);
			}

			public void onGetResult(BaseRequest result) {
				mPullToRefreshListView.onRefreshComplete(true);
				AttentionListRequest msgRequest = (AttentionListRequest) result;
				if (msgRequest.mFriends != null) {
					// An empty cursor means a fresh load, so the old rows are replaced. For
					// example, a top pull that returns 0 friends leaves the list empty and shows
					// the no-new-friends toast.
					if (StringUtils.isEmpty(maxId)) {
						mComments.clear();
						mComments.addAll(msgRequest.mFriends);
						if (msgRequest.mFriends.size() == 0) {
							_activity.showToast("暂无最新好友");
						}
					} else {
						mComments.addAll(msgRequest.mFriends);
						if (msgRequest.mFriends.size() == 0) {
							_activity.showToast("没有更多好友了哦");
						}
					}
					
					// Runs on the whole merged list after each page, not only on the rows just
					// added.
					application.removeNotshowIdols(mComments);
					
					messageCommentAdapter.notifyDataSetChanged();
				}
			}
		}).execute(request);
	}

	public static void closeSelf() {
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
