/*
 * End-to-end Robolectric tests for the profile screen: the signed-in user edits their own profile,
 * and a visitor views another user's profile read-only. Results are checked both on screen and in
 * what the server's user/info returns afterwards. openOwnProfile reaches the editor through the
 * settings tab. pickAndCrop answers the gallery and crop requests the editor starts, leaving a
 * JPEG or an empty file at the editor's camaraPath. drag feeds the date wheel a still-ending touch
 * gesture, and type replaces a field's text as an edit. Tests that read the profile back call
 * signedIn() before startApp() and keep its access_token for the api calls.
 */
package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.SettingServicesJobTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.LgModifyInfoActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.utils.ConvertUtils;
import com.sybeno.superidol.widget.dataPicker.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Edit one's own profile (Settings → 个人信息) and view another user's (fan page → 详细资料). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest extends AppTest {

	@Test
	public void editOwnProfileWithNewAvatarAndBirthday() throws Exception {
		// The token is taken before the app starts so the same account can be queried on the
		// server once the screen has saved.
		String token = signedIn().getString("access_token");
		MainActivity main = startApp();
		LgModifyInfoActivity modify = openOwnProfile(main);

		// avatar: 相册, then the crop screen writes its picture where the screen asked
		pickAndCrop(modify, true);
		// birthday: the time wheel, turned back twenty years
		click(modify, R.id.layoutAge);
		// The date wheel is a PopupWindow rather than a view of the activity, so it is fetched as
		// the application's latest popup.
		PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(wheel.isShowing());
		// drag computes its touch points from the wheel's width and height, so the popup's queued
		// main-looper work runs before the gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Dragging the year wheel down twenty rows sets the year twenty back, so the age shown is
		// "20" and the stored birth date later converts back to 20.
		drag(wheel.getContentView().findViewById(R.id.year), 20);
		wheel.getContentView().findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("20", ((TextView) modify.findViewById(R.id.age)).getText().toString());

		// On one's own profile the save button is shown; on another user's profile it is GONE.
		assertEquals(View.VISIBLE, modify.findViewById(R.id.edit).getVisibility());
		type(modify, R.id.nick, "小雨迷");
		click(modify, R.id.radioBtnMale);
		type(modify, R.id.address, "上海");
		type(modify, R.id.wechat, "xym_wx");
		type(modify, R.id.qq, "123456");
		type(modify, R.id.personal_info, "听歌");
		click(modify, R.id.edit);
		// Saving goes to the server asynchronously; the screen finishes only after a successful
		// reply, so the test waits for that.
		waitFor(modify::isFinishing);

		assertEquals("用户信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		// The left menu's personal item picks up the new nickname, so the main screen is refreshed
		// from the saved profile.
		assertEquals("小雨迷", ((TextView) main.findViewById(R.id.menu_personal)).getText().toString());
		JSONObject me = api("user/info", "access_token", token);
		assertEquals("小雨迷", me.getString("nickname"));
		// Clicking radioBtnMale is stored by the server as sex 1.
		assertEquals(1, me.getInt("sex"));
		assertEquals(20, ConvertUtils.getAge(me.getString("birth")));
		assertEquals("上海", me.getString("city"));
		assertEquals("xym_wx", me.getString("wechat"));
		assertEquals("123456", me.getString("qq"));
		assertEquals("听歌", me.getString("profile"));
		// the cropped picture is the new head, served back by the server
		HttpURLConnection head = (HttpURLConnection) new URL(me.getString("head_url")).openConnection();
		assertEquals(200, head.getResponseCode());
	}

	@Test
	public void viewAnotherUsersProfileFromTheirFanPage() {
		MainActivity main = startApp();
		// The fan page is opened for a user id the test server already knows, with the boolean
		// flag false.
		FansDetailActivity.actionShow(main, "000000000000000000000107", false);
		FansDetailActivity fan = next(main, FansDetailActivity.class);
		// The fan page fills in the name from the server, so the detail link is clicked only after
		// the name "小粉丝" appears.
		waitFor(() -> "小粉丝".equals(((TextView) fan.findViewById(R.id.fans_name)).getText().toString()));
		click(fan, R.id.detail_info);
		LgModifyInfoActivity info = next(fan, LgModifyInfoActivity.class);

		assertEquals("小粉丝", ((EditText) info.findViewById(R.id.nick)).getText().toString());
		// A disabled nickname field and hidden save button mark the read-only mode.
		assertFalse(info.findViewById(R.id.nick).isEnabled());
		assertEquals(View.GONE, info.findViewById(R.id.edit).getVisibility());
		// In read-only mode gender is plain text and the radio group is hidden.
		assertEquals("女", ((TextView) info.findViewById(R.id.gender)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.radioGender).getVisibility());
		assertEquals("北京", ((EditText) info.findViewById(R.id.address)).getText().toString());
		// no birthday, WeChat, QQ or bio: those regions are hidden
		assertEquals(View.GONE, info.findViewById(R.id.age_region).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.account_region).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.personal_region).getVisibility());
	}

	@Test
	public void nicknameRulesWhitespaceIsRefusedAndTypingStopsAtTwelveGbkBytes() throws Exception {
		String token = signedIn().getString("access_token");
		LgModifyInfoActivity modify = openOwnProfile(startApp());
		EditText nick = modify.findViewById(R.id.nick);

		// typing a seventh Chinese character (14 GBK bytes) is undone at once, with the tip
		nick.setText("");
		// Each character is inserted at the cursor on its own, like a keystroke, so the length
		// check runs after every one. Six Chinese characters at 2 GBK bytes each make 12 bytes;
		// the seventh would make 14 and is taken back.
		for (char c : "一二三四五六七".toCharArray()) {
			nick.getText().insert(nick.getSelectionEnd(), String.valueOf(c));
		}
		assertEquals("一二三四五六", nick.getText().toString());
		assertEquals("亲,最多只能输入6个汉字和12个字符哦", ShadowToast.getTextOfLatestToast());
		// a mix of one Chinese character and ten letters fits in 12 bytes
		nick.setText("");
		// 王 is 2 GBK bytes and the ten letters are 1 each, 12 bytes in all, exactly the limit, so
		// nothing is removed.
		for (char c : "王abcdefghij".toCharArray()) {
			nick.getText().insert(nick.getSelectionEnd(), String.valueOf(c));
		}
		assertEquals("王abcdefghij", nick.getText().toString());

		// a space anywhere: refused, nothing sent
		String before = api("user/info", "access_token", token).getString("nickname");
		type(modify, R.id.nick, "小 雨");
		click(modify, R.id.edit);
		// No reply is awaited here: running the main looper's queued work is enough for the
		// refusal toast to appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(modify.getString(R.string.nick_allow), ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		assertEquals(before, api("user/info", "access_token", token).getString("nickname"));
	}

	@Test
	public void failedAvatarUploadKeepsTheScreenAndSendsNoProfile() throws Exception {
		String token = signedIn().getString("access_token");
		LgModifyInfoActivity modify = openOwnProfile(startApp());
		// the crop screen answers OK but writes nothing: the server refuses the empty file
		pickAndCrop(modify, false);
		type(modify, R.id.nick, "没换成");
		click(modify, R.id.edit);
		waitFor(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));

		// After the failed upload the screen stays open, the new nickname is not stored and
		// head_url stays empty, so the profile is never sent.
		assertFalse(modify.isFinishing());
		JSONObject me = api("user/info", "access_token", token);
		assertNotEquals("没换成", me.getString("nickname"));
		assertEquals("", me.getString("head_url"));
	}

	/** Left menu 设置, then 个人信息. */
	private static LgModifyInfoActivity openOwnProfile(MainActivity main) {
		// openSetting is shared with SettingServicesJobTest and returns the settings tab inside
		// the main screen.
		Activity setting = openSetting(main);
		click(setting, R.id.layoutPersonInfo);
		return next(setting, LgModifyInfoActivity.class);
	}

	/** The head's menu → 相册 → a picked image → the crop screen, which leaves a picture (or nothing) at the screen's path. */
	private static void pickAndCrop(LgModifyInfoActivity modify, boolean writesPicture) throws Exception {
		click(modify, R.id.head_img);
		Dialog menu = ShadowDialog.getLatestDialog();
		((ListView) menu.findViewById(R.id.content_list)).performItemClick(null, 2, 2);
		ShadowActivity screen = shadowOf(modify);
		Intent pick = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result carries a media content Uri; the editor answers by starting a crop
		// request, which is checked next.
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = screen.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		if (writesPicture) {
			Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.MAGENTA);
			// camaraPath is where the editor expects the cropped picture. A 300×300 magenta bitmap
			// is written there as a JPEG at quality 90.
			try (FileOutputStream out = new FileOutputStream(modify.camaraPath)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} else {
			// Opening and closing the stream leaves a zero-byte file at the same path.
			new FileOutputStream(modify.camaraPath).close();
		}
		// The crop result carries an empty Intent, so the editor has only the file at camaraPath
		// to upload.
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Drags a wheel down by {@code rows} rows and a third (up for fewer than 0), holding still before letting go: it settles that many rows back (on). */
	static void drag(WheelView wheel, int rows) {
		// Row height is taken as a fifth of the wheel's height, and the drag covers rows plus a
		// third of a row. For a 500-pixel-high wheel and rows 20: row 100, to = 250 + 100 × 61 / 3
		// ≈ 2283.3. The leftover third is under half a row, so the wheel settles back onto whole
		// rows.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y + wheel.getHeight() / 5f * (rows * 3 + 1) / 3f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two moves to the same point, 350 ms apart, leave no speed at release, so the wheel
		// settles instead of flinging on.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, to, 0));
		// A second of idling lets the wheel's settling run to its end before its value is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void type(Activity activity, int id, String text) {
		EditText edit = activity.findViewById(id);
		// The field is emptied, then the text is appended to its Editable, so it goes in as an
		// edit at the end of the field.
		edit.setText("");
		edit.getText().append(text);
	}
}
