package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.MessageBean;
import com.sybeno.superidol.request.MessageHaveReadRequest;
import com.sybeno.superidol.request.MsgDelRequest;
import com.sybeno.superidol.view.MsgFansReplyView;
import com.sybeno.superidol.view.MsgIdolsReplyView;
import com.sybeno.superidol.view.MsgPriMsgView;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息中心(tab 4): 0 粉丝回复, 1 偶像回复, 2 私信。三个红点(application.imgUnread*)也是切换子页的按钮,
 * LeftView点它们来打开有未读消息的子页。
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private MsgFansReplyView messageComments;
	private MsgIdolsReplyView messageStarComments;
	private MsgPriMsgView messagePrivateLetter;
	private TextView imgUnreadReplyCount, imgUnreadIdolReplyCount, imgUnreadLetterCount;

	private View[] tabs;
	private View[] pages;
	private TextView[] badges;
	/** 子页是否已加载过,粉丝回复在构造时就加载 */
	private boolean[] loaded = { true, false, false };

	public interface OnDelFinishedListener {
		void delFinished(MessageBean msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		messageComments = (MsgFansReplyView) findViewById(R.id.messageComments);
		messageStarComments = (MsgIdolsReplyView) findViewById(R.id.messageStarComments);
		messagePrivateLetter = (MsgPriMsgView) findViewById(R.id.messagePrivateLetter);
		imgUnreadReplyCount = (TextView) findViewById(R.id.imgUnreadReplyCount);
		imgUnreadIdolReplyCount = (TextView) findViewById(R.id.imgUnreadIdolReplyCount);
		imgUnreadLetterCount = (TextView) findViewById(R.id.imgUnreadLetterCount);
		application.setMessageView(messageComments, messageStarComments, messagePrivateLetter);
		application.setMessageView(imgUnreadReplyCount, imgUnreadIdolReplyCount, imgUnreadLetterCount);

		tabs = new View[] { findViewById(R.id.reply), findViewById(R.id.idol_reply), findViewById(R.id.letter) };
		pages = new View[] { messageComments, messageStarComments, messagePrivateLetter };
		badges = new TextView[] { imgUnreadReplyCount, imgUnreadIdolReplyCount, imgUnreadLetterCount };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
			badges[i].setOnClickListener(this);
			showUnRead(badges[i], Constant.MessageCount[i]);
		}
		findViewById(R.id.navigation).setOnClickListener(this);

		// 先打开有未读消息的子页
		int index = 0;
		for (int i = 0; i < Constant.MessageCount.length; i++) {
			if (Constant.MessageCount[i] > 0) {
				index = i;
				break;
			}
		}
		// 粉丝回复在构造时已加载,其他子页在这里加载
		switchPage(index);
		if (index != 0) {
			loadPage(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation:
			MainActivity.slidingView.showLeftOrMain();
			break;
		case R.id.reply:
		case R.id.imgUnreadReplyCount:
			showPage(0);
			break;
		case R.id.idol_reply:
		case R.id.imgUnreadIdolReplyCount:
			showPage(1);
			break;
		case R.id.letter:
		case R.id.imgUnreadLetterCount:
			showPage(2);
			break;
		}
	}

	private void showPage(int index) {
		switchPage(index);
		loadPage(index);
	}

	private void switchPage(int index) {
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			tabs[i].setBackgroundResource(i == index ? R.color.white : R.color.transparent);
		}
	}

	/**
	 * 第一次显示时加载,有未读消息时强制刷新
	 */
	private void loadPage(int index) {
		if (!loaded[index] || Constant.MessageCount[index] > 0) {
			boolean isForceUpdate = Constant.MessageCount[index] > 0;
			loaded[index] = true;
			switch (index) {
			case 0:
				messageComments.loadData(isForceUpdate);
				break;
			case 1:
				messageStarComments.loadData(isForceUpdate);
				break;
			case 2:
				messagePrivateLetter.loadData(isForceUpdate);
				break;
			}
		}
	}

	/**
	 * 子页重新加载完后调用:有未读就告诉服务器已读,清掉红点
	 */
	public void dealUnRead(String type, int index) {
		if (Constant.MessageCount[index] > 0) {
			new HttpAsyncTask(this, new OnUICallback() {
				@Override
				public void onProgress(int progress, String msg) {
				}

				@Override
				public void onGetResult(BaseRequest result) {
				}
			}).execute(new MessageHaveReadRequest(this, type));
		}
		Constant.MessageCount[index] = 0;
		showUnRead(badges[index], 0);
		if (application.getLeftView() != null) {
			application.getLeftView().setMessageTip(
					Constant.MessageCount[0] + Constant.MessageCount[1] + Constant.MessageCount[2]);
		}
	}

	/**
	 * 删除一条回复消息,成功后回调
	 */
	public void delMsg(final MessageBean msg, final OnDelFinishedListener listener) {
		showProgress("删除中...");
		new HttpAsyncTask(this, new OnUICallback() {
			@Override
			public void onProgress(int progress, String tag) {
				dismisProgress();
				showToast(tag);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				dismisProgress();
				listener.delFinished(msg);
			}
		}).execute(new MsgDelRequest(this, msg.id));
	}

	/**
	 * 红点: 0 隐藏, 否则显示未读数(消息界面还没创建时badge为null)
	 */
	public static void showUnRead(TextView badge, int count) {
		if (badge == null) {
			return;
		}
		if (count > 0) {
			badge.setText(count + "");
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindMediaService() {
		super.bindMediaService();
		Intent i = new Intent(this, MediaService.class);
		getApplicationContext().bindService(i, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void unbindMediaService() {
		super.unbindMediaService();
		getApplicationContext().unbindService(conn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键交给MainActivity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
