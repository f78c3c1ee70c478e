/*
 * Shows participants in a grid, one of two layouts chosen by isIdol: idol mode shows avatar and
 * name, the other mode shows avatar and an optional medal. Items arrive page by page through
 * addData, and getMaxId gives the last item's itemId, which callers can use to ask for the next
 * page. addData and clearData do not notify the grid, so the caller must refresh it after changing
 * the data.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.JoinMember;

import java.util.List;

/**
 * 参与成员的adapter
 *
 */

public class JoinMemberGridViewAdapter extends BaseAdapter {
	private final static String TAG = "JoinMemberGridViewAdapter";
	private List<JoinMember> data;
	private Context context;
	private boolean isIdol;

	public JoinMemberGridViewAdapter(Context context, boolean isIdol) {
		super();
		this.context = context;
		this.isIdol = isIdol;
	}

	/**
	 * The first call keeps the caller's list itself, and later calls append into that same list.
	 */
	public void addData(List<JoinMember> data) {
		if (this.data == null) {
			this.data = data;
		} else {
			this.data.addAll(this.data.size(), data);
		}
	}

	/**
	 * Empties the list but keeps it, so the next addData appends to it instead of adopting a new
	 * list.
	 */
	public void clearData() {
		if (data != null)
			data.clear();
	}

	public String getMaxId() {
		// Gives "" when there is no data; otherwise the itemId of the last item, e.g. the 20th
		// item's id after a 20-item page.
		return data == null || data.isEmpty() ? "" : data.get(data.size() - 1).itemId;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// isIdol is fixed per adapter, so recycled views always match the mode; in idol mode
			// medal stays null, in the other mode name does.
			if (isIdol) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_join_member2, null);
				holder.headImg = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_join_member, null);
				holder.headImg = (ImageView) convertView.findViewById(R.id.img);
				holder.medal = (ImageView) convertView.findViewById(R.id.medal);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JoinMember item = data.get(position);
		if (isIdol) {
			holder.name.setText(item.name);
		} else {
			if (!TextUtils.isEmpty(item.medal)) {
				holder.medal.setVisibility(View.VISIBLE);
				// The medal loads with no placeholder and no fade on the shared loader. The avatar
				// load below sets the placeholder again but leaves fade off.
				BaseActivity.mImageWorker.setLoadingImage(null);
				BaseActivity.mImageWorker.setImageFadeIn(false);
				BaseActivity.mImageWorker.loadImage(item.medal, holder.medal);
			} else {
				// INVISIBLE keeps the medal's space so rows with and without medals line up.
				holder.medal.setVisibility(View.INVISIBLE);
			}
		}
		BaseActivity.mImageWorker.setLoadingImage(R.drawable.default_head);
		BaseActivity.mImageWorker.loadImage(item.img + "_114x114",
				holder.headImg);
		return convertView;
	}

	class ViewHolder {
		ImageView headImg;
		ImageView medal;
		TextView name;
	}
}
