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
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.SquareActivity;
import com.sybeno.superidol.activity.SquareIdolGridActivity;
import com.sybeno.superidol.activity.SquarePublishLinkActivity;
import com.sybeno.superidol.activity.SquarePublishActivity;
import com.sybeno.superidol.activity.SquarePublishTextActivity;
import com.sybeno.superidol.activity.SquarePublishVoiceActivity;
import com.sybeno.superidol.activity.SquareNearLocatoinActivity;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.db.AppDatabase;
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
import java.util.List;
import java.util.Locale;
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
		/** The file of the latest recording. */
		static String last;
		private long started;

		@Implementation
		@Override
		protected void start() {
			super.start();
			last = getOutputPath();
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

	/**
	 * The phone's media store, which Robolectric lacks: the gallery holds one picture (its file in
	 * column 1, _data), and a file given to the camera is scanned into a content Uri.
	 */
	public static class Gallery extends ContentProvider {
		static final Uri URI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		static File picture;

		/** A picture in the gallery. */
		static File add() throws IOException {
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
			picture = photo(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM_0001.jpg"));
			return picture;
		}

		/** A 600x600 photo of many colours, as a camera leaves it (a large JPEG). */
		static File photo(File file) throws IOException {
			Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
			Random random = new Random(1);
			for (int y = 0; y < 600; y++) {
				for (int x = 0; x < 600; x++) photo.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			return file;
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
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable("uri", Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"));
			return scanned;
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
	@Config(shadows = Microphone.class)
	public void confirmingWhileRecordingStopsTheRecordingFirst() throws Exception {
		signedIn();
		SquarePublishVoiceActivity voice = next(openPublish(openSquare(startApp()), R.id.publish_voice),
				SquarePublishVoiceActivity.class);
		ShadowChoreographer.setPaused(true);
		click(voice, R.id.recorderLayout);
		idle(5);
		// 确定 with the recording still running: it is stopped, timed and written before it goes on
		click(voice, R.id.btnConfirm);
		ShadowChoreographer.setPaused(false);
		SquarePublishActivity publish = next(voice, SquarePublishActivity.class);
		String time = ((TextView) publish.findViewById(R.id.tvPlayTime)).getText().toString();
		assertTrue(time, time.matches("[45]\\.\\d0"));
		assertTrue(new File(Microphone.last).exists());
		publishPastTheReminder(publish);

		JSONObject body = latestOfMine().getJSONObject("body");
		assertEquals(time, body.getString("duration"));
		try (InputStream clip = new URL(body.getString("audio")).openStream()) {
			assertEquals(new String(AMR), new String(clip.readAllBytes()));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void takesOrPicksAPhotoAndPublishesItCompressed() throws Exception {
		signedIn();
		File picture = Gallery.add();
		SquareActivity square = openPublish(openSquare(startApp()), R.id.publish_photo);
		// 拍照: the camera app leaves its photo where it was asked to; once compressed, the capture goes
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 1, 1);
		Intent shoot = shadowOf(square).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", shoot.getAction());
		File shot = Gallery.photo(new File(square.camaraPath));
		shadowOf(square).receiveResult(shoot, Activity.RESULT_OK, null);
		SquarePublishActivity camera = next(square, SquarePublishActivity.class);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.haveAddImgLayout).getVisibility());
		assertFalse(shot.exists());
		camera.finish();

		// 从相册选择: the gallery gives the picture's file
		openPublish(square, R.id.publish_photo);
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
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void takesASmallPhotoAndPublishesItAsItIs() throws Exception {
		signedIn();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		SquareActivity square = openPublish(openSquare(startApp()), R.id.publish_photo);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 1, 1);
		Intent shoot = shadowOf(square).getNextStartedActivityForResult().intent;
		// a plain 100x100 photo, well under 100 KB: not compressed, the capture itself is sent
		File shot = new File(square.camaraPath);
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		long size = shot.length();
		shadowOf(square).receiveResult(shoot, Activity.RESULT_OK, null);
		SquarePublishActivity publish = next(square, SquarePublishActivity.class);
		assertTrue(((ImageView) publish.findViewById(R.id.imgFromPhoto)).getDrawable().getIntrinsicWidth() > 0);
		publishPastTheReminder(publish);

		JSONObject body = latestOfMine().getJSONObject("body");
		assertEquals("picture", body.getString("content_type"));
		try (InputStream in = new URL(body.getString("picture")).openStream()) {
			assertEquals(size, in.readAllBytes().length);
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
		SquarePublishTextActivity text = next(publish, SquarePublishTextActivity.class);
		type(text, R.id.etContent, "报名在这里");
		click(text, R.id.btnConfirm);
		answer(publish, text);
		publishPastTheReminder(publish);

		JSONObject body = latestOfMine().getJSONObject("body");
		assertEquals("text_link", body.getString("content_type"));
		assertEquals("http://news.example/sign", body.getString("link"));
		assertEquals("news.example", body.getString("source"));
		assertEquals("报名在这里", body.getString("text"));
	}

	/** The geocoding service, which Robolectric lacks (its Geocoder answers what a test set on one instance): the places near any point. */
	@Implements(Geocoder.class)
	public static class Places {
		static List<Address> near = List.of();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return near.subList(0, Math.min(max, near.size()));
		}
	}

	@Test
	@Config(shadows = Places.class)
	public void choosesThePostsIdolAndPlace() throws Exception {
		// followed on another phone: the idol list on the right tells this one
		String idol = "000000000000000000000102";
		api("friend/add", "access_token", signedIn().getString("access_token"), "friend_ids", idol);
		MainActivity main = startApp();
		waitFor(() -> AppDatabase.getInstance(main).queryAttentionIdols().size() == 1);
		SquarePublishTextActivity text = next(openPublish(openSquare(main), R.id.publish_text), SquarePublishTextActivity.class);
		type(text, R.id.etContent, "签售会见");
		click(text, R.id.btnConfirm);
		SquarePublishActivity publish = next(text, SquarePublishActivity.class);

		// the idols: the default first, then those I follow; the one chosen is marked when the picker opens again
		SquareIdolGridActivity grid = pickIdol(publish);
		GridView cells = grid.findViewById(R.id.gridview);
		assertEquals(2, cells.getAdapter().getCount());
		assertEquals(View.VISIBLE, cell(cells, 0).findViewById(R.id.imgIdolChecked).getVisibility());
		cells.performItemClick(cell(cells, 1), 1, 1);
		answer(publish, grid);
		String name = ((FriendBean) cells.getAdapter().getItem(1)).idol.nickName;
		assertEquals("相关偶像:" + name, ((TextView) publish.findViewById(R.id.tvIdol)).getText().toString());
		GridView again = pickIdol(publish).findViewById(R.id.gridview);
		assertEquals(View.GONE, cell(again, 0).findViewById(R.id.imgIdolChecked).getVisibility());
		assertEquals(View.VISIBLE, cell(again, 1).findViewById(R.id.imgIdolChecked).getVisibility());

		// the place: the places near where the phone is (its location, then the geocoder's addresses)
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address near = new Address(Locale.CHINA);
		near.setLocality("北京");
		near.setFeatureName("天安门广场");
		near.setLatitude(39.9055);
		near.setLongitude(116.3976);
		Places.near = List.of(near);
		click(publish, R.id.locationLayout);
		SquareNearLocatoinActivity place = next(publish, SquareNearLocatoinActivity.class);
		ListView places = place.findViewById(R.id.listLocations);
		waitFor(() -> places.getAdapter().getCount() == 1);
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		assertTrue(place.isFinishing());
		assertEquals("天安门广场", shadowOf(place).getResultIntent().getStringExtra("name"));

		// chosen, the idol is not reminded of and the post goes to it
		click(publish, R.id.btnPublish);
		waitFor(publish::isFinishing);
		assertEquals(idol, latestOfMine().getJSONObject("body").getJSONObject("idol_info").getString("_id"));
	}

	/** The screen's result, handed back to the screen that asked for it. */
	static void answer(Activity asking, Activity answering) {
		shadowOf(asking).receiveResult(answering.getIntent(), shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
	}

	static SquareIdolGridActivity pickIdol(SquarePublishActivity publish) {
		click(publish, R.id.idolsLayout);
		return next(publish, SquareIdolGridActivity.class);
	}

	static View cell(GridView cells, int i) {
		return cells.getAdapter().getView(i, null, cells);
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aVoiceClipRunsThreeToSixtySecondsCanBeDeletedAndNeedsALiveLoginToUpload() throws Exception {
		String token = signedIn().getString("access_token");
		SquarePublishVoiceActivity voice = next(openPublish(openSquare(startApp()), R.id.publish_voice),
				SquarePublishVoiceActivity.class);
		click(voice, R.id.btnConfirm);
		assertEquals("您还没有录音哦，赶快留下您的美声吧！", ShadowToast.getTextOfLatestToast());
		// three seconds or less: deleted at once
		record(voice, 3);
		assertTrue(ShadowToast.showedToast("亲,录音时间不能少于3秒钟哦"));
		assertFalse(new File(Microphone.last).exists());
		click(voice, R.id.btnConfirm);
		assertEquals("您还没有录音哦，赶快留下您的美声吧！", ShadowToast.getTextOfLatestToast());
		// a minute at most, then deleted by hand
		record(voice, 70);
		assertEquals("60.00\"", ((TextView) voice.findViewById(R.id.tvPlayTime)).getText().toString());
		assertTrue(new File(Microphone.last).exists());
		click(voice, R.id.btnDelRecord);
		assertFalse(new File(Microphone.last).exists());
		assertEquals(View.VISIBLE, voice.findViewById(R.id.recorderLayout).getVisibility());

		// logged out on another phone, the upload is refused: the code's upload message (said of
		// pictures), then the login screen (which the app's other calls may open first)
		record(voice, 5);
		click(voice, R.id.btnConfirm);
		SquarePublishActivity publish = next(voice, SquarePublishActivity.class);
		leaveTheReminder(publish);
		api("user/logout", "access_token", token);
		click(publish, R.id.btnPublish);
		waitFor(() -> "图片上传失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		next(publish, LgLoginActivity.class);
		assertFalse(publish.isFinishing());
	}

	@Test
	public void aLinkMustBeGivenAndReadable() throws Exception {
		signedIn();
		SquarePublishLinkActivity link = next(openPublish(openSquare(startApp()), R.id.publish_link),
				SquarePublishLinkActivity.class);
		click(link, R.id.btnConfirm);
		assertEquals("您还没有填入链接哦！", ShadowToast.getTextOfLatestToast());
		type(link, R.id.etLink, "我的主页");
		click(link, R.id.btnConfirm);
		waitFor(() -> "请填入正确的链接格式哦".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(link.isFinishing());
		// a link with its scheme is kept as typed
		type(link, R.id.etLink, "https://news.example/sign");
		click(link, R.id.btnConfirm);
		waitFor(link::isFinishing);
		assertEquals("https://news.example/sign",
				((TextView) next(link, SquarePublishActivity.class).findViewById(R.id.tvLink)).getText().toString());
	}

	@Test
	public void aPostNeedsALoginAndContent() throws Exception {
		// logged out: each of the four asks to register (the text, voice and link screens close at once)
		SquareActivity square = openSquare(startApp());
		assertTrue(next(openPublish(square, R.id.publish_text), SquarePublishTextActivity.class).isFinishing());
		next(square, LgRegesterActivity.class);
		assertTrue(next(openPublish(square, R.id.publish_voice), SquarePublishVoiceActivity.class).isFinishing());
		next(square, LgRegesterActivity.class);
		assertTrue(next(openPublish(square, R.id.publish_link), SquarePublishLinkActivity.class).isFinishing());
		next(square, LgRegesterActivity.class);
		openPublish(square, R.id.publish_photo);
		next(square, LgRegesterActivity.class);

		// logged in: 800 characters at most; nothing written and nothing attached is not sent
		String token = signedIn().getString("access_token");
		SquarePublishTextActivity text = next(openPublish(openSquare(startApp()), R.id.publish_text), SquarePublishTextActivity.class);
		type(text, R.id.etContent, "啊".repeat(801));
		assertEquals(800, ((TextView) text.findViewById(R.id.etContent)).length());
		assertEquals("亲，最多只能发800字哦", ShadowToast.getTextOfLatestToast());
		type(text, R.id.etContent, "");
		click(text, R.id.btnConfirm);
		SquarePublishActivity publish = next(text, SquarePublishActivity.class);
		passTheReminder(publish);
		assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());

		// logged out on another phone: the server refuses the post, the code says so and opens the login screen
		api("user/logout", "access_token", token);
		((TextView) publish.findViewById(R.id.etContent)).setText("还在吗");
		click(publish, R.id.btnPublish);
		waitFor(() -> "发布失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		next(publish, LgLoginActivity.class);
		assertFalse(publish.isFinishing());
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
		// past a minute the recording has stopped by itself
		if (seconds < 60) click(voice, R.id.recorderLayout);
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
	 * left as it is, and 发布 again sends the post.
	 */
	static void passTheReminder(SquarePublishActivity publish) {
		leaveTheReminder(publish);
		click(publish, R.id.btnPublish);
	}

	static void leaveTheReminder(SquarePublishActivity publish) {
		click(publish, R.id.btnPublish);
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择你想对话的相关偶像，你的偶像才能看到你的文字哦", shadowOf(remind).getMessage().toString());
		remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1);
		next(publish, SquareIdolGridActivity.class).finish();
	}

	static void publishPastTheReminder(SquarePublishActivity publish) {
		passTheReminder(publish);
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
