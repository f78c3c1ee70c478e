/*
 * Collects free text for a square post, capped at 800 characters, and passes it on when confirmed.
 * Optional activity-related extras (idol, activeId, pid, activeTheme) are read first in onCreate.
 * They later change both the hint and what the confirm handler forwards. With isFromFunsFlow
 * false, the text returns to the caller as result code 1; otherwise SquarePublishActivity is
 * started with isFrom 6 and this screen finishes.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class SquarePublishTextActivity extends BaseActivity{

	/**
	 * Prefill text taken from the intent extra named context, not content.
	 */
	private String content;
	private boolean isFromFunsFlow = false;
	private EditText etContent;
	private String strContent;//输入框中的内容
	//下面是活动页面传过来的
	private User idolFromActive;
	private String  activeId;//当前活动的ID
	private String  mPID;//当前活动的pid
	private String  activeContent;//当前活动的内容 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_publish_text);
		
		//解析从活动传过来的字段
		getActiveThemeIntent();
		
		
		
		isFromFunsFlow = getIntent().getBooleanExtra("isFromFunsFlow", false);
		content = getIntent().getStringExtra("context");
		etContent = (EditText) findViewById(R.id.etContent);
		
		
		
		// Prefilled text is placed with the cursor at its end; for example, a 12-character prefill
		// leaves the selection at index 12.
		if(!StringUtils.isEmpty(content)){
			etContent.setText(content);
			etContent.setSelection(content.length());
		}
		showEditInputMethod(etContent);
		etContent.addTextChangedListener(new TextChangeListener(etContent));
		// The LengthFilter rejects input beyond 800 characters. The listener therefore sees
		// lengths up to 800 and warns on each change that leaves the text at the cap.
		etContent.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(800)
				});
		
		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		if(idolFromActive != null){
			etContent.setHint("发表活动话题内容");
		}
		
		
		//确定按钮
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	strContent = etContent.getText().toString().trim();
            	
            	
            	
            	// An empty or missing activeId means a plain post. Both branches return the same
            	// result when isFromFunsFlow is false and differ only in the extras sent to
            	// SquarePublishActivity.
            	if(StringUtils.isEmpty(activeId)){//不是从活动页面传递过来的
            		
            		if(!isFromFunsFlow){
    					Intent intent = new Intent();
    			    	intent.putExtra("content", strContent);
    			    	setResult(1, intent);
    			    	finish();
    				}else{
    					Intent intent = new Intent(_activity, SquarePublishActivity.class);
    			    	intent.putExtra("content", strContent);
    			    	intent.putExtra("isFrom", 6);//文字
    			    	startActivity(intent);
    			    	finish();
    				}
            		
            	}else{//是从活动页面传递过来的
            			if(!isFromFunsFlow){
        					Intent intent = new Intent();
        			    	intent.putExtra("content", strContent);
        			    	setResult(1, intent);
        			    	finish();
        				}else{
        					Intent intent = new Intent(_activity, SquarePublishActivity.class);
        			    	intent.putExtra("content", strContent);
        			    	intent.putExtra("isFrom", 6);//文字
        			    	
        			    	// The idol extra is added only when one was passed in. In this branch
        			    	// activeId, pid and activeTheme are always forwarded, and pid and
        			    	// activeTheme may be null.
        			    	if(idolFromActive != null){
        			    		intent.putExtra("idol", idolFromActive);
        			    	}
        					intent.putExtra("activeId", activeId);
        					intent.putExtra("pid", mPID);
        					intent.putExtra("activeTheme", activeContent);//活动内容 
        			    	
        			    	startActivity(intent);
        			    	finish();
        				}
            	}
            	
            }
        });
	}
	/**
	 *解析从活动传过来的字段
	 */
	private void getActiveThemeIntent(){
		// Each extra may be absent, leaving its field null; a null idol keeps the layout's default
		// hint.
		idolFromActive = (User) getIntent().getSerializableExtra("idol");
		activeId = getIntent().getStringExtra("activeId");
		mPID = getIntent().getStringExtra("pid");
		activeContent = getIntent().getStringExtra("activeTheme");
		
	}
	
	//字数监听器
	class TextChangeListener implements TextWatcher{
		private View changeView;//需监听的组件
		public TextChangeListener(View changeView){
			this.changeView = changeView;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			if(s.length()>=800){
				_activity.showToast("亲，最多只能发800字哦");
			}
			
			
			
		}
		
	}
	
	/**
	 * Umeng analytics session tracking follows the pause and resume lifecycle calls.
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
