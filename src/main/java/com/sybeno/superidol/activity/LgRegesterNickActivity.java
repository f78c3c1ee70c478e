/*
 * Nickname and avatar step after registration. Confirm rejects a nickname that has whitespace or
 * is empty. If an avatar was picked (camaraPath non-empty), it is uploaded first and the returned
 * url goes with the nickname in LgUploadUseInfoRequest; otherwise the nickname is sent with an
 * empty url. On success the left view's nick is updated, the picture is dropped through delCamara,
 * and judgeJumpByFrom clears the activities and opens MainActivity. The back button and back key
 * take the same path. TextChangeListener limits the nickname to 12 GBK bytes.
 */
package com.sybeno.superidol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.request.LgUploadUseInfoRequest;
import com.sybeno.superidol.request.UploadRequest;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册成功后跳转输入昵称界面
 */

public class LgRegesterNickActivity extends CamaraCropperActivity{
	private EditText etNick;
	private ImageView imgPostHead;
	//上传头像
	private UploadRequest uploadRequest;
	private LgUploadUseInfoRequest nickRequest;

	/**
	 * Made once and reused, so typing past the limit again re-shows the same toast and does not
	 * stack new ones.
	 */
	public Toast mToast;
	private boolean isFromAttention;//是否从偶像界面跳转过来啊
	protected String content;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lg_register_nick);
		isFromAttention=getIntent().getBooleanExtra("isFromAttention", false);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				judgeJumpByFrom();
			}
		});
		etNick=(EditText) findViewById(R.id.etNick);
		showEditInputMethod(etNick);
		etNick.addTextChangedListener(new TextChangeListener(etNick));
		imgPostHead=(ImageView) findViewById(R.id.imgPostHead);
		imgPostHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				showDialog("添加头像");
			}
		});
		
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				content=etNick.getText().toString();
				// Matches any whitespace, and the text is not trimmed, so "a b" or a trailing
				// space is rejected before the empty check.
				Pattern p = Pattern.compile("\\s|\t|\n|\r");
				Matcher m = p.matcher(content);
				if(m.find())
					Toast.makeText(_activity, R.string.nick_allow, 0).show();
				else
				if(StringUtils.isEmpty(content)){
					_activity.showToast("您还没有输入昵称哦！");
				}else{
					// An empty camaraPath means no avatar was chosen, so the nickname is sent with
					// an empty head url.
					if(StringUtils.isEmpty(camaraPath)){
						//没有设置头像，就点击确定的时候提交默认头像
						showProgress("提交中...");
						netWorkRegister(content,"");
					}else{
						showProgress("提交中...");
						//先上传头像，获得地址
						uploadHead();
					}
				}
			}
		});	
	}
	protected void uploadHead() {
		// When getUploadInfo gives an empty string, the upload is skipped and the nickname goes
		// with an empty url.
		String url=BaseRequest.getUploadInfo(camaraPath);
		if(StringUtils.isEmpty(url)){
			netWorkRegister(content, "");
		}else{
			uploadRequest=new UploadRequest(this, camaraPath, "head");
			new HttpAsyncTask(LgRegesterNickActivity.this, new OnUICallback() {
				public void onProgress(int progress, String msg){
					// On upload error the nickname is not sent. The user must press confirm again.
					_activity.dismisProgress();
					_activity.showToast(msg);
				}
				public void onGetResult(BaseRequest result) {
					_activity.dismisProgress();
					UploadRequest request=(UploadRequest)result;
					// The url returned by the upload becomes the head url of the nickname request.
					netWorkRegister(content,request.url);
				}
			}).execute(uploadRequest);
		}
	}
	
	/**
	 * 上传昵称
	 * @param nick
	 */
	protected void netWorkRegister(String nick,String headUrl) {
		nickRequest=new LgUploadUseInfoRequest(LgRegesterNickActivity.this, nick,headUrl);
		new HttpAsyncTask(LgRegesterNickActivity.this, new OnUICallback() {
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				_activity.showToast(msg);
			}
			public void onGetResult(BaseRequest result){
				_activity.dismisProgress();
				LgUploadUseInfoRequest request=(LgUploadUseInfoRequest)result;
				// Success is judged by a returned user that has a non-empty access token.
				if(request.currentUser!=null && !StringUtils.isEmpty(request.currentUser.accessToken)){//提交成功
					_activity.showToast("昵称提交成功");
					//设置用户的nick
					if(application.getLeftView()!=null){
						application.getLeftView().setUserNick(request.currentUser.nickName);
					}
					// The picked picture is only dropped after a successful submit, so a failed
					// one can be retried with it.
					delCamara();
					judgeJumpByFrom();
					
				}else{
					_activity.showToast("昵称提交失败");
				}
			}
		}).execute(nickRequest);
	}
	/**
	 * 关闭所有界面并回到主界面
	 */
	protected void judgeJumpByFrom(){
		// Every open activity is closed first, then MainActivity starts with isRefresh set.
		_activity.closeAllActivity();
		Intent i=new Intent(_activity, MainActivity.class);
		i.putExtra("isRefresh",true);
		startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){//成功
			switch (requestCode){
				// Request codes 3 and 5 are both handled by processCamara, which fills bitmap
				// before it is shown.
				case 3:
				case 5:
					processCamara(data);
					imgPostHead.setImageBitmap(bitmap);
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed here, so it never returns to the registration screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			judgeJumpByFrom();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class TextChangeListener implements TextWatcher{
		private View changeView;

		public TextChangeListener(View changeView){
			this.changeView = changeView;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){
			int nOriginalLength = 0;
			boolean nOverMaxLength = false;
			// The cursor range is read before any change and is used below to remove the character
			// just before the cursor.
			int nSelStart = etNick.getSelectionStart();
			int nSelEnd = etNick.getSelectionEnd();
			nOriginalLength  = s.length();

			try {
				// Length is counted in GBK bytes: a Chinese character takes 2 and ASCII takes 1,
				// so 12 bytes allows 6 Chinese or 12 ASCII characters. If GBK is missing, the
				// character count is used.
				nOriginalLength = s.toString().getBytes("GBK").length;
			} catch (UnsupportedEncodingException e){
				nOriginalLength  = s.length();
			}
			if (nOriginalLength > 12){
				nOverMaxLength = true;
			}
			// A 7th Chinese character gives 14 bytes, so the character before the cursor is
			// deleted, leaving 12. The deletion fires this watcher again, so it repeats while
			// still over the limit. With the cursor at position 0 nothing is trimmed.
			if(nOverMaxLength && nSelStart>0 && nSelEnd > 0) {
				if (mToast == null){
					mToast = Toast.makeText(_activity, "亲,最多只能输入6个汉字和12个字符哦", Toast.LENGTH_SHORT);
				}
				mToast.show();
				etNick.getText().delete(nSelStart - 1, nSelEnd);
				etNick.setTextKeepState(s);
			}
		}
		@Override
		public void afterTextChanged(Editable s){						  
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){ 
		}
	}

	
	@Override
	protected void onPause(){
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume(){
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
