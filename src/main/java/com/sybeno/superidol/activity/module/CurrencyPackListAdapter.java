/*
 * Lists currency packs with their count and price; tapping a row's price button starts
 * WapPayActivity for that pack's id.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.metadata.CurrencyPack;
import com.sybeno.superidol.pay.alipay.WapPayActivity;

import java.util.List;

/**
 * 号外币充值包,点价格进入支付宝支付
 */
public class CurrencyPackListAdapter extends BaseAdapter {
	private Context context;
	private List<CurrencyPack> data;

	public CurrencyPackListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the ListView to
	 * pick up the new data.
	 */
	public void setData(List<CurrencyPack> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Zero rows until setData has been called with a non-null list.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.package_row, null);
			holder = new ViewHolder();
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.btnGoldCount = (Button) convertView.findViewById(R.id.btnGoldCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CurrencyPack pack = data.get(position);
		// With count 100 and totalFee 6, the row reads 100个号外币 and the button ￥6.
		holder.tvCount.setText(pack.count + "个号外币");
		holder.btnGoldCount.setText("￥" + pack.totalFee);
		// Rebound on each bind because a recycled row must pay for the pack it now shows, not the
		// one it first held.
		holder.btnGoldCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WapPayActivity.actionShow(context, pack.id);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvCount;
		Button btnGoldCount;
	}
}
