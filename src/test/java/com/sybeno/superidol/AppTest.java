package com.sybeno.superidol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sybeno.superidol.base.Constant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the replacement server, points the app at it, and runs the app's screens as the program joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		if (port == 0) {
			port = StubServer.start(0);
		}
		System.setProperty("server.url", "http://127.0.0.1:" + port);
	}

	/** Each test is a new process: no user in memory. */
	@Before
	public void newProcess() {
		Constant.currentUser = null;
		Constant.onlineBeginTime = 0;
	}

	/** Runs the main looper until the app's background requests have given what the test waits for. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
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
}
