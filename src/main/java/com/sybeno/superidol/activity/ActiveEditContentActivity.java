/*
 * Edits the text fields of an activity (theme, content, person limit, cost and topic) and hands
 * them back to the caller. onCreate prefills the fields from intent extras, and the activeType
 * extra decides which fields are shown and which are required. The publish button checks the input
 * and returns every field through setResult under the same keys it was read from.
 */
package com.sybeno.superidol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 发布活动、赛事
 * 
 */
@SuppressLint("SimpleDateFormat")
public class ActiveEditContentActivity extends BaseActivity {
	private EditText etTheme, etContent, etLimitPersons, etCost, etTopic;
	private View costLayout, limitPersonsLayout, topicLayout;
	private String activeTheme, activeContent, activeLimitPersons, activeCost, activeTopic;
	/**
	 * Type 1, the default, shows the limit and cost rows. Type 3 hides them, shows the topic row
	 * and changes the content hint. Type 4 makes content optional.
	 */
	private int active_type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_publish_edit_content);

		etTheme = (EditText) findViewById(R.id.etTheme);
		showEditInputMethod(etTheme);
		etContent = (EditText) findViewById(R.id.etContent);
		etLimitPersons = (EditText) findViewById(R.id.etLimitPersons);
		etCost = (EditText) findViewById(R.id.etCost);
		costLayout = findViewById(R.id.costLayout);
		limitPersonsLayout = findViewById(R.id.limitPersonsLayout);
		topicLayout = findViewById(R.id.topicLayout);
		topicLayout = findViewById(R.id.topicLayout);
		etTopic = (EditText) findViewById(R.id.etTopic);
		active_type = getIntent().getIntExtra("activeType", 1);
		if (active_type == 3) {
			etContent.setHint("规则说明");
		}
		activeTheme = getIntent().getStringExtra("activeTheme");
		activeContent = getIntent().getStringExtra("activeContent");
		activeLimitPersons = getIntent().getStringExtra("activeLimitPersons");
		activeCost = getIntent().getStringExtra("activeCost");
		activeTopic = getIntent().getStringExtra("activeTopic");
		// Missing extras become "" so each EditText starts empty rather than receiving null.
		if (StringUtils.isEmpty(activeTheme)) {
			activeTheme = "";
		}
		if (StringUtils.isEmpty(activeContent)) {
			activeContent = "";
		}
		if (StringUtils.isEmpty(activeLimitPersons)) {
			activeLimitPersons = "";
		}
		if (StringUtils.isEmpty(activeCost)) {
			activeCost = "";
		}
		if (StringUtils.isEmpty(activeTopic)) {
			activeTopic = "";
		}

		etTheme.setText(activeTheme);
		etContent.setText(activeContent);
		etLimitPersons.setText(activeLimitPersons);
		etCost.setText(activeCost);
		etTopic.setText(activeTopic);

		findViewById(R.id.navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnPublish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strTheme = etTheme.getText().toString();
				String strContent = etContent.getText().toString();
				String strLimitPersons = etLimitPersons.getText().toString();
				String strCost = etCost.getText().toString();
				String strTopic = etTopic.getText().toString();
				// The theme is required for every type; the content is required unless the type is
				// 4. The person limit is returned as typed, even if empty.
				if (StringUtils.isEmpty(strTheme)) {
					_activity.showToast("亲,您还没有输入活动主题哦");
					return;
				} else if (active_type != 4 && StringUtils.isEmpty(strContent)) {
					_activity.showToast("亲,您还没有输入活动内容哦");
					return;
				}
				if (StringUtils.isEmpty(strCost)) {
					strCost = "";
				}

				if (StringUtils.isEmpty(strTopic)) {
					strTopic = "";
				}
				// The keys match those read in onCreate, so the caller can pass the result back in
				// to reopen the editor with the same values.
				Intent intent = new Intent();
				intent.putExtra("activeTheme", strTheme);
				intent.putExtra("activeContent", strContent);
				intent.putExtra("activeLimitPersons", strLimitPersons);
				intent.putExtra("activeCost", strCost);
				intent.putExtra("activeTopic", strTopic);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		showPlugByActiveType();

	}

	/**
	 * For type 2, the limit and cost rows are hidden and the topic row keeps its layout
	 * visibility. For type 3, the limit and cost rows are hidden and the topic row is shown.
	 * Hidden fields are still returned on publish.
	 */
	public void showPlugByActiveType() {
		if (active_type != 1) {
			limitPersonsLayout.setVisibility(View.GONE);
			costLayout.setVisibility(View.GONE);
		}
		if (active_type == 3) {
			topicLayout.setVisibility(View.VISIBLE);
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
