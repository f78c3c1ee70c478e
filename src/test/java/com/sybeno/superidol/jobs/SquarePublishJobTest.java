package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.RegisterJobTest.type;
import static com.sybeno.superidol.jobs.SquareJobTest.openSquare;
import static com.sybeno.superidol.jobs.SquareJobTest.pinned;
import static com.sybeno.superidol.jobs.SquareJobTest.pull;
import static com.sybeno.superidol.jobs.SquareJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.SquareActivity;
import com.sybeno.superidol.activity.SquareIdolGridActivity;
import com.sybeno.superidol.activity.SquarePublishLinkActivity;
import com.sybeno.superidol.activity.SquarePublishActivity;
import com.sybeno.superidol.activity.SquarePublishTextActivity;
import com.sybeno.superidol.activity.SquarePublishVoiceActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Random;

/** Publishing on the square: the quick-publish panel's text, voice, photo and link posts, and the idol and place pickers. */
public class SquarePublishJobTest extends AppTest {

	/** The default idol of a post (R.array.super_idols_id). */
	static final String OFFICIAL = "000000000000000000000101";
	static final byte[] AMR = "#!AMR\n..........".getBytes();

	/**
	 * The microphone Robolectric lacks: a recorder that writes a clip to the file it was given, and
	 * tells the media player stand-in how long the clip runs.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		private long started;

		@Implementation
		@Override
		protected void start() {
			super.start();
			started = SystemClock.uptimeMillis();
		}

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(AMR);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()),
					new ShadowMediaPlayer.MediaInfo((int) (SystemClock.uptimeMillis() - started), 0));
		}
	}

	/** The phone's gallery (MediaStore), which Robolectric lacks: one picture, its file in column 1 (_data) as MediaStore gives it. */
	public static class Gallery extends ContentProvider {
		static final Uri URI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		static File picture;

		/** A 600x600 photo of many colours, as a camera leaves it (a large JPEG). */
		static File add() throws IOException {
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
			Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
			Random random = new Random(1);
			for (int y = 0; y < 600; y++) {
				for (int x = 0; x < 600; x++) photo.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
			}
			picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM_0001.jpg");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			return picture;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			c.addRow(new Object[] { 1, picture.getAbsolutePath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void publishesATextPostThatComesIntoTheNewestFeed() throws Exception {
		signedIn();
		SquareActivity square = openSquare(startApp());
		SquarePublishTextActivity text = next(openPublish(square, R.id.publish_text), SquarePublishTextActivity.class);
		type(text, R.id.etContent, "今天也在听《雨季》");
		click(text, R.id.btnConfirm);
		SquarePublishActivity publish = next(text, SquarePublishActivity.class);
		assertEquals("今天也在听《雨季》", ((TextView) publish.findViewById(R.id.etContent)).getText().toString());
		publishPastTheReminder(publish);

		JSONObject body = latestOfMine().getJSONObject("body");
		assertEquals("text", body.getString("content_type"));
		assertEquals(OFFICIAL, body.getJSONObject("idol_info").getString("_id"));
		PullToRefreshListView list = square.findViewById(R.id.square);
		int top = pinned();
		pull(list, true);
		waitFor(() -> "今天也在听《雨季》".equals(text(list.getRefreshableView(), top)));
	}

	@Test
	@Config(shadows = Microphone.class)
	public void recordsPlaysAndPublishesAVoicePost() throws Exception {
		signedIn();
		SquarePublishVoiceActivity voice = next(openPublish(openSquare(startApp()), R.id.publish_voice),
				SquarePublishVoiceActivity.class);
		record(voice, 5);
		String time = ((TextView) voice.findViewById(R.id.tvPlayTime)).getText().toString().replace("\"", "");
		assertTrue(time, time.matches("[45]\\.\\d0"));
		// played back: the clock runs while it plays, then stands at 0.00
		click(voice, R.id.playLayout);
		idle(2);
		assertFalse(((TextView) voice.findViewById(R.id.tvRecordTime)).getText().toString().equals("0.00"));
		idle(5);
		assertEquals("0.00", ((TextView) voice.findViewById(R.id.tvRecordTime)).getText().toString());

		click(voice, R.id.btnConfirm);
		SquarePublishActivity publish = next(voice, SquarePublishActivity.class);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.haveAddVoiceLayout).getVisibility());
		publishPastTheReminder(publish);

