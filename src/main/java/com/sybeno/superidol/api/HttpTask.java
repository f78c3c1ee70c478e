/*
 * Runs one TaskRequest off the UI thread: it checks connectivity, builds the signed URL from the
 * request's API info, then either fetches it over HTTP or uploads a file, and parses the UTF-8
 * reply with request.read. Errors are published with code -1, which BaseTask routes to the
 * listener, the view and the login redirect, and the task then cancels itself.
 */
package com.sybeno.superidol.api;

import android.content.Context;

import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.HttpUtils;

import java.io.UnsupportedEncodingException;

/**
 * 处理http任务的异步请求,从而避免阻塞UI线程
 */
public class HttpTask extends BaseTask {

	private static final String TAG = "HttpAsyncTask1";

	public HttpTask(Context activity) {
		super(activity);
	}

	/** 使用activity的回调的异步 */
	public HttpTask(Context activity, TaskListener listener) {
		super(activity, listener);
	}

	public HttpTask(Context activity, BaseView baseView, TaskListener listener) {
		super(activity, baseView, listener);
	}

	@Override
	protected TaskResult doInBackground(TaskRequest<? extends IJsonAnalysis>... params) {
		TaskRequest<? extends IJsonAnalysis> request = params[0];
		// Starts as an error result so every early exit returns STATUS_ERROR.
		TaskResult taskResult = new TaskResult(TaskResult.STATUS_ERROR);
		try {
			if (!AndroidUtils.isNetworkValidate(activity)) {
				throw new ErrorMsg("network");
			}
			if (request == null && !this.isCancelled()) {
				throw new ErrorMsg("请求数据错误");
			}
			String url = request.getApiInfo().getSignatruedUrl(activity);
			LogInfo.d(TAG, "url=" + url);
			// A null URL returns the error result with no message published.
			if (url == null && !this.isCancelled()) {
				return taskResult;
			}
			// 请求类型 2 为上传文件,0 为 GET
			if (request.getApiInfo().getRequstType() != 2) {
				// The boolean passed is false only for type 0, which the comment above calls GET;
				// every other non-upload type takes the other branch of the connector.
				String retValue = new String(HttpClientConnector.getInstance(activity).request(url, request
						.getApiInfo().getRequstType() != 0), "UTF-8");
				LogInfo.d(TAG, "result" + retValue);
				taskResult = request.read(retValue);
			} else {// 上传文件
				String retValue = HttpUtils.getInst().uploadFile(url,
						request.getApiInfo().getFilePath());
				LogInfo.d(TAG, "result" + retValue);
				taskResult = request.read(retValue);
			}

		} catch (ErrorMsg e) {
			e.printStackTrace();
			if (e.isNetWorkError()) {
				// Network errors are republished as a fresh ErrorMsg object; BaseTask turns it
				// into text with toString.
				publishProgress(-1, new ErrorMsg("network"));
			} else {
				publishProgress(-1, e.toString());
			}
			this.cancel(true);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			publishProgress(-1, e.toString());
			this.cancel(true);
		}

		return taskResult;
	}
}
