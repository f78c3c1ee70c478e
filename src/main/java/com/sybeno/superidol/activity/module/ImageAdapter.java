/*
 * Shows a grid of expression icons from resource ids, and a tap on an icon inserts its text code
 * into the BottomView. The two lists are index-aligned: position n shows mImageIds[n] and inserts
 * strPageQQ[n]. The count comes from mImageIds, so strPageQQ must be at least as long.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sybeno.superidol.widget.BottomView;

import java.util.List;

/**
 * 表情下方的内容
 * 
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> mImageIds;
	private List<String> strPageQQ;
	private BottomView bottomView;
	public ImageAdapter(Context c, BottomView mBottomView,
			List<Integer> imageIds, List<String> strPageQQ) {
		mContext = c;
		this.mImageIds = imageIds;
		this.strPageQQ = strPageQQ;
		this.bottomView = mBottomView;
	}

	public int getCount() {
		return mImageIds.size();
	}

	/**
	 * Returns the position itself, not the resource id.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayout;
		ImageView imageView;
		// Each new cell is an ImageView wrapped in a LinearLayout, with the ImageView kept as the
		// layout's tag so a recycled cell can reach it without a lookup.
		if (convertView == null) {
			linearLayout = new LinearLayout(mContext);
			imageView = new ImageView(mContext);

			linearLayout.addView(imageView);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER;
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			linearLayout.setTag(imageView);
		} else {
			linearLayout = (LinearLayout) convertView;
			imageView = (ImageView) linearLayout.getTag();
		}

		imageView.setImageResource(mImageIds.get(position));
		// The listener is replaced on every call, so a recycled cell inserts the text for its
		// current position.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomView.insertStrExpress(strPageQQ.get(position));
			}
		});
		return linearLayout;
	}
}
