/*
 * Shows a feed of idol news that is stored in the local database and filled from a paged HTTP
 * feed. initView binds an adapter to all stored tweets and fetches at once if none are stored.
 * Pulling down calls refresh, whose result reaches setDataForView and replaces the stored rows.
 * Pulling up calls loadMore, whose result goes to loadMoreListener and is appended. Both calls
 * write their parameters into the one map held by mainRequest. onTip, called through
 * MediaService.TipLoopCallback, shows an unread tip bar; tapping the bar hides it and starts a
 * refresh.
 */
package com.sybeno.superidol.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.module.IdolTrendsAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.BaseView;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.IdolTrends;
import com.sybeno.superidol.record.SoundMeter;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdolTrendsView extends BaseView implements MediaService.TipLoopCallback {
	private BaseApplication mApplication;
	private View mainView;
	private PullToRefreshListView mTrendsList;
	private HttpTask refreshTask, loadMoreTask;
	private IdolTrendsAdapter trendsAdapter;
	/**
	 * A single request is reused by refresh and loadMore, so each call overwrites all four feed
	 * parameters before it executes.
	 */
	private TaskRequest<IdolTrends> mainRequest;
	private TextView tipBar;
	/**
	 * Unread count last shown in the tip bar, used to decide whether a new tip plays a sound;
	 * reset to 0 whenever the bar is hidden.
	 */
	private int lastMsg;

	public IdolTrendsView(BaseActivity context) {
		super(context);
	}

	@Override
	public void initView() {
		mainView = LayoutInflater.from(context).inflate(R.layout.idol_trends,
				null);
		context.setContentView(mainView);
		tipBar = (TextView) mainView.findViewById(R.id.feed_tip);

		mainRequest = new TaskRequest<IdolTrends>(new ApiInfo(
				"http://feed-server.example/api", "/idol/feed",
				ApiConfig.IDOL_FEED_PARAMS, 1),
				IdolTrends.class, TaskResult.TYPE_COLLECTION);
		mApplication = (BaseApplication) context.getApplication();
		mTrendsList = (PullToRefreshListView) mainView
				.findViewById(R.id.idol_news);
		Cursor cursor = mApplication.mDb.fetchAllTweets();
		trendsAdapter = new IdolTrendsAdapter(context, cursor);
		mTrendsList.getRefreshableView().setAdapter(trendsAdapter);
		// With nothing stored, the header is shown and a fetch starts right away, so the list is
		// not left blank.
		if (cursor.getCount() < 1) {
			mTrendsList.showHeadView();
			refresh();
		}
		mTrendsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pulling from the top reloads the feed; any other pull appends older
						// items.
						if (mTrendsList.hasPullFromTop()) {
							// Hiding the bar also resets lastMsg, so the next tip with a nonzero
							// count plays the sound again.
							if (tipBar.getVisibility() == TextView.VISIBLE) {
								tipBar.setVisibility(TextView.GONE);
								lastMsg = 0;
							}
							refresh();
						} else
							loadMore();
					}
				});

		mainView.findViewById(R.id.navigation).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.slidingView.showLeftOrMain();
					}
				});
		mainView.findViewById(R.id.idol_list).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.slidingView.showRightOrMain();
					}
				});
		tipBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipBar.setVisibility(TextView.GONE);
				lastMsg = 0;
				mTrendsList.showHeadView();
				refresh();
			}
		});
	}

	@Override
	public void setDataForView(TaskResult taskResult) {
		// The pull indicator is completed before the status check, so it stops even when the
		// status is not 1.
		mTrendsList.onRefreshComplete(true);
		if (taskResult.status == 1) {
			// Every stored row is deleted before the new ones are inserted, so a successful
			// refresh replaces the cache instead of merging with it; an empty result leaves an
			// empty list plus a toast.
			mApplication.mDb.deleteAllTweet();
			if (taskResult.collectionData.size() == 0) {
				Toast.makeText(context, R.string.refresh_no_data,
						Toast.LENGTH_LONG).show();
			} else {
				mApplication.mDb.putTweets((List) taskResult.collectionData, true);
			}
			trendsAdapter.refresh();
		}
	}

	@Override
	public void onFail(int progress, String desc) {
		mTrendsList.onRefreshComplete();
	}

	private void refresh() {
		// A refresh that is already running makes this call do nothing, so overlapping pulls do
		// not start a second task.
		if (null == refreshTask || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
			Map<String, Object> params = mainRequest.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				mainRequest.getApiInfo().setParams(params);
			}
			// Without a logged-in user and token, the locally stored idol ids are sent with an
			// empty token; with a token, the id slot is sent empty instead.
			if (null == Constant.currentUser
					|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
				params.put(ApiConfig.IDOL_FEED_PARAMS[0],
						IOUtils.readIdolsId(getContext()));
				params.put(ApiConfig.IDOL_FEED_PARAMS[1], "");
			} else {
				params.put(ApiConfig.IDOL_FEED_PARAMS[0], "");
				params.put(ApiConfig.IDOL_FEED_PARAMS[1],
						Constant.currentUser.accessToken);
			}
			// The third parameter is empty here, where loadMore sends the smallest stored id; the
			// fourth is fixed at 20 in both.
			params.put(ApiConfig.IDOL_FEED_PARAMS[2], "");
			params.put(ApiConfig.IDOL_FEED_PARAMS[3], 20);
			// Passing this as the listener routes the result to setDataForView or onFail.
			refreshTask = new HttpTask(context, this, null);
			refreshTask.execute(mainRequest);
		}
	}

	private void loadMore() {
		if (null == loadMoreTask
				|| loadMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			// The smallest stored tweet id is read before the request is built and is sent in the
			// third parameter slot.
			String minTrendId = mApplication.mDb.fetchMinTweetId("");
			Map<String, Object> params = mainRequest.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				mainRequest.getApiInfo().setParams(params);
			}
			if (null == Constant.currentUser
					|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
				params.put(ApiConfig.IDOL_FEED_PARAMS[0],
						IOUtils.readIdolsId(getContext()));
				params.put(ApiConfig.IDOL_FEED_PARAMS[1], "");
			} else {
				params.put(ApiConfig.IDOL_FEED_PARAMS[0], "");
				params.put(ApiConfig.IDOL_FEED_PARAMS[1],
						Constant.currentUser.accessToken);
			}
			params.put(ApiConfig.IDOL_FEED_PARAMS[2], minTrendId);
			params.put(ApiConfig.IDOL_FEED_PARAMS[3], 20);
			// A separate listener is used so that appended pages never pass through
			// setDataForView, which would delete the stored rows first.
			loadMoreTask = new HttpTask(context, loadMoreListener);
			loadMoreTask.execute(mainRequest);
		}
	}

	private BaseTask.TaskListener loadMoreListener = new BaseTask.TaskListener() {
		@Override
		public void onPostResult(TaskResult result) {
			mTrendsList.onRefreshComplete(true);
			if (result.status == TaskResult.STATUS_OK) {
				if (result.collectionData.size() == 0) {
					Toast.makeText(context, R.string.no_more_data,
							Toast.LENGTH_LONG).show();
				} else {
					// Rows are added without deleting any, and the adapter is re-read only when
					// something was added.
					mApplication.mDb
							.putTweets((List) result.collectionData,
									true);
					trendsAdapter.refresh();
				}
			}
		}

		@Override
		public void onError(int error_code, String msg) {
			mTrendsList.onRefreshComplete();
		}
	};

	@Override
	public void onTip(MediaService.TipInfo info) {
		// Tips are ignored while a refresh is running.
		if (null == refreshTask || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
			// The sound plays only when the unread count changes; for example, tips of 3, 3 and 5
			// sound on the first and third.
			if (lastMsg != info.unread) {
				SoundMeter sound=new SoundMeter(getContext());
				sound.playLocal(getContext(), R.raw.message_voice);
			}
			tipBar.setVisibility(TextView.VISIBLE);
			tipBar.setText(info.toString());
			lastMsg = info.unread;
		}
	}
}
