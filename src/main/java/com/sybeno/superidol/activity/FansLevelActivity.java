/*
 * Shows the user's fan level: reads the level index and active-day count from the launching
 * intent, picks a day threshold from FansDetailActivity.onlineDay, then sets the badge, a bar
 * scaled by days over that threshold, a "days/threshold" label and a tip with the days still
 * needed.
 */
package com.sybeno.superidol.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.utils.ConvertUtils;
import com.umeng.analytics.MobclickAgent;

public class FansLevelActivity extends BaseActivity {
	private TextView tvActiveDesc; // 活跃天数
	private TextView tvLevel; // 等级
	private TextView tvLevelTip; // 等级提示
	private ImageView fans_level;
	private ImageView imgLevel;
	private double onlineDay; // 在线天数
	private double totalOnlineDay; // 总在线天数
	private int currentLevelIndex;
	private double imgLevelWidth;
	private int grade;

	/**
	 * Twelve badges, one per level; its length also serves as the level count, so
	 * FansDetailActivity.onlineDay must hold at least twelve entries.
	 */
	public int[] onlineLevelImg = { R.drawable.user_large_level1,
			R.drawable.user_large_level2, R.drawable.user_large_level3,
			R.drawable.user_large_level4, R.drawable.user_large_level5,
			R.drawable.user_large_level6, R.drawable.user_large_level7,
			R.drawable.user_large_level8, R.drawable.user_large_level9,
			R.drawable.user_large_level10, R.drawable.user_large_level11,
			R.drawable.user_large_level12 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_level);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fans_level = (ImageView) findViewById(R.id.fans_level);
		imgLevel = (ImageView) findViewById(R.id.imgLevel);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		tvLevelTip = (TextView) findViewById(R.id.tvLevelTip);

		currentLevelIndex = getIntent().getIntExtra("currentLevelIndex", 0);
		onlineDay = getIntent().getDoubleExtra("onlineDay", 0f);
		onlineDay = ConvertUtils.doubleScale(onlineDay, 1);

		// Below the first threshold the target is entry 0 and grade 2; below entry 11 it is the
		// entry at currentLevelIndex and grade currentLevelIndex + 2, e.g. index 3 gives LV5;
		// otherwise the last entry and grade 12.
		if (onlineDay < FansDetailActivity.onlineDay[0]) {
			totalOnlineDay = FansDetailActivity.onlineDay[0];
			grade = 2;
		} else if (onlineDay < FansDetailActivity.onlineDay[onlineLevelImg.length - 1]) {
			totalOnlineDay = FansDetailActivity.onlineDay[currentLevelIndex];
			grade = currentLevelIndex + 2;
		} else {
			totalOnlineDay = FansDetailActivity.onlineDay[onlineLevelImg.length - 1];
			grade = 12;
		}

		// An index past the last badge falls back to the top badge.
		if (currentLevelIndex < onlineLevelImg.length) {
			fans_level.setImageResource(onlineLevelImg[currentLevelIndex]);
		} else {
			fans_level.setImageResource(onlineLevelImg[onlineLevelImg.length - 1]);
		}

		// E.g. a 300 px track with 3 of 10 days gives 90 px.
		imgLevelWidth = getResources().getDimensionPixelSize(
				R.dimen.fans_level_width)
				* onlineDay / totalOnlineDay;

		// Any nonzero progress gets at least 54 px; zero days keeps width 0.
		if (imgLevelWidth > 0 && imgLevelWidth < 54) {
			imgLevelWidth = 54;
		}
		// At or past the last threshold the bar is full whatever the ratio.
		if (onlineDay >= FansDetailActivity.onlineDay[onlineLevelImg.length - 1]) {
			imgLevelWidth = getResources().getDimensionPixelSize(
					R.dimen.fans_level_width);
		}
		ViewGroup.LayoutParams params = imgLevel.getLayoutParams();
		params.width = (int) imgLevelWidth;
		// 当前数值/总数值，使当前数值的字号比总数值大
		String strOnlineDay = onlineDay + "天" + "/" + totalOnlineDay + "天";
		SpannableStringBuilder friendCountSSB = new SpannableStringBuilder(
				strOnlineDay);
		friendCountSSB.setSpan(new AbsoluteSizeSpan(getResources()
				.getDimensionPixelSize(R.dimen.fans_online_size)), 0,
				strOnlineDay.indexOf("/") + 1,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tvLevel.setText(friendCountSSB);

		// The tip appears only below entry 10; from there on the congratulation text replaces it.
		if (onlineDay < FansDetailActivity.onlineDay[onlineLevelImg.length - 2]) {
			String strOnlineDayTip = "您还需"
					+ ConvertUtils.doubleScale(totalOnlineDay - onlineDay, 1)
					+ "个活跃天数,可升级到LV"
					+ grade;
			SpannableStringBuilder sbOnlineDayTip = new SpannableStringBuilder(
					strOnlineDayTip);

			// "您还需" fills indices 0–2 and "个活跃天数" the five characters before the comma, so this
			// span covers just the number: in "您还需4.5个活跃天数,可升级到LV3" it runs from 3 to 6, enlarging
			// "4.5".
			sbOnlineDayTip.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.fans_online_size)), 3,
					strOnlineDayTip.indexOf(",") - 5,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			// "LV" and the grade number are enlarged, e.g. "LV5".
			sbOnlineDayTip.setSpan(new AbsoluteSizeSpan(getResources()
					.getDimensionPixelSize(R.dimen.fans_online_size)),
					strOnlineDayTip.lastIndexOf("LV"), strOnlineDayTip.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tvLevelTip.setText(sbOnlineDayTip);
		} else {
			tvLevelTip.setText("恭喜您，您已经升级到最高级了哦！");
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
