/*
 * Shows two grids of members for one trend, idols and fans, as either supporters or voters
 * depending on the "type" extra. actionShow starts it with trendId and type, and onCreate reads
 * them, binds the views, builds the adapters and one request per grid, then loads both grids. The
 * idol grid is asked for with 1000 in the fifth parameter, and its contents are replaced on each
 * non-empty result. The fans grid is asked for with 40 and either replaced or appended to,
 * depending on which of its two listeners handles the result. Each loader does nothing while its
 * previous task is still running, and grid clicks open the idol or fans detail screen.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import com.sybeno.superidol.metadata.SupportMember;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投票/获得支持成员页
 */
public class SupportMemberActivity extends BaseActivity{
    
    private String trendId;
    private GridView userGrid;
    private GridView idolGrid;
    private ImageButton btnBack;
    private PullToRefreshScrollView refreshScroll;
    private JoinMemberGridViewAdapter idolAdapter;
    private JoinMemberGridViewAdapter userAdapter;
    private HttpTask idolTask;
    private HttpTask userTask;
    private TextView userTag;
    private TextView idolTag;
    private TextView noMemberTip;
    private LinearLayout fansRegion;
    private LinearLayout idolRegion;
    private TaskRequest<SupportMember> idolRequest;
    private TaskRequest<SupportMember> userRequest;
    /**
     * 1 selects the support endpoint, parameter names and labels; any other value, including 0
     * when the extra is absent, selects the vote ones.
     */
    private int type;
    
    /**
     * A non-empty result replaces the idol grid. An empty one hides the region only if the grid is
     * already empty, so items shown earlier stay. A non-OK status changes nothing but still ends
     * the refresh.
     */
    private BaseTask.TaskListener idolTaskListener = new BaseTask.TaskListener(){
        @Override
        public void onPostResult(TaskResult result) {
            refreshScroll.onRefreshComplete(true);
            if(result.status == TaskResult.STATUS_OK){
                if(result.collectionData.size() == 0){
                    if(idolAdapter.getCount() == 0){
                        idolRegion.setVisibility(View.GONE);
                    }
                }else{
                    idolAdapter.clearData();
                    idolRegion.setVisibility(View.VISIBLE);
                    idolAdapter.addData((List) result.collectionData);
                    idolAdapter.notifyDataSetChanged();
                }
            }
            
        }
        
        @Override
        public void onError(int status,String msg) {
            refreshScroll.onRefreshComplete();
        }
    };
    
    /**
     * Appending listener, used for the first load and for bottom pulls. It never clears, so each
     * page is added after the items already shown.
     */
    private BaseTask.TaskListener userTaskListener = new BaseTask.TaskListener(){
        @Override
        public void onPostResult(TaskResult result) {
            refreshScroll.onRefreshComplete(true);
            if(result.status == TaskResult.STATUS_OK){
                if(result.collectionData.size() == 0){
                    if(userAdapter.getCount() == 0){
                        fansRegion.setVisibility(View.GONE);
                    }
                }else{
                    fansRegion.setVisibility(View.VISIBLE);
                    userAdapter.addData((List) result.collectionData);
                    userAdapter.notifyDataSetChanged();
                }
            }
            
        }
        
        @Override
        public void onError(int status,String msg) {
            refreshScroll.onRefreshComplete();
        }
    };
    
    /**
     * Listener for top pulls: same as userTaskListener, but a non-empty result clears the fans
     * grid first so the reload replaces it.
     */
    private BaseTask.TaskListener userRefreshTaskListener = new BaseTask.TaskListener(){
        @Override
        public void onPostResult(TaskResult result) {
            refreshScroll.onRefreshComplete(true);
            if(result.status == TaskResult.STATUS_OK){
                if(result.collectionData.size() == 0){
                    if(userAdapter.getCount() == 0){
                        fansRegion.setVisibility(View.GONE);
                    }
                }else{
                    userAdapter.clearData();
                    fansRegion.setVisibility(View.VISIBLE);
                    userAdapter.addData((List) result.collectionData);
                    userAdapter.notifyDataSetChanged();
                }
            }
            
        }
        
        @Override
        public void onError(int status,String msg) {
            refreshScroll.onRefreshComplete();
        }
    };
    
