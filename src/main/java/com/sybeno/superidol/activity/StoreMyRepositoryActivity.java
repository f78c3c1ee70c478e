/*
 * Shows the signed-in user's bag of props in a pull-to-refresh list, along with their gold balance
 * and prop count, and lets them clear all expired items. onCreate wires the buttons, runs findView
 * to build the list and adapter, and starts the first page load. The adapter fetches pages and
 * reports to listener, which fills the header texts and moves the adapter's page forward. The
 * clear button asks for confirmation and then runs clear(), which posts a delete request. On
 * success, clearListener resets the adapter to page 1 and loads again, so the list reflects what
 * is left.
 */
package com.sybeno.superidol.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.PropsAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.Props;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的背包界面
 */
public class StoreMyRepositoryActivity extends BaseStoreActivity {

	private PullToRefreshListView list;
	private PropsAdapter adapter;
	private TextView myAccount;
	private TextView propsCount;
	private TaskRequest<Props> clearRequest;
	private HttpTask clearTask;


	/**
	 * Opens this screen from any Context with no extras, since everything it shows is fetched
	 * after launch.
	 */
	public static void actionShow(Context fromAct) {
		Intent intent = new Intent(fromAct, StoreMyRepositoryActivity.class);
		fromAct.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_my_repository);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The negative button's listener is empty, so Cancel only closes the dialog; only the
		// positive button reaches clear().
		findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setMessage("确定清除所有过期物品吗?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton("清除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clear();
					}
				});
				builder.show();
			}
		});
		// findView must come first because it creates list and adapter; showHeadView and loadData
		// would hit null fields otherwise.
		findView();
		list.showHeadView();
		adapter.loadData();

		// Built once here and reused by every clear() call, so the params map it owns persists
		// between clears and is refilled each time.
		clearRequest = new TaskRequest<Props>(new ApiInfo("https://api.mall-service.example/api", "/mall/delete",
				ApiConfig.STORE_DELETE_PARAMS), Props.class, TaskResult.TYPE_RAW);
	}

	/**
	 * Binds the header texts and the gold-purchase button, then gives the adapter the shared
	 * listener so its fetched pages land in onPostResult below.
	 */
	private void findView() {
		list = (PullToRefreshListView) findViewById(R.id.props_list);
		myAccount = (TextView) findViewById(R.id.my_account);
		propsCount = (TextView) findViewById(R.id.my_props);
		list.setMode(2);
		findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, StorePurchaseGoldActivity.class);
				startActivity(intent);
			}
		});
		adapter = new PropsAdapter(_activity);
		adapter.init(listener);
		list.refreshableView.setAdapter(adapter);

		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				adapter.loadData();
			}
		});
	}

	/**
	 * Handles each page the adapter fetches; the refresh spinner is stopped on both success and
	 * error, so a failed load never leaves it spinning.
	 */
	private BaseTask.TaskListener listener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			list.onRefreshComplete();
			if (result.status == TaskResult.STATUS_OK) {
				// The count and gold come from static fields on Props, not from the result object,
				// so they show whatever the last parsed response stored there.
				propsCount.setText(getString(R.string.my_props, Props.total));
				myAccount.setText(Props.gold + "");
				adapter.setData((List<Props>) result.collectionData);
				adapter.notifyDataSetChanged();
				// The page counter only advances after a successful load; a failed load retries
				// the same page on the next refresh.
				adapter.page++;
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			list.onRefreshComplete();
		}
	};

	/**
	 * After a successful delete the page counter goes back to 1 before reloading, so the list
	 * restarts from the first page instead of continuing after the old last page.
	 */
	private BaseTask.TaskListener clearListener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			dismisProgress();
			if (result.status == TaskResult.STATUS_OK) {
				adapter.page = 1;
				adapter.loadData();
			}
		}

		@Override
		public void onError(int errorCode, String msg) {
			dismisProgress();
		}
	};

	/**
	 * Sends the delete-expired request with the user's access token and shows a progress dialog
	 * until clearListener closes it.
	 */
	private void clear() {
		// A second tap while a clear is still RUNNING is ignored, so at most one delete request is
		// in flight from this screen.
		if (clearTask == null || clearTask.getStatus() != AsyncTask.Status.RUNNING) {
			showProgress("正在清理...");
			// The params map is created lazily the first time and stored back on the ApiInfo;
			// later calls reuse it and only overwrite the token entry.
			Map<String, Object> params = clearRequest.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				clearRequest.getApiInfo().setParams(params);
			}
			// The first name in STORE_DELETE_PARAMS carries the access token; with no logged-in
			// user an empty string is sent instead.
			params.put(ApiConfig.STORE_DELETE_PARAMS[0],
					Constant.currentUser == null ? "" : Constant.currentUser.accessToken);
			clearTask = new HttpTask(_activity, clearListener);
			clearTask.execute(clearRequest);
		}
	}
}
