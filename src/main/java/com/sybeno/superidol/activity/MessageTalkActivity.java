/*
 * Runs a private-message conversation with the user whose id arrives in the "friendId" intent
 * extra. Messages live in mComments, which ChatMsgViewAdapter displays. Newly published messages
 * are inserted at index 0, and older pages are appended at the end, with the last element's id as
 * the paging cursor. Text comes from the bottom view's send button, while a voice clip is first
 * uploaded and then published with the returned URL. Each publish or load recomputes which rows
 * show a timestamp through caculateTime. The activity also binds MediaService through the
 * application context and can delete single messages.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.ChatMsgViewAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.request.PriMsgDelRequest;
import com.sybeno.superidol.request.PriMsgPublishRequest;
import com.sybeno.superidol.request.PriMsgUserListRequest;
import com.sybeno.superidol.request.UploadRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.BottomView;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageTalkActivity extends BaseActivity {
	private PullToRefreshListView mPullToRefreshListView;
	private List<MessageBean> mComments;
	private ChatMsgViewAdapter messageCommentAdapter;
	private PriMsgUserListRequest request;
	private String friendId;
	public BottomView bottomView;
	private PriMsgPublishRequest priMsgPublishRequest;
	private UploadRequest uploadRequest;
	protected int mTime;
	private PriMsgDelRequest priMsgDelRequest;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_talk);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		initBottomView();

		friendId = this.getIntent().getStringExtra("friendId");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listLetters);
		// The header texts are replaced because a top pull in this screen fetches earlier messages
		// rather than refreshing. The footer keeps the standard refresh texts.
		mPullToRefreshListView.headerLayout.setRefreshText("松开加载更早的",
				"下拉加载更早的", getString(R.string.pull_to_refresh_refreshing_label));
		mPullToRefreshListView.footerLayout.setRefreshText(
				getString(R.string.pull_to_refresh_release_label),
				getString(R.string.pull_to_refresh_pull_label),
				getString(R.string.pull_to_refresh_refreshing_label));
		mPullToRefreshListView.isShowUpdateTime = false;
		mComments = new ArrayList<MessageBean>();
		messageCommentAdapter = new ChatMsgViewAdapter(this, mComments);
		mPullToRefreshListView.getRefreshableView().setAdapter(
				messageCommentAdapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A top pull pages backward from the last element's id, or only stops the
						// indicator when there is nothing to page from. A bottom pull reloads the
						// newest page with an empty cursor.
						if (mPullToRefreshListView.hasPullFromTop()) {

							if (!AndroidUtils.isEmpty(mComments)) {
								String maxId = mComments
										.get(mComments.size() - 1).id;
								loadData(maxId);
							} else {
								mPullToRefreshListView.onRefreshComplete();
							}
						} else {
							loadData("");
						}
					}
				});
		mPullToRefreshListView.showHeadView();
		loadData("");
	}

	/**
	 * The message is removed from the list only after the server call returns a result. On the
	 * onProgress path the dialog is dismissed and a failure toast is shown, and the list is left
	 * untouched.
	 */
	protected void deleteTalk(final MessageBean msg) {
		_activity.showProgress("删除中");
		priMsgDelRequest = new PriMsgDelRequest(this, msg.id);
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msgs) {
				_activity.dismisProgress();
				_activity.showToast("删除失败");
			}

			public void onGetResult(BaseRequest result) {
				_activity.dismisProgress();
				mComments.remove(msg);
				messageCommentAdapter.notifyDataSetChanged();
			}
		}).execute(priMsgDelRequest);
	}

	private void initBottomView() {
		bottomView = (BottomView) findViewById(R.id.rl_bottom);
		bottomView
				.setOnRecordEndListener(new BottomView.OnRecordEndListener() {
					@Override
					public void onRecordEnd(int time, String path) {
						// Kept in the field because buildRequest reads mTime when it assembles the
						// publish request.
						mTime = time;
						uploadAudio(path, time);
					}

				});
		bottomView.setOnClickSendListener(new BottomView.OnClickSendListener() {

			@Override
			public void onClickSend(String content) {
				if (StringUtils.isEmpty(content)) {
					_activity.showToast("发送的内容不能为空");
				} else {
					publishMsg("text", content);
				}
			}
		});
	}

	/**
	 * Sends voice in two steps: the local file at path is uploaded as "audio", and publishMsg runs
	 * from the upload's result callback.
	 */
	protected void uploadAudio(String path, final int time) {
		uploadRequest = new UploadRequest(this, path, "audio");
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				mPullToRefreshListView.onRefreshComplete();
				_activity.showToast(msg);
			}

			public void onGetResult(BaseRequest result) {
				UploadRequest request = (UploadRequest) result;
				// The uploaded file's URL is published as the message body, and only after the
				// upload succeeds, with this clip's own duration.
				mTime = time;
				publishMsg("audio", request.url);
			}
		}).execute(uploadRequest);
	}

	/**
	 * The duration is sent as text only when it is positive. For example, mTime 12 becomes "12",
	 * and mTime 0 gives an empty string.
	 */
	private void buildRequest(String type, String text) {
		String strTime = "";
		if (mTime > 0) {
			strTime = mTime + "";
		}
		priMsgPublishRequest = new PriMsgPublishRequest(this, friendId, type, text,
				strTime);
	}

	/**
	 * buildRequest must run first, because the task executes the priMsgPublishRequest field that
	 * it fills. The footer is shown as the busy indicator, and onRefreshComplete clears it in
	 * either callback.
	 */
	protected void publishMsg(final String type, final String text) {
		buildRequest(type, text);
		bottomView.hideInputMethod();
		mPullToRefreshListView.showFootView();
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				showToast(msg);
				mPullToRefreshListView.onRefreshComplete();
			}

			public void onGetResult(BaseRequest result) {
				mPullToRefreshListView.onRefreshComplete(true);
				PriMsgPublishRequest request = (PriMsgPublishRequest) result;
				if (request.msg != null) {
					// The new message goes to the front. The timestamp flags are then recomputed
					// from item 0, and the view scrolls to the last position.
					mComments.add(0, request.msg);
					if(mComments.size() != 0){
						lastTime = mComments.get(0).createTime;
						caculateTime(1);
					}
					messageCommentAdapter.notifyDataSetChanged();
					mPullToRefreshListView.getRefreshableView()
							.setSelection(mComments.size() - 1);
					_activity.showToast("发表私信成功");
					bottomView.clearEdit();
				}
			}
		}).execute(priMsgPublishRequest);
	}

	/**
	 * 加载数据
	 * 
	 * @param maxId
	 */
	private void loadData(final String maxId) {
		request = new PriMsgUserListRequest(this, maxId, friendId);
		request.isNeedLogin = true;
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				mPullToRefreshListView.onRefreshComplete();
				_activity.showToast(msg);
			}

			public void onGetResult(BaseRequest result) {
				mPullToRefreshListView.onRefreshComplete(true);
				PriMsgUserListRequest msgRequest = (PriMsgUserListRequest) result;
				if (msgRequest.mMsgs != null) {
					// With an empty cursor the list is replaced and scrolled to its last position.
					// Otherwise the older page is appended and the scroll position stays where it
					// is.
					if (StringUtils.isEmpty(maxId)) {
						mComments.clear();
						mComments.addAll(msgRequest.mMsgs);
						if (msgRequest.mMsgs.size() == 0) {
							_activity.showToast("暂无最新私信");
						}
							if(mComments.size() != 0){
								lastTime = mComments.get(0).createTime;
								caculateTime(1);
							}
							messageCommentAdapter.notifyDataSetChanged();
						if (mComments.size() > 0) {
							mPullToRefreshListView
									.getRefreshableView()
									.setSelection(mComments.size() - 1);
						}
					} else {
						mComments.addAll(msgRequest.mMsgs);
						if(mComments.size() != 0){
							lastTime = mComments.get(0).createTime;
							caculateTime(1);
						}
						if (msgRequest.mMsgs.size() == 0) {
							_activity.showToast("没有更多私信了");
						}
						messageCommentAdapter.notifyDataSetChanged();
					}
				}
			}
		}).execute(request);
	}

	/**
	 * Holds the createTime of the previous row while caculateTime walks the list. It is seeded
	 * from item 0 before each call.
	 */
	private String lastTime;

	/**
	 * Walks from currentIndex to the end by recursion, comparing each row's createTime with the
	 * previous row's through ConvertUtils.isWithin. When the two are not within, the earlier row
	 * gets isShowTime. The last row is flagged as the recursion unwinds. Example with three rows:
	 * if row 1 is not within row 0, row 0 is flagged, and row 2 is flagged because it is last. A
	 * one-row list is left alone, since the walk starts at index 1.
	 */
	public void caculateTime(int currentIndex) {
		if (currentIndex < mComments.size()) {
			boolean isWithIn = ConvertUtils.isWithin(lastTime, mComments.get(currentIndex).createTime);
			if (!isWithIn) {
				mComments.get(currentIndex - 1).isShowTime = true;
			}
			lastTime = mComments.get(currentIndex).createTime;
			caculateTime(currentIndex + 1);
			if (currentIndex == mComments.size() - 1) {
				mComments.get(currentIndex).isShowTime = true;
			}
		}
	}

	@Override
	protected void bindMediaService() {
		super.bindMediaService();
		// BIND_AUTO_CREATE creates the service if it is not running. The binding is made on the
		// application context with the base class's conn.
		Intent intent = new Intent(MessageTalkActivity.this,  MediaService.class);
        getApplicationContext().bindService(intent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void unbindMediaService() {
		super.unbindMediaService();
		// Unbinding goes through the same application context that made the binding, which Android
		// requires for the same connection.
		getApplicationContext().unbindService(conn);
	}

}
