/*
 * End-to-end Robolectric tests of the settings tab's service items: cache clearing, rating the
 * app, remind settings, Weibo binding, about, feedback and more apps. Remind switches are checked
 * both as screen state and, once logged in, against the server's login reply. That includes the
 * path where the server no longer knows the token. openSetting is shared with the other job tests
 * and returns the settings tab inside the main screen. drawableOf reads which background resource
 * a switch or button was given, which is how bound/unbound and on/off states are compared.
 */
package com.sybeno.superidol.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.AboutUsActivity;
import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.RemindSettingActivity;
import com.sybeno.superidol.utils.ImageCache;
import com.sybeno.superidol.utils.IOUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings beyond the account: clear the cache, rate the app, remind settings, Weibo binding, about, feedback and more apps. */
public class SettingServicesJobTest extends AppTest {

	@Test
	public void clearingTheCacheRemovesCachedImagesAndVoice() throws Exception {
		// ShareJobTest.openFeed shows the idol feed, whose avatars land in the image disk cache.
		MainActivity main = ShareJobTest.openFeed();
		// the idol feed's avatars are cached on disk; a voice recorded earlier is in the cache too
		File images = ImageCache.getDiskCacheDir(main, ImageCache.HTTP_CACHE_DIR);
		// Images are cached asynchronously, so the test waits until the cache directory has at
		// least one file.
		waitFor(() -> images.list() != null && images.list().length > 0);
		File voice = IOUtils.getDiskCacheAudioFile(main, "voice.amr");
		// The audio cache directory may not exist yet, so it is created before the three-byte file
		// is written.
		voice.getParentFile().mkdirs();
		Files.write(voice.toPath(), new byte[] { 1, 2, 3 });

		Activity setting = openSetting(main);
		click(setting, R.id.tvClearCache);
		waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Both the image cache directory and the recorded voice file are emptied by the clear.
		assertEquals(0, images.list().length);
		assertFalse(voice.exists());
	}

