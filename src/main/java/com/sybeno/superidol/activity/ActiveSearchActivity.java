/*
 * Searches activities by keyword and shows the results in a pull-to-refresh list. A button tap
 * runs a fresh search from page 1 with a cleared list, and pulling the list asks for the next page
 * with the stored keyword. The shared listener appends each page to the adapter and advances the
 * page counter. At most one request runs at a time; a new one is ignored while another is in
 * progress, and a running one is cancelled when the screen is destroyed.
 */
package com.sybeno.superidol.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.ActiveOtherAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.ActiveBean;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveSearchActivity extends BaseActivity {
	private PullToRefreshListView resultList;
	private ImageButton btnBack;
	private ImageButton goSearch;
	private EditText keyEdit;
	private HttpTask searchTask;
	private TaskRequest<ActiveBean> searchRequest;
	private int page = 1;
	private String keyword;
	private ActiveOtherAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_search);
		adapter = new ActiveOtherAdapter(this);
		findViews();
		setListeners();
		// One request object is reused for every search; only its parameter map changes between
		// calls.
		searchRequest = new TaskRequest<ActiveBean>(
				new ApiInfo("http://api.service.example/api", "/activity/search",
						ApiConfig.ACTIVITY_SEARCH_PARAMS,
						1), ActiveBean.class,
				TaskResult.TYPE_COLLECTION);
	}
	
	
	private void findViews() {
		resultList = (PullToRefreshListView) findViewById(R.id.result_list);
		btnBack = (ImageButton) findViewById(R.id.back);
		goSearch = (ImageButton) findViewById(R.id.go_search);
		keyEdit = (EditText) findViewById(R.id.search_keyword);
		resultList.setMode(2);
		resultList.refreshableView.setAdapter(adapter);
	}
	
	private void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				search(keyword, false);
			}
		});
		goSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newKeyword = keyEdit.getText().toString();
				search(newKeyword, true);
			}
		});
	}
	
	/**
	 * The keyword argument is used for the query, but it is stored only on a first search;
	 * refreshes pass the stored keyword back in.
	 */
	private void search(String keyword, boolean isFirst) {
		// A call while a search is running is dropped with no feedback, so rapid taps or pulls
		// send one request.
		if (searchTask == null
				|| searchTask.getStatus() != AsyncTask.Status.RUNNING) {
			// A first search shows the progress dialog, resets paging to 1 and empties the list
			// before the request goes out.
			if (isFirst) {
				showDialog(0);
				this.keyword = keyword;
				this.page = 1;
				adapter.clearData();
			}
			Map<String, Object> params = searchRequest.getApiInfo()
					.getParams();
			// The parameter map is created once and kept on the ApiInfo, so each call overwrites
			// the same five entries.
			if (params == null) {
				params = new HashMap<String, Object>();
				searchRequest.getApiInfo().setParams(params);
			}
			params.put(ApiConfig.ACTIVITY_SEARCH_PARAMS[0], keyword);
			params.put(ApiConfig.ACTIVITY_SEARCH_PARAMS[1], this.page);
			// Page size is fixed at 20; the last two parameters are constant strings sent with
			// every search.
			params.put(ApiConfig.ACTIVITY_SEARCH_PARAMS[2], 20);
			params.put(ApiConfig.ACTIVITY_SEARCH_PARAMS[3], "_id");
			params.put(ApiConfig.ACTIVITY_SEARCH_PARAMS[4], "-1");
			searchTask = new HttpTask(_activity, listener);
			searchTask.execute(searchRequest);
		}
	}

	private BaseTask.TaskListener listener = new BaseTask.TaskListener() {
		@Override
		public void onPostResult(TaskResult result) {
			// Both the refresh indicator and the progress dialog are closed whatever the status.
			resultList.onRefreshComplete(true);
			removeDialog(0);
			if (result.status == TaskResult.STATUS_OK) {
				// An empty page gives one of two toasts: no matches when the list is still empty,
				// or no more results when earlier pages were shown.
				if (result.collectionData.size() == 0) {
					if (adapter.getCount() == 0) {
						Toast.makeText(ActiveSearchActivity._activity,
								"没有搜索到相关活动呢", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ActiveSearchActivity._activity,
								"没有更多活动结果", Toast.LENGTH_SHORT).show();
					}
				}
				adapter.addDataAtEnd((List) result.collectionData);
				adapter.notifyDataSetChanged();
				// The page advances after every successful response, even an empty one, so the
				// next pull asks for the following page.
				page++;
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			// On error the page is not advanced, so the next pull retries the same page.
			resultList.onRefreshComplete();
			removeDialog(0);
		}
	};
	
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels a search still running so its listener does not run after the screen is gone.
		if (searchTask != null
				&& searchTask.getStatus() == AsyncTask.Status.RUNNING)
			searchTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 0 is the progress dialog opened by a first search and removed by either
		// listener callback.
		case 0:
			dialog = ProgressDialog.show(_activity, "", "搜索中...");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}
	
}
