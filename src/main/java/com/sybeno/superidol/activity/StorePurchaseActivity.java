/*
 * Lists the quantities or packages of one prop type that the user can buy, with their current gold
 * passed to StorePurchaseAdapter. If the caller passed the product JSON in the "strProducts"
 * extra, it is parsed on a worker thread and the result is posted back through handler. Otherwise
 * the products are fetched over the network with the same request StorePublishMsgActivity makes.
 */
package com.sybeno.superidol.activity;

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

import java.util.ArrayList;
import java.util.List;

public class StorePurchaseActivity extends BaseStoreActivity {

	private ListView list;
	private StorePurchaseAdapter adapter;
	/**
	 * Created during construction on the main thread, so Runnables posted from the parsing thread
	 * run on the UI thread where the adapter may be touched.
	 */
	Handler handler = new Handler();
	protected StorePurchaseRequest request;
	private List<Product> mListProducts;
	private String mStrProducts;
	/** 道具 */
	private String props_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_purchase_count);

		mListProducts = new ArrayList<Product>();
		// Null or empty when the caller had no cached JSON, which sends onCreate down the network
		// path below.
		mStrProducts = this.getIntent().getStringExtra("strProducts");
		props_type = this.getIntent().getStringExtra("props_type");

		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.list);
		adapter = new StorePurchaseAdapter(_activity, props_type);
		list.setAdapter(adapter);

		if (StringUtils.isEmpty(mStrProducts)) {
			loadNetData();
		} else {
			loadLocalData();
		}
	}

	/** 从本地json数据生成data */
	private void loadLocalData() {
		showProgress("数据加载中...");
		// Parsing runs off the UI thread; only the adapter update goes back through handler.
		new Thread() {
			@Override
			public void run() {
				// A bare request object is used only as a parser here; after parseJson its
				// currentGold field supplies the balance shown with the list.
				request = new StorePurchaseRequest();
				mListProducts = request.parseJson(mStrProducts);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismisProgress();
						// The adapter takes the parsed list and the gold balance together, so both
						// come from the same JSON.
						adapter.setData(mListProducts, request.currentGold);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/** 联网获取data */
	private void loadNetData() {
		showProgress("数据加载中...");
		new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				_activity.dismisProgress();
				_activity.showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				_activity.dismisProgress();
				StorePurchaseRequest mRequest = (StorePurchaseRequest) result;
				// Nothing changes when the response has no products, leaving the list empty after
				// the dialog closes.
				if (!AndroidUtils.isEmpty(mRequest.products)) {
					mListProducts.clear();
					mListProducts.addAll(mRequest.products);
					adapter.setData(mListProducts, mRequest.currentGold);
					adapter.notifyDataSetChanged();
				}
			}
		}).execute(new StorePurchaseRequest(_activity, props_type, "", 1));
	}

}
