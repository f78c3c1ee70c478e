/*
 * Adapter feeding a gallery of images, one per TotalFansRank in the list set by setData, each
 * loaded from its pic field.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.TotalFansRank;

import java.util.List;

/**
 * 排行榜顶部的今日之星图片(Gallery)。个数等于列表大小,指示点按位置对应。
 */
public class ShowcaseAdapter extends BaseAdapter {
	private Context context;
	private List<TotalFansRank> data;

	public ShowcaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list reference only; the count shown changes after the caller notifies the
	 * view.
	 */
	public void setData(List<TotalFansRank> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			// Passing the parent with attach false lets the row use the parent's layout params
			// without being added to it; the gallery adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.sc_img1);
		// The image is requested again on every bind, including for recycled views.
		BaseActivity.mImageWorker.loadImage(data.get(position).pic, img);
		return convertView;
	}
}
