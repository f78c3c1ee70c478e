package com.sybeno.superidol.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.User;
import com.sybeno.superidol.request.MessageUnReadRequest;
import com.sybeno.superidol.share.WeChat;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.view.LeftView;
import com.sybeno.superidol.view.RightView;
import com.sybeno.superidol.widget.SlidingView;
import com.umeng.fb.FeedbackAgent;

/**
 * 主界面: 左边菜单(LeftView)、中间TabHost、右边偶像排行(RightView)放在SlidingView里。
 * 不能继承BaseActivity(它是TabActivity)。tab里的界面按返回键时返回false,返回键由这里处理。
 * 不重写finishFromChild: closeAllActivity()结束tab里的界面时,主界面也跟着结束。
 */
public class MainActivity extends TabActivity {

	/** 0偶像 1粉丝广场 2活动 3排行榜 4消息 5个人(粉丝) 6个人(偶像) 7设置 8商店 */
	public static final String[] TABS = { "idol", "square", "active", "ranking", "message",
			"fans_detail", "idol_detail", "setting", "store" };
	public static TabHost tabHost;
	public static SlidingView slidingView;
	public static WeChat weChat;
	public static FeedbackAgent feedBackAgent;

	public RightView rightView;
	private LeftView leftView;
	private BaseApplication application;

	private static final int SEARCH_IDOL_REQUEST = 100;
	/** 未读消息的轮询间隔 */
	private static final long UNREAD_INTERVAL = 60 * 1000;
	private Handler handler = new Handler();
	private MessageUnReadRequest unReadRequest;
	private long lastBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BaseApplication) getApplication();
		// LeftView和RightView构造时就读Constant.currentUser,要先恢复;isRefresh(注册后)重新读本地保存的用户
		restoreCurrentUser(getIntent().getBooleanExtra("isRefresh", false));

		weChat = new WeChat(this);
		feedBackAgent = new FeedbackAgent(this);

		slidingView = new SlidingView(this);
		leftView = new LeftView(this);
		leftView.setSlidingView(slidingView);
		application.setLeftView(leftView);

		View tabMain = getLayoutInflater().inflate(R.layout.tabhost_main, null);
		slidingView.setLeftView(leftView.getView());
		slidingView.setCenterView(tabMain);
		// TabActivity在onContentChanged里找android:id/tabhost
		setContentView(slidingView);

		tabHost = getTabHost();
		addTab(TABS[0], new Intent(this, IdolActivity.class));
		addTab(TABS[1], new Intent(this, SquareActivity.class));
		addTab(TABS[2], new Intent(this, ActiveActivity.class));
		addTab(TABS[3], new Intent(this, FansRankingActivity.class));
		addTab(TABS[4], new Intent(this, MessageActivity.class));
		addTab(TABS[5], new Intent(this, FansDetailActivity.class));
		addTab(TABS[6], new Intent(this, IdolDetailActivity.class));
		addTab(TABS[7], new Intent(this, SettingActivity.class));
		addTab(TABS[8], new Intent(this, StoreActivity.class));
		tabHost.setCurrentTabByTag(TABS[0]);

		// 放在第一个tab(BaseActivity)创建之后:RightView马上发的请求要用BaseActivity._activity
		rightView = new RightView(this);
		rightView.setSlidingView(slidingView);
		application.setRightView(rightView);
		slidingView.initRightView(rightView.getView());

		showMessageFromNotification(getIntent().getIntExtra("notification_flag", 0));
	}

	private void addTab(String tag, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(intent));
	}

	private void restoreCurrentUser(boolean isRefresh) {
		if (Constant.currentUser == null || isRefresh) {
			String strUserJson = Constant.getCurrentUserJson(this);
			if (!StringUtils.isEmpty(strUserJson)) {
				Constant.currentUser = new User(new Json(strUserJson));
			}
		}
	}

	/**
	 * 点推送通知进来: notification_flag 1 偶像回复, 2 私信(与消息界面的子页序号相同)
	 */
	private void showMessageFromNotification(int flag) {
		if (flag <= 0 || Constant.currentUser == null) {
			return;
		}
		slidingView.initRightView(null);
		slidingView.showMain();
		// 切换tab时消息界面同步创建,之后红点View才不为空
		tabHost.setCurrentTabByTag(TABS[4]);
		if (flag == 1 && application.imgUnreadIdolReplyCount != null) {
			application.imgUnreadIdolReplyCount.performClick();
		} else if (flag == 2 && application.imgUnreadLetterCount != null) {
			application.imgUnreadLetterCount.performClick();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(unReadRunnable);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(unReadRunnable);
		super.onPause();
	}

	private Runnable unReadRunnable = new Runnable() {
		@Override
		public void run() {
			loadUnRead();
			handler.postDelayed(this, UNREAD_INTERVAL);
		}
	};

	/**
	 * 取未读消息数: Constant.MessageCount 0 粉丝回复, 1 偶像回复, 2 私信
	 */
	private void loadUnRead() {
		if (Constant.currentUser == null) {
			return;
		}
		unReadRequest = new MessageUnReadRequest(this);
		new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
			}

			@Override
			public void onGetResult(BaseRequest result) {
				MessageUnReadRequest request = (MessageUnReadRequest) result;
				Constant.MessageCount[0] = request.fans_message_count;
				Constant.MessageCount[1] = request.idol_message_count;
				Constant.MessageCount[2] = request.private_message_count;
				leftView.setMessageTip(request.msg_total_count);
				MessageActivity.showUnRead(application.imgUnreadReplyCount, Constant.MessageCount[0]);
				MessageActivity.showUnRead(application.imgUnreadIdolReplyCount, Constant.MessageCount[1]);
				MessageActivity.showUnRead(application.imgUnreadLetterCount, Constant.MessageCount[2]);
			}
		}).execute(unReadRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 右边排行里搜索偶像后,关注可能变了
		if (requestCode == SEARCH_IDOL_REQUEST) {
			rightView.refreshFromSearch();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两秒内按两次返回键退出
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
