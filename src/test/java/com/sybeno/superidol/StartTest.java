package com.sybeno.superidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sybeno.superidol.activity.FirstAttentionActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.activity.SplashActivity;
import com.sybeno.superidol.db.AppDatabase;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.utils.IOUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start: the launcher as a user opens the app, against the replacement server; a picture of the main screen goes to target/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void firstStartFollowsPickedIdolsThenOpensTheMainScreen() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FirstAttentionActivity first = next(splash, FirstAttentionActivity.class);
		GridView grid = first.findViewById(R.id.idol_grid);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		grid.getAdapter().getView(0, null, grid).performClick();
		click(first, R.id.btnDyanamic);
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		MainActivity main = next(first, MainActivity.class);
		// the main screen: left menu, the tabs on the idol feed, the idol ranking on the right
		assertNotNull(main.rightView.getView().getParent());
		assertNotNull(((BaseApplication) main.getApplication()).getLeftView().getView().getParent());
		assertEquals(MainActivity.TABS[0], MainActivity.tabHost.getCurrentTabTag());
		// the idol picked on the first run is followed: its posts fill the idol feed
		String picked = ((FriendBean) grid.getAdapter().getItem(0)).idol.id;
		assertEquals(picked, IOUtils.readIdolsId(main));
		waitFor(() -> AppDatabase.getInstance(main).fetchAllTweets(picked).getCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		picture(main.getWindow().getDecorView(), new File("target/start.png"));

		// the next cold start asks no more
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	static void picture(View view, File file) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
