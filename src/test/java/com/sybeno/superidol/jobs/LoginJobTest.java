package com.sybeno.superidol.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sybeno.superidol.AppTest;
import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.LgLoginActivity;
import com.sybeno.superidol.activity.LgRegesterActivity;
import com.sybeno.superidol.activity.MainActivity;
import com.sybeno.superidol.base.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the main screen; the user is kept for the next start; a token the server no longer knows leads back to login. */
public class LoginJobTest extends AppTest {

	private String email;

	/** An account made earlier (on another phone): registered straight with the server. */
	@Before
	public void account() throws Exception {
		email = "login" + System.nanoTime() + "@mail.example";
		api("user/register", "username", email, "password", "secret12");
	}

	@Test
	public void logsInAndIsStillLoggedInOnTheNextStart() {
		LgLoginActivity login = openLogin(startApp());
		type(login, email, "secret12");
		click(login, R.id.btnLogin);
		RegisterJobTest.waitForStart(login, MainActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		MainActivity main = next(login, MainActivity.class);
		String nick = email.substring(0, email.indexOf('@'));
		assertEquals(nick, ((TextView) main.findViewById(R.id.menu_personal)).getText().toString());

		// a new process: nothing in memory, the user comes back from what was kept
		newProcess();
		assertNull(Constant.currentUser);
		MainActivity again = startApp();
		assertEquals(email, Constant.currentUser.name);
		assertEquals(nick, ((TextView) again.findViewById(R.id.menu_personal)).getText().toString());
	}

	@Test
	public void aPasswordWithAPlusLogsIn() throws Exception {
		String plus = "plus" + System.nanoTime() + "@mail.example";
		api("user/register", "username", plus, "password", "se+cret12");
		LgLoginActivity login = openLogin(startApp());
		type(login, plus, "se+cret12");
		click(login, R.id.btnLogin);
		RegisterJobTest.waitForStart(login, MainActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(plus, Constant.currentUser.name);
	}

	@Test
	public void loginChecksTheInputFirst() {
		LgLoginActivity login = openLogin(startApp());
		String[][] cases = {
				{ " ", "secret12", "您还没有输入登录邮箱！" },
				{ email, "  ", "您还没有输入登录密码！" },
				{ email, "12345", "请输入6-16位密码！" },
				{ email, "12345678901234567", "请输入6-16位密码！" },
				{ "login.mail.example", "secret12", "您输入的邮箱不符合邮箱格式！" } };
		for (String[] c : cases) {
			type(login, c[0], c[1]);
			click(login, R.id.btnLogin);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Constant.currentUser);
	}

	@Test
	public void aWrongPasswordIsRefused() {
		LgLoginActivity login = openLogin(startApp());
		type(login, email, "wrong12");
		click(login, R.id.btnLogin);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Constant.currentUser);
	}

	@Test
	public void aTokenTheServerNoLongerKnowsLeadsToLogin() throws Exception {
		// the phone kept this user from an earlier login, whose token is then revoked elsewhere (logged out on the server)
		JSONObject user = api("user/login", "username", email, "password", "secret12");
		Constant.setCurrentUserJson(RuntimeEnvironment.getApplication(), user.toString());
		api("user/logout", "access_token", user.getString("access_token"));
		// the start's calls are refused with 10004
		MainActivity main = startApp();
		assertEquals(user.getString("access_token"), Constant.currentUser.accessToken);
		Intent[] shown = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (LgLoginActivity.class.getName().equals(i.getComponent().getClassName())) {
					shown[0] = i;
				}
			}
			return shown[0] != null;
		});
	}

	/** Logged out, the personal item of the left menu opens registration, whose link opens login. */
	static LgLoginActivity openLogin(MainActivity main) {
		LgRegesterActivity register = RegisterJobTest.openRegister(main);
		click(register, R.id.tvLogin);
		return next(register, LgLoginActivity.class);
	}

	private static void type(LgLoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.etEmail)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
	}
}
