/*
 * Shows the email login screen. It checks the typed email and password on the device, sends a
 * login request through HttpAsyncTask and, when the response carries an access token, stores the
 * user in Constant, closes the open activities and opens MainActivity. After that success, any
 * stored client id is posted in a second request whose result is ignored. The clear button beside
 * each field appears only while that field holds text, and the isFromAttention flag from the
 * launching intent is passed on to the registration screen.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.request.LgLoginRequest;
import com.sybeno.superidol.request.LgUpdateClientId;
import com.sybeno.superidol.utils.RegexUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class LgLoginActivity extends BaseActivity {

	/**
	 * Read from the launching intent and only forwarded to the registration screen; actionShow
	 * puts no extra, so it is false when the screen is started that way.
	 */
	private boolean isFromAttention;

	private EditText mEtEmail;
	private EditText etPassword;
	private ImageView deleteMail;
	private ImageView deletePwd;
	private LgLoginRequest loginRequest;
	private LgUpdateClientId lgUpdateClientId;

	/** 触发该Activity */
	public static void actionShow(Context fromAct) {
		Intent intent = new Intent(fromAct, LgLoginActivity.class);
		fromAct.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lg_login);
		isFromAttention = getIntent().getBooleanExtra("isFromAttention", false); // 是否来自于关注模块

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		findViewById(R.id.tvRegester).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LgLoginActivity.this, LgRegesterActivity.class);
				intent.putExtra("isFromAttention", isFromAttention);
				startActivity(intent);
				// Login finishes as registration starts, so registration takes its place instead
				// of stacking on top of it.
				LgLoginActivity.this.finish();
			}
		});

		mEtEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		deleteMail = (ImageView) findViewById(R.id.btnDelEditEmail);
		deletePwd = (ImageView) findViewById(R.id.btnDelEditPass);
		deleteMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtEmail.setText("");

			}
		});
		deletePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etPassword.setText("");
			}
		});
		// Each field gets its own watcher, which toggles only that field's clear button.
		mEtEmail.addTextChangedListener(new TextChangeListener(deleteMail));
		etPassword.addTextChangedListener(new TextChangeListener(deletePwd));
		showEditInputMethod(mEtEmail);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = mEtEmail.getText().toString().trim();
				String password = etPassword.getText().toString().trim();
				// Checks run in order and stop at the first failure: empty email, empty password,
				// trimmed password length outside 6 to 16 (a 5-character password gets the length
				// toast), then email format. Only input that passes all four reaches the request.
				if (StringUtils.isEmpty(content)) {
					_activity.showToast("您还没有输入登录邮箱！");
				} else if (StringUtils.isEmpty(password)) {
					_activity.showToast("您还没有输入登录密码！");
				} else if (password.length() < 6 || password.length() > 16) {
					_activity.showToast("请输入6-16位密码！");
				} else {
					boolean isMatcher = RegexUtils.isMatcherEmail(content);
					if (!isMatcher) {
						_activity.showToast("您输入的邮箱不符合邮箱格式！");
					} else {
						_activity.hideInputMethod(mEtEmail);
						netWorkRegister(content, password);
					}
				}
			}
		});

	}

	protected void netWorkRegister(String content, String password) {
		showProgress("登录中...");
		loginRequest = new LgLoginRequest(this, content, password);
		HttpAsyncTask task = new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				_activity.showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				_activity.dismisProgress();
				LgLoginRequest request = (LgLoginRequest) result;
				// Success needs both a user object and a non-empty access token; any other
				// response, including a null user, shows the failure toast.
				if (request.currentUser != null && !StringUtils.isEmpty(request.currentUser.accessToken)) {
					// Local data of an earlier logged-in user is deleted before the new user
					// replaces it in the shared Constant state.
					if (Constant.currentUser != null) {
						Constant.deleteLocalInfo(_activity);
					}
					Constant.currentUser = request.currentUser;
					_activity.showToast("登录成功");
					Constant.onlineBeginTime = System.currentTimeMillis();
					if (application.getLeftView() != null) {
						application.getLeftView().setUserNick(request.currentUser.nickName);
					}
					Constant.deleteLoginSuccess(_activity);
					Constant.setCurrentUserJson(_activity, request.jsonUser);
					_activity.closeAllActivity();
					Constant.putSharedPreferences(_activity, "IS_FIRST_INSTALL", "IS_FIRST_INSTALL");
					Intent intent = new Intent(_activity, MainActivity.class);
					startActivity(intent);
					// postClientId runs only on this success path, after the new user and its JSON
					// have been stored.
					postClientId();
				} else {
					_activity.showToast("登录失败");
				}
			}
		});
		task.execute(loginRequest);
	}

	protected void postClientId() {
		// Nothing is sent when no client id is stored. The callback ignores both progress messages
		// and the result, so the user sees no outcome from this update.
		final String cid = Constant.getSharedPreferences(this, "clientid");
		if (!StringUtils.isEmpty(cid)) {
			lgUpdateClientId = new LgUpdateClientId(this, cid);
			HttpAsyncTask task = new HttpAsyncTask(this, new OnUICallback() {
				@Override
				public void onProgress(int progress, String msg) {
				}

				@Override
				public void onGetResult(BaseRequest result) {
				}
			});
			task.execute(lgUpdateClientId);
		}
	}

	class TextChangeListener implements TextWatcher {
		private View changeView;

		public TextChangeListener(View view) {
			this.changeView = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text shows the clear button. Emptying the field, including through
			// that button's setText(""), hides it.
			if (s.length() > 0) {
				changeView.setVisibility(View.VISIBLE);
			} else {
				changeView.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
