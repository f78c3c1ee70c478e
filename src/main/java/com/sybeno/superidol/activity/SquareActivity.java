/*
 * Shows a feed screen with three tabs (new, hot and attention), each with its own adapter,
 * TaskRequest, HttpTask and listeners. The new tab reads trends cached in the application database
 * through a cursor. A refresh there deletes the cached rows and stores the fresh ones, a load-more
 * appends rows, and the adapter then re-reads. The hot and attention tabs keep their items in
 * memory adapters, filled by setData on refresh and extended by addData on load-more. The pull
 * direction picks refresh or loadMore for the checked tab, and a finished new-tab refresh also
 * starts loadSuper. A checkbox drives the quick-publish panel, which is closed again by a touch
 * outside it or by onPause.
 */
package com.sybeno.superidol.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.SquareAdapter;
import com.sybeno.superidol.activity.module.SquareOtherAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits camera and photo handling, the media service connection and _activity from
 * CamaraActivity; the request and task fields for each tab sit next to that tab's listeners
 * further down.
 */
public class SquareActivity extends CamaraActivity implements
		View.OnClickListener {

	private static final String TAG = "SquareActivity";
	/** current tab type **/
	private static final int WHICH_NEW = 1;
	private static final int WHICH_HOT = 2;
	private static final int WHICH_MINE = 3;

	private BaseApplication mApplication;
	private ImageButton navigation;
	private RadioGroup tabs;
	private RelativeLayout quickPublishLayout;
	private CheckBox optionsTag;
	private ImageButton publishVoice;
	private ImageButton publishText;
	private ImageButton publishPic;
	private ImageButton publishLink;
	private PullToRefreshListView squareList;

	/**
	 * Cursor-backed adapter for the new tab; its cursor is closed in onDestroy.
	 */
	private SquareAdapter newAdapter;
	/**
	 * In-memory adapters created at the end of setListeners; the tab listener and the refresh
	 * listeners read getCount and getMaxId from them.
	 */
	private SquareOtherAdapter myAdapter, hotAdapter;

	/**
	 * Request and task for the super list, started only from loadSuper after a new-tab refresh
	 * returns.
	 */
	private TaskRequest<SquareTrend> superRequest;
	private HttpTask superTask;

	/** next page of the hot list to load **/
	private int hotPage = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square);
		mApplication = (BaseApplication) getApplication();
		findViews();
		setListeners();
	}

	/**
	 * Looks up the views and wires the quick-publish toggle: tapping options_btn checks
	 * optionsTag, and the checkbox listener shows the panel and hides that button, or the reverse.
	 */
	private void findViews() {
		navigation = (ImageButton) findViewById(R.id.navigation);
		tabs = (RadioGroup) findViewById(R.id.tabs);

		quickPublishLayout = (RelativeLayout) findViewById(R.id.options);
		publishVoice = (ImageButton) quickPublishLayout
				.findViewById(R.id.publish_voice);
		publishText = (ImageButton) quickPublishLayout
				.findViewById(R.id.publish_text);
		publishPic = (ImageButton) quickPublishLayout
				.findViewById(R.id.publish_photo);
		publishLink = (ImageButton) quickPublishLayout
				.findViewById(R.id.publish_link);
		optionsTag = (CheckBox) findViewById(R.id.options_switch);
		// Declared final so the anonymous listeners below can capture it.
		final ImageButton tag = (ImageButton) findViewById(R.id.options_btn);
		tag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				optionsTag.setChecked(true);
			}
		});
		// The checked state is what decides the panel's visibility, so dispatchTouchEvent and
		// onPause close the panel just by unchecking the box.
		optionsTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					quickPublishLayout.setVisibility(View.VISIBLE);
					tag.setVisibility(View.GONE);
				} else {
					quickPublishLayout.setVisibility(View.GONE);
					tag.setVisibility(View.VISIBLE);
				}
			}

		});

		squareList = (PullToRefreshListView) findViewById(R.id.square);
	}

	private void setListeners() {
		// Switching tabs swaps the list adapter. Hot and attention fetch only while their adapter
		// is empty, so returning to a loaded tab shows the items already held. The new tab never
		// fetches on a switch.
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_new:
					squareList.refreshableView
							.setAdapter(newAdapter);
					break;
				case R.id.tab_hot:
					squareList.refreshableView
							.setAdapter(hotAdapter);
					if (hotAdapter.getCount() == 0) {
						squareList.showHeadView();
						refresh(hotSubjectRequest, WHICH_HOT);
					}
					break;
				case R.id.tab_attention:
					squareList.refreshableView
							.setAdapter(myAdapter);
					if (myAdapter.getCount() == 0) {
						squareList.showHeadView();
						refresh(myAttentionRequest, WHICH_MINE);
					}
					break;
				default:
					break;
				}
			}
		});
		navigation.setOnClickListener(this);
		publishVoice.setOnClickListener(this);
		publishText.setOnClickListener(this);
		publishPic.setOnClickListener(this);
		publishLink.setOnClickListener(this);

		// prepare all requests;
		newRequest = new TaskRequest<SquareTrend>(new ApiInfo("https://api.example/api", "/fans/feed_all", ApiConfig.FANS_FEED_PARAMS, 1), SquareTrend.class, TaskResult.TYPE_COLLECTION);
		// The hot and attention requests share this shape; superRequest below is built with an
		// ApiInfo that takes no fourth argument.
		hotSubjectRequest = new TaskRequest<SquareTrend>(new ApiInfo("https://api.example/api", "/fans/feed_hot", ApiConfig.FANS_HOT_FEED_PARAMS, 1), SquareTrend.class, TaskResult.TYPE_COLLECTION);
		myAttentionRequest = new TaskRequest<SquareTrend>(new ApiInfo("https://api.example/api", "/fans/feed", ApiConfig.FANS_MY_FEED_PARAMS, 1), SquareTrend.class, TaskResult.TYPE_COLLECTION);
		this.superRequest = new TaskRequest<SquareTrend>(new ApiInfo("https://api.example/api", "/fans/feed_super", ApiConfig.FANS_SUPER_PARAMS), SquareTrend.class, TaskResult.TYPE_COLLECTION);
		// prepare new adapter
		Cursor squareCursor = mApplication.mDb.fetchAllSquareTrends();
		// The cursor holds every cached trend from the database and is closed in onDestroy;
		// newAdapter.refresh later re-reads after database changes.
		newAdapter = new SquareAdapter(_activity, squareCursor);
		squareList.getRefreshableView().setAdapter(newAdapter);
		
		// With an empty cache, the header is shown and a new-tab refresh starts right away;
		// otherwise cached rows are shown with no network call.
		if (squareCursor.getCount() < 1) {
			squareList.showHeadView();
			refresh(newRequest, WHICH_NEW);
		}

		// Maps the checked tab to its request and tab constant, then uses hasPullFromTop to choose
		// a full refresh or a next-page load.
		squareList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				TaskRequest<SquareTrend> request = null;
				int which = 0;
				switch (tabs.getCheckedRadioButtonId()) {
				case R.id.tab_new:
					which = WHICH_NEW;
					request = newRequest;
					break;
				case R.id.tab_hot:
					which = WHICH_HOT;
					request = hotSubjectRequest;
					break;
				case R.id.tab_attention:
					which = WHICH_MINE;
					request = myAttentionRequest;
					break;
				default:
					break;
				}
				if (squareList.hasPullFromTop()) {
					refresh(request, which);
				} else {
					loadMore(request, which);
				}
			}
		});

		// adapters for the attention and hot tabs.
		this.myAdapter = new SquareOtherAdapter(_activity);
		// Created after the listeners are registered; the tab listener only reaches them on a
		// later tab change.
		this.hotAdapter = new SquareOtherAdapter(_activity);
	}

	/** while which is 1 is new, 2 is hot subject, 3 is mine **/
	private void refresh(TaskRequest<SquareTrend> request, int which) {
		// Fills the request's parameter map for the first page and starts a fresh HttpTask unless
		// that tab's task is still RUNNING, in which case the pull is dropped and the running
		// task's listener ends the pull indicator.
		LogInfo.d(TAG, "pulltoRefresh");
		// The map belongs to the request's ApiInfo and is reused by every call, so each branch
		// must overwrite every key it sends; a map created here is stored back on the request.
		Map<String, Object> params = request.getApiInfo().getParams();
		if (params == null) {
			params = new HashMap<String, Object>();
			request.getApiInfo().setParams(params);
		}
		switch (which) {
		case WHICH_NEW:
			if (newTask == null || newTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (Constant.currentUser == null
						|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
					// Guest versus logged-in: with no user or no token, index 0 carries the stored
					// idol ids and index 1 is empty; otherwise index 0 is empty and index 1
					// carries the access token.
					params.put(ApiConfig.FANS_FEED_PARAMS[0],
							IOUtils.readIdolsId(this));
					params.put(ApiConfig.FANS_FEED_PARAMS[1], "");

				} else {
					params.put(ApiConfig.FANS_FEED_PARAMS[0], "");
					params.put(ApiConfig.FANS_FEED_PARAMS[1],
							Constant.currentUser.accessToken);
				}
				// Refresh sends an empty index 2, while loadMore puts the smallest cached trend id
				// there, so the same map switches between first page and older items.
				params.put(ApiConfig.FANS_FEED_PARAMS[2], "");
				params.put(ApiConfig.FANS_FEED_PARAMS[3], 20);

				// A new HttpTask is built on every call because an AsyncTask can be executed only
				// once.
				newTask = new HttpTask(this, newRefreshListener);
				newTask.execute(request);
			}
			break;
		case WHICH_HOT:
			if (hotSubjectTask == null
					|| hotSubjectTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (Constant.currentUser == null
						|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
					params.put(ApiConfig.FANS_HOT_FEED_PARAMS[0],
							IOUtils.readIdolsId(this));
					params.put(ApiConfig.FANS_HOT_FEED_PARAMS[1], "");
				} else {
					params.put(ApiConfig.FANS_HOT_FEED_PARAMS[0], "");
					params.put(ApiConfig.FANS_HOT_FEED_PARAMS[1],
							Constant.currentUser.accessToken);
				}
				// Refresh always asks for page 1; hotTaskListener then sets hotPage to 2, so later
				// loads ask for 2, 3 and so on.
				params.put(ApiConfig.FANS_HOT_FEED_PARAMS[2], 1);
				params.put(ApiConfig.FANS_HOT_FEED_PARAMS[3], 20);
				params.put(ApiConfig.FANS_HOT_FEED_PARAMS[4], "_id");
				params.put(ApiConfig.FANS_HOT_FEED_PARAMS[5], -1);
				hotSubjectTask = new HttpTask(this,
						hotTaskListener);
				hotSubjectTask.execute(request);
			}
			break;
		case WHICH_MINE:
			if (myAttentionTask == null
					|| myAttentionTask.getStatus() != AsyncTask.Status.RUNNING) {
				/** check current user **/
				if (Constant.currentUser == null
						|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
					// The attention tab needs a logged-in user; without one, the pull indicator is
					// ended and registration opens without starting a task.
					squareList.onRefreshComplete();
					forwardRegisterActivity();
					return;
				}
				params.put(ApiConfig.FANS_MY_FEED_PARAMS[0],
						Constant.currentUser.accessToken);
				params.put(ApiConfig.FANS_MY_FEED_PARAMS[1], "");
				params.put(ApiConfig.FANS_MY_FEED_PARAMS[2], "");
				params.put(ApiConfig.FANS_MY_FEED_PARAMS[3], 20);
				myAttentionTask = new HttpTask(this,
						myAttentionRefreshListener);
				myAttentionTask.execute(request);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors refresh but passes a cursor for the next chunk in index 2 of each tab's map and uses
	 * the load-more listeners, which append instead of replace.
	 */
	private void loadMore(TaskRequest<?> request, int which) {
		Map<String, Object> params = request.getApiInfo().getParams();
		if (params == null) {
			params = new HashMap<String, Object>();
			request.getApiInfo().setParams(params);
		}
		switch (which) {
		case WHICH_NEW:
			if (newTask == null || newTask.getStatus() != AsyncTask.Status.RUNNING) {
				/** NewId(min_id) is the smallest of new squareTrends **/
				String minTrendId = mApplication.mDb.fetchMinSquareId("");
				// minTrendId was read just before from the database, so after a refresh that
				// emptied the cache it is whatever fetchMinSquareId returns for no rows.
				if (Constant.currentUser == null
						|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
					params.put(ApiConfig.FANS_FEED_PARAMS[0],
							IOUtils.readIdolsId(this));
					params.put(ApiConfig.FANS_FEED_PARAMS[1], "");
				} else {
					params.put(ApiConfig.FANS_FEED_PARAMS[0], "");
					params.put(ApiConfig.FANS_FEED_PARAMS[1],
							Constant.currentUser.accessToken);
				}
				params.put(ApiConfig.FANS_FEED_PARAMS[2], minTrendId);
				params.put(ApiConfig.FANS_FEED_PARAMS[3], 20);
				newTask = new HttpTask(this, newLoadMoreListener);
				newTask.execute(request);
			}
			break;
		case WHICH_HOT:
			if (hotSubjectTask == null
					|| hotSubjectTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (Constant.currentUser == null
						|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
					params.put(ApiConfig.FANS_HOT_FEED_PARAMS[0],
							IOUtils.readIdolsId(this));
					params.put(ApiConfig.FANS_HOT_FEED_PARAMS[1], "");
				} else {
					params.put(ApiConfig.FANS_HOT_FEED_PARAMS[0], "");
					params.put(ApiConfig.FANS_HOT_FEED_PARAMS[1],
							Constant.currentUser.accessToken);
				}
				// hotPage is advanced only by hotLoadMoreTaskListener after a non-empty page, so
				// an empty or failed page is asked for again on the next pull.
				params.put(ApiConfig.FANS_HOT_FEED_PARAMS[2], hotPage);
				params.put(ApiConfig.FANS_HOT_FEED_PARAMS[3], 20);
				params.put(ApiConfig.FANS_HOT_FEED_PARAMS[4], "_id");
				params.put(ApiConfig.FANS_HOT_FEED_PARAMS[5], -1);
				hotSubjectTask = new HttpTask(this,
						hotLoadMoreTaskListener);
				hotSubjectTask.execute(request);
			}
			break;
		case WHICH_MINE:
			if (myAttentionTask == null
					|| myAttentionTask.getStatus() != AsyncTask.Status.RUNNING) {
				/** check current user **/
				if (Constant.currentUser == null
						|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
					squareList.onRefreshComplete();
					forwardRegisterActivity();
					return;
				}
				params.put(ApiConfig.FANS_MY_FEED_PARAMS[0],
						Constant.currentUser.accessToken);
				params.put(ApiConfig.FANS_MY_FEED_PARAMS[1], "");
				// The attention tab pages by the maximum id held in myAdapter rather than by a
				// database value.
				params.put(ApiConfig.FANS_MY_FEED_PARAMS[2],
						this.myAdapter.getMaxId());
				params.put(ApiConfig.FANS_MY_FEED_PARAMS[3], 20);
				myAttentionTask = new HttpTask(this,
						myAttentionLoadMoreListener);
				myAttentionTask.execute(request);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Appends the super trends to the new-tab adapter on success; on failure it only ends the pull
	 * indicator.
	 */
	private BaseTask.TaskListener superListener = new BaseTask.TaskListener() {
		@Override
		public void onPostResult(TaskResult result) {
			squareList.onRefreshComplete(true);

			if (result.status == TaskResult.STATUS_OK) {
				newAdapter.addSuperData((List) result.collectionData);
				newAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			squareList.onRefreshComplete();
		}
	};

	/** new refreshListener which is all **/
	private TaskRequest<SquareTrend> newRequest;
	private HttpTask newTask;
	/**
	 * loadSuper runs on every result, even a non-OK one. On OK the cache is deleted before the
	 * size check, so an empty reply clears the list and shows refresh_no_data; newAdapter.refresh
	 * then re-reads either way.
	 */
	private BaseTask.TaskListener newRefreshListener = new BaseTask.TaskListener() {
		@Override
		public void onPostResult(TaskResult result) {
			squareList.onRefreshComplete(true);
			// load the super list
			loadSuper();

			if (result.status == TaskResult.STATUS_OK) {
				mApplication.mDb.deleteAllSquareTrends();
				if (result.collectionData.size() == 0) {
					Toast.makeText(SquareActivity.this,
							R.string.refresh_no_data, Toast.LENGTH_LONG).show();
				} else {
					mApplication.mDb
							.putSquareTrends((List) result.collectionData);
				}
				newAdapter.refresh();
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			squareList.onRefreshComplete();
		}
	};
	/**
	 * Appends fetched trends to the database and re-reads the adapter; an empty OK reply shows
	 * no_more_data and leaves the list alone.
	 */
	private BaseTask.TaskListener newLoadMoreListener = new BaseTask.TaskListener() {
		@Override
		public void onPostResult(TaskResult result) {
			squareList.onRefreshComplete(true);

			if (result.status == TaskResult.STATUS_OK) {
				if (result.collectionData.size() == 0) {
					Toast.makeText(SquareActivity.this,
							R.string.no_more_data, Toast.LENGTH_LONG).show();
				} else {
					mApplication.mDb
							.putSquareTrends((List) result.collectionData);
					newAdapter.refresh();
				}
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			squareList.onRefreshComplete();
		}
	};

	/** hot subject refreshListener **/
	private TaskRequest<SquareTrend> hotSubjectRequest;
	private HttpTask hotSubjectTask;
	/**
	 * Replaces the hot items and resets hotPage so that the next load-more asks for page 2.
	 */
	private BaseTask.TaskListener hotTaskListener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			squareList.onRefreshComplete(true);

			if (result.status == TaskResult.STATUS_OK) {
				hotAdapter.setData((List) result.collectionData);
				hotAdapter.notifyDataSetChanged();
				hotPage = 2;
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			squareList.onRefreshComplete();
		}
	};
	/**
	 * Appends a non-empty page and advances hotPage by one, for example from 2 to 3 after the
	 * first load-more.
	 */
	private BaseTask.TaskListener hotLoadMoreTaskListener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			squareList.onRefreshComplete(true);

			if (result.status == TaskResult.STATUS_OK) {
				if (result.collectionData.size() > 0) {
					hotAdapter.addData((List) result.collectionData);
					hotAdapter.notifyDataSetChanged();
					hotPage++;
				}
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			squareList.onRefreshComplete();
		}
	};

	/** mine attention refreshListener **/
	private TaskRequest<SquareTrend> myAttentionRequest;
	private HttpTask myAttentionTask;
	/**
	 * Replaces the attention items with the first page; the next load-more pages from
	 * myAdapter.getMaxId.
	 */
	private BaseTask.TaskListener myAttentionRefreshListener = new BaseTask.TaskListener() {
		@Override
		public void onPostResult(TaskResult result) {
			squareList.onRefreshComplete(true);

			if (result.status == TaskResult.STATUS_OK) {
				myAdapter.setData((List) result.collectionData);
				myAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			squareList.onRefreshComplete();
		}
	};
	/**
	 * Unlike the new-tab load-more, an empty reply shows no message here; addData gets the empty
	 * list.
	 */
	private BaseTask.TaskListener myAttentionLoadMoreListener = new BaseTask.TaskListener() {
		@Override
		public void onPostResult(TaskResult result) {
			squareList.onRefreshComplete(true);

			if (result.status == TaskResult.STATUS_OK) {
				myAdapter.addData((List) result.collectionData);
				myAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			squareList.onRefreshComplete();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down skips the superclass handling and reports the event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Forward to RegisterActivity **/
	public void forwardRegisterActivity() {
		// Used when an attention-tab load or refresh finds no logged-in user.
		Intent intent = new Intent(this, LgRegesterActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The navigation button toggles the static sliding view of MainActivity. Voice, text and
		// link open their publish screens with the isFromFunsFlow and isNeedLogin extras. Photo
		// checks only for a null user before opening the picker dialog.
		switch (v.getId()) {
		case R.id.navigation:
			MainActivity.slidingView.showLeftOrMain();
			break;
		case R.id.publish_voice:
			Intent intentVoice = new Intent(this,
					SquarePublishVoiceActivity.class);
			intentVoice.putExtra("isFromFunsFlow", true);
			intentVoice.putExtra("isNeedLogin", true);
			startActivity(intentVoice);
			break;
		case R.id.publish_photo:
			// Only currentUser is checked here, not its access token as in the feed requests.
			if (Constant.currentUser == null) {
				startRegisterActivity();
			} else {
				showDialog();
			}
			break;
		case R.id.publish_text:
			Intent intentText = new Intent(this,
					SquarePublishTextActivity.class);
			intentText.putExtra("isFromFunsFlow", true);
			intentText.putExtra("isNeedLogin", true);
			startActivity(intentText);
			break;
		case R.id.publish_link:
			Intent intentLink = new Intent(this,
					SquarePublishLinkActivity.class);
			intentLink.putExtra("isFromFunsFlow", true);
			intentLink.putExtra("isNeedLogin", true);
			startActivity(intentLink);
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Closes the quick-publish panel on any touch outside its on-screen rectangle; a touch
		// exactly on an edge counts as outside because of the <= and >= checks. For example, with
		// the panel at x 100 and width 200, rawX 300 closes it. The event is still dispatched, so
		// the touched view receives it too.
		if (quickPublishLayout.getVisibility() == View.VISIBLE) {
			float x = ev.getRawX();
			float y = ev.getRawY();
			int[] location = new int[2];
			quickPublishLayout.getLocationOnScreen(location);
			LogInfo.i(TAG, "rawX:" + x + ",rawY:" + y + ",locationX:"
					+ location[0] + ",locationY:" + location[1]);
			if (x <= location[0]
					|| x >= location[0] + quickPublishLayout.getWidth()
					|| y <= location[1]
					|| y >= location[1] + quickPublishLayout.getHeight()) {
				optionsTag.setChecked(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void bindMediaService() {
		super.bindMediaService();
		Intent i = new Intent(this, MediaService.class);
		// Binds through the application context, with the conn inherited from the superclass;
		// unbindMediaService must unbind through the same context.
		getApplicationContext().bindService(i, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void unbindMediaService() {
		super.unbindMediaService();
		getApplicationContext().unbindService(conn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only successful results are handled: request code 3 goes through processCamara and 4
		// through processPhoto, then both open the publish screen with that code. Any other result
		// is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3) {
				processCamara(intent);
				startPublishActivity(requestCode);
			} else if (requestCode == 4) {
				processPhoto(intent);
				startPublishActivity(requestCode);
			}
		}
	}

	public void startPublishActivity(int requestCode) {
		// Hands camaraPath and the request code to the publish screen, so the processing step must
		// run before this call.
		Intent intentPublish = new Intent(this, SquarePublishActivity.class);
		intentPublish.putExtra("imgPath", camaraPath);
		intentPublish.putExtra("requestCode", requestCode);
		startActivity(intentPublish);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unchecking the box hides the quick-publish panel through its listener, and any media
		// playing is stopped while the screen is not in the foreground.
		optionsTag.setChecked(false);
		if (getMediaService() != null)
			getMediaService().stopAll();
	}

	@Override
	protected void onDestroy() {
		// Closes the new-tab cursor opened in setListeners before the superclass teardown.
		if (newAdapter.getCursor() != null) {
			newAdapter.getCursor().close();
		}
		super.onDestroy();
	}

	/**
	 * load the newest super list.
	 */
	private void loadSuper() {
		// Same single-task guard as the tabs. The super request gets only the guest/user pair in
		// indices 0 and 1, with no cursor or count.
		if (superTask == null || superTask.getStatus() != AsyncTask.Status.RUNNING) {
			Map<String, Object> params = this.superRequest.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				this.superRequest.getApiInfo().setParams(params);
			}
			/** check current user **/
			if (Constant.currentUser == null
					|| TextUtils.isEmpty(Constant.currentUser.accessToken)) {
				params.put(ApiConfig.FANS_SUPER_PARAMS[0],
						IOUtils.readIdolsId(this));
				params.put(ApiConfig.FANS_SUPER_PARAMS[1], "");
			} else {
				params.put(ApiConfig.FANS_SUPER_PARAMS[0], "");
				params.put(ApiConfig.FANS_SUPER_PARAMS[1],
						Constant.currentUser.accessToken);
			}
			superTask = new HttpTask(_activity, superListener);
			superTask.execute(superRequest);
		}
	}
}
