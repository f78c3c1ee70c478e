/*
 * Lists the gold currency packs the user can buy and shows their current gold. The request is
 * built once in onCreate, and onResume reloads it every time the screen comes back to the front,
 * so the balance and packs are fresh after returning from elsewhere. Results arrive in listener,
 * which fills the adapter and reads the balance from a static field on CurrencyPack.
 */
package com.sybeno.superidol.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.CurrencyPackListAdapter;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.BaseTask;
import com.sybeno.superidol.api.HttpTask;
import com.sybeno.superidol.api.TaskRequest;
import com.sybeno.superidol.api.TaskResult;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.metadata.CurrencyPack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePurchaseGoldActivity extends BaseStoreActivity {

	private TextView tvMyAccount;
	private ListView list;
	private CurrencyPackListAdapter adapter;
	private TaskRequest<CurrencyPack> request;
	private HttpTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_purchase_gold);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvMyAccount = (TextView) findViewById(R.id.my_account);
		list = (ListView) findViewById(R.id.list);
		adapter = new CurrencyPackListAdapter(_activity);
		list.setAdapter(adapter);

		// Created here because onCreate always runs before the first onResume, which is the first
		// place the request is used.
		request = new TaskRequest<CurrencyPack>(new ApiInfo("https://api.mall-service.example/api", "/mall/get_currency",
				ApiConfig.STORE_CURRENCY_PARAMS), CurrencyPack.class, TaskResult.TYPE_COLLECTION);
	}

	@Override
	protected void onResume() {
		// Loads on every resume, including the first one right after onCreate.
		loadData();
		super.onResume();
	}

	/**
	 * On success the list and balance are replaced; onError does nothing, so a failed load keeps
	 * the previous list and balance on screen.
	 */
	private BaseTask.TaskListener listener = new BaseTask.TaskListener() {

		@Override
		public void onPostResult(TaskResult result) {
			if (result.status == TaskResult.STATUS_OK) {
				adapter.setData((List<CurrencyPack>) result.collectionData);
				adapter.notifyDataSetChanged();
				LogInfo.d(LOG_TAG, "my gold:" + CurrencyPack.accountGold);
				// The balance comes from the static CurrencyPack.accountGold, which holds the
				// value from the last parsed response, not a field of the result.
				tvMyAccount.setText(CurrencyPack.accountGold + "");
			}
		}

		@Override
		public void onError(int errorCode, String msg) {

		}
	};

	private void loadData() {
		// Skips starting a new request while the previous one is still RUNNING, so quick resume
		// cycles do not stack duplicate loads.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			Map<String, Object> params = request.getApiInfo().getParams();
			if (params == null) {
				params = new HashMap<String, Object>();
				request.getApiInfo().setParams(params);
			}
			// The first name in STORE_CURRENCY_PARAMS carries the access token, and an empty
			// string is sent when no user is logged in; the map is reused and this entry
			// overwritten each time.
			params.put(ApiConfig.STORE_CURRENCY_PARAMS[0], Constant.currentUser != null ? Constant.currentUser.accessToken : "");
			task = new HttpTask(_activity, listener);
			task.execute(request);
		}
	}
}