    /**
     * Entry point for other screens: trendId and type travel as extras and are read back in
     * onCreate.
     */
    public static void actionShow(Context  fromAct,String trendId,int type){
        Intent intent = new Intent(fromAct,SupportMemberActivity.class);
        intent.putExtra("trendId", trendId);
        intent.putExtra("type", type);
        fromAct.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_join_member);
        trendId = getIntent().getStringExtra("trendId");
        type = getIntent().getIntExtra("type", 0);
        findView();
        setListeners();
        // Both loads start at once. The fans load uses the appending listener because its adapter
        // is still empty, and isRefresh true sends an empty value in the fourth parameter.
        loadIdolData(trendId);
        loadUserData(trendId,userTaskListener,true);
    }
    
    private void setListeners(){
        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SupportMemberActivity.this.finish();
            }
        });
        
        idolAdapter = new JoinMemberGridViewAdapter(this,true);
        userAdapter = new JoinMemberGridViewAdapter(this,false);
        
        idolGrid.setAdapter(idolAdapter);
        userGrid.setAdapter(userAdapter);
        
        idolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JoinMember m = (JoinMember) parent.getAdapter().getItem(position);
                IdolDetailActivity.actionShow(_activity, m.id, true);
            }
        });
        
        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JoinMember m = (JoinMember) parent.getAdapter().getItem(position);
                FansDetailActivity.actionShow(_activity, m.id, true);
            }
        });
        
        // Each grid gets its own request, because each loader writes its parameters into its
        // request's map in place; with one shared request the idol and fans loads would overwrite
        // each other's values.
        idolRequest = new TaskRequest<SupportMember>(
                new ApiInfo("http://api.example/api",type == 1?"/idol/get_support":"/fans/get_vote",type==1?ApiConfig.SUPPORT_IDOL_PARAMS:ApiConfig.VOTE_FANS_PARAMS,1), SupportMember.class,TaskResult.TYPE_COLLECTION);
        
        userRequest = new TaskRequest<SupportMember>(
                new ApiInfo("http://api.example/api",type == 1?"/idol/get_support":"/fans/get_vote",type==1?ApiConfig.SUPPORT_IDOL_PARAMS:ApiConfig.VOTE_FANS_PARAMS,1), SupportMember.class,TaskResult.TYPE_COLLECTION);
        
        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A top pull reloads both grids, with the fans grid replaced. A bottom pull asks
                // only for more fans, appended after the current ones.
                if(refreshScroll.hasPullFromTop()){
                    loadIdolData(trendId);
                    loadUserData(trendId,userRefreshTaskListener,true);
                }else{
                    loadUserData(trendId,userTaskListener,false);
                }
            }
        });
    }
    
    private void findView(){
        refreshScroll = (PullToRefreshScrollView)findViewById(R.id.refresh_scroll);
        btnBack = (ImageButton)findViewById(R.id.back);
        idolGrid = (GridView)findViewById(R.id.idol_grid);
        userGrid = (GridView)findViewById(R.id.user_grid);
        idolTag = (TextView)findViewById(R.id.idol_tag);
        userTag = (TextView)findViewById(R.id.user_tag);
        noMemberTip = (TextView)findViewById(R.id.no_member);
        fansRegion = (LinearLayout)findViewById(R.id.fans_region);
        idolRegion = (LinearLayout)findViewById(R.id.idol_region);
        // type is set in onCreate before findView runs, so the labels match the endpoint chosen in
        // setListeners.
        if(type == 1){
            idolTag.setText(R.string.idol_support);
            userTag.setText(R.string.fans_support);
            noMemberTip.setText(R.string.support_none);
        }else{
            idolTag.setText(R.string.idol_vote);
            userTag.setText(R.string.fans_vote);
            noMemberTip.setText(R.string.vote_none);
        }
    }
    
    private void loadIdolData(String trendId){
        // While the previous idol task is still running the call is ignored, so a pull during a
        // load sends no second request.
        if(idolTask == null || idolTask.getStatus() != AsyncTask.Status.RUNNING){
            Map<String,Object> params = idolRequest.getApiInfo().getParams();
            // The map is created once, stored back on the ApiInfo and then reused and overwritten
            // by every later load.
            if(params == null){
                params = new HashMap<String, Object>();
                idolRequest.getApiInfo().setParams(params);
            }
            // Both branches fill the same five positions, differing only in which name array
            // supplies the keys; the second position is "idol" here and "fans" in loadUserData.
            if(type == 1){
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[0], trendId);
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[1], "idol");
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[2], "");
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[3], "");
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[4], 1000);
            }else{
                params.put(ApiConfig.VOTE_FANS_PARAMS[0], trendId);
                params.put(ApiConfig.VOTE_FANS_PARAMS[1], "idol");
                params.put(ApiConfig.VOTE_FANS_PARAMS[2], "");
                params.put(ApiConfig.VOTE_FANS_PARAMS[3], "");
                params.put(ApiConfig.VOTE_FANS_PARAMS[4], 1000);
            }
            idolTask = new HttpTask(_activity,idolTaskListener);
            idolTask.execute(new TaskRequest[]{idolRequest});
        }
    }
    
    private void loadUserData(String trendId,BaseTask.TaskListener listener,boolean isRefresh){
        if(userTask == null || userTask.getStatus() != AsyncTask.Status.RUNNING){
            Map<String,Object> params = userRequest.getApiInfo().getParams();
            if(params == null){
                params = new HashMap<String, Object>();
                userRequest.getApiInfo().setParams(params);
            }
            if(type == 1){
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[0], trendId);
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[1], "fans");
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[2], "");
                // A refresh sends an empty string. Otherwise the adapter's getMaxId() value goes
                // here, tying the request to the fans already loaded.
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[3], isRefresh?"":userAdapter.getMaxId());
                params.put(ApiConfig.SUPPORT_IDOL_PARAMS[4], 40);
            }else{
                params.put(ApiConfig.VOTE_FANS_PARAMS[0], trendId);
                params.put(ApiConfig.VOTE_FANS_PARAMS[1], "fans");
                params.put(ApiConfig.VOTE_FANS_PARAMS[2], "");
                params.put(ApiConfig.VOTE_FANS_PARAMS[3], isRefresh?"":userAdapter.getMaxId());
                params.put(ApiConfig.VOTE_FANS_PARAMS[4], 40);
            }
            // A new task is built for each load, since an AsyncTask instance can be executed only
            // once.
            userTask = new HttpTask(_activity,listener);
            userTask.execute(new TaskRequest[]{userRequest});
        }
    }
    /**
     * Reports pause to the analytics agent, paired with onResume.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
