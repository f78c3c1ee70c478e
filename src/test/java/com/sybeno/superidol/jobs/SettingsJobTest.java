/*
 * End-to-end Robolectric tests of account jobs: logging out, changing the password, the agreement,
 * FAQ and ranking-rule pages, and the reporting of online time. Online time is faked by moving
 * Constant.onlineBeginTime back. It is reported when the app returns from the background, which
 * background and foreground imitate by setting the process importance and driving the main
 * screen's lifecycle through Instrumentation. Server-side results are read with api and call. The
 * server stores online time as days, so minutes are divided by 1440. Minutes that fail to send are
 * kept in the SYBENO_ONLINE preferences under the user id and sent on a later return.
 */
package com.sybeno.superidol.jobs;

import static com.sybeno.superidol.jobs.SettingServicesJobTest.openSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.FansDetailActivity;
import com.sybeno.superidol.activity.FansLevelActivity;
import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.LgRegesterAgreementActivity;
import com.sybeno.superidol.activity.LgUpdatePwdActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.SettingActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.Fans;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

/** Account jobs from Settings and one's own page: log out, change the password, read the agreement, FAQ and ranking rules; the activity level from online minutes. */
public class SettingsJobTest extends AppTest {

	@Test
	public void logoutReportsOnlineMinutesAndReopensTheMainScreenLoggedOut() throws Exception {
		String email = "logout" + System.nanoTime() + "@fans.example";
		api("user/register", "username", email, "password", "secret1");
		MainActivity main = login(startApp(), email, "secret1");
		String token = Constant.currentUser.accessToken;
		String id = Constant.currentUser.id;
		// half an hour in the app before logging out
		Constant.onlineBeginTime -= 30 * 60 * 1000;
		SettingActivity setting = (SettingActivity) openSetting(main);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.btnLogout).getVisibility());

		click(setting, R.id.btnLogout);
		waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
		assertNull(Constant.currentUser);
		// The stored user JSON is cleared too, so a restart cannot log the user back in.
		assertEquals("", Constant.getCurrentUserJson(setting));
		// the server no longer knows the token
		assertTrue(call("user/info", "access_token", token).toString().contains("10004"));
		// Logging out reports the session: 30 minutes / 1440 ≈ 0.0208 days.
		assertEquals(30 / 1440.0, onlineDays(id), 1e-6);
		MainActivity after = next(setting, MainActivity.class);
		after.findViewById(R.id.menu_setting).performClick();
		assertEquals(View.GONE, currentTab(after).findViewById(R.id.btnLogout).getVisibility());

		// a new process stays logged out
		Constant.currentUser = null;
		MainActivity again = startApp();
		assertNull(Constant.currentUser);
		again.findViewById(R.id.menu_personal).performClick();
		// The personal item opening registration shows no one is logged in.
		next(again, LgRegesterActivity.class);
	}

	@Test
	public void changedPasswordWorksAtTheNextLoginAndTheOldOneNoLonger() throws Exception {
		String email = "pwd" + System.nanoTime() + "@fans.example";
		api("user/register", "username", email, "password", "secret1");
		MainActivity main = login(startApp(), email, "secret1");
		LgUpdatePwdActivity pwd = openPasswordScreen(main);
		type(pwd, "secret1", "secret2", "secret2");
		click(pwd, R.id.btnConfirm);
		waitFor(pwd::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// 20103 is the login failure for the old password; the new one returns a token.
		assertTrue(call("user/login", "username", email, "password", "secret1").toString().contains("20103"));
		assertTrue(call("user/login", "username", email, "password", "secret2").toString().contains("access_token"));
	}

	@Test
	public void passwordScreenChecksItsFieldsAndTheOldPassword() throws Exception {
		String email = "pwdcheck" + System.nanoTime() + "@fans.example";
		api("user/register", "username", email, "password", "secret1");
		LgUpdatePwdActivity pwd = openPasswordScreen(login(startApp(), email, "secret1"));
		// Each case gives old, new and confirm passwords and the toast expected; all of them are
		// refused before any request.
		String[][] cases = { { "", "secret2", "secret2", "您还没有输入原密码！" }, { "secret1", "", "", "您还没有输入新密码！" },
				{ "secret1", "12345", "12345", "请输入6-16位密码！" }, { "secret1", "secret2", "secret3", "两次输入的新密码不一致！" } };
		for (String[] c : cases) {
			type(pwd, c[0], c[1], c[2]);
			click(pwd, R.id.btnConfirm);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// a wrong old password: the server's message, the screen stays and the password is unchanged
		type(pwd, "wrong12", "secret2", "secret2");
		click(pwd, R.id.btnConfirm);
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd.isFinishing());
		assertTrue(call("user/login", "username", email, "password", "secret1").toString().contains("access_token"));
	}

	@Test
	public void agreementFaqAndRankingRulesShowTheirPages() throws Exception {
		MainActivity main = startApp();
		main.findViewById(R.id.menu_setting).performClick();
		click(currentTab(main), R.id.faq);
		assertPage(next(currentTab(main), LgRegesterAgreementActivity.class), "常见问题", "FAQ.html");

		main.findViewById(R.id.menu_ranking).performClick();
		Activity ranking = currentTab(main);
		((View) ReflectionHelpers.getField(ranking, "license")).performClick();
		assertPage(next(ranking, LgRegesterAgreementActivity.class), "排行榜规则说明", "Rankrole.html");

		main.findViewById(R.id.menu_personal).performClick();
		LgRegesterActivity register = next(main, LgRegesterActivity.class);
		click(register, R.id.tvRegisterPro);
		// Each page sets its title and loads its own bundled HTML asset in the WebView.
		assertPage(next(register, LgRegesterAgreementActivity.class), "用户协议", "hw_register.html");
	}

	@Test
	public void onlineMinutesReportedInTheBackgroundShowOnTheLevelPage() throws Exception {
		String email = "level" + System.nanoTime() + "@fans.example";
		api("user/register", "username", email, "password", "secret1");
		MainActivity main = login(startApp(), email, "secret1");
		main.findViewById(R.id.menu_personal).performClick();
		FansDetailActivity mine = (FansDetailActivity) currentTab(main);
		// the page's first load is done (a second one is dropped while it runs)
		waitFor(() -> ReflectionHelpers.getField(mine, "fansInfo") != null);
		// three hours in the app, then it goes to the background and comes back
		Constant.onlineBeginTime -= 3 * 60 * 60 * 1000;
		background(main);
		foreground(main);
		String id = Constant.currentUser.id;
		waitFor(() -> onlineDaysOf(id) > 0);
		// 3 hours / 24 = 0.125 days.
		assertEquals(3 / 24.0, onlineDaysOf(id), 1e-6);

		main.findViewById(R.id.menu_personal).performClick();
		// The page reloads on the tab click; the wait lasts until its data carries online days
		// above zero.
		waitFor(() -> ReflectionHelpers.<Fans>getField(mine, "fansInfo") != null
				&& ReflectionHelpers.<Fans>getField(mine, "fansInfo").onlineDay > 0);
		click(mine, R.id.fans_level);
		FansLevelActivity level = next(mine, FansLevelActivity.class);
		// 0.125 days is shown as "0.1"; 6.0 − 0.125 = 5.875, shown as "5.9".
		assertEquals("0.1天/6.0天", ((TextView) level.findViewById(R.id.tvLevel)).getText().toString());
		assertEquals("您还需5.9个活跃天数,可升级到LV2", ((TextView) level.findViewById(R.id.tvLevelTip)).getText().toString());
	}

	@Test
	public void startedWithoutNetworkTheBackgroundStoresNoOnlineMinutes() throws Exception {
		String id = signedIn().getString("_id");
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app starts offline.
		shadowOf(manager).setActiveNetworkInfo(null);
		MainActivity main = startApp();
		background(main);
		// Going to the background without a network writes 0 for the user; -1 would mean nothing
		// was written.
		assertEquals(0, main.getSharedPreferences(BaseActivity.SYBENO_ONLINE, 0).getLong(id, -1));
	}

	@Test
	public void onlineMinutesThatFailedAreKeptAndRetried() throws Exception {
		String email = "retry" + System.nanoTime() + "@fans.example";
		api("user/register", "username", email, "password", "secret1");
		MainActivity main = login(startApp(), email, "secret1");
		String id = Constant.currentUser.id;
		// One hour is faked before the first background, where the minutes are computed and
		// stored.
		Constant.onlineBeginTime -= 60 * 60 * 1000;
		background(main);
		// when the app comes back the server drops the connection
		String server = System.getProperty("server.url");
		// Port 0 takes a free loopback port. Each connection made to it is accepted and closed
		// without an answer, so requests sent there fail.
		try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("server.url", "http://127.0.0.1:" + broken.getLocalPort());
			foreground(main);
			// The accept timeout makes the test fail after 15 seconds instead of hanging if the
			// report never comes.
			broken.setSoTimeout(15000);
			String request;
			// Other requests may arrive first; connections are dropped one by one until the first
			// request line names /user/online_time.
			do {
				try (Socket call = broken.accept()) {
					request = new BufferedReader(new InputStreamReader(call.getInputStream())).readLine();
				}
			} while (!request.contains("/user/online_time"));
		} finally {
			// The real server address is restored even if the wait fails.
			System.setProperty("server.url", server);
		}
		// The failed report leaves 60 minutes stored under the user id, and nothing reaches the
		// server.
		assertEquals(60, main.getSharedPreferences(BaseActivity.SYBENO_ONLINE, 0).getLong(id, 0));
		assertEquals(0.0, onlineDaysOf(id), 0);

		// On the next return the kept 60 minutes are sent: 60 / 1440 ≈ 0.0417 days. The stored
		// value is then reset to 0.
		background(main);
		foreground(main);
		waitFor(() -> onlineDaysOf(id) > 0);
		assertEquals(60 / 1440.0, onlineDaysOf(id), 1e-6);
		waitFor(() -> main.getSharedPreferences(BaseActivity.SYBENO_ONLINE, 0).getLong(id, -1) == 0);
	}

	private static void assertPage(LgRegesterAgreementActivity page, String title, String asset) throws Exception {
		assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
		WebView web = page.findViewById(R.id.webContent);
		assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if it is not bundled, so the page cannot point at a file that
		// is missing.
		page.getAssets().open(asset).close();
	}

	private static LgUpdatePwdActivity openPasswordScreen(MainActivity main) {
		Activity setting = openSetting(main);
		click(setting, R.id.btnUpdatePwd);
		return next(setting, LgUpdatePwdActivity.class);
	}

	private static void type(Activity pwd, String old, String fresh, String confirm) {
		((EditText) pwd.findViewById(R.id.etOldPass)).setText(old);
		((EditText) pwd.findViewById(R.id.etNewPass)).setText(fresh);
		((EditText) pwd.findViewById(R.id.etConfirmPass)).setText(confirm);
	}

	/** The app leaves the screen: no process of it in the foreground, the main screen (and its tab screens) paused and stopped. */
	private static void background(MainActivity main) {
		// IMPORTANCE_CACHED for the app's only listed process means the app is not in the
		// foreground when the lifecycle calls run.
		setImportance(main, RunningAppProcessInfo.IMPORTANCE_CACHED);
		instrumentation().callActivityOnPause(main);
		instrumentation().callActivityOnStop(main);
	}

	private static void foreground(MainActivity main) {
		setImportance(main, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// The restart, start and resume order matches a real return from the background, where the
		// report is triggered.
		instrumentation().callActivityOnRestart(main);
		instrumentation().callActivityOnStart(main);
		instrumentation().callActivityOnResume(main);
	}

	private static Instrumentation instrumentation() {
		return ActivityThread.currentActivityThread().getInstrumentation();
	}

	private static void setImportance(Activity activity, int importance) {
		RunningAppProcessInfo app = new RunningAppProcessInfo(activity.getPackageName(), android.os.Process.myPid(), null);
		app.importance = importance;
		// setProcesses replaces the whole list, so this app's entry is the only running process
		// the app sees.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
	}

	private static double onlineDaysOf(String userId) {
		try {
			return onlineDays(userId);
		} catch (Exception e) {
			// The checked exception is wrapped so onlineDaysOf can be called from waitFor's
			// lambdas.
			throw new AssertionError(e);
		}
	}

	/** Logs in through the login screen, reached from the left menu's personal item; returns the main screen it opens. */
	static MainActivity login(MainActivity main, String email, String password) {
		main.findViewById(R.id.menu_personal).performClick();
		LgRegesterActivity register = next(main, LgRegesterActivity.class);
		click(register, R.id.tvLogin);
		LgLoginActivity login = next(register, LgLoginActivity.class);
		((EditText) login.findViewById(R.id.etEmail)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		click(login, R.id.btnLogin);
		// The wait ends on either a started screen or the failure toast; next() then fails the
		// test if login did not open the main screen.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		return next(login, MainActivity.class);
	}

	private static double onlineDays(String userId) throws Exception {
		// user/info is asked by user id, not token, so it still works after logout.
		return api("user/info", "user_id", userId).getDouble("online_day");
	}
}
