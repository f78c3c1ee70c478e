/*
 * Paged ranking list opened from the ranking screen: a null idolId selects the total ranking
 * endpoint, otherwise that idol's fans ranking. Each load sends the page number and a page size of
 * 20 plus the user's id or access token, and the listener parses the raw JSON with a Fans instance
 * that also yields the user's own rank for the header. Rows accumulate in the adapter and page
 * advances only after a successful response.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.RankingListAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.Fans;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 英雄榜 -> 总榜单 -> 更多
 */
public class FansRankingListActivity extends BaseActivity {
	private ImageButton backBtn;
	private PullToRefreshListView rankingList;
	private RankingListAdapter adapter;
	private View header;
	private TextView rankingSequence;
	private TaskRequest<Fans> request;
	private HttpTask task;
	private int page = 1;

	private String idolId;

	/**
	 * Callers pass null for the total list or an idol id for that idol's fans list; onCreate reads
	 * it back under the same "idolId" key.
	 */
	public static void actionShow(Context fromAct,
			String idolId) {
		Intent intent = new Intent(fromAct, FansRankingListActivity.class);
		intent.putExtra("idolId", idolId);
		fromAct.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_ranking_list);

		idolId = getIntent().getStringExtra("idolId");
		findView();
		setListener();

		// 初始化请求对象
		if (idolId == null) {
			// Endpoint and parameter list are chosen once here; loadData branches on the same
			// idolId null test to fill the matching keys.
			request = new TaskRequest<Fans>(new ApiInfo(
					"http://api.example/api", "/top/tatol_top_list",
					ApiConfig.FANS_RANKING_TOTOAL_LIST_PARAMS), Fans.class,
					TaskResult.TYPE_RAW);
		} else {
			request = new TaskRequest<Fans>(new ApiInfo(
					"http://api.example/api", "/top/fans_top_list",
					ApiConfig.FANS_RANKING_FANS_LIST_PARAMS), Fans.class, TaskResult.TYPE_RAW);
		}
		rankingList.showHeadView();
		loadData();
	}

	private void findView() {
		backBtn = (ImageButton) findViewById(R.id.back);

		rankingList = (PullToRefreshListView) findViewById(R.id.ranking);
		rankingList.setMode(2);
		// The header holding the user's own rank is added before setListener sets the adapter, so
		// the ListView wraps the adapter and counts this row in item positions.
		header = getLayoutInflater().inflate(R.layout.ranking_list_header,
				null);
		rankingSequence = (TextView) header.findViewById(R.id.rank_squence);
		rankingList.refreshableView.addHeaderView(header);
	}

	private void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new RankingListAdapter(_activity);
		rankingList.refreshableView.setAdapter(adapter);
		rankingList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData();
			}
		});

		rankingList.refreshableView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Adapter baseAdapter = (Adapter) parent
								.getAdapter();
						Fans fans = (Fans) baseAdapter.getItem(position);
						// A tap on a header row yields a null item from the wrapping adapter, so
						// it opens nothing.
						if (fans == null) {
							return;
						}
						FansDetailActivity.actionShow(_activity, fans.id, false);
					}
				});
	}

	private void loadData() {
		// Skipped while a load is already running, so repeated pulls during a request send nothing
		// extra.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			Map<String, Object> params = request.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				request.getApiInfo().setParams(params);
			}
			if (idolId == null) {
				// Total list: the user's id, or an empty string when logged out, then page and
				// page size 20.
				params.put(ApiConfig.FANS_RANKING_TOTOAL_LIST_PARAMS[0],
						Constant.currentUser == null ? "" : Constant.currentUser.id);
				
				params.put(ApiConfig.FANS_RANKING_TOTOAL_LIST_PARAMS[1], page);
				params.put(ApiConfig.FANS_RANKING_TOTOAL_LIST_PARAMS[2], 20);
			} else {
				// Fans list: access token (empty when logged out), idol id, page and page size 20,
				// in that order.
				params.put(ApiConfig.FANS_RANKING_FANS_LIST_PARAMS[0], Constant.currentUser == null ? "" : Constant.currentUser.accessToken);
				params.put(ApiConfig.FANS_RANKING_FANS_LIST_PARAMS[1], idolId);
				params.put(ApiConfig.FANS_RANKING_FANS_LIST_PARAMS[2], page);
				params.put(ApiConfig.FANS_RANKING_FANS_LIST_PARAMS[3], 20);
			}
			task = new HttpTask(_activity, listener);

			task.execute(request);
		}
	}

	private BaseTask.TaskListener listener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			rankingList.onRefreshComplete();
			if (result.status == TaskResult.STATUS_OK) {
				Fans f = new Fans();
				List<Fans> data = f.parseJsons(result.rawData);

				// myRanking is read from the same Fans instance that parsed the response, after
				// the parse.
				setMyRanking(f.myRanking);
				adapter.addData(data);
				adapter.notifyDataSetChanged();
				page++;
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			rankingList.onRefreshComplete();
		}
	};

	//设置我的排名
	private void setMyRanking(int ranking) {
		// A rank of 0 removes the header row; any other rank fills it.
		if(ranking == 0){
			rankingList.refreshableView.removeHeaderView(header);
		}else{
			String ranking_my = getString(R.string.my_ranking, ranking);
			SpannableString ss = new SpannableString(ranking_my);
			// All three spans run from index 7 up to, but not including, the last character of the
			// formatted text, coloring it red, sizing it 25 dip (the true flag) and making it bold
			// italic.
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 7, ranking_my.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan(25, true), 7, ranking_my.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 7,ranking_my.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			rankingSequence.setText(ss);
		}
	}
}
