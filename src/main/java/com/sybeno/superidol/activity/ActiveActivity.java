/*
 * Lists activities in three tabs (hot, online, offline), each with its own pull-to-refresh list,
 * adapter, task listener, HTTP task, request object and page counter. The hot list is backed by a
 * local database cursor and new results are written into the database, while online and offline
 * results live only in their adapters. loadData fills a request's parameter map from the login
 * state and the tab type, then starts an HttpTask unless that tab's previous task is still
 * running. ActiveTaskListener then replaces or appends the data and resets or advances that tab's
 * page counter. A location client keeps latitude and longitude current for the online and offline
 * requests.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.ActiveAdapter;
import com.sybeno.superidol.activity.module.ActiveOtherAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.IJsonAnalysis;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.ActiveBean;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveActivity extends BaseActivity {
	private final static String TAG = "ActiveActivity";
	/**
	 * Tab type codes, kept in each ActiveTaskListener; loadData and onPostResult switch on them to
	 * pick that tab's fields.
	 */
	private static final int TYPE_HOT = 0;
	private static final int TYPE_ONLINE = 1;
	private static final int TYPE_OFFLINE = 2;
	private RadioGroup tabs;
	private PullToRefreshListView hotActiveList;
	private PullToRefreshListView onlineActiveList;
	private PullToRefreshListView offlineActiveList;
	private ActiveAdapter hotAdapter;
	private ActiveOtherAdapter onlineAdapter;
	private ActiveOtherAdapter offlineAdapter;
	private ActiveTaskListener hotActiveListener;
	private ActiveTaskListener onlineActiveListener;
	private ActiveTaskListener offlineActiveListener;
	/**
	 * The latest task for each tab; loadData checks it so a second request is not started while
	 * one is running.
	 */
	private HttpTask hotActiveTask;
	private HttpTask onlineTask;
	private HttpTask offlineTask;
	private TaskRequest<ActiveBean> activeRequest;
	private TaskRequest<ActiveBean> onlineRequest;
	private TaskRequest<ActiveBean> offlineRequest;
	private BaseApplication mApplication;
	private Handler handler;

	private ImageButton search;
	private ImageButton navigation;
	private ImageButton publish;

	/**
	 * Parallel arrays: entry i here pairs with entry i of messageTitleText, and both hold seven
	 * entries.
	 */
	public int[] messageTitleImg = { R.drawable.active_hot_tag, R.drawable.active_announce_tag, R.drawable.active_offline_tag, R.drawable.active_collect_tag, R.drawable.active_vote_tag, R.drawable.active_answer_tag,
			R.drawable.active_mine_tag };
	public int[] messageTitleText = { R.string.active_hot, R.string.active_announce, R.string.active_offline, R.string.active_collect, R.string.active_vote, R.string.active_answer, R.string.active_mine };
	/**
	 * Next page to request on a load-more pull. It starts at 1, becomes 2 after a refresh that
	 * returned rows, and grows by one after each non-empty load-more.
	 */
	private int hotPage = 1;
	private int onlinePage = 1;
	private int offlinePage = 1;

	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Last fix from MyLocationListener; both stay 0 until a location arrives, so earlier online
	 * and offline requests send 0 and 0.
	 */
	private double latitude = 0;
	private double longitude = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active);
		mApplication = (BaseApplication) getApplication();
		// A main-looper handler, used here to delay the first explicit location request.
		handler = new Handler(getMainLooper());
		// Requests and listeners must exist before findViews, because findViews may call loadData
		// with them for the hot tab.
		initRequest();
		initListener();
		initLocationService();
		findViews();
		setListeners();

	}

	private void initLocationService() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// Asks for a periodic fix every 60 * 1000 = 60000 ms, with GPS off, caching disabled and
		// bd09ll coordinates.
		option.setScanSpan(60 * 1000);
		option.disableCache(true);
		option.setPoiNumber(1);
		option.setPoiDistance(500.0f);
		option.setPoiExtraInfo(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Triggers one explicit location request 500 ms after the client starts.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mLocationClient.requestLocation();
			}
		}, 500);
	}

	private void initListener() {
		hotActiveListener = new ActiveTaskListener(TYPE_HOT, false);
		onlineActiveListener = new ActiveTaskListener(TYPE_ONLINE, false);
		offlineActiveListener = new ActiveTaskListener(TYPE_OFFLINE, false);
	}

	private void initRequest() {
		// All three requests use the same endpoint and parameter names; the tabs differ only in
		// the values loadData writes into each request's own map.
		activeRequest = new TaskRequest<ActiveBean>(new ApiInfo("http://api.example/api", "/activity/list", ApiConfig.ACTIVITY_HOT_PARAMS, 1), ActiveBean.class, TaskResult.TYPE_COLLECTION);
		onlineRequest = new TaskRequest<ActiveBean>(new ApiInfo("http://api.example/api", "/activity/list", ApiConfig.ACTIVITY_HOT_PARAMS, 1), ActiveBean.class, TaskResult.TYPE_COLLECTION);
		offlineRequest = new TaskRequest<ActiveBean>(new ApiInfo("http://api.example/api", "/activity/list", ApiConfig.ACTIVITY_HOT_PARAMS, 1), ActiveBean.class, TaskResult.TYPE_COLLECTION);
	}

	private void findViews() {
		search = (ImageButton) findViewById(R.id.search);
		navigation = (ImageButton) findViewById(R.id.navigation);
		publish = (ImageButton) findViewById(R.id.publish);
		tabs = (RadioGroup) findViewById(R.id.tabs);
		hotActiveList = (PullToRefreshListView) findViewById(R.id.hot_active);
		onlineActiveList = (PullToRefreshListView) findViewById(R.id.online_active);
		offlineActiveList = (PullToRefreshListView) findViewById(R.id.offline_active);
		// Because the hot adapter reads a database cursor, activities stored in an earlier session
		// appear without waiting for the network.
		Cursor hotCursor = mApplication.mDb.fetchAllActives();
		hotAdapter = new ActiveAdapter(this, hotCursor);
		hotActiveList.getRefreshableView().setAdapter(hotAdapter);
		// if no data load data,otherwise not load data and display the db
		// data,just pull to refresh
		if (hotCursor.getCount() < 1) {
			loadData(hotActiveTask, activeRequest, hotActiveListener, 1);
		} else {
			// The cached rows count as page 1, so the first load-more pull asks for page 2.
			hotPage = 2;
		}
		// The online and offline adapters start empty; they are filled only when their tab is
		// first selected.
		onlineAdapter = new ActiveOtherAdapter(_activity);
		onlineActiveList.refreshableView.setAdapter(onlineAdapter);
		offlineAdapter = new ActiveOtherAdapter(_activity);
		offlineActiveList.refreshableView.setAdapter(offlineAdapter);
	}

	private void setListeners() {
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_hot:
					hotActiveList.setVisibility(View.VISIBLE);
					onlineActiveList.setVisibility(View.GONE);
					offlineActiveList.setVisibility(View.GONE);
					break;
				case R.id.tab_online:
					hotActiveList.setVisibility(View.GONE);
					onlineActiveList.setVisibility(View.VISIBLE);
					offlineActiveList.setVisibility(View.GONE);
					// Loads only while the adapter is empty, so returning to a tab that already
					// has rows keeps them without a new request.
					if (onlineAdapter.getCount() == 0) {
						loadData(onlineTask, onlineRequest, onlineActiveListener, 1);
					}
					break;
				case R.id.tab_offline:
					hotActiveList.setVisibility(View.GONE);
					onlineActiveList.setVisibility(View.GONE);
					offlineActiveList.setVisibility(View.VISIBLE);
					if (offlineAdapter.getCount() == 0) {
						loadData(offlineTask, offlineRequest, offlineActiveListener, 1);
					}
					break;
				default:
					break;
				}
			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActiveActivity.this, ActiveSearchActivity.class);

				startActivity(intent);
			}
		});
		navigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.slidingView.showLeftOrMain();
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing needs a logged-in user of grade 2 or higher; without a user it opens
				// registration, and a lower grade gets a toast.
				if (Constant.currentUser == null) {
					startRegisterActivity();
				} else if (Constant.currentUser.grade < 2) {
					_activity.showToast("亲,只有升级到等级2才可发活动哦");
				} else {
					ActivePublishActivity.actionShow(ActiveActivity.this);
				}
			}
		});
		hotActiveList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull from the top reloads page 1 as a refresh; a pull from the bottom asks for
				// the next page without refresh. setRefresh sets the flag on the shared per-tab
				// listener and returns it, so the flag is in place before the request starts.
				if (hotActiveList.hasPullFromTop()) {
					loadData(hotActiveTask, activeRequest, hotActiveListener.setRefresh(true), 1);
				} else {
					loadData(hotActiveTask, activeRequest, hotActiveListener.setRefresh(false), hotPage);
				}
			}
		});
		onlineActiveList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (onlineActiveList.hasPullFromTop()) {
					loadData(onlineTask, onlineRequest, onlineActiveListener.setRefresh(true), 1);
				} else {
					loadData(onlineTask, onlineRequest, onlineActiveListener.setRefresh(false), onlinePage);
				}
			}
		});
		offlineActiveList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (offlineActiveList.hasPullFromTop()) {
					loadData(offlineTask, offlineRequest, offlineActiveListener.setRefresh(true), 1);
				} else {
					loadData(offlineTask, offlineRequest, offlineActiveListener.setRefresh(false), offlinePage);
				}
			}
		});
	}

	/**
	 * Does nothing while the given tab task is still running, so repeated pulls do not stack
	 * requests. Values are written into the request's own parameter map, which is created on first
	 * use, so each call overwrites the previous values key by key.
	 */
	private void loadData(HttpTask task, TaskRequest<? extends IJsonAnalysis> request, ActiveTaskListener listener, int page) {
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			Map<String, Object> params = request.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				request.getApiInfo().setParams(params);
			}
			// An anonymous user, or one with an empty token, sends the value from
			// IOUtils.readIdolsId and an empty token. A logged-in user sends the token and an
			// empty id.
			if (Constant.currentUser == null || TextUtils.isEmpty(Constant.currentUser.accessToken)) {
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[0], IOUtils.readIdolsId(_activity));
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[1], "");
			} else {
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[0], "");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[1], Constant.currentUser.accessToken);
			}
			// Indexes 2 to 10 get per-tab values. For example, an online load-more at page 3 sends
			// page 3, size 20, sort "join_count" with "-1", the current coordinates,
			// onlineAdapter.getPid() and 1 at index 10; offline sends 2 there instead.
			switch (listener.getType()) {
			case TYPE_HOT:
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[2], 6);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[3], page);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[4], 20);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[5], "_id");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[6], "-1");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[7], "");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[8], "");
				// Page 1 sends an empty value at index 9; later pages send the adapter's getPid
				// value along with the page number.
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[9], page == 1 ? "" : hotAdapter.getPid());
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[10], "");
				break;
			case TYPE_ONLINE:
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[2], "");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[3], page);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[4], 20);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[5], "join_count");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[6], "-1");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[7], latitude);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[8], longitude);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[9], page == 1 ? "" : onlineAdapter.getPid());
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[10], 1);
				break;
			case TYPE_OFFLINE:
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[2], "");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[3], page);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[4], 20);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[5], "join_count");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[6], "-1");
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[7], latitude);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[8], longitude);
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[9], page == 1 ? "" : offlineAdapter.getPid());
				params.put(ApiConfig.ACTIVITY_HOT_PARAMS[10], 2);
				break;
			}
			// The new task is stored in the tab's field, because the task argument is only a copy
			// of the old reference. The next loadData for this tab then sees it as running.
			HttpTask httpTask = new HttpTask(_activity, listener);
			switch (listener.getType()) {
			case TYPE_HOT:
				hotActiveTask = httpTask;
				break;
			case TYPE_ONLINE:
				onlineTask = httpTask;
				break;
			case TYPE_OFFLINE:
				offlineTask = httpTask;
				break;
			}
			httpTask.execute(request);
		}
	}

	/**
	 * Binds MediaService through the application context with auto-create; unbindMediaService
	 * unbinds the same conn from that context, so the two must stay paired.
	 */
	@Override
	protected void bindMediaService() {
		super.bindMediaService();
		Intent intent = new Intent(this, MediaService.class);
		getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void unbindMediaService() {
		super.unbindMediaService();
		getApplicationContext().unbindService(conn);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back is not passed to super.onKeyDown and is returned as not handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		}

		return super.onKeyDown(keyCode, e);
	}

	/**
	 * One instance per tab, reused for every request. type fixes which list, adapter and page
	 * counter receive the results, and isRefresh decides between replacing and appending.
	 */
	class ActiveTaskListener implements BaseTask.TaskListener {
		private int type;
		private boolean isRefresh;

		public ActiveTaskListener(int type, boolean isRefresh) {
			this.type = type;
			this.isRefresh = isRefresh;
		}

		public ActiveTaskListener setRefresh(boolean isRefresh) {
			this.isRefresh = isRefresh;
			return this;
		}

		public int getType() {
			return type;
		}

		@Override
		public void onPostResult(TaskResult result) {
			switch (type) {
			case TYPE_HOT:
				// On success, a hot refresh first clears the stored activities, and only non-empty
				// results are inserted. hotAdapter.refresh() runs either way, so an empty refresh
				// leaves the list empty. Example: hotPage 3 and a load-more returning 20 rows
				// stores the rows and sets hotPage to 4.
				if (result.status == TaskResult.STATUS_OK) {
					hotActiveList.onRefreshComplete(true);
					if (isRefresh) {
						mApplication.mDb.deleteAllActive();
					}
					if (result.collectionData.size() == 0) {
						Toast.makeText(_activity, isRefresh ? R.string.active_refresh_none : R.string.active_no_more, Toast.LENGTH_LONG).show();
					} else {
						mApplication.mDb.putActivies((List) result.collectionData);
						if (!isRefresh) {
							hotPage++;
						} else {
							hotPage = 2;
						}
					}
					hotAdapter.refresh();
				} else {
					hotActiveList.onRefreshComplete(false);
				}
				break;
			case TYPE_ONLINE:
				if (result.status == TaskResult.STATUS_OK) {
					onlineActiveList.onRefreshComplete(true);
					if (isRefresh) {
						// A refresh replaces the adapter data even with an empty list, which
						// clears the tab. Only non-empty load-more results are appended.
						onlineAdapter.setData((List) result.collectionData);
					}
					if (result.collectionData.size() == 0) {
						Toast.makeText(_activity, isRefresh ? R.string.active_refresh_none : R.string.active_no_more, Toast.LENGTH_LONG).show();
					} else if (!isRefresh) {
						onlineAdapter.addDataAtEnd((List) result.collectionData);
						onlinePage++;
					} else {
						onlinePage = 2;
					}
					onlineAdapter.notifyDataSetChanged();
				} else {
					onlineActiveList.onRefreshComplete(false);
				}
				break;
			case TYPE_OFFLINE:
				if (result.status == TaskResult.STATUS_OK) {
					offlineActiveList.onRefreshComplete(true);
					if (isRefresh) {
						offlineAdapter.setData((List) result.collectionData);
					}
					if (result.collectionData.size() == 0) {
						Toast.makeText(_activity, isRefresh ? R.string.active_refresh_none : R.string.active_no_more, Toast.LENGTH_LONG).show();
					} else if (!isRefresh) {
						offlineAdapter.addDataAtEnd((List) result.collectionData);
						offlinePage++;
					} else {
						offlinePage = 2;
					}
					offlineAdapter.notifyDataSetChanged();
				} else {
					offlineActiveList.onRefreshComplete(false);
				}
				break;
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			switch (type) {
			case TYPE_HOT:
				hotActiveList.onRefreshComplete();
				break;
			case TYPE_ONLINE:
				onlineActiveList.onRefreshComplete();
				break;
			case TYPE_OFFLINE:
				offlineActiveList.onRefreshComplete();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops and unregisters the location client, then closes the hot adapter's cursor that was
		// opened in findViews.
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(myListener);
		if (hotAdapter.getCursor() != null) {
			hotAdapter.getCursor().close();
		}
		super.onDestroy();
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the previous coordinates are kept.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				LogInfo.d(TAG, "latitude:" + latitude + ",longitude:" + longitude);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
}
