/*
 * Shows the fan replies in the message center as a pull-to-refresh list. Constructing the view
 * inflates the layout and loads the first page right away, forcing the update when
 * Constant.MessageCount[0] is positive. Pulling from the top reloads from the start. Pulling from
 * the bottom sends the id of the last item as maxId and appends the result. The context must be a
 * MessageActivity, because a first-page result calls dealUnRead on it.
 */
package com.sybeno.superidol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.MessageActivity;
import com.sybeno.superidol.activity.module.MessageCommentAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.request.MsgAllReplyRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MsgFansReplyView extends RelativeLayout {
	private View mainView;
	private PullToRefreshListView replyList;
	private MessageCommentAdapter messageCommentAdapter;
	/**
	 * This field is never used.
	 */
	private boolean isFirstLoad;
	private MsgAllReplyRequest request;
	private List<MessageBean> mComments;
	private Context context;

	public MsgFansReplyView(Context context, AttributeSet attrs) { 
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MsgFansReplyView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public void initView() {
		mainView = LayoutInflater.from(context).inflate(
				R.layout.message_comments, null);
		replyList = (PullToRefreshListView) mainView
				.findViewById(R.id.listComments);

		mComments = new ArrayList<MessageBean>();
		messageCommentAdapter = new MessageCommentAdapter(mComments, context);
		replyList.getRefreshableView().setAdapter(messageCommentAdapter);
		replyList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (replyList.hasPullFromTop()) {
							loadData("", true);
						} else {
							// A bottom pull on an empty list starts no request, since there is no
							// last id to page from.
							if (!AndroidUtils.isEmpty(mComments)) {
								String maxId = mComments.get(
										mComments.size() - 1).id;
								loadData(maxId, true);
							}
						}
					}
				});
		addView(mainView);
		// Only a positive fan-reply unread count forces the first load; otherwise false is passed
		// through to the request.
		if(Constant.MessageCount[0]>0)
		{
			loadData(true);
		}
		else
		{
			loadData(false);
		}
	}

	public void loadData(boolean isForceUpdate) {
		replyList.showHeadView();
		loadData("", isForceUpdate);
	}

	private void loadData(final String maxId, final boolean isForceUpdate) {
		// A new request is built on every call, and the field keeps only the latest one.
		request = new MsgAllReplyRequest(context, maxId, MsgAllReplyRequest.FANS_REPLY);
		request.isForceUpdate = isForceUpdate;
		request.isNeedLogin = true;
		new HttpAsyncTask(context,
				new BaseActivity.OnUICallback() {

					@Override
					public void onProgress(int progress, String msg) {
						replyList.onRefreshComplete();
						BaseActivity._activity.showToast(msg);
					}

					@Override
					public void onGetResult(BaseRequest result) {
						// The flag passed to onRefreshComplete mirrors isForceUpdate.
						if (isForceUpdate) {
							replyList.onRefreshComplete(true);
						} else {
							replyList.onRefreshComplete(false);
						}
						MsgAllReplyRequest msgRequest = (MsgAllReplyRequest) result;
						// A result with null messages leaves the list and adapter untouched.
						if (msgRequest.mMsgs != null) {
							// An empty maxId marks a first-page load, so the list is replaced
							// rather than appended to. The unread count for fans_message is then
							// reported to the activity as 0.
							if (StringUtils.isEmpty(maxId)) {
								mComments.clear();
								mComments.addAll(msgRequest.mMsgs);
								if(msgRequest.mMsgs.size()==0)
								{
									BaseActivity._activity.showToast("亲,还没有人回复你哦");
									replyList.setEmptyView("亲,还没有人回复你哦");
								}
								((MessageActivity)context).dealUnRead("fans_message", 0);
							} else {
								// Later pages are appended after the current last item; an empty
								// page only shows a toast.
								mComments.addAll(msgRequest.mMsgs);
								if(msgRequest.mMsgs.size()==0)
								{
									BaseActivity._activity.showToast("没有更多回复了");
								}
							}
							messageCommentAdapter.notifyDataSetChanged();
						}
					}
				}).execute(request);
	}
}
