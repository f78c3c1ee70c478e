/*
 * Shows buyable quantities of an idol-related prop for one parent id in a pull-to-refresh list.
 * actionShow refuses to launch without a parent id. onCreate reads the type and id from the
 * intent, binds the list and adapter, and loads. Each pull-to-refresh repeats the same page-1
 * request and replaces the list contents with the new products and the current gold.
 */
package com.sybeno.superidol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.StorePurchaseAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.Product;
import com.sybeno.superidol.request.StorePurchaseRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买数量_偶像相关
 */
public class StorePurchaseCountIdolRelatedActivity extends BaseStoreActivity {

	/**
	 * Wrapper view that owns the refresh header; list below is the ListView it contains and the
	 * one that gets the adapter.
	 */
	private PullToRefreshListView mPullToRefreshListView;
	private ListView list;
	private StorePurchaseAdapter adapter;
	Handler handler = new Handler();
	protected StorePurchaseRequest request;
	private List<Product> mListProducts;
	private String parentId;
	private String props_type;

	/**
	 * An empty parent id means nothing is opened, so callers get no screen rather than a screen
	 * with no products.
	 */
	public static void actionShow(Context fromContext, String props_type, String parentId) {
		if (StringUtils.isEmpty(parentId))
			return;
		Intent intent = new Intent(fromContext, StorePurchaseCountIdolRelatedActivity.class);
		intent.putExtra("parentId", parentId);
		intent.putExtra("props_type", props_type);
		fromContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_purchase_count_idol_related);

		mListProducts = new ArrayList<Product>();
		parentId = this.getIntent().getStringExtra("parentId");
		props_type = this.getIntent().getStringExtra("props_type");

		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mPullToRefreshListView.setMode(2);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		// The adapter is attached to the inner ListView, not to the pull-to-refresh wrapper.
		list = mPullToRefreshListView.getRefreshableView();

		adapter = new StorePurchaseAdapter(_activity, props_type);
		list.setAdapter(adapter);
		loadData();
	}

	/** 联网获取data */
	private void loadData() {
		// Shows the refresh header as the loading indicator for both first load and refresh; both
		// callbacks close it again.
		mPullToRefreshListView.showHeadView();
		new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				// The header is stopped before the toast so a failed load does not leave the list
				// stuck in its refreshing state.
				mPullToRefreshListView.onRefreshComplete();
				_activity.dismisProgress();
				_activity.showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				mPullToRefreshListView.onRefreshComplete();
				_activity.dismisProgress();
				StorePurchaseRequest mRequest = (StorePurchaseRequest) result;
				// If the response has no products, the previously shown list stays as it was.
				if (!AndroidUtils.isEmpty(mRequest.products)) {
					mListProducts.clear();
					mListProducts.addAll(mRequest.products);
					adapter.setData(mListProducts, mRequest.currentGold);
					adapter.notifyDataSetChanged();
				}
			}
		}).execute(new StorePurchaseRequest(_activity, props_type, parentId, 1));
	}

}
