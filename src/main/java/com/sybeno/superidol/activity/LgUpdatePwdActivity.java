package com.sybeno.superidol.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.request.LgUpdatePwdRequest;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码: 原密码、新密码、确认新密码,本地检查通过后发送LgUpdatePwdRequest
 */
public class LgUpdatePwdActivity extends BaseActivity {

	private EditText etOldPass;
	private EditText etNewPass;
	private EditText etConfirmPass;
	private LgUpdatePwdRequest updatePwdRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lg_update_pwd);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etOldPass = (EditText) findViewById(R.id.etOldPass);
		etNewPass = (EditText) findViewById(R.id.etNewPass);
		etConfirmPass = (EditText) findViewById(R.id.etConfirmPass);
		bindDelete(etOldPass, findViewById(R.id.btnDelEditOldPass));
		bindDelete(etNewPass, findViewById(R.id.btnDelEditNewPass));
		bindDelete(etConfirmPass, findViewById(R.id.btnDelEditConfirmPass));
		showEditInputMethod(etOldPass);

		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = etOldPass.getText().toString().trim();
				String newPwd = etNewPass.getText().toString().trim();
				String confirmPwd = etConfirmPass.getText().toString().trim();
				// 依次检查,只提示第一个错误
				if (StringUtils.isEmpty(oldPwd)) {
					showToast("您还没有输入原密码！");
				} else if (StringUtils.isEmpty(newPwd)) {
					showToast("您还没有输入新密码！");
				} else if (oldPwd.length() < 6 || oldPwd.length() > 16
						|| newPwd.length() < 6 || newPwd.length() > 16) {
					showToast("请输入6-16位密码！");
				} else if (!newPwd.equals(confirmPwd)) {
					showToast("两次输入的新密码不一致！");
				} else {
					hideInputMethod(etOldPass);
					netUpdatePwd(oldPwd, newPwd);
				}
			}
		});
	}

	/** 有内容时显示清除按钮,点击清空 */
	private void bindDelete(final EditText editText, final View delete) {
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				delete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	protected void netUpdatePwd(String oldPwd, String newPwd) {
		showProgress("提交中...");
		updatePwdRequest = new LgUpdatePwdRequest(this, oldPwd, newPwd);
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				dismisProgress();
				showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				dismisProgress();
				if (((LgUpdatePwdRequest) result).status == 1) {
					showToast("密码修改成功");
					finish();
				} else {
					showToast("密码修改失败");
				}
			}
		}).execute(updatePwdRequest);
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
