/*
 * Builds the left sliding menu and handles its clicks. Most items clear or replace the right
 * panel, close the menu with showMain and switch MainActivity's tab host to one entry of
 * MainActivity.TABS. The message and personal items first check for a logged-in user and send
 * everyone else to a login or registration screen. setSlidingView must be called before any click,
 * because onClick uses slidingView without a null check. setMessageTip keeps the unread badge in
 * step with the count and plays a sound when the count changes.
 */
package com.sybeno.superidol.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.FansRankingActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.record.SoundMeter;
import com.sybeno.superidol.widget.SlidingView;

public class LeftView implements View.OnClickListener {
	Activity mContext;
	LayoutInflater mInflater;
	View menuView;
	RelativeLayout menuIdol, menuFans, menuActive, menuMessage;
	TextView menuMessageTip, menuPersonal,menuRanking,menuStore;
	ImageView menuSetting;
	Handler handler = new Handler();
	/**
	 * Set through setSlidingView; it stays null until then.
	 */
	private SlidingView slidingView = null;
	/**
	 * Last badge count shown, so a repeated count does not play the sound again.
	 */
	private int lastMsg;

	public LeftView(Activity context) {
		this.mContext = context;
		menuView = LayoutInflater.from(context).inflate(R.layout.left_view,
				null);

		initWidget();
	}

	private void initWidget() {
		menuIdol = (RelativeLayout) menuView.findViewById(R.id.menu_idol);
		// This click happens before any listener is attached, so it does not reach onClick, where
		// slidingView is still null.
		menuIdol.performClick();
		menuFans = (RelativeLayout) menuView.findViewById(R.id.menu_fans);
		menuActive = (RelativeLayout) menuView.findViewById(R.id.menu_active);
		menuRanking = (TextView) menuView.findViewById(R.id.menu_ranking);
		menuMessage = (RelativeLayout) menuView.findViewById(R.id.menu_message);
		menuMessageTip = (TextView) menuView.findViewById(R.id.message_tip);
		menuSetting = (ImageView) menuView.findViewById(R.id.menu_setting);
		menuPersonal = (TextView) menuView.findViewById(R.id.menu_personal);
		menuStore = (TextView) menuView.findViewById(R.id.menu_store);
		menuIdol.setOnClickListener(this);
		menuFans.setOnClickListener(this);
		menuActive.setOnClickListener(this);
		menuRanking.setOnClickListener(this);
		menuMessage.setOnClickListener(this);
		menuSetting.setOnClickListener(this);
		menuPersonal.setOnClickListener(this);
		menuStore.setOnClickListener(this);
		// With no logged-in user, the personal item keeps its text from the layout.
		if (null != Constant.currentUser)
			menuPersonal.setText(Constant.currentUser.nickName);
	}

	public View getView() {
		return this.menuView;
	}

	public void setSlidingView(SlidingView slView) {
		this.slidingView = slView;
	}

	public SlidingView getSlidingView() {
		return this.slidingView;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.menu_idol:// 偶像
			// The idol item is the only one that puts MainActivity's right view into the right
			// panel; the other items that set the panel pass null.
			slidingView.initRightView(((MainActivity) mContext).rightView
					.getView());
			slidingView.showMain();
			MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[0]);
			break;
		case R.id.menu_fans:// 粉丝
			slidingView.initRightView(null);
			slidingView.showMain();
			MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[1]);
			break;
		case R.id.menu_active:// 活动
			slidingView.initRightView(null);
			slidingView.showMain();
			MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[2]);
			break;
        case R.id.menu_store:// 偶像商店
        	slidingView.initRightView(null);
            slidingView.showMain();
            // The TABS indexes do not follow menu order; the store uses index 8 while ranking uses
            // 3.
            MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[8]);
            break;
		case R.id.menu_ranking:// 排行榜
			slidingView.initRightView(null);
			slidingView.showMain();
			MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[3]);
			// A ranking activity that already exists is told to load again only if its last load
			// failed.
			if(FansRankingActivity.isLoadError&&FansRankingActivity._activity!=null)
			{
				((FansRankingActivity)FansRankingActivity._activity).loadTotalData();
			}
			break;
		case R.id.menu_message:// 消息中心
			// 未登录时跳转至登录界面
			if (null == Constant.currentUser) {
				// A user who is not logged in gets the registration screen, and the tab stays
				// unchanged.
				BaseActivity._activity.startRegisterActivity();
			} else {
				slidingView.initRightView(null);
				slidingView.showMain();
				if(BaseActivity._activity.application.imgUnreadReplyCount!=null)
				{
					// The first sub-list with unread items is opened, checked in order: replies
					// [0], idol replies [1], letters [2]. For example, counts {0, 2, 5} open idol
					// replies.
					if(Constant.MessageCount[0]>0)
						BaseActivity._activity.application.imgUnreadReplyCount.performClick();
					else if(Constant.MessageCount[1]>0)
						BaseActivity._activity.application.imgUnreadIdolReplyCount.performClick();
					else if(Constant.MessageCount[2]>0)
						BaseActivity._activity.application.imgUnreadLetterCount.performClick();
				}
				MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[4]);
			}
			break;
		case R.id.menu_setting:// 设置
			slidingView.initRightView(null);
			slidingView.showMain();
			MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[7]);
			break;
		case R.id.menu_personal:// 个人中心

			// 未登录时跳转至登录界面
			if (null != Constant.currentUser) {
				slidingView.initRightView(null);
				slidingView.showMain();
				// Users whose role is "idol" get tab 6. Everyone else gets tab 5, and an existing
				// fan detail page is refreshed.
				if ("idol".equals(Constant.currentUser.role)) {
					MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[6]);
				} else {
					MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[5]);
					if(FansDetailActivity._activity!= null)
					  ((FansDetailActivity)FansDetailActivity._activity).pageRefresh();
				}
			} else {
				// The menu is closed before the login activity starts, so the main view is showing
				// on return.
				slidingView.showMain();
				Intent intent = new Intent(mContext,LgRegesterActivity.class);
				mContext.startActivity(intent);
			}
			break;
		}
	}

	public void showCurrentTab(int index) {
		MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[index]);
	}

	/**
	 * A count of 0 hides the badge and resets lastMsg. Any other count shows the number and plays
	 * a sound only when it differs from the last one; for example, 2, 2, 0, 2 sounds on the first
	 * and fourth.
	 */
	public void setMessageTip(int mes) {
		if (mes == 0) {
			menuMessageTip.setVisibility(TextView.GONE);
			lastMsg = 0;
		} else {
			menuMessageTip.setText(mes + "");
			menuMessageTip.setVisibility(TextView.VISIBLE);
			if (lastMsg != mes) {
				SoundMeter sound=new SoundMeter(mContext);
				sound.playLocal(mContext, R.raw.message_voice);
			}
			lastMsg = mes;
		}
	}
	
	public void setUserNick(String nickname) {
		menuPersonal.setText(nickname);
	}
}
