/*
 * Shows the comments of one parent item, whose id and type arrive in the intent, and sends
 * support, report and delete requests for single comments. onCreate checks the parent id, builds a
 * CommentRequest and runs it through HttpAsyncTask together with a CommentView, which shows the
 * result. Each action shows a progress dialog and then sends its request through HttpAsyncTask.
 * Both callbacks dismiss the dialog: onProgress shows the message as a toast, and onGetResult
 * applies the change. Support and delete keep their task in a field, so a new call cancels the
 * pending one; report does not.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.Comment;
import com.sybeno.superidol.request.CommentDelRequest;
import com.sybeno.superidol.request.CommentReportRequest;
import com.sybeno.superidol.request.CommentRequest;
import com.sybeno.superidol.request.CommentSupportRequest;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.view.CommentView;
import com.umeng.analytics.MobclickAgent;

public class CommentActivity extends BaseActivity{
	
	public CommentRequest commentRequest;
	public CommentView commentView;
	private String parentId, parentType ; // 父节点的id、类型
	private CommentReportRequest reportRequest;
	
	private String replyUserId;
	private CommentSupportRequest supportRequest;
	private CommentDelRequest delRequest;
	private AsyncTask<Object, Object, BaseRequest> supportAsync;
	private AsyncTask<Object, Object, BaseRequest> delAsyncTask;
	
	
	public static void actionShow(Context fromContext, String parent_id,String parent_type, String reply_id, String reply_name, 
	                              String reply_type, boolean isFromComment, long commentCount, long voteCount,String replyParentUserId,String strRefrence) {
		// Forwards with an empty pid.
		actionShow(fromContext, parent_id, parent_type, reply_id, reply_name, reply_type, isFromComment, commentCount, voteCount, "",replyParentUserId,strRefrence);
	}
	
	public static void actionShow(Context fromContext, String parent_id,String parent_type, String reply_id, String reply_name, 
            String reply_type, boolean isFromComment, long commentCount, long voteCount,String replyParentUserId) {
		// Forwards with an empty pid and an empty reference.
		actionShow(fromContext, parent_id, parent_type, reply_id, reply_name, reply_type, isFromComment, commentCount, voteCount, "",replyParentUserId,"");
	}
	
	public static void actionShow(Context fromContext, String parent_id,String parent_type, String reply_id, String reply_name, 
	                              String reply_type, boolean isFromComment, long commentCount, long voteCount, String pid,String replyParentUserId,String strRefrence) {
		// Of these extras, onCreate itself reads only trendId and parentType.
		Intent intent = new Intent(fromContext, CommentActivity.class);
		intent.putExtra("trendId", parent_id);
		intent.putExtra("parentType", parent_type);
		intent.putExtra("isFromComment", isFromComment);
		intent.putExtra("uid", reply_id);
		intent.putExtra("nickName", reply_name);
		intent.putExtra("reply_type", reply_type);
		intent.putExtra("commentCount", commentCount);
		intent.putExtra("voteCount", voteCount);
		intent.putExtra("pid", pid);
		intent.putExtra("replyParentUserId", replyParentUserId);
		intent.putExtra("refrence", strRefrence);
		fromContext.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentId = getIntent().getStringExtra("trendId");
		parentType = getIntent().getStringExtra("parentType");
		// Without a parent id, no request can be built, so the page finishes before commentView is
		// created.
		if (StringUtils.isEmpty(parentId)) {
			showToast("父节点id传递错误");
			finish();
			return;
		}
		commentRequest = new CommentRequest(this, parentId, parentType,"support_count",-1,1);
		commentView = new CommentView(this);
		// The view is passed with the request so the loaded comments are rendered into it.
		new HttpAsyncTask(this).execute(commentRequest, commentView);
	}
	 
	@Override
	protected void bindMediaService() {
		super.bindMediaService();
		Intent i = new Intent(this, MediaService.class);
		// The service is bound through the application context, and unbindMediaService unbinds
		// through that same context, as unbindService requires.
		getApplicationContext().bindService(i, conn, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void unbindMediaService() {
		super.unbindMediaService();
		getApplicationContext().unbindService(conn);
	}
	
	
	
	public void support(final TextView argSupportCount,final TextView argSupport, final Comment comment) {
		// A user who is not logged in is sent to registration and no request is made.
		if(Constant.currentUser==null){
			startRegisterActivity();
		}else{
			// The previous support request is cancelled, so only the latest one updates the
			// counts.
			if (supportAsync != null) {
				supportAsync.cancel(true);
			}
			showProgress("提交中...");
			supportRequest = new CommentSupportRequest(this, parentId, parentType,comment.id);
			supportAsync = new HttpAsyncTask(this, new OnUICallback() {
				@Override
				public void onProgress(int progress, String msg) {
					_activity.showToast(msg);
					dismisProgress();
				}
				@Override
				public void onGetResult(BaseRequest result) {
					dismisProgress();
					CommentSupportRequest request = (CommentSupportRequest) result;
					// The server's is_support flag sets the direction. With support_count 5, true
					// gives 6, shown as "6顶" and "顶(6)", and false gives 4. The count is changed
					// locally rather than reloaded.
					if (request.is_support) {
						comment.support_count++;
						argSupportCount.setCompoundDrawablesWithIntrinsicBounds(_activity.getResources().getDrawable(R.drawable.comment_vote_home_pressed), null, null, null);
					}
					else {
						comment.support_count--;
						argSupportCount.setCompoundDrawablesWithIntrinsicBounds(_activity.getResources().getDrawable(R.drawable.comment_vote_home_normal), null, null, null);
					}
					argSupportCount.setText(comment.support_count + "顶");
					argSupport.setText("顶" + "(" + comment.support_count + ")");
					// Keeps the list's copy of the comment in step with the text views updated
					// above.
					commentView.updateSupportCount(comment);
				}
			}).execute(supportRequest);
		}
	}
	
	/**
	 * 举报一条评论或回复
	 * @param comment_id
	 */
	public void report(final String comment_id){
		showProgress("举报中...");
		reportRequest = new CommentReportRequest(this, parentId, parentType,comment_id);
		// Report tasks are not stored, so repeated taps each send a request.
		new HttpAsyncTask(this,new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				_activity.showToast(msg);
				dismisProgress();
			}
			@Override
			public void onGetResult(BaseRequest result) {
				dismisProgress();
				_activity.showToast("举报成功");
			}
		}).execute(reportRequest);
	}
	
	/**
	 * 删除一条评论或回复
	 * @param comment
	 */
	public void delComment(final Comment comment){
		if(delAsyncTask!=null)
			delAsyncTask.cancel(true);
		showProgress("删除中...");
		delRequest = new CommentDelRequest(this, parentId, parentType, comment.id);
		delAsyncTask = new HttpAsyncTask(this,new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				_activity.showToast(msg);
				dismisProgress();
			}
			@Override
			public void onGetResult(BaseRequest result) {
				dismisProgress();
				// The comment is removed from the view only after the server answers.
				commentView.delCommtent(comment);
				_activity.showToast("删除成功");
			}
		}).execute(delRequest);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result;
		// While the expression panel is shown, Back only hides it and consumes the event. The next
		// press reaches the default handling.
		if (KeyEvent.KEYCODE_BACK  == event.getKeyCode()) {
			// 判断表情框是否为显示状态
			if (commentView.bottomView.isExpressViewVisible()) {
				// 隐藏掉表情框
				commentView.bottomView.hiddenExpression();
				result = true;
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);//umeng
		// Voice playback in the list and in the media service is stopped when the page leaves the
		// foreground.
		if(commentView.mAllAdapter!=null)
			commentView.mAllAdapter.stopVoice();
		if(getMediaService()!=null){
			getMediaService().stopAll();
		}
	}
	@Override
	protected void onResume() {
		// The Umeng analytics onResume here pairs with the onPause call in onPause.
		MobclickAgent.onResume(this);//umeng
		super.onResume();
	}
	
	
	
}