		JSONObject body = latestOfMine().getJSONObject("body");
		assertEquals("audio", body.getString("content_type"));
		assertEquals(time, body.getString("duration"));
		try (InputStream clip = new URL(body.getString("audio")).openStream()) {
			assertEquals(new String(AMR), new String(clip.readAllBytes()));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picksAPhotoFromTheGalleryAndPublishesItCompressed() throws Exception {
		signedIn();
		File picture = Gallery.add();
		SquareActivity square = openPublish(openSquare(startApp()), R.id.publish_photo);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 2, 2);
		Intent pick = shadowOf(square).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(square).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.URI));
		SquarePublishActivity publish = next(square, SquarePublishActivity.class);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.haveAddImgLayout).getVisibility());
		publishPastTheReminder(publish);

		JSONObject body = latestOfMine().getJSONObject("body");
		assertEquals("picture", body.getString("content_type"));
		// the server holds the compressed JPEG, smaller than the gallery's picture
		try (InputStream in = new URL(body.getString("picture")).openStream()) {
			byte[] sent = in.readAllBytes();
			assertTrue(sent.length < picture.length() && (sent[0] & 0xff) == 0xff && (sent[1] & 0xff) == 0xd8);
		}
	}

	@Test
	public void publishesALinkWithTextAboutIt() throws Exception {
		signedIn();
		SquarePublishLinkActivity link = next(openPublish(openSquare(startApp()), R.id.publish_link),
				SquarePublishLinkActivity.class);
		type(link, R.id.etLink, "news.example/sign");
		click(link, R.id.btnConfirm);
		waitFor(link::isFinishing);
		SquarePublishActivity publish = next(link, SquarePublishActivity.class);
		assertEquals("http://news.example/sign", ((TextView) publish.findViewById(R.id.tvLink)).getText().toString());
		assertEquals("news.example", ((TextView) publish.findViewById(R.id.tvFrom)).getText().toString());
		// a few words with it, from the text screen
		click(publish, R.id.contentLayout);
		Intent asked = shadowOf(publish).peekNextStartedActivityForResult().intent;
		SquarePublishTextActivity text = next(publish, SquarePublishTextActivity.class);
		type(text, R.id.etContent, "报名在这里");
		click(text, R.id.btnConfirm);
		shadowOf(publish).receiveResult(asked, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
		publishPastTheReminder(publish);

		JSONObject body = latestOfMine().getJSONObject("body");
		assertEquals("text_link", body.getString("content_type"));
		assertEquals("http://news.example/sign", body.getString("link"));
		assertEquals("news.example", body.getString("source"));
		assertEquals("报名在这里", body.getString("text"));
	}

	/**
	 * Taps to record, lets the given seconds pass, taps to stop. The recording's pulsing animation
	 * asks for frame after frame: Robolectric's choreographer is paused meanwhile, so that those
	 * frames wait for the clock instead of pushing it on.
	 */
	static void record(SquarePublishVoiceActivity voice, int seconds) {
		ShadowChoreographer.setPaused(true);
		click(voice, R.id.recorderLayout);
		assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
		idle(seconds);
		click(voice, R.id.recorderLayout);
		ShadowChoreographer.setPaused(false);
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The caller's newest post, as the server has it. */
	static JSONObject latestOfMine() throws Exception {
		return api("fans/feed_user", "fans_id", Constant.currentUser.id).getJSONArray("feeds").getJSONObject(0);
	}

	/**
	 * 发布: the first publish to the default idol reminds once to choose one (相关偶像); the picker is
	 * left as it is, and 发布 again publishes.
	 */
	static void publishPastTheReminder(SquarePublishActivity publish) {
		click(publish, R.id.btnPublish);
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择你想对话的相关偶像，你的偶像才能看到你的文字哦", shadowOf(remind).getMessage().toString());
		remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(publish, SquareIdolGridActivity.class).finish();
		click(publish, R.id.btnPublish);
		waitFor(publish::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
	}

	/** The quick-publish panel opened from the square's top bar, then one of its four buttons. */
	static SquareActivity openPublish(SquareActivity square, int button) {
		click(square, R.id.options_btn);
		View panel = square.findViewById(R.id.options);
		assertEquals(View.VISIBLE, panel.getVisibility());
		idle(1);
		// side by side, none over another
		int[] buttons = { R.id.publish_voice, R.id.publish_text, R.id.publish_photo, R.id.publish_link };
		for (int i = 1; i < buttons.length; i++) {
			assertTrue(panel.findViewById(buttons[i]).getLeft() >= panel.findViewById(buttons[i - 1]).getRight());
		}
		click(square, button);
		return square;
	}
}
