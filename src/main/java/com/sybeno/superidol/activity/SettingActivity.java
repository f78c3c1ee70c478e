/*
 * Settings screen that switches between signed-in and signed-out layouts, opens sub-screens,
 * clears the cache, binds or unbinds two weibo accounts and logs out. onCreate reads
 * isFromPersonInfo, looks up the views and wires listeners. onResume refreshes visibility and
 * bind-button state from Constant.currentUser and the tokens each time the screen returns. Logout
 * is a chain: the click computes online minutes, postOnline reports them when above zero, and both
 * outcomes then call logout. On success, logout wipes local info, closes all activities and
 * reopens MainActivity.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.request.LgLogoutRequest;
import com.sybeno.superidol.request.LgUpdateClientId;
import com.sybeno.superidol.request.OnlineRequest;
import com.sybeno.superidol.utils.IOUtils;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

import java.util.List;

/**
 * 设置
 * 提醒设置，意见反馈，更多，帮助，关于我们，注销
 */
public class SettingActivity extends BaseActivity {
	private ImageButton navigation;
	private LgUpdateClientId lgUpdateClientId;
	private OnlineRequest onlineRequest;
	private static final String TAG = "SettingActivity";
	private Button btnLogout,btnUpdatePwd;
	private View layoutPersonInfo,layoutAccoutTip;
	//当前用户
	private TextView currentUser;
	//提醒设置
	private TextView remind_settting;
	//意见反馈
	private TextView feedBack;
	//更多
	private TextView moreApp;
	//帮助
	private TextView support;
	//关于我们
	private TextView about;
	//常见问题
	private TextView faq;
	private ImageView imgHead;
	/**
	 * True when opened with the isFromPersonInfo extra. The navigation button then shows a back
	 * icon, and both it and the back key finish this screen.
	 */
	private boolean isFromPersonInfo;
	private Button btnSinaBind;
	private Button btnTenBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		isFromPersonInfo = getIntent().getBooleanExtra("isFromPersonInfo", false);
		findViews();
		setListener();
	}

	private void findViews() {
		navigation = (ImageButton) findViewById(R.id.navigation);
		if (isFromPersonInfo) {
			navigation.setImageResource(R.drawable.btn_back);
		} else {
			navigation.setImageResource(R.drawable.navigation);
		}
		btnLogout = (Button) findViewById(R.id.btnLogout);
		layoutPersonInfo=findViewById(R.id.layoutPersonInfo);
		imgHead=(ImageView) findViewById(R.id.imgHead);
		currentUser = (TextView) findViewById(R.id.current_user);
		remind_settting = (TextView) findViewById(R.id.remind_settting);
		feedBack = (TextView) findViewById(R.id.feed_back);
		moreApp = (TextView) findViewById(R.id.more_app);
		support = (TextView) findViewById(R.id.support);
		about = (TextView) findViewById(R.id.about);
		faq = (TextView) findViewById(R.id.faq);
		btnUpdatePwd=(Button) findViewById(R.id.btnUpdatePwd);
		layoutAccoutTip=findViewById(R.id.layoutAccoutTip);
		btnSinaBind=(Button) findViewById(R.id.sina_weibo);
		btnTenBind=(Button) findViewById(R.id.ten_weibo);
		
	}

	private void setListener() {
		navigation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFromPersonInfo) {
					finish();
				} else {
					// Otherwise the screen sits inside MainActivity, and the button toggles its
					// sliding menu.
					MainActivity.slidingView.showLeftOrMain();					
				}
			}
		});
		btnUpdatePwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(_activity, LgUpdatePwdActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.tvClearCache).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_activity.showProgress("清除中");
				// Cache clearing runs on a worker thread, while dismissing the progress and
				// showing the toast are done in a Runnable posted to mHandler.
				new Thread(){
					public void run() {
						IOUtils.clearCache(_activity);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								_activity.dismisProgress();
								_activity.showToast("清除缓存成功");
							}
						});
					};
				}.start();

			}
		});
		
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress("注销中...");
				//整理上传数据
				Constant.onlineEndTime=System.currentTimeMillis();
				// Whole minutes since onlineBeginTime, truncated by integer division, or 0 if no
				// start was recorded. For example, 150000 ms gives 2.
				long minutes=Constant.onlineBeginTime==0?0:(Constant.onlineEndTime-Constant.onlineBeginTime)/1000/60;
				// Leftover minutes from an earlier report that did not complete, stored per user
				// id and added to this session's total. Reading Constant.currentUser.id relies on
				// the button being visible only for a signed-in user, as set in onResume.
				long failMintes=getSharedPreferences(SettingActivity.this,Constant.currentUser.id);
				if(failMintes>0){
					minutes=minutes+failMintes;
				}
				postOnline(Constant.currentUser.id,minutes);
			}
		});
		remind_settting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, RemindSettingActivity.class);
				startActivity(intent);
			}
		});
		feedBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 意见反馈
				MainActivity.feedBackAgent.startFeedbackActivity();
			}
		});
		moreApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ExchangeDataService expService = new ExchangeDataService();
				expService.autofill = 0;
				ExchangeViewManager expManager = new ExchangeViewManager(SettingActivity.this, expService);
				expManager.addView(7, null, new Drawable[0]);
			}
		});
		support.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到应用市场评论页面
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy"));
				// The dummy market search only tests whether any installed activity handles market
				// links before opening this app's details page.
				final List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
				if (resInfoList.size() > 0) {
					Intent comment = new Intent(Intent.ACTION_VIEW);
					comment.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(comment);
				} else {
					_activity.showToast("亲,您手机上没有安装安卓相关市场哦");
				}
			}
		});
		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关于我们
				Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});
		faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LgRegesterAgreementActivity.actionShow(_activity, 1);
			}
		});
		
		//绑定新浪微博
		btnSinaBind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// With a token present, the click unbinds locally and resets the button. Otherwise
				// it starts authorization, and the button is switched to unbind later by onResume
				// or onWindowFocusChanged.
				if(sinaWeibo.isTokenExist()){
					sinaWeibo.clearToken();
					btnSinaBind.setBackgroundResource(R.drawable.bind);
					btnSinaBind.setText("绑定");
				}else{
					sinaWeibo.getAccessToken();
				}
				
			}
		});
		//绑定腾讯微博
		btnTenBind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(tencent.isTokenExist()){
					tencent.clearToken();
					btnTenBind.setBackgroundResource(R.drawable.bind);
					btnTenBind.setText("绑定");
				}else{
					tencent.getAccessToken();
				}
			}
		});
		
	}
	/**
	 * 网络请求提交用户在线总时长
	 */
	public void postOnline(final String uid,final long mintus) {
		// Nothing is sent for zero minutes or without a signed-in user, and logout still runs in
		// every branch.
		if(Constant.currentUser!=null && mintus>0){
			onlineRequest=new OnlineRequest(this, mintus+"");
			new HttpAsyncTask(this, new OnUICallback() {
				
				@Override
				public void onProgress(int progress, String msg) {
					// The minutes were not reported on this path, so they are saved under uid and
					// added to the next logout's total.
					_activity.dismisProgress();
					putSharedPreferences(SettingActivity.this,uid,mintus);
					logout();
				}
				
				@Override
				public void onGetResult(BaseRequest request) {
					// The minutes were reported, so the stored carry-over is reset to zero.
					putSharedPreferences(SettingActivity.this,uid,0L);
					logout();
					
				}
			}).execute(onlineRequest);			
		}else {
			logout();
		}
	
		
	}

	public void logout() {
		new HttpAsyncTask(_activity, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				_activity.showToast(msg);
				_activity.dismisProgress();
			}

			@Override
			public void onGetResult(BaseRequest request) {
				_activity.dismisProgress();
				// Local user data is deleted and the IS_FIRST_INSTALL flag is written before all
				// activities close and a new MainActivity starts.
				Constant.deleteLocalInfo(_activity);
				Constant.putSharedPreferences(_activity, "IS_FIRST_INSTALL", "IS_FIRST_INSTALL");
				// 关闭其他所有activity
				_activity.closeAllActivity();
				// 跳转到默认页面
				startActivity(new Intent(_activity, MainActivity.class));
				
				finish();
			}
		}).execute(new LgLogoutRequest(_activity));
	}

	protected void postClientId() {
		// Sends an empty client id, and both callbacks ignore the outcome.
		lgUpdateClientId = new LgUpdateClientId(this, "");
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {

			}

			@Override
			public void onGetResult(BaseRequest request) {

			}
		}).execute(lgUpdateClientId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Account-only controls are hidden when no user is signed in, so logout cannot be started
		// without a user.
		if (Constant.currentUser == null) {
			btnLogout.setVisibility(View.GONE);
			btnUpdatePwd.setVisibility(View.GONE);
			layoutAccoutTip.setVisibility(View.GONE);
			layoutPersonInfo.setVisibility(View.GONE);
			currentUser.setVisibility(View.GONE);
		} else {
			btnLogout.setVisibility(View.VISIBLE);
			btnUpdatePwd.setVisibility(View.VISIBLE);
			layoutAccoutTip.setVisibility(View.VISIBLE);
			layoutPersonInfo.setVisibility(View.VISIBLE);
			// The listener is re-created on each resume. It passes the current user with mine set
			// to true and starts the screen for a result with request code 0.
			layoutPersonInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					Intent intent=new Intent(_activity, LgModifyInfoActivity.class);
					intent.putExtra("user", Constant.currentUser);
					intent.putExtra("mine", true);
					startActivityForResult(intent, 0);
				}
			});
			mImageWorker.loadImage(Constant.currentUser.headUrl, imgHead);
			currentUser.setVisibility(View.VISIBLE);
			currentUser.setText("当前用户： " + Constant.currentUser.name);
			// The background and text of each bind button follow whether that service currently
			// holds a token.
			if(sinaWeibo.isTokenExist())
				btnSinaBind.setBackgroundResource(R.drawable.unbind);
			else  btnSinaBind.setBackgroundResource(R.drawable.bind);
			btnSinaBind.setText(sinaWeibo.isTokenExist() ? "解除绑定" : "绑定");
			
			if(tencent.isTokenExist())
				btnTenBind.setBackgroundResource(R.drawable.unbind);
			else  btnTenBind.setBackgroundResource(R.drawable.bind);
			btnTenBind.setText(tencent.isTokenExist() ? "解除绑定" : "绑定");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromPersonInfo) {
				finish();
				return true;
			}
			// Back returns false without calling super, so the base back handling does not run
			// when the screen is inside MainActivity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		LogInfo.d(TAG, "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		// Only switches the sinaWeibo button to unbind when a token exists after focus returns; it
		// never resets it to bind.
		if(hasFocus){
			if(sinaWeibo.isTokenExist()){
				btnSinaBind.setBackgroundResource(R.drawable.unbind);
				btnSinaBind.setText("解除绑定");
			}

		}

	}
	

}