	@Test
	public void rateTheAppOpensTheMarketAndSaysSoWhenThereIsNone() {
		Activity setting = openSetting(startApp());
		click(setting, R.id.support);
		// With no app able to handle a market link, the click only shows a toast and starts
		// nothing.
		assertEquals("亲,您手机上没有安装安卓相关市场哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setting).getNextStartedActivity());

		// with a market app installed
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new android.content.pm.ActivityInfo();
		market.activityInfo.packageName = "market.example";
		market.activityInfo.name = "market.example.Details";
		shadowOf(setting.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy")), market);
		click(setting, R.id.support);
		Intent rate = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The details link names the app's own package.
		assertEquals("market://details?id=com.sybeno.superidol", rate.getDataString());
	}

	@Test
	public void soundAndVibrationAreKeptAndPushIsHiddenLoggedOut() {
		MainActivity main = startApp();
		RemindSettingActivity remind = openRemind(main);
		// Logged out, the push switches are hidden and only sound and vibration remain.
		assertEquals(View.GONE, remind.findViewById(R.id.layoutPushTip).getVisibility());
		ToggleButton voice = remind.findViewById(R.id.checkVoice);
		ToggleButton vibration = remind.findViewById(R.id.checkVibration);
		// Defaults: sound on, vibration off.
		assertTrue(voice.isChecked());
		assertFalse(vibration.isChecked());
		voice.performClick();
		vibration.performClick();

		// A newly opened screen shows both toggles flipped, so the choices are stored rather than
		// held by the first screen.
		RemindSettingActivity again = openRemind(main);
		assertFalse(((ToggleButton) again.findViewById(R.id.checkVoice)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.checkVibration)).isChecked());
	}

	@Test
	public void pushSwitchesComeFromTheLoginReplyAndGoToTheServer() throws Exception {
		String email = "remind" + System.nanoTime() + "@fans.example";
		// The account is registered through the API, not the UI, so its notification settings can
		// be changed before the app logs in.
		String token = api("user/register", "username", email, "password", "secret1").getString("access_token");
		// private-letter pushes were turned off on another phone
		api("user/update_notification", "access_token", token, "letter_notification", "0");
		MainActivity main = SettingsJobTest.login(startApp(), email, "secret1");
		RemindSettingActivity remind = openRemind(main);
		assertEquals(View.VISIBLE, remind.findViewById(R.id.layoutPushTip).getVisibility());
		// Each switch's state is its background drawable: remind_open or remind_close.
		assertEquals(R.drawable.remind_open, drawableOf(remind, R.id.checkCmtReply));
		assertEquals(R.drawable.remind_close, drawableOf(remind, R.id.checkMessage));

		click(remind, R.id.checkCmtReply);
		// The drawable changes only after the server accepts the change, so the test waits for it.
		waitFor(() -> drawableOf(remind, R.id.checkCmtReply) == R.drawable.remind_close);
		click(remind, R.id.checkMessage);
		waitFor(() -> drawableOf(remind, R.id.checkMessage) == R.drawable.remind_open);
		// The login reply carries the stored flags: comment_flag 0 for replies switched off and
		// letter_flag 1 for messages switched on.
		JSONObject user = api("user/login", "username", email, "password", "secret1");
		assertEquals(0, user.getInt("comment_flag"));
		assertEquals(1, user.getInt("letter_flag"));
		// the screen opens again as it was left
		assertEquals(R.drawable.remind_close, drawableOf(openRemind(main), R.id.checkCmtReply));

		// the server no longer knows the token: its message, the login screen, the switch unchanged
		api("user/logout", "access_token", com.sybeno.superidol.base.Constant.currentUser.accessToken);
		click(remind, R.id.checkCmtReply);
		waitFor(() -> "登录信息已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// next() confirms the remind screen sent the user to the login screen.
		next(remind, LgLoginActivity.class);
		assertEquals(R.drawable.remind_close, drawableOf(remind, R.id.checkCmtReply));
		// The refused click left the server's flag unchanged as well as the switch.
		assertEquals(0, api("user/login", "username", email, "password", "secret1").getInt("comment_flag"));
	}

	@Test
	public void weiboSignInIsRefusedAndUnbindingClearsTheKeptToken() throws Exception {
		signedIn();
		MainActivity main = startApp();
		Activity setting = openSetting(main);
		assertEquals(R.drawable.bind, drawableOf(setting, R.id.sina_weibo));
		click(setting, R.id.sina_weibo);
		// Sign-in with either Weibo service fails in the test environment and shows its own toast;
		// both buttons stay in the bind state.
		waitFor(() -> "新浪微博授权失败".equals(ShadowToast.getTextOfLatestToast()));
		click(setting, R.id.ten_weibo);
		waitFor(() -> "腾讯授权失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.bind, drawableOf(setting, R.id.sina_weibo));
		assertEquals(R.drawable.bind, drawableOf(setting, R.id.ten_weibo));
		assertEquals("绑定", ((TextView) setting.findViewById(R.id.sina_weibo)).getText().toString());

		// tokens kept from a bind, as a test keeps them
		ShareJobTest.keepTokens(main);
		// A newly opened settings tab reads the kept tokens, so both buttons offer unbinding.
		Activity again = openSetting(startApp());
		assertEquals(R.drawable.unbind, drawableOf(again, R.id.sina_weibo));
		assertEquals(R.drawable.unbind, drawableOf(again, R.id.ten_weibo));
		assertEquals("解除绑定", ((TextView) again.findViewById(R.id.ten_weibo)).getText().toString());
		click(again, R.id.sina_weibo);
		click(again, R.id.ten_weibo);
		// Unbinding takes effect at once without any network reply and clears both kept access
		// tokens.
		assertEquals(R.drawable.bind, drawableOf(again, R.id.sina_weibo));
		assertEquals(R.drawable.bind, drawableOf(again, R.id.ten_weibo));
		assertEquals("绑定", ((TextView) again.findViewById(R.id.ten_weibo)).getText().toString());
		assertEquals("", main.getSharedPreferences("sina_weibo", 0).getString("access_token", ""));
		assertEquals("", main.getSharedPreferences("tencent", 0).getString("access_token", ""));
	}

	@Test
	public void aboutShowsTheVersionFollowsAndChecksForAnUpdate() {
		Activity setting = openSetting(startApp());
		click(setting, R.id.about);
		AboutUsActivity about = next(setting, AboutUsActivity.class);
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		click(about, R.id.follow_us);
		Intent follow = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, follow.getAction());
		assertEquals("http://social.example/officialaccount", follow.getDataString());
		// the update server can't be reached
		click(about, R.id.fetch_update);
		// The update server cannot be reached, so the check ends with the timeout toast and the
		// button label returns to "检查更新".
		waitFor(() -> "网络超时了,亲,稍后再试吧".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("检查更新", ((TextView) about.findViewById(R.id.fetch_update)).getText().toString());
	}

	@Test
	public void feedbackAndMoreAppsOpenNothing() {
		Activity setting = openSetting(startApp());
		// logged out: no account part (weibo binding, password)
		assertEquals(View.GONE, setting.findViewById(R.id.layoutAccoutTip).getVisibility());
		click(setting, R.id.feed_back);
		assertEquals("反馈服务暂时无法连接", ShadowToast.getTextOfLatestToast());
		click(setting, R.id.more_app);
		// More apps starts no screen.
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	static Activity openSetting(MainActivity main) {
		click(main, R.id.menu_setting);
		// Settings is a tab inside the main screen, so the screen is taken as the main screen's
		// current tab rather than a started activity.
		return currentTab(main);
	}

	private static RemindSettingActivity openRemind(MainActivity main) {
		Activity setting = openSetting(main);
		click(setting, R.id.remind_settting);
		return next(setting, RemindSettingActivity.class);
	}

	static int drawableOf(Activity activity, int id) {
		// The Robolectric shadow of a background drawable reports the resource id it was created
		// from, which tests compare with R.drawable values.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
