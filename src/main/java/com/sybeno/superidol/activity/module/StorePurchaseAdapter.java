/*
 * Lists store products one row per Product, each showing its description, its gold price and an
 * icon chosen by the props_type given at construction. Tapping the price button compares the
 * product's gold with the currentGold passed to setData. If the balance is short, a dialog offers
 * to open StorePurchaseGoldActivity; otherwise a confirm dialog leads to loadBuy. loadBuy sends a
 * StoreBuyRequest through HttpAsyncTask, using the static BaseActivity._activity for progress and
 * toasts. On success it keeps the returned balance and tells the store activity to switch to the
 * repository page.
 */
package com.sybeno.superidol.activity.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.BaseStoreActivity;
import com.sybeno.superidol.activity.StorePurchaseGoldActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.Product;
import com.sybeno.superidol.request.StoreBuyRequest;

import java.util.List;

public class StorePurchaseAdapter extends BaseAdapter
{
	
	/**
	 * Category key compared in getView to pick how the icon is drawn; it must be non-null, and a
	 * value outside that chain leaves a recycled row's previous icon in place.
	 */
	private String props_type;
	private Context context;
	private List<Product> data;
	/**
	 * Balance used for the affordability check on each click; setData sets it and a successful
	 * purchase overwrites it with the server's value.
	 */
	private int currentGold;
	public StorePurchaseAdapter(Context context,String props_type)
	{
		this.context = context;
		this.props_type = props_type;
	}
	/**
	 * Replaces rows and balance without calling notifyDataSetChanged, so the caller has to refresh
	 * the view.
	 */
	public void setData(List<Product> data,int currentGold)
	{
		this.data = data;
		this.currentGold = currentGold;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty here, but getItem and getView still read the list directly.
		return data == null ? 0: data.size(); 
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	class ViewHolder{
		ImageView imgMedal;
		Button btnGoldCount;
		TextView tvCount;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_store_common, null);
			holder = new ViewHolder();
			holder.imgMedal = (ImageView) convertView.findViewById(R.id.imgMedal);
			holder.btnGoldCount = (Button) convertView.findViewById(R.id.btnGoldCount);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Product product = data.get(position);
		holder.tvCount.setText(product.desc);
		holder.btnGoldCount.setText(product.gold+"个");
		// A fresh listener is set on every bind so a recycled button acts on the product now at
		// this position, held in the final local.
		holder.btnGoldCount.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Example: with currentGold 50 and a product costing 80, 50 < 80 opens the
				// recharge dialog; at exactly 80 the purchase is offered.
				if(currentGold<product.gold){
					new AlertDialog.Builder(context)
					.setMessage("亲,您的号外币不够哦,要去充值吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							context.startActivity(new Intent(context, StorePurchaseGoldActivity.class));
						}
					}).setNegativeButton("取消", null).show();
				}else{
					new AlertDialog.Builder(context)
					.setMessage("确认购买吗?")
					.setPositiveButton("确定",
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							loadBuy(product);
						}
					}).setNegativeButton("取消", null).show(); 
				}
			}
		});
		
		// idol_medal and name_colors both load the remote image from the product's idol_medal
		// field; the other listed types use bundled drawables.
		if(props_type.equals("idol_medal")){
			BaseActivity.mImageWorker.loadImage(product.idol_medal, holder.imgMedal);
		}else if(props_type.equals("name_colors")){
			BaseActivity.mImageWorker.loadImage(product.idol_medal, holder.imgMedal);
		}else if(props_type.equals("super_post")){
			holder.imgMedal.setImageResource(R.drawable.store_super_publish_small);
		}else if(props_type.equals("super_sofa")){
			holder.imgMedal.setImageResource(R.drawable.store_super_comment_small);
		}else if(props_type.equals("featured_medal")){
			holder.imgMedal.setImageResource(R.drawable.store_special_medal_small);
		}else if(props_type.equals("private_message")){
			holder.imgMedal.setImageResource(R.drawable.store_publish_msg_small);
		}else if(props_type.equals("top_private")){
			holder.imgMedal.setImageResource(R.drawable.store_msg_top_small);
		}
		return convertView;
	}
	/**
	 * Shows a progress dialog, then runs the buy request asynchronously; onProgress handles
	 * failure by hiding progress and toasting the message, onGetResult handles success.
	 */
	protected void loadBuy(final Product product)
	{
		BaseActivity._activity.showProgress("购买中...");
		new HttpAsyncTask(BaseActivity._activity, new BaseActivity.OnUICallback()
		{
			@Override
			public void onProgress(int progress, String msg)
			{
				BaseActivity._activity.dismisProgress();
				BaseActivity._activity.showToast(msg);
			}
			@Override
			public void onGetResult(BaseRequest result)
			{
				BaseActivity._activity.dismisProgress();
				BaseActivity._activity.showToast("购买成功");
				StoreBuyRequest request = (StoreBuyRequest) result;
				// The new balance only affects later click checks; rows already drawn are not
				// rebound here.
				currentGold=request.currentGold;
				BaseStoreActivity._storeActivity.switchMyRepositoryPage();
			}
		}).execute(new StoreBuyRequest(BaseActivity._activity,product.id));
	}
}
