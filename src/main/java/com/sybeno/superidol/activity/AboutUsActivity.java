/*
 * Shows the about screen: a version label, a link that opens an external page in a browser, and
 * one button that first checks for an update and, once one is known, starts its download. The
 * update check reports through a listener, which stores the response in updateInfo and so switches
 * the same button from checking to downloading. A non-Wi-Fi result goes through a confirmation
 * dialog before any download starts. Analytics session tracking is paired in onResume and onPause.
 */
package com.sybeno.superidol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.utils.AndroidUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutUsActivity extends Activity {
	private TextView version;
	private Button btnUpdate;
	/**
	 * Stays null until a check finds an update; once it is non-null, clicking the update button
	 * downloads instead of checking again.
	 */
	private UpdateResponse updateInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		version = (TextView) findViewById(R.id.version);
		// The version resource is a format string, filled with the value that
		// AndroidUtils.getVerCode returns.
		version.setText(getString(R.string.version, AndroidUtils.getVerCode(this)));
		findViewById(R.id.follow_us).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://social.example/officialaccount"));
				startActivity(intent);
			}
		});
		btnUpdate = (Button) findViewById(R.id.fetch_update);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A later click after an update was found starts the download and disables the
				// button, so the same download cannot be started twice.
				if (updateInfo != null) {
					UmengUpdateAgent.startDownload(AboutUsActivity.this, updateInfo);
					btnUpdate.setEnabled(false);
				} else {
					UmengUpdateAgent.update(AboutUsActivity.this);
					// With auto popup off, the check result reaches only the listener below, which
					// relabels this button or shows toasts.
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
							switch (updateStatus) {
							case 0: // has update
								// Keeping the response here sends the next click on this button
								// down the download branch above.
								updateInfo = updateResponse;
								btnUpdate.setBackgroundResource(R.drawable.check_update_finished);
								btnUpdate.setText(getString(R.string.down_update, updateInfo.version));
								break;
							case 1: // has no update
								Toast.makeText(AboutUsActivity.this, "您当前使用的是最新版本", Toast.LENGTH_SHORT).show();
								break;
							case 2: // none wifi
								wifiTip(updateResponse);
								break;
							case 3: // time out
								Toast.makeText(AboutUsActivity.this, "网络超时了,亲,稍后再试吧", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					});
				}

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Asks before downloading over a non-Wi-Fi connection; the negative button only closes the
	 * dialog. The positive button stores the response the same way as the has-update case, so
	 * later clicks also take the download path, then starts the download and disables the button.
	 */
	private void wifiTip(final UpdateResponse updateInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("亲,您没有使用wifi哦,现在下载将消耗您的2G/3G流量哦").setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setPositiveButton("立即下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AboutUsActivity.this.updateInfo = updateInfo;
				UmengUpdateAgent.startDownload(AboutUsActivity.this, updateInfo);
				btnUpdate.setEnabled(false);
			}
		});
		builder.show();
	}
}
