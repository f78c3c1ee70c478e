/*
 * Shows a pageable list of users for the user id in the intent; the title, the role string and the
 * request type all come from the type_attention extra. Rows live in mComments, which the adapter
 * reads directly. loadData either replaces the rows (empty maxId) or appends to them (maxId set to
 * the last row's id), then passes the list to the application's removeNotshowIdols before
 * redrawing. A pull from the top reloads the newest rows, and a pull from the bottom asks for rows
 * after the last id.
 */
package com.sybeno.superidol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.AttentionAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.request.FansDetailAttentionListRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.BottomView;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttentionActivity extends BaseActivity {
	/**
	 * Values read from the type_attention extra; they pick the title, the role string and the
	 * request type.
	 */
	public static final int TYPE_MY_ATTENTION_IDOL = 0;//我关注的
	public static final int TYPE_FANS_ATTENTION_ME = 1;
	public static final int TYPE_MY_ATTENTION_FANS = 2;

	private FansDetailAttentionListRequest request;
	private List<FriendBean> mComments;
	private AttentionAdapter attentionAdapter;
	public BottomView bottomView;
	public String friendRole ="";
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private TextView tvTitle;
	private int type_attention;
	private String userId;
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_friends);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		// Defaults to 0 when absent, which gives the idol list. A value of 0 gives role "idol"
		// with request type 0, a value of 2 gives "fans" with type 0, and any other value,
		// including 1, gives "fans" with type 1.
		type_attention = getIntent().getIntExtra("type_attention", 0);
		userId = getIntent().getStringExtra("user_id");
		if(type_attention == TYPE_MY_ATTENTION_IDOL){
			friendRole="idol";
			tvTitle.setText("我关注的偶像");
		}else if(type_attention == TYPE_MY_ATTENTION_FANS){
			friendRole="fans";
			tvTitle.setText("我关注的好友");
		}else {
			friendRole="fans";
			tvTitle.setText("关注我的");
			type = 1;
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listLetters);
		mComments = new ArrayList<FriendBean>();
		attentionAdapter = new AttentionAdapter(mComments, this);
		mPullToRefreshListView.getRefreshableView().setAdapter(attentionAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
			    // A bottom pull on an empty list sends no request.
			    if (mPullToRefreshListView.hasPullFromTop()) {
			        loadData(type, friendRole, "", true);
                } else if (!AndroidUtils.isEmpty(mComments)) {
                    // The last row's id is the paging cursor; for example, rows ending with id "3"
                    // send maxId "3".
                    String maxId = mComments.get(mComments.size() - 1).id;
                    loadData(type, friendRole, maxId, true);
                }
			}
		});
		mPullToRefreshListView.showHeadView();
		// The first load is not forced, while both pull paths pass true as isForceUpdate.
		loadData(type, friendRole, "", false);
		
	}
	
	private void loadData(int type, String friendRole, final String maxId, boolean isForceUpdate){
		// Each call builds a new request, always with an empty string as the second text argument.
		request = new FansDetailAttentionListRequest(this, friendRole, "", maxId, type, userId);
		request.isNeedLogin = true;
		request.isForceUpdate = isForceUpdate;
		new HttpAsyncTask(this, new OnUICallback(){

			@Override
			public void onProgress(int state, String message) {
				// A progress callback ends the refresh and shows the message without touching the
				// rows.
				mPullToRefreshListView.onRefreshComplete();
				_activity.showToast(message);
			}

			@Override
			public void onGetResult(BaseRequest request) {
				mPullToRefreshListView.onRefreshComplete(true);
				FansDetailAttentionListRequest msgRequest = (FansDetailAttentionListRequest)request;
				// A null friend list leaves the rows and the adapter unchanged.
				if(msgRequest.mFriends!=null){
					// An empty maxId means a reload from the top, so the old rows are replaced
					// instead of appended to.
					if(StringUtils.isEmpty(maxId)){//最新的
						mComments.clear();
						mComments.addAll(msgRequest.mFriends);
						//如果加载最新好友 没有返回数据,则表示没有新的好友了
						if (msgRequest.mFriends.size() == 0)
						    _activity.showToast("暂无最新好友");
					}else{
					    mComments.addAll(msgRequest.mFriends);
					    if (msgRequest.mFriends.size() == 0)
					        _activity.showToast("没有更多好友了哦");
					}
					// The filter runs on the whole merged list after every load, before the
					// adapter is told to redraw.
					application.removeNotshowIdols(mComments);
					attentionAdapter.notifyDataSetChanged();
				}
				
			}
			
		}).execute(request);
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

}
