/*
 * Shows a pull-to-refresh list of forum posts for the pid passed in the launching Intent. onCreate
 * builds one TaskRequest, and refresh() and loadData() write its parameters into the request's
 * ApiInfo before starting an HttpTask; both skip the call while the previous task is still
 * running. A pull from the top runs refresh(), whose listener replaces the adapter's posts, while
 * a pull from the bottom runs loadData(), whose listener appends the page after the adapter's max
 * id. Both listeners end the list's refreshing state on success and on error.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sybeno.superidol.MediaService;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.SquareOtherAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.SquareTrend;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.List;
import java.util.Map;

//活动论坛
public class ActiveForumActivity extends BaseActivity {

    private TextView title;

    private PullToRefreshListView forumList;

    private TaskRequest<SquareTrend> request;

    private HttpTask task;

    private SquareOtherAdapter adapter;

    private String pid;

    private static final String TAG = "ActiveForumActivity";

    /**
     * Starts this screen for one pid, passed as the "pid" extra that onCreate reads back.
     */
    public static void actionShow(Context fromAct, String pid) {
        Intent intent = new Intent(fromAct, ActiveForumActivity.class);
        intent.putExtra("pid", pid);
        fromAct.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_forum);

        // A missing extra leaves pid null, and that null is later put into the request parameters
        // as is.
        pid = getIntent().getStringExtra("pid");
        findViews();
        setListener();

        // The ApiInfo is keyed by ACTIVE_FORUM_PARAMS; refresh() and loadData() fill its first
        // five keys before each call.
        request = new TaskRequest<>(new ApiInfo("http://api.example/api", "/fans/feed_topic", ApiConfig.ACTIVE_FORUM_PARAMS),
                SquareTrend.class, TaskResult.TYPE_COLLECTION);

        forumList.showHeadView();
        refresh();
    }

    private void findViews() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        forumList = (PullToRefreshListView) findViewById(R.id.forum_list);

        // The adapter is only created here and is attached to the list in setListener, so
        // findViews must run first.
        adapter = new SquareOtherAdapter(_activity, false);
    }

    private void setListener() {
        forumList.refreshableView.setAdapter(adapter);

        forumList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull direction picks the call: from the top reloads the first page,
                // otherwise the next page is appended.
                if (forumList.hasPullFromTop()) {
                    refresh();
                } else {
                    loadData();
                }
            }
        });
    }

    private void loadData() {

        // Skips a second request while one is running; the running task's listener still calls
        // onRefreshComplete, so the list does not stay stuck refreshing.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            Map<String, Object> params = request.getApiInfo().getParams();

            // A logged-in user with a token sends the token and an empty first value; otherwise
            // the idol id stored by IOUtils is sent with an empty token.
            if (Constant.currentUser != null && !TextUtils.isEmpty(Constant.currentUser.accessToken)) {
                params.put(ApiConfig.ACTIVE_FORUM_PARAMS[0], "");
                params.put(ApiConfig.ACTIVE_FORUM_PARAMS[1], Constant.currentUser.accessToken);
            } else {
                params.put(ApiConfig.ACTIVE_FORUM_PARAMS[0], IOUtils.readIdolsId(_activity));
                params.put(ApiConfig.ACTIVE_FORUM_PARAMS[1], "");
            }

            params.put(ApiConfig.ACTIVE_FORUM_PARAMS[2], pid);
            // 20 is sent under the fourth key and adapter.getMaxId() under the fifth, so each
            // load-more call continues after the last post already shown.
            params.put(ApiConfig.ACTIVE_FORUM_PARAMS[3], 20);
            params.put(ApiConfig.ACTIVE_FORUM_PARAMS[4], adapter.getMaxId());

            task = new HttpTask(_activity, loadMoreListener);
            task.execute(request);
        }
    }

    private void refresh() {

        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            Map<String, Object> params = request.getApiInfo().getParams();
            if (Constant.currentUser != null && !TextUtils.isEmpty(Constant.currentUser.accessToken)) {
                params.put(ApiConfig.ACTIVE_FORUM_PARAMS[0], "");
                params.put(ApiConfig.ACTIVE_FORUM_PARAMS[1], Constant.currentUser.accessToken);
            } else {
                params.put(ApiConfig.ACTIVE_FORUM_PARAMS[0], IOUtils.readIdolsId(_activity));
                params.put(ApiConfig.ACTIVE_FORUM_PARAMS[1], "");
            }

            params.put(ApiConfig.ACTIVE_FORUM_PARAMS[2], pid);
            params.put(ApiConfig.ACTIVE_FORUM_PARAMS[3], 20);
            // An empty fifth value gives no max-id cursor, so refresh fetches from the start.
            params.put(ApiConfig.ACTIVE_FORUM_PARAMS[4], "");

            task = new HttpTask(_activity, refreshListener);
            task.execute(request);
        }
    }

    private BaseTask.TaskListener refreshListener = new BaseTask.TaskListener() {
        @Override
        public void onPostResult(TaskResult result) {
            // Called before the status check so the list leaves its refreshing state even when the
            // result is not OK.
            forumList.onRefreshComplete();
            if (result.status == TaskResult.STATUS_OK) {
                // setData replaces the list, so a refresh drops every page loaded before it.
                adapter.setData((List<SquareTrend>) result.collectionData);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            forumList.onRefreshComplete();
        }
    };

    private BaseTask.TaskListener loadMoreListener = new BaseTask.TaskListener() {
        @Override
        public void onPostResult(TaskResult result) {
            forumList.onRefreshComplete();
            if (result.status == TaskResult.STATUS_OK) {
                // addData appends, so each page lands after the posts already shown.
                adapter.addData((List<SquareTrend>) result.collectionData);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            forumList.onRefreshComplete();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void bindMediaService() {
        super.bindMediaService();
        Intent service = new Intent(this, MediaService.class);
        // Binds through the application context with conn; unbindMediaService must unbind that
        // same conn from that same context.
        getApplicationContext().bindService(service, conn, BIND_AUTO_CREATE);
    }

    @Override
    protected void unbindMediaService() {
        super.unbindMediaService();
        getApplicationContext().unbindService(conn);
    }
}
