/*
 * Lets the user edit a share message for a trend and post it to any of three checked targets.
 * onCreate copies the trend details from intent extras into fields. findView then fills the
 * 140-character box from a template chosen by trendType, and setListener wires the controls.
 * Checking a target starts authorization for its service, and onResume and onWindowFocusChanged
 * uncheck targets whose authorization is not valid, so submit publishes only to the targets still
 * checked.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.LogInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享动态发表页面
 */
public class ShareEditActivity extends BaseActivity {
	private ImageButton back,submit;
	//分享到新浪微博、腾讯微博、QQ空间的选择框
	private CheckBox sinaWeiboMark,tencentMark,qqZoneMark;
	private EditText shareContent;
	/**
	 * Overwritten in onCreate by getStringExtra, which yields null for a missing extra, so these
	 * empty defaults do not survive.
	 */
	private String user="";
	private String trendId="";
	private String img="";
	private String trendType="";
	private String shareUrl = "";
	private String trendContent="";
	private static final String TAG="ShareEditActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_edit);
		Intent intent=getIntent();
		user=intent.getStringExtra("username");
		trendId=intent.getStringExtra("trendId");
		img=intent.getStringExtra("img");
		trendContent=intent.getStringExtra("trendContent");
		trendType = intent.getStringExtra("trendType");
		shareUrl=intent.getStringExtra("shareUrl");
		findView();
		setListener();
	}
	private void findView(){
		
		back=(ImageButton)findViewById(R.id.back);
		submit=(ImageButton)findViewById(R.id.submit);
		shareContent=(EditText)findViewById(R.id.share_content);
		sinaWeiboMark=(CheckBox)findViewById(R.id.sina_weibo_mark);
		qqZoneMark=(CheckBox)findViewById(R.id.qq_space_mark);
		tencentMark=(CheckBox)findViewById(R.id.tencent_weibo_mark);
		shareContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });//设置输入最大长度位140

		// trendType must be supplied, since equals is called on it. "activity" uses a template
		// with only the user name, while "fans_feed" and every other type also insert
		// trendContent.
		if(trendType.equals("activity"))
		{
			shareContent.setText(getString(R.string.share_active_template, user));
		}else if(trendType.equals("fans_feed")){
			shareContent.setText(getString(R.string.share_template_fans, user,trendContent));
		}else {
			shareContent.setText(getString(R.string.share_template, user,trendContent));

		}
	}
	private void setListener(){
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no target checked, a toast is shown and the screen stays open.
				if((!sinaWeiboMark.isChecked())&&(!tencentMark.isChecked())&&(!qqZoneMark.isChecked()))
				{
					Toast.makeText(_activity, R.string.share_tip, Toast.LENGTH_SHORT).show();
				}else {
					// Each checked target is published separately with the same text, image, type
					// and url, and the screen finishes right after the calls are made.
					if(sinaWeiboMark.isChecked())
					{
						//新浪微博分享
						sinaWeibo.publish(trendId, shareContent.getText().toString(), img, trendType,shareUrl);
					}
					if(tencentMark.isChecked())
					{
						//腾讯微博分享
						tencent.share2Weibo(trendId,shareContent.getText().toString(),img,trendType,shareUrl);
					}
					if(qqZoneMark.isChecked())
					{
						//qq空间
						tencent.share2Qzone(trendId, shareContent.getText().toString(), img, trendType,shareUrl);
					}
					finish();
				}
				
			}
		});
		sinaWeiboMark.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked){
					sinaWeibo.getAccessToken();
				}
			}
		});
		// The QQ Zone and Tencent Weibo boxes both authorize through the same tencent object.
		qqZoneMark.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked){
					tencent.getAccessToken();
				}
			}
		});
		tencentMark.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked){
					tencent.getAccessToken();
				}
			}
		});
	}
	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Both tencent-backed boxes are unchecked on resume if that object's authorization is not
		// valid.
		if(tencentMark.isChecked()){
			if(!tencent.isAuthValid()){
				tencentMark.setChecked(false);
			}
		}
		if(qqZoneMark.isChecked()){
			if(!tencent.isAuthValid()){
				qqZoneMark.setChecked(false);
			}
			
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		LogInfo.d(TAG, "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// The sinaWeibo box is checked for validity on each focus gain rather than in
			// onResume.
			if(!sinaWeibo.isvalid()){
				sinaWeiboMark.setChecked(false);
			}
		}
	}
	

}
