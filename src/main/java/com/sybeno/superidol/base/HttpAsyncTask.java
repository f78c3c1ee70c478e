/*
 * Runs a BaseRequest on a background thread: the checks go login, then local cache, then
 * connectivity, and only then a network call whose text goes to request.read. An ErrorMsg from any
 * step is published as progress (-1, message) and the task cancels itself, so AsyncTask calls
 * onCancelled rather than onPostExecute.
 */
package com.sybeno.superidol.base;

import android.content.Context;

import com.sybeno.superidol.api.HttpClientConnector;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.HttpUtils;

import java.nio.charset.StandardCharsets;

/**
 * 在后台执行 BaseRequest: execute(request) 或 execute(request, baseView)。
 * 成功时 onGetResult/setDataForView 拿到解析好的 request;
 * 失败时 onProgress/onFail 拿到 (-1, 提示), 任务随即取消, 不再回调结果。
 */
public class HttpAsyncTask extends BaseAsyncTask {

	private static final String TAG = "HttpAsyncTask";

	public HttpAsyncTask(Context context, BaseActivity.OnUICallback callback) {
		super(context, callback);
	}

	public HttpAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected BaseRequest doInBackground(Object... params) {
		// params[0] must be a BaseRequest; an optional BaseView in params[1] is kept in baseView
		// for the later callbacks.
		BaseRequest request = (BaseRequest) params[0];
		if (params.length > 1 && params[1] instanceof BaseView) {
			baseView = (BaseView) params[1];
		}
		try {
			// 需要登录而还没有登录
			if (request.isNeedLogin && Constant.currentUser == null) {
				throw new ErrorMsg("10003");
			}
			// 不强制刷新且本地已有数据时不请求网络
			if (!request.isForceUpdate && request.isHaveValueInLocal()) {
				// Cached data skips both the network and read, unless isForceUpdate is set.
				return request;
			}
			if (!AndroidUtils.isNetworkValidate(activity)) {
				throw new ErrorMsg("network");
			}
			String url = request.getUrl();
			LogInfo.d(TAG, "url=" + url);
			String response;
			if (request.filePath != null) {// 上传文件
				response = HttpUtils.getInst().uploadFile(url, request.filePath);
			} else {
				response = new String(HttpClientConnector.getInstance(activity).request(url,
						request.requestType != BaseRequest.REQ_GET), StandardCharsets.UTF_8);
			}
			LogInfo.d(TAG, "result=" + response);
			request.read(response);
		} catch (ErrorMsg e) {
			LogInfo.w(TAG, "request failed: " + e.toString());
			// Network errors always show the fixed network text; other codes show their mapped
			// text or the code itself.
			publishProgress(-1, e.isNetWorkError() ? new ErrorMsg("network").toString() : e.toString());
			this.cancel(true);
		}
		return request;
	}
}
