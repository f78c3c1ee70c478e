package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.metadata.Idol;
import com.sybeno.superidol.metadata.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相关偶像: 默认偶像(application.mNotShowIdols.get(0))加上关注的偶像。
 * 传入 position 或 Idol 标出当前的选择;返回 position、nickName、idolId、idolName、Idol。
 */
public class SquareIdolGridActivity extends BaseActivity {

	private List<FriendBean> idolData;
	private IdolGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_idols_grid);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 与发布界面的列表相同,位置才对得上
		idolData = application.mDb.queryAttentionIdols();
		if (idolData == null) {
			idolData = new ArrayList<FriendBean>();
		}
		idolData.add(0, application.mNotShowIdols.get(0));

		int position = getIntent().getIntExtra("position", 0);
		User checked = (User) getIntent().getSerializableExtra("Idol");
		for (int i = 0; i < idolData.size(); i++) {
			Idol idol = idolData.get(i).idol;
			idol.isChecked = checked != null ? idol.id != null && idol.id.equals(checked.id) : i == position;
		}

		GridView grid = (GridView) findViewById(R.id.gridview);
		adapter = new IdolGridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Idol idol = idolData.get(position).idol;
				Intent data = new Intent();
				data.putExtra("position", position);
				data.putExtra("nickName", idol.nickName);
				data.putExtra("idolId", idol.id);
				data.putExtra("idolName", idol.name);
				data.putExtra("Idol", idol);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	class IdolGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return idolData.size();
		}

		@Override
		public Object getItem(int position) {
			return idolData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SquareIdolGridActivity.this).inflate(R.layout.item_head_idol, null);
				holder = new ViewHolder();
				holder.imgIdolHead = (ImageView) convertView.findViewById(R.id.imgIdolHead);
				holder.tvIdolName = (TextView) convertView.findViewById(R.id.tvIdolName);
				holder.imgIdolChecked = (ImageView) convertView.findViewById(R.id.imgIdolChecked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Idol idol = idolData.get(position).idol;
			holder.tvIdolName.setText(idol.nickName);
			holder.imgIdolChecked.setVisibility(idol.isChecked ? View.VISIBLE : View.GONE);
			mImageWorker.loadImage(idol.headUrl, holder.imgIdolHead);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imgIdolHead;
		TextView tvIdolName;
		ImageView imgIdolChecked;
	}
}
