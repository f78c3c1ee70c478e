/*
 * Registration screen: it takes an email and a password, checks them locally and sends them in a
 * LgRegisterRequest on an HttpAsyncTask. When the reply carries an access token, it replaces any
 * user already held in Constant, saves the user JSON, starts the online timer and opens the
 * nickname screen, passing on the isFromAttention flag. After either result branch it calls
 * syscroAttention and then postClientId. The email clear icon and the password visibility toggle
 * are shown or hidden as their fields gain or lose text.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.request.LgRegisterRequest;
import com.sybeno.superidol.request.LgUpdateClientId;
import com.sybeno.superidol.utils.RegexUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册界面
 */
public class LgRegesterActivity extends BaseActivity{
	private LgRegisterRequest registerRequest;
	private EditText mEtEmail;//注册邮箱
	private EditText etPassword;//注册密码
	private ImageView deleteText;
	private ToggleButton pwdVisibleToggle;//密码可见
	/**
	 * Read from the launch intent and passed on unchanged to the login screen and the nickname
	 * screen.
	 */
	private boolean isFromAttention;//是否偶像界面跳转过来

	private LgUpdateClientId lgUpdateClientId;//更新推送id

	public static void actionShow(Context context){
		Intent intent=new Intent(context, LgRegesterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lg_register);
		// Defaults to false when no extra is set, as with actionShow, which adds no extras.
		isFromAttention=getIntent().getBooleanExtra("isFromAttention", false);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		findViewById(R.id.tvLogin).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(LgRegesterActivity.this, LgLoginActivity.class);
				intent.putExtra("isFromAttention",isFromAttention);
				startActivity(intent);
				// Finishing here keeps the registration screen out of the back stack once the
				// login screen opens.
				finish();	
			}
		});
		//点击用户须知
		findViewById(R.id.tvRegisterPro).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent=new Intent(LgRegesterActivity.this, LgRegesterAgreementActivity.class);
				startActivity(intent);
			}
		});

		mEtEmail=(EditText) findViewById(R.id.etEmail);
		etPassword=(EditText) findViewById(R.id.etPassword);
		deleteText=(ImageView) findViewById(R.id.btnDelEditEmail);
		pwdVisibleToggle=(ToggleButton) findViewById(R.id.toggle_pwd);

		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtEmail.setText("");
			}
		});

		pwdVisibleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the characters as plain text; unchecked adds the password
				// variation so they are masked again.
				if (isChecked) {
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		mEtEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is visible for any email of at least one character and is removed
				// from layout when the field is emptied.
				if (s.length() > 0) {
					deleteText.setVisibility(View.VISIBLE);
				} else {
					deleteText.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The visibility toggle only appears once some password text exists.
				if (s.length() > 0) {
					pwdVisibleToggle.setVisibility(View.VISIBLE);
				} else {
					pwdVisibleToggle.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});		
		//设置焦点
		showEditInputMethod(mEtEmail);

		findViewById(R.id.btnRegester).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Both values are trimmed, so surrounding spaces do not count toward the 6–16
				// limit: " abc123 " becomes "abc123", which has 6 characters and passes.
				String content=mEtEmail.getText().toString().trim();
				String password=etPassword.getText().toString().trim();
				// Checks run in order: empty email, empty password, password length, then email
				// format. Only the first failure is shown.
				if(StringUtils.isEmpty(content)){
					_activity.showToast("您还没有输入注册邮箱！");
				} else if(StringUtils.isEmpty(password)){
					_activity.showToast("您还没有输入注册密码！");
				} else if(!(password.length()>=6 && password.length()<=16)){
					//密码必须为6-16位
					_activity.showToast("请输入6-16位密码！");
				}else{
					//验证邮箱格式
					boolean isMatcher=RegexUtils.isMatcherEmail(content);
					if(!isMatcher){
						_activity.showToast("您输入的邮箱不符合邮箱格式！");
					}else{
						// The keyboard is hidden before the request starts, so the progress dialog
						// is not covered.
						_activity.hideInputMethod(mEtEmail);
						netWorkRegister(content,password);
					}
				}
			}
		});	
	}

	/**
	 * 发送信息到服务区注册
	 * @param email	邮箱
	 * @param pasaword	密码
	 */
	@SuppressWarnings("deprecation") 
	protected void netWorkRegister(String email,String pasaword) {
		// Each callback below dismisses this progress dialog, whichever way the request ends.
		showProgress("注册中...");
		registerRequest=new LgRegisterRequest(LgRegesterActivity.this, email,pasaword);
		new HttpAsyncTask(LgRegesterActivity.this, new OnUICallback() {
			// onProgress serves as the error path. If the message equals ErrorMsg("20102") as a
			// string, a "user name exists" toast is shown; otherwise the server message is shown
			// as it is.
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				ErrorMsg erorMsg=new ErrorMsg("20102");
				if(msg.equals(erorMsg.toString())){
					_activity.showToast("该用户名已经存在");
				}else{
					_activity.showToast(msg);
				}
			}

			public void onGetResult(BaseRequest result) {
				_activity.dismisProgress();
				LgRegisterRequest request=(LgRegisterRequest)result;
				if(request.currentUser!=null && !StringUtils.isEmpty(request.currentUser.accessToken)){//注册成功
					// A user who is already logged in has their local data cleared first, then
					// IS_FIRST_INSTALL is written again after the clear.
					if(Constant.currentUser!=null){
						//清空之前所有的信息
						Constant.deleteLocalInfo(_activity);
						Constant.putSharedPreferences(_activity, "IS_FIRST_INSTALL", "IS_FIRST_INSTALL");
					}
					Constant.currentUser=request.currentUser;
					Constant.setCurrentUserJson(_activity, request.jsonUser);
					// Online time is counted from the moment registration succeeds.
					Constant.onlineBeginTime = System.currentTimeMillis();//计时开始	
					_activity.showToast("注册成功");
					//设置用户的nick
					if(application.getLeftView()!=null){
						application.getLeftView().setUserNick(request.currentUser.nickName);
					}
					Intent intent=new Intent(LgRegesterActivity.this, LgRegesterNickActivity.class);
					intent.putExtra("isFromAttention", isFromAttention);
					startActivity(intent);
				}else{
					_activity.showToast("注册失败");
				}
				// These two calls run after both the success and the failure branch.
				syscroAttention();//初始化关注
				postClientId();
			}
		}).execute(registerRequest);
	}

	/**
	 * Sends the client id stored under "clientid" only when it is non-empty. Both callbacks are
	 * empty, so the outcome is ignored.
	 */
	protected void postClientId(){
		String clientid = Constant.getSharedPreferences(LgRegesterActivity.this, "clientid");
		if(!StringUtils.isEmpty(clientid)){
			lgUpdateClientId = new LgUpdateClientId(this, clientid);
			new HttpAsyncTask(this, new OnUICallback() {
				public void onProgress(int progress, String msg) { }
				public void onGetResult(BaseRequest result) {
				}
			}).execute(lgUpdateClientId);
		}
	}
	
	@Override
	protected void onPause(){
		// Analytics pause and resume are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume(){
		MobclickAgent.onResume(this);
		super.onResume();
	}


}// class
