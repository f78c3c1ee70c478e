/*
 * Ranking screen made of two separately loaded parts: a header whose Gallery showcase and eight
 * head slots both come from one raw total-ranking response, and a pull-to-refresh list of the fans
 * ranking fetched 20 rows per page for the logged-in user. Each part has its own TaskRequest,
 * HttpTask and listener, a call is ignored while its task is running, and the listeners fill the
 * adapters. Taps on showcase items and head slots open FansDetailActivity for that entry's uid,
 * while touches inside the showcase are reported to the app's sliding view until pause clears it.
 */
package com.sybeno.superidol.activity;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.RankingAdapter;
import com.sybeno.superidol.activity.module.ShowcaseAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.FansRank;
import com.sybeno.superidol.metadata.TotalFansRank;
import com.sybeno.superidol.widget.IndicateView;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 英雄榜
 */
public class FansRankingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FansRankingActivity";
	private ImageButton navigation;
	private ImageButton search;
	private Gallery starShowCase;
	private IndicateView indicator;
	private ImageView[] totalHeads;
	private TextView license;
	private Button totalRankingMore;
	private TextView loginTip;
	private PullToRefreshListView rankingList;
	private ShowcaseAdapter scAdapter;
	private RankingAdapter adapter;
	/**
	 * Next fans-list page to request; starts at 1 and advances only after a successful response,
	 * so a failed pull retries the same page.
	 */
	private int page = 1;
	/**
	 * Static and public, shared across instances: set true when the total-ranking load fails and
	 * back to false when it returns any result, OK or not.
	 */
	public static boolean isLoadError = false;
	private TaskRequest<FansRank> totalRequest;
	private TaskRequest<FansRank> fansRequest;
	private HttpTask totalTask;
	private HttpTask fansTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_ranking);
		findView();
		setListener();

		// Raw response type because the total listener parses rawData twice, once for the showcase
		// and once for the head slots.
		totalRequest = new TaskRequest<FansRank>(new ApiInfo(
				"http://api.example/api", "/top/total_top",
				ApiConfig.FANS_RANKING_TOTAL_PARAMS), FansRank.class, TaskResult.TYPE_RAW);

		fansRequest = new TaskRequest<FansRank>(new ApiInfo("http://api.example/api",
				"/top/fans_top", ApiConfig.FANS_RANKING_FANS_PARAMS),
				FansRank.class, TaskResult.TYPE_COLLECTION);

		// Both rankings load on start (an empty list can't be pulled); pulling the fans list up
		// loads its next page.
		loadTotalData();
		loadFansData();
	}

	// 前8名头像
	protected void setTotalHead(List<TotalFansRank> totalTops) {
		mImageWorker.setLoadingImage(R.drawable.default_head);
		int length = totalHeads.length;
		TotalFansRank fr;
		// Up to eight slots are filled from the head of the list; each tag carries the entry that
		// onClick reads back to open its detail page, and slots past the end of a shorter list are
		// made invisible, keeping their layout space.
		for (int i = 0; i < length; i++) {
			if (totalTops.size() > i) {
				fr = totalTops.get(i);
				mImageWorker.loadImage(fr.headUrl + "_114x114",
						totalHeads[i]);
				totalHeads[i].setTag(totalTops.get(i));
				totalHeads[i].setOnClickListener(this);
			} else {
				totalHeads[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setListener() {
		navigation.setOnClickListener(this);
		search.setOnClickListener(this);
		license.setOnClickListener(this);
		totalRankingMore.setOnClickListener(this);
		loginTip.setOnClickListener(this);

		scAdapter = new ShowcaseAdapter(this);
		starShowCase.setAdapter(scAdapter);
		starShowCase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the page indicator in step with the showcase; its dot count is set from
				// the same list in totalListener.
				indicator.indicate(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		starShowCase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the Gallery's own adapter, the ShowcaseAdapter filled by
				// totalListener.
				Adapter baseAdapter = (Adapter) parent.getAdapter();
				TotalFansRank fr = (TotalFansRank) baseAdapter
						.getItem(position);
				FansDetailActivity.actionShow(_activity, fr.uid, false);
			}

		});

		adapter = new RankingAdapter(_activity);
		rankingList.refreshableView.setAdapter(adapter);
		rankingList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling the list fetches the next page; with no user logged in it only shows the
				// login tip.
				loadFansData();
			}
		});
	}

	private void findView() {
		navigation = (ImageButton) findViewById(R.id.navigation);
		search = (ImageButton) findViewById(R.id.search);
		View header = findViewById(R.id.header);
		starShowCase = (Gallery) header.findViewById(R.id.showcase);
		indicator = (IndicateView) header.findViewById(R.id.indicator);
		license = (TextView) header.findViewById(R.id.license);
		totalRankingMore = (Button) header.findViewById(R.id.more);
		totalHeads = new ImageView[8];
		totalHeads[0] = (ImageView) header.findViewById(R.id.total_head1);
		totalHeads[1] = (ImageView) header.findViewById(R.id.total_head2);
		totalHeads[2] = (ImageView) header.findViewById(R.id.total_head3);
		totalHeads[3] = (ImageView) header.findViewById(R.id.total_head4);
		totalHeads[4] = (ImageView) header.findViewById(R.id.total_head5);
		totalHeads[5] = (ImageView) header.findViewById(R.id.total_head6);
		totalHeads[6] = (ImageView) header.findViewById(R.id.total_head7);
		totalHeads[7] = (ImageView) header.findViewById(R.id.total_head8);
		loginTip = (TextView) findViewById(R.id.login);
		rankingList = (PullToRefreshListView) findViewById(R.id.ranking_list);
		rankingList.setMode(2);
	}

	// 加载总排行榜
	public void loadTotalData() {
		// A new task starts only when none exists or the last one is not running, so a call while
		// a load is running is ignored.
		if (totalTask == null
				|| totalTask.getStatus() != AsyncTask.Status.RUNNING) {
			// No parameters are added for this endpoint; the map is only made non-null before the
			// request is sent.
			Map<String, Object> params = totalRequest.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				totalRequest.getApiInfo().setParams(params);
			}
			showProgress("数据加载中...");
			totalTask = new HttpTask(_activity, totalListener);
			totalTask.execute(totalRequest);
		}
	}

	// 加载粉丝排行榜
	private void loadFansData() {
		if (Constant.currentUser == null) {
			loginTip.setVisibility(View.VISIBLE);
		} else {
			if (fansTask == null
					|| fansTask.getStatus() != AsyncTask.Status.RUNNING) {
				Map<String, Object> params = fansRequest.getApiInfo()
						.getParams();
				if (params == null) {
					params = new HashMap<String, Object>();
					fansRequest.getApiInfo().setParams(params);
				}
				// Page number, page size 20 and the user's access token fill the first three
				// parameter names from FANS_RANKING_FANS_PARAMS, in that order.
				params.put(ApiConfig.FANS_RANKING_FANS_PARAMS[0], page);
				params.put(ApiConfig.FANS_RANKING_FANS_PARAMS[1], 20);
				params.put(ApiConfig.FANS_RANKING_FANS_PARAMS[2],
						Constant.currentUser == null ? "" : Constant
								.currentUser.accessToken);

				fansTask = new HttpTask(_activity, fansListener);
				fansTask.execute(fansRequest);
			}
		}
	}

	private BaseTask.TaskListener fansListener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			rankingList.onRefreshComplete();
			if (result.status == TaskResult.STATUS_OK) {
				// Rows are appended, not replaced, so each successful pull extends the list by one
				// page before page advances.
				adapter.addData((List) result.collectionData);
				adapter.notifyDataSetChanged();
				page++;
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			rankingList.onRefreshComplete();
		}
	};

	private BaseTask.TaskListener totalListener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			_activity.dismisProgress();
			if (result.status == TaskResult.STATUS_OK) {
				// The same raw JSON is parsed twice: parseJsons feeds the showcase and the
				// indicator size, parseJsonForTotal feeds the head slots.
				List<TotalFansRank> fansRanks = TotalFansRank
						.parseJsons(result.rawData);
				scAdapter.setData(fansRanks);
				indicator.setIndicateSize(fansRanks.size());
				scAdapter.notifyDataSetChanged();
				List<TotalFansRank> fansRanksTotal = TotalFansRank
						.parseJsonForTotal(result.rawData);
				setTotalHead(fansRanksTotal);
			}
			isLoadError = false;
		}

		@Override
		public void onError(int errorCode, String msg) {
			_activity.dismisProgress();
			Toast.makeText(_activity, "加载排行榜出错", Toast.LENGTH_LONG).show();
			isLoadError = true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled and super is skipped, so Activity's default back handling
		// does not run for this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation:
			MainActivity.slidingView.showLeftOrMain();
			break;
		case R.id.search:
			FansSearchActivity.actionShow(_activity,
					"FansRankingActivity");
			break;
		case R.id.login:
			LgLoginActivity.actionShow(_activity);
			break;
		case R.id.more:
			// A null idol id makes FansRankingListActivity load the total ranking list rather than
			// one idol's fans list.
			FansRankingListActivity.actionShow(this, null);
			break;
		case R.id.total_head1:
		case R.id.total_head2:
		case R.id.total_head3:
		case R.id.total_head4:
		case R.id.total_head5:
		case R.id.total_head6:
		case R.id.total_head7:
		case R.id.total_head8:
			// The tag was set in setTotalHead; slots with no entry are invisible and so receive no
			// taps.
			TotalFansRank fr = (TotalFansRank) v.getTag();
			FansDetailActivity.actionShow(_activity, fr.uid, false);
			break;

		case R.id.license:
			LgRegesterAgreementActivity.actionShow(_activity, 2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before normal dispatch for every touch: raw screen coordinates are tested against
		// the showcase's on-screen rectangle, edges included, and the sliding view receives the
		// showcase while the touch is inside it and null otherwise.
		Rect viewRect = new Rect();
		starShowCase.getGlobalVisibleRect(viewRect);
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		if (x >= viewRect.left && x <= viewRect.right && y >= viewRect.top
				&& y <= viewRect.bottom) {
			application.getLeftView().getSlidingView().setotherView(starShowCase);
		} else {
			application.getLeftView().getSlidingView().setotherView(null);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogInfo.d(TAG, "onResume===============");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clears the showcase from the sliding view so it is not held once this screen leaves the
		// foreground.
		application.getLeftView().getSlidingView()
				.setotherView(null);
	}
}
