/*
 * Shows the private-message home list in a pull-to-refresh list, with a clickable header row that
 * opens MessageFriendsActivity. The rows live in mComments, which is shared with
 * MessagePriLettersAdapter and filled by HttpAsyncTask callbacks. An empty maxId reloads from the
 * start and replaces the list. A non-empty maxId, taken from the last loaded item, appends the
 * next page. Both public loadData overloads show the head view and then reload from the start.
 */
package com.sybeno.superidol.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.MessageActivity;
import com.sybeno.superidol.activity.MessageFriendsActivity;
import com.sybeno.superidol.activity.module.MessagePriLettersAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.request.PriMsgHomeListRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息 --> 私信VIEW
 *
 */
public class MsgPriMsgView extends RelativeLayout{

	public MsgPriMsgView(Context context) {
		super(context);
		
		// Set before initView, which inflates the views, builds the adapter and later starts
		// activities with this context.
		this.context = context;
		initView();
	}

	public MsgPriMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		initView();
	}

	private PullToRefreshListView   replyList;
	
	private Context    context;
	private View       mainView;
	
	private List<MessageBean>       mComments;
	private MessagePriLettersAdapter   messageCommentAdapter;
	private PriMsgHomeListRequest   request;
	
	public void initView(){
		mainView  = LayoutInflater.from(context).inflate(R.layout.message_private_letter, null);
		replyList = (PullToRefreshListView) mainView.findViewById(R.id.listLetters);
		
		headView  = LayoutInflater.from(context).inflate(R.layout.message_pri_letter_head, null);
		// The header is added before setAdapter, the order older ListView versions require. It
		// takes list position 0, ahead of the adapter's rows.
		replyList.getRefreshableView().addHeaderView(headView);
		headView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 进入好友私信界面
				context.startActivity(new Intent(context, MessageFriendsActivity.class));
			}
		});
		
		mComments = new ArrayList<MessageBean>();
		messageCommentAdapter = new MessagePriLettersAdapter(mComments, context);
		replyList.getRefreshableView().setAdapter(messageCommentAdapter);

		
		replyList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (replyList.hasPullFromTop()){
					loadData("", true);
				} else {
					if (!AndroidUtils.isEmpty(mComments)) {
						String maxId = mComments.get(mComments.size() - 1).id;
						loadData(maxId, true);
					} else {
						replyList.onRefreshComplete();
					}
				}
			}

		});
		addView(mainView);
	}
	
	public void loadData(){
		// Requests only while the count at index 2 is above zero.
		if (Constant.MessageCount[2] > 0) {
			replyList.showHeadView();
			loadData("", true);
		}
	}
	
	/**
	 * 从头重新加载
	 * @param isForceUpdate
	 */
	public void loadData(boolean isForceUpdate){
		replyList.showHeadView();
		loadData("", isForceUpdate);
	}
	
	/**
	 * 请求数据
	 * @param maxId
	 * @param isForceUpdate
	 */
	private void loadData(final String maxId, final boolean isForceUpdate){
		// Each call replaces the stored request, and maxId is passed to it as the paging point.
		request = new PriMsgHomeListRequest(context, maxId);
		request.isForceUpdate = isForceUpdate;
		request.isNeedLogin   = true;
		new HttpAsyncTask(context,
				new BaseActivity.OnUICallback() {
					@Override
					public void onProgress(int progress, String msg) {
						replyList.onRefreshComplete();
						BaseActivity._activity.showToast(msg);
					}

					@Override
					public void onGetResult(BaseRequest result) {
						if (isForceUpdate){
							replyList.onRefreshComplete(true);
						} else {
							replyList.onRefreshComplete(false);

						}
						
						PriMsgHomeListRequest msgRequest = (PriMsgHomeListRequest)result;
						// If mMsgs is null, the list and adapter are left unchanged.
						if (msgRequest.mMsgs != null) {
							// maxId为空说明是从头到尾数据都重新获取，所以要先把数据清空
							if (StringUtils.isEmpty(maxId)) { 
								mComments.clear();
								mComments.addAll(msgRequest.mMsgs);
								if (msgRequest.mMsgs.size() == 0){
									BaseActivity._activity.showToast("亲,你还没有私信哦");
									replyList.setEmptyView("亲,你还没有私信哦");
								}
								((MessageActivity)(context)).dealUnRead("private_message", 2);
							} else {
								// Paging appends after the existing items. An empty page only
								// shows a toast and leaves the list as it was.
								mComments.addAll(msgRequest.mMsgs);
								if (msgRequest.mMsgs.size() == 0){
									BaseActivity._activity.showToast("没有更多私信了");
								}
							}
							messageCommentAdapter.notifyDataSetChanged();
						}
						
					}

				}).execute(request);
	}
	
	/**
	 * Header row built in initView; clicking it opens the friends message screen.
	 */
	private View      headView;
}
