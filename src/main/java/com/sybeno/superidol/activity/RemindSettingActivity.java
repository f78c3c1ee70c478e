/*
 * Lets the user change notification settings, which are kept as string markers in the "setting"
 * shared-preferences store. Sound and vibration are local toggles, written straight to preferences
 * on each change. Comment-reply and private-message notifications are changed through a
 * PushStatusRequest and written to preferences only when that request returns a result. findViews
 * reads the stored markers and sets the initial widget states before setListener attaches the
 * listeners. onResume shows the push tip only while a current user exists.
 */
package com.sybeno.superidol.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.sybeno.superidol.R;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.request.PushStatusRequest;
import com.sybeno.superidol.utils.StringUtils;

/**
 * 设置
 */
public class RemindSettingActivity extends BaseActivity {
	private ImageButton navigation;
	private ToggleButton checkVoice;
	private ToggleButton checkVibration;
	private Button checkCmtReply;
	private ToggleButton checkMessage;
	/**
	 * Each marker means off when it is non-empty, except hasViberation: a non-empty no_viberation
	 * marker shows vibration as on.
	 */
	private String noVoice;
	private String hasViberation;
	private String noCmtReply;
	private String noMessage;
	private View layoutPushTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_setting);
		findViews();
		// Order matters: findViews calls setChecked before any OnCheckedChangeListener is
		// attached, so showing the stored state writes nothing back.
		setListener();
	}

	private void findViews() {
		layoutPushTip = findViewById(R.id.layoutPushTip);
		navigation = (ImageButton) findViewById(R.id.navigation);
		checkVoice = (ToggleButton) findViewById(R.id.checkVoice);
		checkVibration = (ToggleButton) findViewById(R.id.checkVibration);
		checkCmtReply = (Button) findViewById(R.id.checkCmtReply);
		checkMessage = (ToggleButton) findViewById(R.id.checkMessage);

		noVoice = Constant.getSharedPreferences(_activity, "setting", "no_voice");
		hasViberation = Constant.getSharedPreferences(_activity, "setting",
				"no_viberation");
		noCmtReply = Constant.getSharedPreferences(_activity, "setting", "no_cmt_reply");
		noMessage = Constant.getSharedPreferences(_activity, "setting", "no_message");
		if (StringUtils.isEmpty(noVoice)) {
			checkVoice.setChecked(true);
		} else {
			checkVoice.setChecked(false);
		}
		if (StringUtils.isEmpty(hasViberation)) {
			checkVibration.setChecked(false);
		} else {
			checkVibration.setChecked(true);
		}
		if (StringUtils.isEmpty(noCmtReply)) {
			checkCmtReply.setBackgroundResource(R.drawable.remind_open);
		} else {
			checkCmtReply.setBackgroundResource(R.drawable.remind_close);
		}
		if (StringUtils.isEmpty(noMessage)) {
			checkMessage.setBackgroundResource(R.drawable.remind_open);
		} else {
			checkMessage.setBackgroundResource(R.drawable.remind_close);
		}
	}

	private void setListener() {
		navigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked sound stores an empty marker; unchecked sound stores "no_voice".
				String noVoice = isChecked ? "" : "no_voice";
				Constant.putSharedPreferences(_activity, "setting", "no_voice", noVoice);
			}
		});
		checkVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Works the opposite way to sound: checked vibration stores the "no_viberation"
				// marker, and unchecked vibration clears it.
				String noVibration = isChecked ? "no_viberation" : "";
				Constant.putSharedPreferences(_activity, "setting", "no_viberation", noVibration);
			}
		});
		checkCmtReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read fresh from preferences on every click, because the stored marker changes
				// only after a successful request.
				noCmtReply = Constant.getSharedPreferences(_activity, "setting",
						"no_cmt_reply");
				String push_type_key = "comment_notification";
				updatePushStatus(noCmtReply, push_type_key, checkCmtReply);

			}
		});
		checkMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noMessage = Constant.getSharedPreferences(_activity, "setting",
						"no_message");
				String push_type_key = "letter_notification";
				updatePushStatus(noMessage, push_type_key, checkMessage);
			}
		});
	}

	private PushStatusRequest pushRequest;
	private String push_type_value;

	/**
	 * The noCmtReply parameter is the current marker for whichever key is passed. A non-empty
	 * marker (currently off) sends "1" to switch the notification on; an empty one sends "0" to
	 * switch it off. Example: when no_message is "", a click sends letter_notification=0, and on
	 * success the button shows remind_close and "no_message" is stored.
	 */
	protected void updatePushStatus(String noCmtReply, final String push_type_key, final Button button) {
		if (!StringUtils.isEmpty(noCmtReply)) {
			push_type_value = "1";
		} else {
			push_type_value = "0";
		}
		pushRequest = new PushStatusRequest(_activity, push_type_key, push_type_value);
		this.showProgress("提交中");
		new HttpAsyncTask(_activity, new OnUICallback() {
			@Override
			public void onProgress(int progress, String msg) {
				// On this path neither the button nor the stored marker changes.
				_activity.dismisProgress();
				_activity.showToast(msg);
			}

			// Reads the push_type_value field that was set just before this request, while
			// push_type_key decides which marker is written.
			public void onGetResult(BaseRequest result) {
				_activity.dismisProgress();
				if (push_type_value.equals("1")) {
					button.setBackgroundResource(R.drawable.remind_open);
					if (push_type_key.equals("comment_notification")) {
						Constant.putSharedPreferences(_activity, "setting", "no_cmt_reply", "");
					} else {
						Constant.putSharedPreferences(_activity, "setting", "no_message", "");
					}
				} else {
					button.setBackgroundResource(R.drawable.remind_close);
					if (push_type_key.equals("comment_notification")) {
						Constant.putSharedPreferences(_activity, "setting", "no_cmt_reply",
								"no_cmt_reply");
					} else {
						Constant.putSharedPreferences(_activity, "setting", "no_message",
								"no_message");
					}
				}
			}
		}).execute(pushRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so the tip follows whether Constant.currentUser is set.
		if (Constant.currentUser != null) {
			layoutPushTip.setVisibility(View.VISIBLE);
		} else {
			layoutPushTip.setVisibility(View.GONE);
		}
	}

}
