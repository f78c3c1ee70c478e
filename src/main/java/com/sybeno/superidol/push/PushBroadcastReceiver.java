/*
 * Handles push broadcasts by switching on the integer "action" extra. Payload broadcasts (10001)
 * are decoded as UTF-8 JSON and shown as a notification that opens MainActivity. Client id
 * broadcasts (10002) save the id and upload it with LgUpdateClientId when a user is logged in.
 * 10004 is only logged. onReceive stores the context and resources in fields that
 * showMessageCenterNotification reads, so that method relies on onReceive running first.
 */
package com.sybeno.superidol.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.base.LogInfo;
import com.sybeno.superidol.request.LgUpdateClientId;
import com.sybeno.superidol.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "PushBroadcastReceiver";
	public static final int SHOW_MESSAGE_CENTER_NOTIFICATION = 1000;
	Context mContext;
	Resources res;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		// A missing action extra reads as 0 from the Bundle and falls through to default.
		LogInfo.d(TAG, "onReceive() action=" + bundle.getInt("action"));
		mContext = context;
		res = mContext.getResources();

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			// Malformed JSON or a missing message_type or text key throws JSONException, which is
			// printed, and no notification is shown.
			if (payload != null) {
				try {
					String data = new String(payload, "UTF-8");
					// Assume no binary data
					JSONObject json = new JSONObject(data);
					int packetType = json.getInt("message_type");
					String text = json.getString("text");
					LogInfo.d(TAG, "GotPayload, type:" + packetType + ", value:" + text);
					showMessageCenterNotification(packetType, text);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
			if (Constant.currentUser == null) {
				// With no logged-in user, the client id is neither saved nor uploaded.
				break;
			}
			String clientid = bundle.getString("clientid");
			LogInfo.d(TAG, "GotClientID:" + clientid);
			// An empty id is not saved locally but is still sent to the server below.
			if(!StringUtils.isEmpty(clientid)) {
				Constant.putSharedPreferences(mContext, "clientid", clientid);
			}
			// Kept in a field while the task runs; both callbacks are empty, so the server's
			// answer is not inspected.
			lgUpdateClientId = new LgUpdateClientId(mContext, clientid);
			new HttpAsyncTask(mContext, new BaseActivity.OnUICallback() {
				
				@Override
				public void onProgress(int curProgress, String max) {
					
				}
				
				@Override
				public void onGetResult(BaseRequest request) {
					
				}
			}).execute(lgUpdateClientId);
			break;

		case 10004:
			String cell = bundle.getString("cell");
			LogInfo.d(TAG, "BIND_CELL_STATUS:" + cell);
			break;

		default:
			break;
		}
	}

	LgUpdateClientId lgUpdateClientId;

	/**
	 * Builds a notification titled with the app name and showing the pushed text. Type 4 puts
	 * notification_flag 1 on the MainActivity intent and type 3 puts 2; other types add no flag.
	 */
	public void showMessageCenterNotification(int type, String text) {
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		int smallIcon = R.drawable.ic_launcher;
		String contentTitle = res.getString(R.string.app_name);
		String contentText = text;

		// Creates an explicit intent for an Activity in your app
		Intent notifyIntent = new Intent(mContext, MainActivity.class);
		notifyIntent.setAction(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (type == 4) {
			notifyIntent.putExtra("notification_flag", 1);
		} else if (type == 3) {
			notifyIntent.putExtra("notification_flag", 2);
		}
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the
		// extras of the latest push are the ones delivered.
		PendingIntent notificationIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// prepare notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(smallIcon).setContentTitle(contentTitle)
				.setContentText(contentText);
		mBuilder.setContentIntent(notificationIntent);

		Notification notif = mBuilder.getNotification();

		// Sets auto-cancel and insistent, and the next line clears insistent again, leaving only
		// auto-cancel: the notification is removed when tapped, and its sound does not repeat.
		notif.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		notif.flags &= ~Notification.FLAG_INSISTENT;
		// Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		long[] vibrates = { 0, 100, 200, 300 };
		notif.vibrate = vibrates;
		notif.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.audio_push);
		// The fixed id 1 makes each new push replace the previous notification instead of adding
		// another.
		manager.notify(1, notif);
	}
}
