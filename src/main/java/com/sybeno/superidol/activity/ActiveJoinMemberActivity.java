/*
 * Lists the members of one activity in two grids, idols and fans, showing either those interested
 * or those who joined depending on the isInterest extra. onCreate reads the extras, findView sets
 * the labels, and setListeners creates the adapters and two TaskRequests with the same path and
 * key set, so these three must run in that order before any load. Idols and the first fan page
 * then load at once through separate HttpTasks. Idols are fetched without a cursor and replaced on
 * every load; fans are paged 40 at a time by the adapter's max id. A pull from the top reloads
 * both grids, a pull from the bottom appends the next fan page, and onDestroy cancels any task
 * still running.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.JoinMemberGridViewAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.JoinMember;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//查看更多活动成员
public class ActiveJoinMemberActivity extends BaseActivity {
    private PullToRefreshScrollView refreshScroll;
    private ImageButton btnBack;
    private GridView idolGrid, userGrid;
    private TextView idolTag, userTag;
    private TextView noMemberTip;
    private LinearLayout fansRegion, idolRegion;

    private JoinMemberGridViewAdapter idolAdapter, userAdapter;

    private boolean isInterest; //true:查看活动感兴趣的成员;false:查看参加活动的成员

    /**
     * activeId selects the activity for both requests; mPID is sent with every request as the
     * sixth parameter.
     */
    private String activeId, mPID;

    /**
     * One task per grid, so the idol and fan loads run at the same time and each guard only checks
     * its own task.
     */
    private HttpTask idolTask, userTask;

    private TaskRequest<JoinMember> idolRequest, userRequest;

    /**
     * Passes the activity id, pid and mode as extras that onCreate reads back.
     */
    public static void actionShow(Context fromAct, String actId, String pid, boolean isInteresting) {
        Intent intent = new Intent(fromAct, ActiveJoinMemberActivity.class);
        intent.putExtra("activeId", actId);
        intent.putExtra("pid", pid);
        intent.putExtra("isInterest", isInteresting);
        fromAct.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_join_member);

        Intent intent = getIntent();

        // A missing extra defaults to true, which shows the interested lists.
        isInterest = intent.getBooleanExtra("isInterest", true);

        activeId = intent.getStringExtra("activeId");

        mPID = getIntent().getStringExtra("pid");

        findView();

        setListeners();

        // Both loads start together and each listener calls onRefreshComplete, so the refreshing
        // state ends when the first of them returns.
        loadIdolData(activeId);
        // isRefresh true sends an empty max id, so the first fan page is fetched.
        loadUserData(activeId, userTaskListener, true);
    }

    private void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        idolAdapter = new JoinMemberGridViewAdapter(this, true);
        userAdapter = new JoinMemberGridViewAdapter(this, false);

        idolGrid.setAdapter(idolAdapter);
        userGrid.setAdapter(userAdapter);

        idolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the grid's own adapter, so the position maps to the member
                // shown there.
                JoinMember item = (JoinMember) ((Adapter) parent.getAdapter()).getItem(position);

                IdolDetailActivity.actionShow(ActiveJoinMemberActivity._activity, item.id, true);
            }
        });

        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JoinMember item = (JoinMember) ((Adapter) parent.getAdapter()).getItem(position);
                if (item != null) {
                    // Opens fan details only when the adapter returns an item for that position.
                    FansDetailActivity.actionShow(ActiveJoinMemberActivity._activity, item.id, true);
                }
            }
        });

        // Idols and fans use separate TaskRequest and ApiInfo objects with the same endpoint, so
        // each load writes its parameters into its own ApiInfo.
        idolRequest = new TaskRequest<>(new ApiInfo("http://api.example/api",
                isInterest ? "/activity/get_interested" : "/activity/get_join",
                isInterest ? ApiConfig.ACTIVITY_INTERESTED_PARAMS : ApiConfig.ACTIVITY_JOIN_PARAMS,
                1),
                JoinMember.class, TaskResult.TYPE_COLLECTION);

        userRequest = new TaskRequest<>(new ApiInfo("http://api.example/api",
                isInterest ? "/activity/get_interested" : "/activity/get_join",
                isInterest ? ApiConfig.ACTIVITY_INTERESTED_PARAMS : ApiConfig.ACTIVITY_JOIN_PARAMS,
                1),
                JoinMember.class, TaskResult.TYPE_COLLECTION);

        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A top pull reloads idols and uses userRefreshTaskListener so the fan grid is
                // replaced rather than extended.
                if (refreshScroll.hasPullFromTop()) {

                    /**
                     * 下拉刷新,重新加载idol成员和用户成员
                     */
                    loadIdolData(activeId);
                    loadUserData(activeId, userRefreshTaskListener, true);
                } else {
                    // A bottom pull sends the adapter's max id and appends the next fan page
                    // through userTaskListener.
                    loadUserData(activeId, userTaskListener, false);
                }
            }
        });
    }

    private void findView() {
        refreshScroll = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll);
        btnBack = (ImageButton) findViewById(R.id.back);
        idolGrid = (GridView) findViewById(R.id.idol_grid);
        userGrid = (GridView) findViewById(R.id.user_grid);
        idolTag = (TextView) findViewById(R.id.idol_tag);
        userTag = (TextView) findViewById(R.id.user_tag);
        noMemberTip = (TextView) findViewById(R.id.no_member);
        fansRegion = (LinearLayout) findViewById(R.id.fans_region);
        idolRegion = (LinearLayout) findViewById(R.id.idol_region);

        // Labels depend on isInterest, which onCreate has already read; in the joined case the
        // no-member tip keeps its layout text.
        if (isInterest) {
            idolTag.setText(R.string.active_idol_interest);
            userTag.setText(R.string.active_fans_interest);
            noMemberTip.setText(R.string.active_interesting_none);
        } else {
            idolTag.setText(R.string.active_idol_join);
            userTag.setText(R.string.active_fans_join);
        }
    }

    /**
     * 加载idol成员数据
     *
     * @param id 活动id
     */
    private void loadIdolData(String id) {

        // Ignores the call while an idol load is still running.
        if (idolTask == null || idolTask.getStatus() != AsyncTask.Status.RUNNING) {
            Map<String, Object> params = idolRequest.getApiInfo().getParams();
            // Creates the map on first use and stores it back in the ApiInfo, so later loads write
            // into that same map.
            if (params == null) {
                params = new HashMap<>();
                idolRequest.getApiInfo().setParams(params);
            }

            // Idols are requested as type "idol" with empty third and fourth values and no max-id
            // cursor, so each load fetches from the start.
            if (isInterest) {
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[0], id);
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[1], "idol");
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[2], "");
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[3], "");
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[4], 1000);
            } else {
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[0], id);
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[1], "idol");
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[2], "");
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[3], "");
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[4], 1000);
            }
            params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[5], mPID);
            idolTask = new HttpTask(_activity, idolTaskListener);
            idolTask.execute(idolRequest);
        }
    }

    /**
     * 加载用户成员数据
     *
     * @param id 活动id
     */
    private void loadUserData(String id, BaseTask.TaskListener listener, boolean isRefresh) {
        // Ignores the call while a fan load is running, so a bottom pull during the first fan load
        // is dropped.
        if (userTask == null || userTask.getStatus() != AsyncTask.Status.RUNNING) {
            Map<String, Object> params = userRequest.getApiInfo().getParams();
            if (params == null) {
                params = new HashMap<>();
                userRequest.getApiInfo().setParams(params);
            }

            if (isInterest) {
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[0], id);
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[1], "fans");
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[2], "");

                // Loading more sends userAdapter.getMaxId() as the cursor; the second fan page,
                // for example, continues from the last fan of the first 40.
                if (!isRefresh) {
                    params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[3], userAdapter.getMaxId());
                } else {//下拉刷新,max_id参数设定为空
                    params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[3], "");
                }
                params.put(ApiConfig.ACTIVITY_INTERESTED_PARAMS[4], 40);
            } else {
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[0], id);
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[1], "fans");
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[2], "");
                if (!isRefresh) {
                    params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[3], userAdapter.getMaxId());
                } else {//下拉刷新,max_id参数设定为空
                    params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[3], "");
                }
                params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[4], 40);
            }
            params.put(ApiConfig.ACTIVITY_JOIN_PARAMS[5], mPID);
            // The listener passed in decides the outcome: userTaskListener appends,
            // userRefreshTaskListener clears and replaces.
            userTask = new HttpTask(_activity, listener);
            userTask.execute(userRequest);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels tasks still running before super.onDestroy; with AsyncTask, cancel(true) also
        // interrupts the worker thread.
        if (userTask != null && userTask.getStatus() == AsyncTask.Status.RUNNING) {
            userTask.cancel(true);
        }
        if (idolTask != null && idolTask.getStatus() == AsyncTask.Status.RUNNING) {
            idolTask.cancel(true);
        }
        super.onDestroy();
    }

    private BaseTask.TaskListener idolTaskListener = new BaseTask.TaskListener() {
        @Override
        public void onPostResult(TaskResult result) {
            refreshScroll.onRefreshComplete(true);
            if (result.status == TaskResult.STATUS_OK) {
                // An empty result hides the idol region only while the adapter holds nothing, so
                // idols from an earlier load stay visible after an empty reload.
                if (result.collectionData.size() == 0) {
                    if (idolAdapter.getCount() == 0) {
                        idolRegion.setVisibility(View.GONE);
                    }
                } else {
                    // Clears first because every idol load fetches the whole list; appending would
                    // repeat each idol.
                    idolAdapter.clearData();
                    idolRegion.setVisibility(View.VISIBLE);
                    idolAdapter.addData((List) result.collectionData);
                    idolAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            refreshScroll.onRefreshComplete();
        }
    };

    private BaseTask.TaskListener userTaskListener = new BaseTask.TaskListener() {
        @Override
        public void onPostResult(TaskResult result) {
            refreshScroll.onRefreshComplete(true);
            if (result.status == TaskResult.STATUS_OK) {
                // An empty page past the last fan keeps the fans already shown and hides the
                // region only when there are none.
                if (result.collectionData.size() == 0) {
                    if (userAdapter.getCount() == 0) {
                        fansRegion.setVisibility(View.GONE);
                    }
                } else {
                    fansRegion.setVisibility(View.VISIBLE);
                    // Appends without clearing because this listener serves the first load and the
                    // max-id pages.
                    userAdapter.addData((List) result.collectionData);
                    userAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            refreshScroll.onRefreshComplete();
        }
    };

    private BaseTask.TaskListener userRefreshTaskListener = new BaseTask.TaskListener() {
        @Override
        public void onPostResult(TaskResult result) {
            refreshScroll.onRefreshComplete(true);
            if (result.status == TaskResult.STATUS_OK) {
                if (result.collectionData.size() == 0) {
                    if (userAdapter.getCount() == 0) {
                        fansRegion.setVisibility(View.GONE);
                    }
                } else {
                    // A top pull refetches the first page, so the old fans are cleared before the
                    // new ones are added; an empty reply leaves the old list in place.
                    userAdapter.clearData();
                    fansRegion.setVisibility(View.VISIBLE);
                    userAdapter.addData((List) result.collectionData);
                    userAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            refreshScroll.onRefreshComplete();
        }
    };
}
