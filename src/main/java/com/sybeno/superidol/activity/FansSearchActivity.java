/*
 * Lets the user search fans by nickname and lists the results in a pull-to-load list. A search
 * button click checks the keyword, empties the adapter and starts a fresh search, while a pull on
 * the list loads the next page. Both paths go through search, which writes the keyword, a page
 * size of 20 and a paging cursor into the request's parameter map and runs an HttpTask. The task's
 * listener appends the returned fans to the adapter. The request is built once in onCreate and
 * reused, so its parameter map keeps values between calls.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.FansListAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.SearchFans;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansSearchActivity extends BaseActivity{
	
	private EditText etKeyword;
	private ImageButton goSearch;
	private PullToRefreshListView resultList;
	private TaskRequest<SearchFans> request;
	private HttpTask task;
	private String keyword;
	
	private FansListAdapter adapter;
	
	/**
	 * Opens the search screen; the given value travels as the "from" extra and is handed to the
	 * list adapter in findView.
	 */
	public static void actionShow(Context fromAct,String fromSignValue){
		final Intent intent=new Intent(fromAct, FansSearchActivity.class);
		intent.putExtra("from", fromSignValue);
		fromAct.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_search);
		findView();
		setListener();
		// Built after the listeners are set, which is fine because search only runs on user
		// actions; results are decoded as a collection of SearchFans.
		request=new TaskRequest<SearchFans>(new ApiInfo("http://search.fanapp.example/api", 
				"/user/search_byname", ApiConfig.FANS_SEARCH_PARAMS), SearchFans.class, TaskResult.TYPE_COLLECTION);
	}
	
	private void findView(){
		etKeyword=(EditText) findViewById(R.id.search_keyword);
		goSearch=(ImageButton) findViewById(R.id.go_search);
		resultList=(PullToRefreshListView) findViewById(R.id.result_list);
		resultList.setMode(2);
		String fromValue=this.getIntent().getStringExtra("from");
		adapter=new FansListAdapter(this,fromValue);
		resultList.refreshableView.setAdapter(adapter);
	}
	
	private void setListener(){
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FansSearchActivity.this.finish();
			}
		});
		goSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keyword=etKeyword.getText().toString();
				// Whitespace-only input counts as empty and only shows a toast, but a valid
				// keyword is stored and sent untrimmed.
				if(keyword.trim().equals("")){
					_activity.showToast("亲,您还没有输入粉丝昵称哦");
				}else{
					showProgress("正在搜索...");
					// Clearing first means the new results replace the old list rather than being
					// appended to it.
					adapter.clear();
					search(true);
				}
			}
		});
		resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reuses the stored keyword, which is still null if no search button click has
				// happened yet.
				search(false);
			}
		});
	}
	
	private BaseTask.TaskListener listener=new BaseTask.TaskListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onPostResult(TaskResult result) {
			// Both callbacks end the pull animation and the progress dialog; a non-OK status
			// simply adds nothing.
			resultList.onRefreshComplete();
			dismisProgress();
			if(result.status == TaskResult.STATUS_OK){
				adapter.addData((List)result.collectionData);
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onError(int errorCode, String msg) {
			resultList.onRefreshComplete();
			dismisProgress();
		}
	};
	
	private void search(boolean isNew){
		// A new search cancels a running task, while a pull during a running task is dropped, so
		// two page loads never append at once.
		if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING){
			if(isNew)task.cancel(true);
			else return;
		}
		Map<String, Object> params=request.getApiInfo().getParams();
		if(params==null){
			params=new HashMap<String, Object>();
			request.getApiInfo().setParams(params);
		}
		// The cursor is empty for a new search and otherwise the adapter's largest id, so the next
		// page continues after the loaded items.
		params.put(ApiConfig.FANS_SEARCH_PARAMS[0], keyword);
		params.put(ApiConfig.FANS_SEARCH_PARAMS[1], 20);
		params.put(ApiConfig.FANS_SEARCH_PARAMS[2], isNew?"":adapter.getMaxId());
		// A fresh task each time, since an AsyncTask instance can only be executed once.
		task=new HttpTask(_activity, listener);
		task.execute(request);
	}
}
