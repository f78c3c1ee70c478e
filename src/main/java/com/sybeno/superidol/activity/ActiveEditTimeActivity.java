/*
 * Lets the user pick the begin and end time of an online activity and returns them to the caller.
 * Defaults are the current minute and the same minute one week later, unless the intent supplies
 * beginTime or endTime. On publish, the texts are parsed with the shared format and checked: the
 * begin must not be after the end, and the span must not exceed one week. Valid times are returned
 * under the keys they were read from.
 */
package com.sybeno.superidol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.utils.StringUtils;
import com.sybeno.superidol.widget.dataPicker.TimeWheelWindow;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发布活动、赛事
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ActiveEditTimeActivity extends BaseActivity {
	private TextView mTvBeginTime, mTvEndTime;
	/**
	 * One format is used to display, parse and seed the picker, so all values carry minute
	 * precision.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private String beginTime, endTime;
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits within int range before widening to
	 * long.
	 */
	long weekTimeMillons = 7 * 24 * 60 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_publish_edit_time);

		mTvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
		mTvEndTime = (TextView) findViewById(R.id.tvEndTime);
		beginTime = getIntent().getStringExtra("beginTime");
		endTime = getIntent().getStringExtra("endTime");

		if (StringUtils.isEmpty(beginTime)) {
			beginTime = sdf.format(new Date(System.currentTimeMillis()));
		}
		// The default end is the current time plus one week, so the defaults already span the
		// maximum allowed length.
		if (StringUtils.isEmpty(endTime)) {
			endTime = sdf.format(new Date(System.currentTimeMillis() + weekTimeMillons));
		}

		mTvBeginTime.setText(beginTime);
		mTvEndTime.setText(endTime);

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

		findViewById(R.id.btnPublish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strBeginTime = mTvBeginTime.getText().toString();
				String strEndTime = mTvEndTime.getText().toString();
				if (StringUtils.isEmpty(strBeginTime)) {
					_activity.showToast("亲,您还没有输入开始时间哦");
					return;
				} else if (StringUtils.isEmpty(strEndTime)) {
					_activity.showToast("亲,您还没有输入结束时间哦");
					return;
				}
				
				try {
					Date dateBeginTime = sdf.parse(strBeginTime);
					Date dateEndTime = sdf.parse(strEndTime);
					long longBeginTime = dateBeginTime.getTime();
					long longEndTime = dateEndTime.getTime();
					// Equal times pass. A span of exactly 604,800,000 ms, such as 10:00 to 10:00
					// seven days later, passes; 10:01 on the seventh day exceeds it and is
					// rejected.
					if (longBeginTime > longEndTime) {
						_activity.showToast("亲,开始时间不能大于结束时间哦");
						return;
					} else if (longBeginTime + weekTimeMillons < longEndTime) {
						_activity.showToast("线上活动最多持续一周哦，如需要可重新发起");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.putExtra("beginTime", strBeginTime);
				intent.putExtra("endTime", strEndTime);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * @param tv
	 *            弹出自定义日期时间选择器
	 */
	private void showDateTimePicker(final TextView tv) {
		// A new picker is created on each tap and seeded from the field's text. Confirm writes the
		// chosen time to that field and dismisses; cancel only dismisses.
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
