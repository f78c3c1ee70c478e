/*
 * Shows a dialog with a text line, a progress bar and an icon whose state can be changed later.
 * The public methods post message codes to a handler: 0 replaces the text, 1 hides the progress
 * bar, and 2 shows the icon and hides the bar. Because of this, the views are only touched on the
 * thread that created the dialog.
 */
package com.sybeno.superidol.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybeno.superidol.R;

public class HDProgressDialog extends AlertDialog {

	private ImageView tag;
	private ProgressBar pb;
	private String showText;
	private TextView tv;

	public HDProgressDialog(Context context, String showText) {
		super(context);
		this.showText = showText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oath_dialog);
		tv = (TextView) findViewById(R.id.tv_progressdialog_text);
		tv.setText(showText);
		tag = (ImageView) findViewById(R.id.iv_hd_icon);
		pb = (ProgressBar) findViewById(R.id.pb_oauth_dialog);
	}

	public void setIconShow() {
		handler.sendEmptyMessage(2);
	}

	public void reSetInfor(String history_message) {
		Message message = handler.obtainMessage(0, history_message);
		handler.sendMessage(message);
	}

	public void goneProgressBar() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * The views are assigned in onCreate, so these messages must be sent only after the dialog has
	 * been shown at least once.
	 */
	private Handler handler = new Handler() {

	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String s = (String) msg.obj;
				tv.setText(s);
				break;
			case 1:
				pb.setVisibility(View.GONE);
				break;
			case 2:
				tag.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};
}
