/*
 * Shows a user's profile screen: header details, counters, a level badge, a follow toggle and a
 * pull-to-refresh list of that user's trends. onCreate picks the target user from the "userId"
 * extra, or the logged-in user when it is absent. It then builds two reusable requests, binds a
 * cursor adapter over locally cached trends, and fires loadUserInfo and refresh. User info comes
 * back into fansInfo and is drawn by setFansInfo. Trend pages are written to the application
 * database, and the adapter is then refreshed. fansInfo stays null until the first successful
 * load, and most click handlers do nothing until then.
 */
package com.sybeno.superidol.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.SquareAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.Fans;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.request.IdolAddOrCancelAttentionRequest;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FansDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "FansDetailActivity";
	private ImageButton back;
	private ImageView fansImg;
	private TextView fansName;
	private ImageView fansMedal;
	private ImageView fansLevel;
	private TextView fansDetail;
	private TextView fansIdol;
	private TextView fansFollower;
	private TextView fansFriends;
	private TextView fansActive;
	private TextView fansPublishActive;
	private TextView fansTrendsCount;
	private PullToRefreshListView trendsList;

	private ImageView imgAdd;
	private HorizontalScrollView horizontalScrollView;
	private SquareAdapter adapter;

	private String userId;
	private HttpTask loadUserInfoTask = null;
	private TaskRequest<Fans> request = null;
	private HttpTask refreshTask = null;
	private HttpTask loadMoreTask = null;
	private TaskRequest<SquareTrend> mainRequest = null;
	private Fans fansInfo;
	private BaseApplication mApplication;
	/**
	 * True when the screen shows the logged-in user's own profile; it changes what the back
	 * button, the back key and imgAdd do.
	 */
	private boolean mineUser = false;
	// 我的动态
	private View layoutPriMsg;
	// 私信
	private View layoutPriLetter;
	
	/**
	 * Thresholds for the level badge, compared against Fans.onlineDay; the two arrays run in
	 * parallel with 12 entries each, so index i of onlineDay pairs with onlineLevelImg[i].
	 */
	public static final double[] onlineDay = new double[] {6, 16, 30, 48, 70, 96, 126, 160, 198, 240, 286, 336};
	public static final int[] onlineLevelImg = new int[]{ 
		R.drawable.user_level1, R.drawable.user_level2, R.drawable.user_level3, R.drawable.user_level4, R.drawable.user_level5, R.drawable.user_level6, 
		R.drawable.user_level7, R.drawable.user_level8, R.drawable.user_level9, R.drawable.user_level10, R.drawable.user_level11, R.drawable.user_level12} ;
	/**
	 * Index into onlineLevelImg chosen by setFansInfo and passed to FansLevelActivity; it keeps
	 * its previous value (0 at start) when no threshold is reached.
	 */
	private int currentLevelIndex;
	private IdolAddOrCancelAttentionRequest addOrCancelAttention;
	
	/**
	 * uid must be non-null whenever a user is logged in, since equals is called on it. When uid is
	 * the logged-in user's own id, no activity is opened; MainActivity switches to the tab tagged
	 * TABS[5] instead. When shutFrom is true, fromAct is cast to Activity and finished, so fromAct
	 * must then be an Activity.
	 */
	public static void actionShow(Context fromAct, String uid,boolean shutFrom) {
		if (Constant.currentUser!=null && uid.equals(Constant.currentUser.id)) {
			MainActivity.tabHost.setCurrentTabByTag(MainActivity.TABS[5]);
			if (shutFrom) {
				((Activity)fromAct).finish();
			}
		}else {
			Intent intent = new Intent(fromAct,FansDetailActivity.class);
			intent.putExtra("userId", uid);
			fromAct.startActivity(intent);
		}
	}
			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_detail);
		mApplication = (BaseApplication) getApplication();
		findView();
		// A missing extra leaves userId null, which selects the own-profile mode below.
		userId = getIntent().getStringExtra("userId");
		// 如果用户id为空则代表当前用户是自己，需要显示当前用户个人信息
		if (userId == null) {
			if (Constant.currentUser == null) {
				Intent intent = new Intent(this, LgRegesterActivity.class);
				startActivity(intent);
				// With nobody logged in, the login screen is started and setup stops here: no
				// requests, adapter or listeners are created, though findView has already run.
				return;
			}
			userId = Constant.currentUser.id;

			mineUser = true;
			back.setImageResource(R.drawable.navigation);
			// 设置"加号"
			imgAdd.setImageResource(R.drawable.personal_setting);
			imgAdd.setContentDescription("设置");
		}
		// Both requests are built once and reused; loadUserInfo, refresh and loadMore rewrite
		// their parameter maps before each call.
		request = new TaskRequest<Fans>(new ApiInfo("https://api.fanapp.example/api",
				"/user/info", ApiConfig.LOAD_USERINFO_PARAMS,
				1), Fans.class, TaskResult.TYPE_SINGLE);
		mainRequest = new TaskRequest<SquareTrend>(new ApiInfo(
				"http://api.fanapp.example/api", "/fans/feed_user",
				ApiConfig.FANS_USER_PARAMS, 1),
				SquareTrend.class, TaskResult.TYPE_COLLECTION);
		// The adapter starts on trends already cached for this user, so the list can show stored
		// rows before the network refresh below completes.
		Cursor trendsCursor = mApplication.mDb.fetchAllSquareTrends(userId);
		adapter = new SquareAdapter(this, trendsCursor, false);
		trendsList.refreshableView.setAdapter(adapter);
		loadUserInfo(userId);
		refresh();
		setListener();
	}

	private void findView() {
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		back = (ImageButton) findViewById(R.id.back);
		fansImg = (ImageView) findViewById(R.id.fans_img);
		fansName = (TextView) findViewById(R.id.fans_name);
		fansMedal = (ImageView) findViewById(R.id.imgMedal);
		fansLevel = (ImageView) findViewById(R.id.fans_level);
		fansDetail = (TextView) findViewById(R.id.detail_info);
		fansIdol = (TextView) findViewById(R.id.idol_num);
		fansFollower = (TextView) findViewById(R.id.follower_num);
		fansFriends = (TextView) findViewById(R.id.friends_num);
		fansActive = (TextView) findViewById(R.id.active_num);
		fansPublishActive = (TextView) findViewById(R.id.publish_active_num);
		fansTrendsCount = (TextView) findViewById(R.id.feed_count);
		trendsList = (PullToRefreshListView) findViewById(R.id.feed_list);
		layoutPriMsg = findViewById(R.id.layoutPriMsg);
		layoutPriLetter = findViewById(R.id.layoutPriLetter);
		imgAdd = (ImageView) findViewById(R.id.imgAdd);
	}

	/**
	 * Own-profile mode hides layoutPriMsg; every other view listed here routes its clicks to
	 * onClick.
	 */
	private void setListener() {
		if (mineUser) {
			layoutPriMsg.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		fansImg.setOnClickListener(this);
		fansDetail.setOnClickListener(this);
		layoutPriLetter.setOnClickListener(this);
		imgAdd.setOnClickListener(this);
		fansLevel.setOnClickListener(this);
		fansIdol.setOnClickListener(this);
		fansFollower.setOnClickListener(this);
		fansFriends.setOnClickListener(this);
		fansActive.setOnClickListener(this);
		fansPublishActive.setOnClickListener(this);
		trendsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull from the top reloads the first page and the header; a pull from the
				// bottom asks for older trends, starting from the smallest trend id cached for
				// this user.
				if (trendsList.hasPullFromTop()) {
					pageRefresh();
				} else {
					loadMore(mApplication.mDb.fetchMinSquareId(userId));
				}
			}
		});
	}

	public void pageRefresh() {
		refresh();
		loadUserInfo(userId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// In own-profile mode this screen is shown inside MainActivity's sliding layout, so
			// back reveals that layout instead of finishing; onKeyDown does the same for the back
			// key.
			if (mineUser) {
				MainActivity.slidingView.showLeftOrMain();
				return;
			} else {
				finish();
			}
			break;
		case R.id.imgAdd:
			if (mineUser) {
				Intent intentSetting = new Intent(this, SettingActivity.class);
				intentSetting.putExtra("isFromPersonInfo",true);
				startActivity(intentSetting);
			} else {
				// For another user's profile, imgAdd toggles following that user instead of
				// opening settings.
				netAddOrCancelAttention();
			}
			
			break;
		case R.id.fans_img:
			if (fansInfo!=null) {
				GalleryUrlActivity.actionShow(_activity, fansInfo.headUrl,0);
			}
			break;
		case R.id.fans_level:
			if (fansInfo != null) {
				Intent intentLevel = new Intent(this,FansLevelActivity.class);
				// currentLevelIndex is only meaningful after setFansInfo has run, which the
				// fansInfo null check ensures here.
				intentLevel.putExtra("currentLevelIndex", currentLevelIndex);
				intentLevel.putExtra("onlineDay", fansInfo.onlineDay);
				startActivity(intentLevel);
			}
			break;
		case R.id.layoutPriLetter:
			// Sending a private letter needs a logged-in user; otherwise the register screen is
			// opened.
			if (Constant.currentUser == null) {
				startRegisterActivity();
				break;
			}
			Intent intent = new Intent(this, MessageTalkActivity.class);
			// userId is preferred, and fansInfo.id is a fallback when userId is empty.
			if (!StringUtils.isEmpty(userId)) {
				intent.putExtra("friendId", userId);
				startActivity(intent);

			} else if (fansInfo != null) {
				intent.putExtra("friendId", fansInfo.id);
				startActivity(intent);
			}
			break;

		case R.id.detail_info:
			if (fansInfo != null) {
				Intent i = new Intent(this, LgModifyInfoActivity.class);
				i.putExtra("user", fansInfo);
				i.putExtra("mine", false);
				// Request code 0 is what onActivityResult checks to reload the profile after an
				// edit.
				startActivityForResult(i, 0);
			}
			break;
		case R.id.idol_num:
			if (fansInfo != null) {
				Intent idolIntent = new Intent(this, AttentionActivity.class);
				idolIntent.putExtra("user_id", fansInfo.id);
				// The same AttentionActivity serves three lists; type_attention is 0 for idols, 1
				// for followers and 2 for friends.
				idolIntent.putExtra("type_attention", 0);
				startActivity(idolIntent);
			}
			break;
		case R.id.follower_num:
			if (fansInfo != null) {
				Intent followerIntent = new Intent(this,
						AttentionActivity.class);
				followerIntent.putExtra("user_id", fansInfo.id);
				followerIntent.putExtra("type_attention", 1);
				startActivity(followerIntent);
			}
			break;
		case R.id.friends_num:
			if (fansInfo != null) {
				Intent fansIntent = new Intent(this, AttentionActivity.class);
				fansIntent.putExtra("user_id", fansInfo.id);
				fansIntent.putExtra("type_attention", 2);
				startActivity(fansIntent);
			}
			break;
		case R.id.active_num:
			if (fansInfo != null) {
				ActivitySomeOneActivity.actionShow(_activity, fansInfo.id, 0);
			}
			break;
		case R.id.publish_active_num:
			if (fansInfo != null) {
				ActivitySomeOneActivity.actionShow(_activity, fansInfo.id, 1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 关注或取消关注
	 */
	protected void netAddOrCancelAttention() {
		if(fansInfo!=null){
			// Requests the opposite of the current follow state: if isFollowing is true it asks to
			// cancel, otherwise to follow.
			addOrCancelAttention = new IdolAddOrCancelAttentionRequest(this, fansInfo.id,!fansInfo.isFollowing);
			addOrCancelAttention.isNeedLogin = true;
			new HttpAsyncTask(this, new OnUICallback() {

				@Override
				public void onProgress(int progress, String msg) {
					// Dismisses the progress indicator and shows the message passed to onProgress.
					_activity.dismisProgress();
					_activity.showToast(msg);
				}

				@Override
				public void onGetResult(BaseRequest result) {
					_activity.dismisProgress();
					// The local flag and icon are flipped only after a result arrives, reading the
					// flag before it changes; for example, isFollowing true shows
					// cancel_attention, sets btn_add and stores false.
					if (fansInfo.isFollowing) {
						_activity.showToast(R.string.cancel_attention);
						imgAdd.setImageResource(R.drawable.btn_add);
						fansInfo.isFollowing = false;
					}else {
						_activity.showToast(R.string.add_attention);
						imgAdd.setImageResource(R.drawable.btn_cancel);
						fansInfo.isFollowing = true;
					}
				}
			}).execute(addOrCancelAttention);
		}
	}

	private void loadUserInfo(String userId) {
		// A call made while an earlier user-info task is still RUNNING is ignored, so overlapping
		// reloads from pull-to-refresh or onActivityResult collapse into one.
		if (loadUserInfoTask == null||loadUserInfoTask.getStatus()!=AsyncTask.Status.RUNNING) {
			Map<String, Object> map = request.getApiInfo().getParams();
			// The params map is created on first use and then kept in the ApiInfo, so later calls
			// only overwrite its entries.
			if (map == null) {
				map = new HashMap<String, Object>();
				request.getApiInfo().setParams(map);
			}
			map.put(ApiConfig.LOAD_USERINFO_PARAMS[0], userId);
			map.put(ApiConfig.LOAD_USERINFO_PARAMS[1],
					Constant.currentUser != null ? Constant.currentUser.accessToken
							: "");
			loadUserInfoTask = new HttpTask(this, new BaseTask.TaskListener() {

				@Override
				public void onPostResult(TaskResult result) {
					// Dismisses the progress shown by onActivityResult; the other callers show
					// none, and the call is made either way.
					_activity.dismisProgress();
					if (result.status == TaskResult.STATUS_OK) {
						// fansInfo is replaced only on STATUS_OK; on other results or errors it
						// keeps its previous value, possibly null.
						fansInfo = (Fans) result.singleData;
						setFansInfo(fansInfo);
					}
				}

				@Override
				public void onError(int errorCode, String msg) {
					_activity.dismisProgress();
				}
			});
			loadUserInfoTask.execute(request);
		}
	}

	private void setFansInfo(Fans fansInfo) {
		if (fansInfo != null) {
			LogInfo.i(TAG, "fansINfo:" + fansInfo.toString());
			fansName.setText(fansInfo.nickName);
			fansName.setTextColor(getResources().getColor(R.color.white));
			mImageWorker.setLoadingImage(R.drawable.default_head);
			mImageWorker.loadImage(fansInfo.getHeadUrl(), fansImg);
			if (!StringUtils.isEmpty(fansInfo.idol_medal)) {
				fansMedal.setVisibility(View.GONE);
			} else {
				fansMedal.setVisibility(View.GONE);
			}
			String idolCount = getString(R.string.fans_detail_idol_count,
					fansInfo.idolCount);
			SpannableStringBuilder idolCountSSB = new SpannableStringBuilder(
					idolCount);
			// The color and size spans cover all but the last two characters of the formatted idol
			// string; for an 8-character result they span indexes 0 to 6. The other four counters
			// below use the same scheme but leave out the last four characters.
			idolCountSSB.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black)), 0, idolCount.length() - 2,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			idolCountSSB.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.fans_font_size)), 0,
					idolCount.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			fansIdol.setText(idolCountSSB);
			String followerCount = getString(
					R.string.fans_detail_follower_count,
					fansInfo.followersCount);
			SpannableStringBuilder followerCountSSB = new SpannableStringBuilder(
					followerCount);
			followerCountSSB.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black)), 0, followerCount.length() - 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			followerCountSSB.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.fans_font_size)), 0,
					followerCount.length() - 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			fansFollower.setText(followerCountSSB);
			String friendCount = getString(
					R.string.fans_detail_friend_count, fansInfo.friendsCount);
			SpannableStringBuilder friendCountSSB = new SpannableStringBuilder(
					friendCount);
			friendCountSSB.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black)), 0, friendCount.length() - 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			friendCountSSB.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.fans_font_size)), 0,
					friendCount.length() - 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			fansFriends.setText(friendCountSSB);
			String activeCount = getString(
					R.string.fans_detail_active_count, fansInfo.activityCount);
			SpannableStringBuilder activeCountSSB = new SpannableStringBuilder(
					activeCount);
			activeCountSSB.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black)), 0, activeCount.length() - 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			activeCountSSB.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.fans_font_size)), 0,
					activeCount.length() - 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			fansActive.setText(activeCountSSB);
			String publishActiveCount = getString(
					R.string.fans_detail_publish_active_count,
					fansInfo.publishActivityCount);
			SpannableStringBuilder publishActiveCountSSB = new SpannableStringBuilder(
					publishActiveCount);
			publishActiveCountSSB.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black)), 0, publishActiveCount.length() - 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			publishActiveCountSSB.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.fans_font_size)), 0,
					publishActiveCount.length() - 4,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			fansPublishActive.setText(publishActiveCountSSB);
			// The follow icon is only drawn for other users, because in own-profile mode imgAdd
			// shows the settings image set in onCreate.
			if (!mineUser) {
				if (fansInfo.isFollowing) {
					imgAdd.setImageResource(R.drawable.btn_cancel);					
				}else {
					imgAdd.setImageResource(R.drawable.btn_add);
				}
			}
			// Scans thresholds from highest to lowest and stops at the first one reached. For
			// example, onlineDay 20 first meets 16 at i=1, giving index 2 and user_level3. At 250
			// it meets 240 at i=9, giving index 10. Any match at i of 10 or more gives the last
			// index, 11. Below 6 nothing matches, so the badge and currentLevelIndex are left
			// unchanged.
			for (int i = onlineDay.length-1; i >= 0; i--) {
				
				if(fansInfo.onlineDay >= onlineDay[i]){
					if((i+1) < onlineDay.length - 1){
						fansLevel.setImageResource(onlineLevelImg[i+1]);
						currentLevelIndex = i+1;
					}else{
						fansLevel.setImageResource(onlineLevelImg[onlineLevelImg.length-1]);
						currentLevelIndex =  onlineLevelImg.length-1;
					}
					break;
				}
			}
		}

	}

	private BaseTask.TaskListener refreshListener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			trendsList.onRefreshComplete(true);

			if (result.status == TaskResult.STATUS_OK) {
				String fansFeedCount = getString(R.string.fans_feed_count,
						result.collectionTotal);
				fansTrendsCount.setText(fansFeedCount);
				// The user's cached trends are deleted before the new first page is stored, so the
				// list then holds just this page rather than older cached rows.
				mApplication.mDb.deleteSquareTrendsByFans(userId);
				mApplication.mDb.putSquareTrends(result.collectionData);
				adapter.refresh();
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			trendsList.onRefreshComplete();
		}
	};

	private BaseTask.TaskListener loadMoreListener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			trendsList.onRefreshComplete(true);
			if (result.status == TaskResult.STATUS_OK) {
				// Older pages are added to the cache without deleting anything, so the list grows
				// downward.
				mApplication.mDb.putSquareTrends(result.collectionData);
				adapter.refresh();
			}

		}

		@Override
		public void onError(int errorCode, String msg) {
			trendsList.onRefreshComplete();
		}
	};

	/**
	 * refresh and loadMore write into the same mainRequest parameter map. Slot [1] is set to an
	 * empty string for the first page, or to the id passed to loadMore for older pages, and slot
	 * [2] asks for 20 items.
	 */
	private void refresh() {
		// Each loader only checks its own task, so a refresh is skipped while an earlier refresh
		// is RUNNING, but not while a loadMore is.
		if (refreshTask == null||refreshTask.getStatus()!=AsyncTask.Status.RUNNING) {
			Map<String, Object> params = mainRequest.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<>();
				mainRequest.getApiInfo().setParams(params);
			}
			params.put(ApiConfig.FANS_USER_PARAMS[0], userId);
			params.put(ApiConfig.FANS_USER_PARAMS[1], "");
			params.put(ApiConfig.FANS_USER_PARAMS[2], 20);
			refreshTask = new HttpTask(this, refreshListener);
			refreshTask.execute(mainRequest);
		}
	}

	/**
	 * Called from onRefresh with the smallest trend id cached for this user, which goes into the
	 * request's slot [1].
	 */
	private void loadMore(String maxId) {
		if (loadMoreTask == null||loadMoreTask.getStatus()!=AsyncTask.Status.RUNNING) {
			Map<String, Object> params = mainRequest.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<>();
				mainRequest.getApiInfo().setParams(params);
			}
			params.put(ApiConfig.FANS_USER_PARAMS[0], userId);
			params.put(ApiConfig.FANS_USER_PARAMS[1], maxId);
			params.put(ApiConfig.FANS_USER_PARAMS[2], 20);
			loadMoreTask = new HttpTask(this, loadMoreListener);
			loadMoreTask.execute(mainRequest);
		}

	}

	@Override
	protected void bindMediaService() {
		super.bindMediaService();
		Intent i = new Intent(this, MediaService.class);
		// Bound through the application context, so unbindMediaService must unbind through that
		// same context with the same conn.
		getApplicationContext().bindService(i, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void unbindMediaService() {
		super.unbindMediaService();
		getApplicationContext().unbindService(conn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only own-profile mode takes over the back key; for other profiles the key falls
			// through to the default handling.
			if (mineUser) {
				MainActivity.slidingView.showLeftOrMain();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code 0 used when LgModifyInfoActivity is started from detail_info.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			showProgress("");
			loadUserInfo(userId);
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		// Clears the horizontal scroll view registration set in dispatchTouchEvent, so it does not
		// stay registered on the sliding view once this screen is paused.
		application.getLeftView().getSlidingView().setotherView(null);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect viewRect = new Rect();
		// The scroll view's on-screen rectangle is compared with the raw touch point; a touch
		// inside it registers the scroll view with the sliding view, and any other touch clears
		// it.
		horizontalScrollView.getGlobalVisibleRect(viewRect);
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		if (x >= viewRect.left && x <= viewRect.right && y >= viewRect.top
				&& y <= viewRect.bottom) {
			// 在子view中触摸
			// 表示发生了滑动时间，应禁止滑动布局滑动，阻止事件往下传 不然会一直调用左布局滑动到指定布局
			application.getLeftView().getSlidingView()
					.setotherView(horizontalScrollView);
		} else {
			// 表示滑动事件处理结束
			application.getLeftView().getSlidingView().setotherView(null);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled before the activity goes away, and the adapter's cursor is
		// closed, since nothing else in this class closes it.
		if (refreshTask != null&&refreshTask.getStatus()==AsyncTask.Status.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadUserInfoTask != null&&loadUserInfoTask.getStatus()==AsyncTask.Status.RUNNING) {
			loadUserInfoTask.cancel(true);
		}
		if (loadMoreTask != null&&loadMoreTask.getStatus()==AsyncTask.Status.RUNNING) {
			loadMoreTask.cancel(true);
		}
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		super.onDestroy();
	}

}
