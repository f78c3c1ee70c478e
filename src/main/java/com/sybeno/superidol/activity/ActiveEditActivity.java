/*
 * Lets the user set a begin time and an end time on one form. Both start at the current minute in
 * yyyy-MM-dd HH:mm format. Tapping either row opens a TimeWheelWindow seeded with that row's text,
 * and confirming writes the chosen time back to the same TextView. The screen returns no result;
 * the navigation view only finishes it.
 */
package com.sybeno.superidol.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.widget.dataPicker.TimeWheelWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发布活动、赛事
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ActiveEditActivity extends BaseActivity {
	private TextView mTvBeginTime,mTvEndTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_publish_edit);

		mTvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
		mTvBeginTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		mTvEndTime = (TextView) findViewById(R.id.tvEndTime);
		mTvEndTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		findViewById(R.id.beginTimeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimePicker(mTvBeginTime);
			}
		});
		findViewById(R.id.endTimeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimePicker(mTvEndTime);
			}
		});
		
		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * @param tv
	 * 弹出自定义日期时间选择器
	 */
	private void showDateTimePicker(final TextView tv) {
		// A new picker is created on each tap and seeded from the field's current text, so the
		// wheels start at the shown value. Both buttons dismiss it, and it is shown anchored to
		// mainLayout.
		final TimeWheelWindow timeWheelWindow = new TimeWheelWindow(this);
		timeWheelWindow.initTimeWheels(tv.getText().toString().trim());
		timeWheelWindow.setOnButtonClickLister(new TimeWheelWindow.OnButtonClickListener() {

			@Override
			public void confirmClick(String checkedTime) {
				tv.setText(checkedTime);
				timeWheelWindow.dismiss();
			}

			@Override
			public void cancelClick() {
				timeWheelWindow.dismiss();
			}
		});

		timeWheelWindow.show(findViewById(R.id.mainLayout));
	}
	
	@Override
	protected void onPause() {
		// Umeng analytics session tracking, paired with onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
