/*
 * Shows idol-related products as selectable cells, each with an image loaded from the product's
 * idol_medal field and a check mark when its isChecked flag is set. Selection lives on the Product
 * objects themselves, and lastProduct tracks the checked one so changeState can clear it before
 * checking another, giving single selection. switchGridCancelChecked clears the selection
 * entirely, and both methods call notifyDataSetChanged so getView redraws the marks.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.Product;

import java.util.List;

public class StorePurchaseIdolRelatedAdapter extends BaseAdapter
{
	private List<Product> data;
	private Context mContext;
	public String props_type;
	/**
	 * Last checked product; getView also reassigns it whenever it binds a checked row, so if
	 * several products are flagged it follows the one drawn last.
	 */
	public Product lastProduct;
	private static final String TAG = StorePurchaseIdolRelatedAdapter.class.getSimpleName();
	
	public StorePurchaseIdolRelatedAdapter(Context mContext,List<Product> data,String props_type)
	{
		this.mContext = mContext;
		this.data = data;
		this.props_type = props_type;
	}

	@Override
	public int getCount()
	{
		return data == null ? 0:data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Unlike the other store adapter, ids here are the row position.
		return position;
	}

	class ViewHolder
	{
		ImageView headImg;
		ImageView checkedImg;
		TextView name;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView ==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_idol_related, null);
			holder.headImg = (ImageView) convertView.findViewById(R.id.img);
			holder.checkedImg = (ImageView) convertView.findViewById(R.id.imgChecked);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = data.get(position);
		if(product.isChecked){
			lastProduct = product;
			holder.checkedImg.setVisibility(View.VISIBLE);
			// The mark's drawable depends on props_type: idol_medal gets its own, any other type
			// gets the name-color one.
			if(props_type.equals("idol_medal")){
				holder.checkedImg.setImageResource(R.drawable.idol_medal_checked);
			}else{
				holder.checkedImg.setImageResource(R.drawable.idol_name_colol_checked);
			}
		}else{
			holder.checkedImg.setVisibility(View.GONE);
		}
		// These change shared settings on the static image worker, so they also apply to later
		// loads made through it elsewhere.
		BaseActivity.mImageWorker.setImageFadeIn(false);
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(product.idol_medal, holder.headImg);
		holder.headImg.setBackgroundColor(0);
		return convertView;
	}
	
	/**
	 * The position argument is not used; calling this on the already checked product leaves it
	 * checked.
	 */
	public void changeState(Product product ,int position){
		if(lastProduct != null){
			if(lastProduct.isChecked){
				lastProduct.isChecked = false;
			}
		}
		product.isChecked = true;
		lastProduct = product;
		notifyDataSetChanged();
	}
	
	/**
	 * Does nothing and skips the redraw when no product is tracked.
	 */
	public void switchGridCancelChecked(){
		if(lastProduct != null){
			if(lastProduct.isChecked){
				lastProduct.isChecked = false;
			}
			lastProduct = null;
			notifyDataSetChanged();
		}
	}
}
