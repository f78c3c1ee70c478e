/*
 * Lets the user enter a web link and fetches the page's picture and title through a
 * FetchUrlRequest run by HttpAsyncTask. It then hands the link, picture and title onward. The
 * confirm handler normalizes the text into strLink and only then calls fetchUrl, whose callbacks
 * read that same field. The isFromFunsFlow extra chooses between returning a result to the caller
 * and opening SquarePublishActivity directly.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.request.FetchUrlRequest;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class SquarePublishLinkActivity extends BaseActivity{
	
	/**
	 * Read once from the launching intent; false means the link goes back to the caller as an
	 * activity result instead of starting a new screen.
	 */
	protected boolean isFromFunsFlow = false;
	private EditText etLink;
	private String strLink;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_publish_link);
		isFromFunsFlow = getIntent().getBooleanExtra("isFromFunsFlow", false);
		
		etLink = (EditText) findViewById(R.id.etLink);
		showEditInputMethod(etLink);
		
		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		//确定按钮
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	strLink = etLink.getText().toString().trim();
            	if(StringUtils.isEmpty(strLink)){
        			showToast("您还没有填入链接哦！");
        		}else{
        			if(!strLink.startsWith("http://") && !strLink.startsWith("https://")){
        				strLink = "http://"+strLink;
        			}
                	fetchUrl();
        		}
            }
        });
	}
	
	
	/**
	 *	获取连接内容 
	 */
	public void fetchUrl(){
    	_activity.showProgress("获取中...");
    	HttpAsyncTask task = new HttpAsyncTask(SquarePublishLinkActivity.this, new OnUICallback() {

			@Override
			public void onProgress(int progress, String msg) {
	            
				// A message equal to the text of an ErrorMsg built from code 50000 gets a
				// link-format toast, and any other message is shown as is. The progress dialog is
				// closed in both cases, so this path must end the progress shown by fetchUrl.
				ErrorMsg erorMsg = new ErrorMsg("50000");
				if(msg.equals(erorMsg.toString())){
					_activity.showToast("请填入正确的链接格式哦");
				}else{
					_activity.showToast(msg);
				}
				_activity.dismisProgress();
	    	}
	        

			@Override
			public void onGetResult(BaseRequest result) {
				FetchUrlRequest request = (FetchUrlRequest) result;
				_activity.dismisProgress();
				
				if(!isFromFunsFlow){
					Intent intent = new Intent();
			    	intent.putExtra("linkName", strLink);
			    	intent.putExtra("picture", request.picture);
			    	intent.putExtra("title", request.title);
			    	// Result code 1 carries linkName, picture and title back to the caller.
			    	setResult(1, intent);
			    	finish();
				}else{
					Intent intent = new Intent(_activity, SquarePublishActivity.class);
			    	intent.putExtra("linkName", strLink);
			    	intent.putExtra("picture", request.picture);
			    	intent.putExtra("title", request.title);
			    	// Tagged with isFrom 5, the value this file uses for a link post.
			    	intent.putExtra("isFrom", 5);//连接
			    	startActivity(intent);
			    	finish();
				}
				
			}
	    });
    	task.execute(new FetchUrlRequest(SquarePublishLinkActivity.this, strLink));
    }
	
	/**
	 * Umeng analytics session tracking is paired with the pause and resume lifecycle calls.
	 */
	protected void onPause(){
		MobclickAgent.onPause(this);
		super.onPause();
	}
	protected void onResume(){
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
