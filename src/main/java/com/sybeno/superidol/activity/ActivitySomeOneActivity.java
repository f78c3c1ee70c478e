/*
 * Lists activities tied to one user, in one of two modes chosen by the type extra. With type 0 the
 * screen shows two tabs, joined and interested, and each tab has its own adapter, request and page
 * counter. Any other type hides the tabs and shows the published list using the first adapter and
 * the first page counter. Tab switches and pull-to-refresh both go through loadData, which fills
 * the request's parameter map and runs at most one HttpTask at a time. The listeners append
 * results and advance their page only when rows arrive, and onDestroy cancels a task that is still
 * running.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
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

public class ActivitySomeOneActivity extends BaseActivity {

    /**
     * Opens the screen for the given user id; type 0 selects the joined and interested tabs, and
     * any other value selects the published list.
     */
    public static void actionShow(Context fromAct, String uid, int type) {
        Intent intent = new Intent(fromAct, ActivitySomeOneActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        fromAct.startActivity(intent);
    }

    /**
     * Next page to fetch for the joined or published list. It starts at 1 and grows by one after
     * each page that returns rows.
     */
    private int page = 1;
    /**
     * Separate page counter for the interested tab, so switching tabs does not reset either list's
     * paging.
     */
    private int interestPage = 1;
    private String uid = "";
    private PullToRefreshListView list;
    private ActiveOtherAdapter adapter;
    private TaskRequest<ActiveBean> activeJoinRequest;
    private TaskRequest<ActiveBean> activeInterestRequest;
    /**
     * A single task shared by all three requests; loadData checks it so that only one load runs at
     * a time.
     */
    private HttpTask activeTask;
    private RadioGroup tabs;
    private ActiveOtherAdapter interestAdapter;
    private TaskRequest<ActiveBean> activePublishRequest;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_about_someone);
        uid = getIntent().getStringExtra("uid");
        // Defaults to -1 when the extra is absent, and -1 falls into the published-list branch
        // below.
        type = getIntent().getIntExtra("type", -1);
        list = (PullToRefreshListView)findViewById(R.id.result_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabs = (RadioGroup)findViewById(R.id.tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup tabs, int checkedId) {
                switch (checkedId) {
                    case R.id.join:
                        // Switching back to the joined tab only swaps the adapter; rows already
                        // loaded stay in it and nothing is fetched.
                        list.getRefreshableView().setAdapter(adapter);
                        break;
                    case R.id.interest:
                        list.getRefreshableView().setAdapter(interestAdapter);
                        // The interested list is fetched lazily, on the first switch to it, while
                        // its adapter is still empty.
                        if (interestAdapter.getCount() == 0) {
                            loadData(activeInterestRequest, interestListener, interestPage);
                        }
                        break;
                }
            }
        });
        adapter = new ActiveOtherAdapter(this);
        interestAdapter = new ActiveOtherAdapter(this);
        list.setMode(2);
        list.getRefreshableView().setAdapter(adapter);
        // Only the requests for the chosen mode are built and the others stay null; for a type
        // other than 0 the tabs are hidden, so only the published request is used.
        if (type == 0) {
            //参与的活动
            activeJoinRequest = new TaskRequest<ActiveBean>(new ApiInfo("http://api.example/api",
                "/activity/list_join", ApiConfig.ACTIVITY_SOMEONE_JOIN_PARAMS,
                1), ActiveBean.class, TaskResult.TYPE_COLLECTION);
            //感兴趣的活动
            activeInterestRequest = new TaskRequest<ActiveBean>(new ApiInfo("http://api.example/api",
            "/activity/list_interested", ApiConfig.ACTIVITY_SOMEONE_INTEREST_PARAMS), ActiveBean.class, TaskResult.TYPE_COLLECTION);
        } else {
          //发布的活动
            activePublishRequest = new TaskRequest<ActiveBean>(new ApiInfo("http://api.example/api",
                "/activity/list_publish", ApiConfig.ACTIVITY_SOMEONE_PUBLISH_PARAMS), ActiveBean.class, TaskResult.TYPE_COLLECTION);
            tabs.setVisibility(View.GONE);
        }
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh loads whichever list is showing, using that list's own page counter,
                // so each pull fetches the next page rather than reloading the first.
                if (type == 0){
                    switch (tabs.getCheckedRadioButtonId()) {
                        case R.id.join:
                            loadData(activeJoinRequest, listener, page);
                            break;
                        case R.id.interest:
                            loadData(activeInterestRequest, interestListener, interestPage);
                            break;
                    }
                } else
                    loadData(activePublishRequest, listener, page);
            }
        });
        // The first load uses the joined request in tab mode and the published request otherwise,
        // both starting at page 1.
        if (type == 0)
            loadData(activeJoinRequest, listener, page);
        else
            loadData(activePublishRequest, listener, page);
    }

    /**
     * Handles the joined list and the published list, since both share adapter and page.
     */
    private BaseTask.TaskListener listener = new BaseTask.TaskListener() {
        @Override
        public void onPostResult(TaskResult result) {
            list.onRefreshComplete(true);
            if (result.status == TaskResult.STATUS_OK) {
                // An empty page shows one of two toasts: "no activities at all" if the adapter is
                // still empty, otherwise "no more activities".
                if (result.collectionData.size() == 0) {
                    if (adapter.getCount() == 0)
                        Toast.makeText(_activity, "亲,这个人没有任何相关活动哦", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(_activity, "亲,没有更多活动了", Toast.LENGTH_SHORT).show();
                } else {
                    adapter.addDataAtEnd((List) result.collectionData);
                    adapter.notifyDataSetChanged();
                    // The page advances only after rows arrive, so an empty or failed response
                    // asks for the same page next time. For example, if pages 1 and 2 load and
                    // page 3 comes back empty, page stays at 3.
                    page++; //加载完才加一
                }
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            list.onRefreshComplete();
        }
    };

    /**
     * Mirrors the listener above, but for the interested tab's adapter and interestPage.
     */
    private BaseTask.TaskListener interestListener = new BaseTask.TaskListener() {
        @Override
        public void onPostResult(TaskResult result) {
            list.onRefreshComplete(true);
            if (result.status == TaskResult.STATUS_OK) {
                if (result.collectionData.size() == 0) {
                    if (interestAdapter.getCount() == 0)
                        Toast.makeText(_activity, "亲,这个人没有任何相关活动哦", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(_activity, "亲,没有更多活动了", Toast.LENGTH_SHORT).show();
                } else {
                    interestAdapter.addDataAtEnd((List) result.collectionData);
                    interestAdapter.notifyDataSetChanged();
                    interestPage++; //加载完才加一
                }
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            list.onRefreshComplete(true);
        }
    };

    /**
     * The page argument shadows the field, so the caller decides which counter is sent. A call
     * made while activeTask is RUNNING is dropped without any message.
     */
    private void loadData(TaskRequest<ActiveBean> request, BaseTask.TaskListener listener, int page) {
        if (activeTask == null || activeTask.getStatus() != AsyncTask.Status.RUNNING) {
            Map<String, Object> params = request.getApiInfo().getParams();
            // The ApiInfo may start without a parameter map; one is created and stored on it, so
            // later calls reuse and overwrite the same map.
            if (params == null) {
                params = new HashMap<String, Object>();
                request.getApiInfo().setParams(params);
            }
            // Every request is filled using the key names from the joined-list parameter array,
            // indexes 0 to 6. Index 0 gets "", index 1 the page, index 2 the value 20, index 3
            // "end_time" and index 4 "-1".
            params.put(ApiConfig.ACTIVITY_SOMEONE_JOIN_PARAMS[0], "");
            params.put(ApiConfig.ACTIVITY_SOMEONE_JOIN_PARAMS[1], page);
            params.put(ApiConfig.ACTIVITY_SOMEONE_JOIN_PARAMS[2], 20);
            params.put(ApiConfig.ACTIVITY_SOMEONE_JOIN_PARAMS[3], "end_time");
            params.put(ApiConfig.ACTIVITY_SOMEONE_JOIN_PARAMS[4], "-1");
            // The pid comes from the adapter of the list being loaded.
            params.put(ApiConfig.ACTIVITY_SOMEONE_JOIN_PARAMS[5],
                (request == activeInterestRequest ? interestAdapter : adapter).getPid());
            // The user id from the intent goes in the last slot, index 6.
            params.put(ApiConfig.ACTIVITY_SOMEONE_JOIN_PARAMS[6], uid);
            activeTask = new HttpTask(_activity, listener);
            activeTask.execute(request);
        }
    }

    @Override
    protected void onPause() {
        // The analytics agent's pause and resume calls are paired with the lifecycle so that time
        // on this screen is counted.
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
        // A running load is cancelled, with interruption allowed, so that it does not keep running
        // after the screen is gone.
        if (activeTask != null && activeTask.getStatus() == AsyncTask.Status.RUNNING) {
            activeTask.cancel(true);
        }
        super.onDestroy();
    }
}
