/*
 * AsyncTask base that hands a finished BaseRequest to the UI on the main thread: first to the
 * callback, then to baseView, and to neither if the task was cancelled. Progress updates carry an
 * Integer code and a message, and a negative code means failure. A failure goes to both listeners
 * and, when the context is an Activity, certain messages open the registration or login screen.
 */
package com.sybeno.superidol.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;

/**
 * 跟hanlder的效果差不多
 *
 * @Description: 各种请求的基本类封装API 负责和服务器端的交互
 *
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, BaseRequest> {
	protected BaseActivity.OnUICallback callback; // 更新ui的接口
	public Context activity;//上下文
	
	/**
	 * Optional; when set, it shows results and failures directly without a callback.
	 */
	public BaseView baseView;
	
	public BaseAsyncTask(Context context,BaseActivity.OnUICallback callback){
		this.callback = callback;
		this.activity = context;
	}
	
	public BaseAsyncTask(Context context){
		this.activity = context;
	}

	//BaseRequest返回的内容
	@Override
	protected void onPostExecute(BaseRequest result) {
		if (isCancelled()) {
			return;
		}
		if (callback != null) {
			callback.onGetResult(result);
		}
		
		if(baseView!=null){
			baseView.setDataForView(result);//直接根据请求结果显示数据
		}
	}
	
	protected void onProgressUpdate(Object... progress) {
		// progress[0] must be an Integer and progress[1] must be non-null, or the cast or
		// toString() throws.
		int process = (Integer) progress[0];
		String tag = progress[1].toString();

		if(process < 0){//请求失败了
			if (callback != null) {
				callback.onProgress(process, tag);//回调的实现，由调用者实现
			}
			if(baseView!=null){
				baseView.onFail(process, tag);//直接根据失败信息显示到view
			}
			
			if(activity instanceof Activity) {
				
                if(tag.equals("亲,您还没有登录哦！")) {
                    Intent intent = new Intent(activity,LgRegesterActivity.class);
                    activity.startActivity(intent);
                }
				
				//判断提交登录过期/登录无效
				String tokenInvalidMessage = new ErrorMsg("10004").toString();
				String tokenExpiredMessage = new ErrorMsg("10005").toString();
				new ErrorMsg("10003").toString();
				if(tag.equals(tokenInvalidMessage)){
					Intent i = new Intent(activity,LgLoginActivity.class);
					activity.startActivity(i);
				}else if(tag.equals(tokenExpiredMessage)){
					Intent i = new Intent(activity,LgLoginActivity.class);
					activity.startActivity(i);
				}
				
			}
		}
	}
}
