/*
 * End-to-end Robolectric tests of registration, started from the left menu's personal item while
 * logged out. The first test follows an idol while anonymous, registers with e-mail and password,
 * and sets a nickname and a cropped avatar. It then checks the main screen, the server's user/info
 * and the synced idol list. The other tests check the client-side input rules and the server's
 * refusal of a taken address. openRegister, followFirstIdol and waitForStart are package-visible
 * helpers; each new address is made unique with System.nanoTime().
 */
package com.sybeno.superidol.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.LgRegesterNickActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.metadata.FriendBean;
import com.sybeno.superidol.utils.IOUtils;
import com.sybeno.superidol.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Registration from the main screen: e-mail and password, then nickname and avatar; idols followed before are synced. */
public class RegisterJobTest extends AppTest {

	@Test
	public void registersFromTheLeftMenuThenSetsNicknameAndAvatar() throws Exception {
		MainActivity main = startApp();
		// logged out, the user follows an idol from the right-hand idol list
		String idolId = followFirstIdol(main);

		LgRegesterActivity register = openRegister(main);
		// nanoTime makes the address unique on every run, so the server does not refuse it as
		// taken.
		String email = "fan" + System.nanoTime() + "@mail.example";
		type(register, R.id.etEmail, email);
		type(register, R.id.etPassword, "secret12");
		click(register, R.id.btnRegester);
		// Registration replies asynchronously; peek does not consume the started intent, so next()
		// can still take it.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		LgRegesterNickActivity nick = next(register, LgRegesterNickActivity.class);

		// the avatar: a picture from the gallery, then the crop step leaves its picture where it was told to
		click(nick, R.id.imgPostHead);
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		// Position 2 of the avatar menu opens the gallery pick, which is checked next.
		items.performItemClick(null, 2, 2);
		// Both the gallery pick and the crop are started for a result, so they are read with
		// getNextStartedActivityForResult.
		Intent pick = shadowOf(nick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(nick).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		Intent crop = shadowOf(nick).getNextStartedActivityForResult().intent;
		// The crop request names its output file in EXTRA_OUTPUT; the test writes the JPEG there
		// itself.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(nick).receiveResult(crop, Activity.RESULT_OK, new Intent());

		type(nick, R.id.etNick, "小粉丝");
		click(nick, R.id.btnConfirm);
		waitForStart(nick, MainActivity.class);
		assertEquals("昵称提交成功", ShadowToast.getTextOfLatestToast());
		// The cropped file is deleted once the nickname and avatar have been submitted.
		assertFalse(new File(out.getPath()).exists());
		Intent again = shadowOf(nick).peekNextStartedActivity();
		// The main screen is restarted with isRefresh set to true.
		assertTrue(again.getBooleanExtra("isRefresh", false));
		MainActivity home = next(nick, MainActivity.class);

		assertEquals("小粉丝", ((TextView) home.findViewById(R.id.menu_personal)).getText().toString());
		// The token comes from the app's signed-in user, since registration happened through the
		// UI.
		String token = Constant.currentUser.accessToken;
		JSONObject own = api("user/info", "access_token", token);
		assertEquals("小粉丝", own.getString("nickname"));
		assertTrue(own.getString("head_url"), own.getString("head_url").contains("/files/"));
		String follows = api("friend/idol_list", "access_token", token).toString();
		// The id is matched with its quotes so it cannot match inside a longer id.
		assertTrue(follows, follows.contains("\"" + idolId + "\""));
	}

	@Test
	public void registrationChecksTheInputFirst() {
		LgRegesterActivity register = openRegister(startApp());
		// Each case gives e-mail, password and the expected toast. A lone space counts as no
		// e-mail and two spaces as no password. 5 and 17 characters fall outside 6–16, and an
		// address without @ fails the format check.
		String[][] cases = {
				{ " ", "secret12", "您还没有输入注册邮箱！" },
				{ "fan@mail.example", "  ", "您还没有输入注册密码！" },
				{ "fan@mail.example", "12345", "请输入6-16位密码！" },
				{ "fan@mail.example", "12345678901234567", "请输入6-16位密码！" },
				{ "fan.mail.example", "secret12", "您输入的邮箱不符合邮箱格式！" } };
		for (String[] c : cases) {
			type(register, R.id.etEmail, c[0]);
			type(register, R.id.etPassword, c[1]);
			click(register, R.id.btnRegester);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused inputs started a screen or signed anyone in.
		assertNull(shadowOf(register).getNextStartedActivity());
		assertNull(Constant.currentUser);
	}

	@Test
	public void aTakenNameIsRefused() {
		LgRegesterActivity register = openRegister(startApp());
		// This address already exists on the test server, so registration is refused.
		type(register, R.id.etEmail, "fan@fans.example");
		type(register, R.id.etPassword, "secret12");
		click(register, R.id.btnRegester);
		waitFor(() -> "该用户名已经存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
		assertNull(Constant.currentUser);
	}

	@Test
	public void theNicknameIsCheckedBeforeItIsSent() {
		LgRegesterActivity register = openRegister(startApp());
		type(register, R.id.etEmail, "nick" + System.nanoTime() + "@mail.example");
		type(register, R.id.etPassword, "secret12");
		click(register, R.id.btnRegester);
		waitForStart(register, LgRegesterNickActivity.class);
		LgRegesterNickActivity nick = next(register, LgRegesterNickActivity.class);
		EditText field = nick.findViewById(R.id.etNick);

		// typed past 12 GBK bytes (6 Chinese characters), the last character is taken back
		field.setText("一二三四五六");
		// With the cursor at the end, append acts like typing a seventh character: 14 GBK bytes,
		// over the 12 allowed.
		field.setSelection(field.length());
		field.getText().append("七");
		assertEquals("一二三四五六", field.getText().toString());
		assertEquals("亲,最多只能输入6个汉字和12个字符哦", ShadowToast.getTextOfLatestToast());

		// A space anywhere in the nickname is refused with nick_allow before anything is sent.
		field.setText("小 粉丝");
		click(nick, R.id.btnConfirm);
		assertEquals(nick.getString(R.string.nick_allow), ShadowToast.getTextOfLatestToast());
		field.setText("");
		click(nick, R.id.btnConfirm);
		assertEquals("您还没有输入昵称哦！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nick).getNextStartedActivity());
	}

	/** Logged out, the personal item of the left menu opens registration. */
	static LgRegesterActivity openRegister(MainActivity main) {
		click(main, R.id.menu_personal);
		// The screen that starts registration is read from BaseActivity._activity rather than
		// assumed to be main.
		return next(BaseActivity._activity, LgRegesterActivity.class);
	}

	/** Follows the first idol of the main screen's right-hand list (all idols); returns its id. */
	static String followFirstIdol(MainActivity main) {
		// The idol list is in the main screen's right-hand fragment; getRefreshableView gives the
		// ListView inside the pull-to-refresh wrapper.
		PullToRefreshListView list = main.rightView.getView().findViewById(R.id.listAllIdols);
		ListView rows = list.getRefreshableView();
		// The list loads asynchronously; the wait lasts until it has more than one row.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			// Only FriendBean rows whose idol type is 0 are followed; other rows are skipped.
			if (item instanceof FriendBean && ((FriendBean) item).idol.idolType == 0) {
				FriendBean friend = (FriendBean) item;
				// The row's view is built from the adapter and its attention icon clicked. Logged
				// out, the follow is recorded locally, which IOUtils.isAttention confirms.
				rows.getAdapter().getView(i, null, rows).findViewById(R.id.imgAttentionState).performClick();
				assertTrue(IOUtils.isAttention(main, friend.idol.id));
				return friend.idol.id;
			}
		}
		throw new AssertionError("no idol in the right-hand list");
	}

	/** Waits until {@code from} has started a screen of the given type (it is then the next started one). */
	static void waitForStart(Activity from, Class<?> type) {
		waitFor(() -> {
			// A started intent with no component cannot match; peeking leaves the intent in place
			// for a later next().
			Intent started = shadowOf(from).peekNextStartedActivity();
			return started != null && started.getComponent() != null
					&& type.getName().equals(started.getComponent().getClassName());
		});
	}

	/**
	 * setText here replaces the field's text in one step, unlike ProfileJobTest's append-based
	 * type.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
