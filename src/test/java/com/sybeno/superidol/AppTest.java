package com.sybeno.superidol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.SplashActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.db.AppDatabase;
import com.sybeno.superidol.utils.ImageWorker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the replacement server, points the app at it, and runs the app's screens as the program joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTest.RealTabActivity.class, AppTest.RealTabHost.class, AppTest.RealTabSpec.class })
public abstract class AppTest {

	/** Robolectric's own shadows of TabActivity and TabHost start no tab screens: these let the real code run. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private static int accounts;

	/** Each test talks to a server of its own, fresh from the seed: no test sees what another changed. */
	@Before
	public void startServer() throws Exception {
		System.setProperty("server.url", "http://127.0.0.1:" + StubServer.start(0));
	}

	/** Each test is a new process: no user in memory. */
	@Before
	public void newProcess() {
		Constant.currentUser = null;
		Constant.onlineBeginTime = 0;
		Arrays.fill(Constant.MessageCount, 0);
		ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
		// as in a new process, the application and AppDatabase.getInstance reach one database
		((BaseApplication) RuntimeEnvironment.getApplication()).mDb = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Robolectric's ActivityThread has no system context, which TabHost's LocalActivityManager needs to start tab screens
		Context system = RuntimeEnvironment.getApplication().getBaseContext();
		Object packages = ReflectionHelpers.getField(system.getPackageManager(), "mPM");
		ReflectionHelpers.setField(system.getPackageManager(), "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
				new Class<?>[] { IPackageManager.class }, (proxy, method, args) -> "getSdkSandboxPackageName".equals(method.getName())
						? "com.android.sdksandbox" : method.invoke(packages, args)));
		ReflectionHelpers.setField(ReflectionHelpers.callStaticMethod(ActivityThread.class, "currentActivityThread"),
				"mSystemContext", system);
		// Robolectric binds no service by itself: hand the screens the real MediaService (the old process's one is gone)
		endService();
		media = Robolectric.buildService(MediaService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(system, MediaService.class), media.get().onBind(null));
	}

	private ServiceController<MediaService> media;

	private void endService() {
		if (media != null) media.destroy();
		media = null;
	}

	/**
	 * The test's process ends: its service stops playing and polling, and its requests and image loads still under way
	 * finish against its own server (their answers are dropped with the test's main looper), not the next test's.
	 */
	@After
	public void endProcess() {
		endService();
		waitFor(AppTest::backgroundIdle, () -> {});
	}

	/** No request (AsyncTask) or image load is queued or running. */
	private static boolean backgroundIdle() {
		Object serial = AsyncTask.SERIAL_EXECUTOR;
		synchronized (serial) {
			if (ReflectionHelpers.getField(serial, "mActive") != null) return false;
		}
		return idle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR)
				&& idle(ReflectionHelpers.getStaticField(ImageWorker.class, "EXECUTOR"));
	}

	private static boolean idle(ThreadPoolExecutor pool) {
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Runs the main looper until every request of the screens has come back and been shown. */
	protected static void settle() {
		waitFor(() -> backgroundIdle() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the main looper until the app's background requests have given what the test waits for. */
	protected static void waitFor(BooleanSupplier done) {
		waitFor(done, () -> shadowOf(Looper.getMainLooper()).idle());
	}

	private static void waitFor(BooleanSupplier done, Runnable step) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			step.run();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the app as a user does after the first run: the launcher, then the main screen. */
	protected static MainActivity startApp() {
		Constant.putSharedPreferences(RuntimeEnvironment.getApplication(), "IS_FIRST_INSTALL", "IS_FIRST_INSTALL");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = next(splash, MainActivity.class);
		// as a user waits for the screens to load, so nothing they load shows up after the test's next step
		settle();
		return main;
	}

	/** The screen shown in the main screen's current tab. */
	protected static Activity currentTab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the screen that {@code from} started last, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** A call to the replacement server's API as another client would make it (parameters as name, value, ...): the whole reply. */
	protected static JSONObject call(String action, String... params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server.url") + "/api/" + action + "?" + query)
				.openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A call that must succeed: its data. */
	protected static JSONObject api(String action, String... params) throws Exception {
		JSONObject reply = call(action, params);
		assertEquals(reply.toString(), "ok", reply.getString("status"));
		return reply.getJSONObject("data");
	}

	/** A new account on the server (password secret1), made as on another phone: its data, with access_token and _id. */
	protected static JSONObject newAccount() throws Exception {
		return api("user/register", "username", "user" + (++accounts) + "_" + System.nanoTime() + "@fans.example",
				"password", "secret1");
	}

	/** A new account kept as the app keeps a logged-in user: the next start is logged in as it. */
	protected static JSONObject signedIn() throws Exception {
		JSONObject user = newAccount();
		Constant.setCurrentUserJson(RuntimeEnvironment.getApplication(), user.toString());
		return user;
	}
}
