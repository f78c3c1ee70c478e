/*
 * Shows the detail page for one prop type named by the "props_type" extra, choosing its picture,
 * title and description text from that value. Creation also starts a request for the type's
 * products, which fills the price and caches the raw product JSON. The buy button passes that JSON
 * and the type on to StorePurchaseActivity, so the purchase screen can show the same products
 * without fetching them again. Without a logged-in user the button opens registration instead.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.Product;
import com.sybeno.superidol.request.StorePurchaseRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StorePublishMsgActivity extends BaseStoreActivity {

	private ImageView imgMedal;
	private TextView tvPublishMsgTag;
	private TextView tvMetalContent;
	private TextView tvPrice;
	/**
	 * Raw JSON of the product list as returned by the last successful load; it stays null until
	 * then, which the buy button checks before moving on.
	 */
	protected String mStrProducts;

	List<Product> mProducts = null;
	private String props_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_publish_msg);

		// The extra is read with no default, so launchers are expected to always supply
		// "props_type".
		this.props_type = this.getIntent().getStringExtra("props_type");

		imgMedal = (ImageView) findViewById(R.id.imgMedal);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPublishMsgTag = (TextView) findViewById(R.id.tvTag);
		tvMetalContent = (TextView) findViewById(R.id.tvMetalContent);

		// A type not among these five leaves the picture and texts as the layout defines them,
		// while loading and buying still use the unmatched type.
		if (props_type.equals("private_message")) {
			imgMedal.setImageResource(R.drawable.store_publish_msg);
			tvPublishMsgTag.setText("发私信");
			tvMetalContent.setText(R.string.store_publish_msg_content);
		} else if (props_type.equals("top_private")) {
			imgMedal.setImageResource(R.drawable.store_msg_top);
			tvPublishMsgTag.setText("私信置顶");
			tvMetalContent.setText(R.string.store_private_msg_top_content);
		}else if (props_type.equals("super_post")) {
			imgMedal.setImageResource(R.drawable.store_super_publish);
			tvPublishMsgTag.setText("超级发帖");
			tvMetalContent.setText(R.string.store_super_publish_content);
		}else if (props_type.equals("super_sofa")) {
			imgMedal.setImageResource(R.drawable.store_super_comment);
			tvPublishMsgTag.setText("无敌沙发");
			tvMetalContent.setText(R.string.store_super_comment_content);
		} else if (props_type.equals("featured_medal")) {
			imgMedal.setImageResource(R.drawable.store_special_medal);
			tvPublishMsgTag.setText("特色勋章");
			tvMetalContent.setText(R.string.store_special_medal_content);
		}

		// The login check comes first, so a logged-out user is sent to registration even if
		// products have already loaded.
		findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {// 购买
					@Override
					public void onClick(View v) {
						if (Constant.currentUser == null) {
							startRegisterActivity();
						} else {
							// Blocks buying until loadData has succeeded, since the purchase
							// screen is handed the cached JSON rather than the parsed list.
							if (StringUtils.isEmpty(mStrProducts)) {
								_activity.showToast("获取数据失败,暂不能购买");
								return;
							}
							Intent intent = new Intent(_activity, StorePurchaseActivity.class);
							intent.putExtra("strProducts", mStrProducts);
							intent.putExtra("props_type", props_type);
							startActivity(intent);
						}
					}
				});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list is created before loadData so the callback can clear and refill it in place.
		mProducts = new ArrayList<Product>();
		loadData();
	}

	/**
	 * Requests page 1 of products for this type with an empty parent id, showing a progress dialog
	 * until one of the callbacks closes it.
	 */
	private void loadData() {
		showProgress("数据加载中...");
		new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				// This path closes the dialog and shows the message as a toast, so here it reports
				// a failure or status rather than ongoing progress.
				_activity.dismisProgress();
				_activity.showToast(msg);
			}

			@Override
			public void onGetResult(BaseRequest result) {
				_activity.dismisProgress();
				StorePurchaseRequest mRequest = (StorePurchaseRequest) result;
				// An empty or missing product list leaves the earlier products, the price and the
				// cached JSON unchanged, so buying stays blocked if nothing ever loaded.
				if (!AndroidUtils.isEmpty(mRequest.products)) {
					mProducts.clear();
					mProducts.addAll(mRequest.products);
					tvPrice.setText(mRequest.unit_price);// 单价
					mStrProducts = mRequest.strJsonProducts;// 缓存json数据
				}
			}
		}).execute(new StorePurchaseRequest(_activity, props_type, "", 1));
	}
}
