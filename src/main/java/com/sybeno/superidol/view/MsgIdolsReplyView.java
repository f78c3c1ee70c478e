/*
 * Shows idol replies in a pull-to-refresh list backed by mComments, a list shared with
 * MessageCommentAdapter. Pulling from the top reloads from the start with an empty maxId. Pulling
 * from the bottom passes the last loaded item's id to fetch the next page. Each request runs
 * through HttpAsyncTask, and its callback either replaces or appends the results before notifying
 * the adapter. The context must be a MessageActivity, since a full reload casts it to one.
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

/**
 * 消息 -- > 偶像回复 VIEW
 *
 */
public class MsgIdolsReplyView extends RelativeLayout {

	public MsgIdolsReplyView(Context context) {
		super(context);
		
		// Set before initView, which inflates the layout and builds the adapter from this context.
		this.context = context;
		initView();
	}

	public MsgIdolsReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		initView();
	}

	private PullToRefreshListView  replyList;
	private View                   mainView;
	
	private Context  context;
	/**
	 * This is the same instance the adapter reads, so the callbacks change it in place rather than
	 * replacing it.
	 */
	private List<MessageBean>  mComments;
	private MessageCommentAdapter  messageCommentAdapter;
	private MsgAllReplyRequest  request;
	
	public void initView(){
		// Inflated without a parent; it is attached with addView at the end of initView.
		mainView  = LayoutInflater.from(context).inflate(R.layout.message_comments, null);
		replyList = (PullToRefreshListView) mainView.findViewById(R.id.listComments);
		
		mComments = new ArrayList<MessageBean>();
		messageCommentAdapter = new MessageCommentAdapter(mComments, context);
		replyList.getRefreshableView().setAdapter(messageCommentAdapter);
		replyList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (replyList.hasPullFromTop()){
					loadData("", true);
				} else {
					if (!AndroidUtils.isEmpty(mComments)) {
						// The last item's id marks where the next page starts. With three loaded
						// items, the third item's id becomes maxId and the response is appended
						// after them.
						String maxId = mComments.get(mComments.size() - 1).id;
						loadData(maxId, true);
					}
				}
			}

		});
		addView(mainView);
	}
	
	public void loadData(){
		// Loads only while the count at index 1 is above zero; otherwise nothing is requested.
		if (Constant.MessageCount[1] > 0) {
			loadData(true);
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
	 * 真正请求数据
	 * @param maxId
	 * @param isForceUpdate
	 */
	public void loadData(final String maxId, final boolean isForceUpdate){
		request = new MsgAllReplyRequest(context, maxId, MsgAllReplyRequest.IDOL_REPLY);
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
						
						MsgAllReplyRequest msgRequest = (MsgAllReplyRequest)result;
						// A null list leaves mComments and the adapter untouched.
						if (msgRequest.mMsgs != null) {
							// maxId为空说明是从头到尾数据都重新获取，所以要先把数据清空
							if (StringUtils.isEmpty(maxId)) { 
								mComments.clear();
								mComments.addAll(msgRequest.mMsgs);
								if (msgRequest.mMsgs.size() == 0){
									if(mComments.size() == 0){
										BaseActivity._activity.showToast("亲,还没有偶像回复你哦");
										replyList.setEmptyView("亲,还没有偶像回复你哦");
									}else{
										BaseActivity._activity.showToast("亲，暂无最新偶像回复");
									}
									
								}
								((MessageActivity)(context)).dealUnRead("idol_message", 1);
							} else {
								mComments.addAll(msgRequest.mMsgs);
								if (msgRequest.mMsgs.size() == 0){
									BaseActivity._activity.showToast("亲，没有更多偶像回复了");
								}
							}
							
							messageCommentAdapter.notifyDataSetChanged();
						}
						
					}

				}).execute(request);
	}
}
