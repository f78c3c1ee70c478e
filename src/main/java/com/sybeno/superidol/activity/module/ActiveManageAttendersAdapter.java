/*
 * Shows a list of AttenderBean entries in rows with a head image, nickname, phone and remark.
 * getView reuses a recycled row's ViewHolder and binds the item at the given position. The remark
 * button hands the item to the hosting ActiveManagerAttendersActivity. Tapping a non-empty phone
 * number opens a chooser whose first option starts a call.
 */
package com.sybeno.superidol.activity.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.ActiveManagerAttendersActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.AttenderBean;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.MMAlert;

import java.util.List;

public class ActiveManageAttendersAdapter extends BaseAdapter {

	/**
	 * Kept by reference rather than copied; getCount and getItem read it directly, so changes show
	 * after notifyDataSetChanged.
	 */
	private List<AttenderBean> mlistAttenders;
	private Context context;

	public ActiveManageAttendersAdapter(List<AttenderBean> mlistAttenders,Context context) {
		this.mlistAttenders = mlistAttenders;
		this.context=context;
	}

	@Override
	public int getCount() {
		return mlistAttenders.size();
	}

	@Override
	public AttenderBean getItem(int position) {
		return mlistAttenders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an item's id changes when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a fresh row inflates the layout and looks up its children; a recycled row brings
		// its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_active_manager_attenders, null);
			vh = new ViewHolder();
			vh.imgHead=(ImageView) convertView.findViewById(R.id.imgFansHead);
			vh.tvNickName=(TextView) convertView.findViewById(R.id.tvTalkName);
			vh.tvPhone=(TextView) convertView.findViewById(R.id.tvPhone);
			vh.tvRemark=(TextView) convertView.findViewById(R.id.tvRemark);
			vh.btnRemark=(Button) convertView.findViewById(R.id.btnRemark);
			convertView.setTag(vh);
		}else {
			vh=(ViewHolder) convertView.getTag();
		}
		final AttenderBean attenBean=getItem(position);
		// Image and nickname are read through attenBean.user, so each item needs a non-null user.
		BaseActivity.mImageWorker.loadImage(attenBean.user.headUrl,
				vh.imgHead);
		vh.tvNickName.setText(attenBean.user.nickName);
		vh.tvPhone.setText(attenBean.phone);
		vh.tvRemark.setText(attenBean.remark);
		vh.btnRemark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button acts only when the adapter's context is that activity; with any other
				// context the click does nothing.
				if (context instanceof ActiveManagerAttendersActivity) {
					ActiveManagerAttendersActivity active=(ActiveManagerAttendersActivity)context;
					active.showSoftKeyboad(attenBean);
				}
				
			}
		});
		// The phone is read back from the view after setText, so the listener dials exactly what
		// the row displays. An empty number makes the tap do nothing.
		final String strPhone=vh.tvPhone.getText().toString();
		vh.tvPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(strPhone)) {
					showDialog(strPhone);
				}
				
			}
		});
		return convertView;
	}
	static class ViewHolder{
		ImageView imgHead;
        TextView tvNickName;
        TextView tvPhone;
        TextView tvRemark;
        Button btnRemark;
	}
	/**
	 * Choosing index 0 of the telephone_item options fires ACTION_CALL with a tel: URI built from
	 * the number. Every other choice falls through without action.
	 */
	protected void showDialog(final String phone) {
		MMAlert.showAlert(context, context.getString(R.string.telephone),
				context.getResources().getStringArray(R.array.telephone_item),
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							Intent phoneIntent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + phone));
							context.startActivity(phoneIntent);
							break;
						default:
							break;
						}

					}
				});
	}
}
