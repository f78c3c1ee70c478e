package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;

/**
 * 启动页:第一次安装进入选择关注偶像(FirstAttentionActivity),否则进入主界面。
 * BaseActivity.onResume已恢复本地保存的用户。
 */
public class SplashActivity extends BaseActivity {

	private static final long SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mHandler.postDelayed(route, SPLASH_TIME);
	}

	private Runnable route = new Runnable() {
		@Override
		public void run() {
			if (application.isFirstInstall()) {
				// 只问一次:FirstAttentionActivity退出时不写这个标记
				Constant.putSharedPreferences(SplashActivity.this, "IS_FIRST_INSTALL", "IS_FIRST_INSTALL");
				startActivity(new Intent(SplashActivity.this, FirstAttentionActivity.class));
			} else {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
			}
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// 启动页上按返回键退出时不再跳转
		mHandler.removeCallbacks(route);
		super.onDestroy();
	}
}
