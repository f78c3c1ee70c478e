/*
 * Base of the app's background requests: subclasses implement doInBackground to turn a TaskRequest
 * into a TaskResult, and this class delivers outcomes on the UI thread to an optional TaskListener
 * and an optional BaseView. Success arrives through onPostExecute. Failures are signalled by
 * publishing progress with a negative code and a message, which reaches onError and onFail and,
 * for two token errors, opens the login screen.
 */
package com.sybeno.superidol.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.LogInfo;

/**
 * 
 * 封装了所有异步处理的东西.
 */
public abstract class BaseTask extends
		AsyncTask<TaskRequest<? extends IJsonAnalysis>, Object, TaskResult> {
	protected Context activity;
	protected TaskResult result;
	/** view的回调 */
	protected BaseView baseView;
	/** activity的回调 */
	protected TaskListener mListener;// 异步任务监听器
	private static final String TAG = "BaseAsyncTask1";

	public interface TaskListener {
		public void onPostResult(TaskResult result);

		public void onError(int errorCode, String msg);
	}

	public BaseTask(Context activity, TaskListener listener) {
		mListener = listener;
		this.activity = activity;
	}

	public BaseTask(Context activity) {
		this.activity = activity;
	}

	public BaseTask(Context activity, BaseView baseView, TaskListener listener) {
		this.baseView = baseView;
		this.activity = activity;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		LogInfo.d(TAG, "onPostExecute");
		// HttpTask cancels itself after publishing an error, so its default error result is not
		// passed on as a result.
		if (!isCancelled()) {
			if (mListener != null) {
				mListener.onPostResult(result);
			}
			if (baseView != null) {
				baseView.setDataForView(result);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		LogInfo.d(TAG, "onProgressUpdate");
		// values must be an Integer code followed by a message; only codes below zero are acted
		// on, and zero or above is ignored.
		int progress = (Integer) values[0];
		String msg = values[1].toString();
		if (progress < 0) {
			if (mListener != null) {  
				mListener.onError(progress, msg);
			}
			if (baseView != null) {
				baseView.onFail(progress, msg);
			}
		
			// Only an Activity context triggers the redirect; the message is compared with the
			// text of ErrorMsg codes 10004 and 10005, and either match starts LgLoginActivity.
			if (activity instanceof Activity) {
				String tokenInvalidMessage = new ErrorMsg("10004").toString();
				String tokenExpiredMessage = new ErrorMsg("10005").toString();
				if (msg.equals(tokenInvalidMessage)) {
					//登录页
					Intent intent = new Intent(activity,
							LgLoginActivity.class);
					activity.startActivity(intent);
				}else if(msg.equals(tokenExpiredMessage)){
					Intent intent = new Intent(activity,
							LgLoginActivity.class);
					activity.startActivity(intent);
				}
			}
		}
	}

}
