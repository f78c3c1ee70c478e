/*
 * Shows the attenders of one activity in a pull-to-refresh list and lets the user edit a remark
 * for each attender in a bottom panel. onCreate builds the views and hands the shared
 * listAttenders to the adapter, then loadData fills it from the server, either replacing it or
 * appending the next page. showSoftKeyboad picks an attender and opens the panel with its remark.
 * The confirm button then calls updateRemark, which writes the remark back into that same attender
 * object and redraws the list.
 */
package com.sybeno.superidol.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.ActiveManageAttendersAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.AttenderBean;
import com.sybeno.superidol.request.ActiveManageUserListRequest;
import com.sybeno.superidol.request.ActiveUpdateRemarkRequest;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActiveManagerAttendersActivity extends BaseActivity {
	private View mainLayout;
	private PullToRefreshListView mRefreshListView;
	private View bottomLayout;
	private EditText mEditText;
	private Button btnClose, btnConfirm;
	
	/**
	 * Both ids come from the launching intent and are sent with every list and remark request.
	 */
	private String activeId, mPID;
	/**
	 * Attender being edited; it stays null until showSoftKeyboad runs, so confirm does nothing
	 * before then.
	 */
	private AttenderBean mAttender;
	private ActiveManageAttendersAdapter attenderAdapter;
	private ActiveManageUserListRequest activeManageUserListRequest;
	private ActiveUpdateRemarkRequest activeUpdateRemarkRequest;
	/**
	 * The adapter holds this exact list instance, so it is changed in place and followed by
	 * notifyDataSetChanged, never reassigned.
	 */
	List<AttenderBean> listAttenders;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_manager_attends);
		activeId = getIntent().getStringExtra("activeId");
		mPID = getIntent().getStringExtra("pid");
		mainLayout = findViewById(R.id.mainLayout);
		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRefreshListView = (PullToRefreshListView)findViewById(R.id.listAttenders);
		listAttenders = new ArrayList<AttenderBean>();
		attenderAdapter = new ActiveManageAttendersAdapter(listAttenders, this);
		mRefreshListView.getRefreshableView().setAdapter(attenderAdapter);
		mEditText = (EditText)findViewById(R.id.etRemark);
		bottomLayout = findViewById(R.id.bottomLayout);
		btnClose = (Button)findViewById(R.id.btnClose);
		btnConfirm = (Button)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mAttender != null) {
					updateRemark();
				}
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.GONE);
				hideInputMethod(mEditText);
			}
		});
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling from the top sends an empty maxId, which reloads from the start. Pulling
				// from the bottom sends the id of the last attender, so a list ending in id "57"
				// calls loadData("57") for the next page. An empty list still sends "", which
				// reloads.
				String maxId = "";
				if (mRefreshListView.hasPullFromTop()) {
					loadData(maxId);
				}
				else {
					if (listAttenders.size() != 0) {
						maxId = listAttenders.get(listAttenders.size()-1).id;
					}
					loadData(maxId);
				}
				
			}
		});
		// First load on open uses an empty maxId, so it replaces the list.
		loadData("");
	}
	
	protected void updateRemark() {
		showProgress("提交中...");
		// The raw text is sent here, while the success handler stores the trimmed text locally.
		activeUpdateRemarkRequest = new ActiveUpdateRemarkRequest(this, activeId, mPID, mAttender.user.id, mEditText.getText().toString());
		new HttpAsyncTask(this, new OnUICallback() {
			
			@Override
			public void onProgress(int process, String errorMessage) {
				// On failure the panel stays open with the text still in it, so the user can
				// confirm again.
				_activity.showToast(errorMessage);
				dismisProgress();
			}
			
			@Override
			public void onGetResult(BaseRequest result) {
				dismisProgress();
				_activity.showToast("备注修改成功");
				bottomLayout.setVisibility(View.GONE);
				hideInputMethod(mEditText);
				mAttender.remark = mEditText.getText().toString().trim();
				attenderAdapter.notifyDataSetChanged();
			}
		}).execute(activeUpdateRemarkRequest);
		
	}

	// An empty maxId reloads the list from the start; otherwise the next page is appended.
	private void loadData(final String maxId) {
		activeManageUserListRequest = new ActiveManageUserListRequest(this, activeId, mPID, maxId);
		new HttpAsyncTask(this, new OnUICallback() {
			
			@Override
			public void onProgress(int process, String errorMessage) {
				// A failed load only stops the refresh indicator and leaves the list as it was.
				mRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onGetResult(BaseRequest result) {
				mRefreshListView.onRefreshComplete(true);
				ActiveManageUserListRequest actualResult = (ActiveManageUserListRequest) result;
				// A null result changes nothing, while an empty result still clears the list on a
				// reload and shows a notice.
				if (actualResult.mAttenderBeans != null) {
					// The maxId captured for this call decides the case: empty clears and refills
					// the list, anything else appends.
					if (StringUtils.isEmpty(maxId)) {
						if (actualResult.mAttenderBeans.size() ==0) {
							BaseActivity._activity.showToast("亲，您发布的活动暂无人参加，请耐心等待哦");
						}
						listAttenders.clear();
						listAttenders.addAll(actualResult.mAttenderBeans);
					}
					else if(!StringUtils.isEmpty(maxId)) {
						if (actualResult.mAttenderBeans.size() ==0) {
							BaseActivity._activity.showToast("没有更多参与人了哦");
						}
						listAttenders.addAll(actualResult.mAttenderBeans);
					}
					attenderAdapter.notifyDataSetChanged();
				}
			}
		}).execute(activeManageUserListRequest);
	}

	public void showSoftKeyboad(AttenderBean attender) {
		this.mAttender = attender;
		if (bottomLayout.getVisibility() != View.VISIBLE) {
			bottomLayout.setVisibility(View.VISIBLE);
		}
		// Requires a non-null remark, since its length places the cursor at the end of the text.
		mEditText.setText(mAttender.remark);
        mEditText.setSelection(mAttender.remark.length());
        mEditText.requestFocus();
        showInputMethod(mEditText);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
			// While the remark panel is open, Back only closes it and the activity stays.
			if(bottomLayout.getVisibility() == View.VISIBLE)
			{
				bottomLayout.setVisibility(View.GONE);
				handle = true;
			}
			else {
				handle = super.onKeyDown(keyCode, event);
			}
		}
		else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;	
	}

	@Override
	protected void onPause() {
		// The analytics session is paused and resumed together with the activity lifecycle.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	
}
