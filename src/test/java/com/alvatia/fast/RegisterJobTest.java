/*
 * Registers a new user through the SMS-code flow. fill opens the register page, types the fields,
 * asks for the code and waits for the sent toast, then types the code the stub server issued for
 * that phone. The first test starts from the home's menu and checks the stored user, with its
 * password hashed with MD5, and the home's logged-in view. The second test runs the page's checks
 * in order and ends with a name the back end already has.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alvatia.fast.data.User;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Register from the home's menu with the SMS code; the register page's own checks. */
public class RegisterJobTest extends AppTestSupport {

	static final String CODE_SENT = "验证码已发出，请注意查收";

	/** A name and phone no other test uses. */
	static String fresh(String prefix) {
		// The prefix plus nanoTime modulo 10^9, up to nine digits.
		return prefix + Long.toString(System.nanoTime() % 1000000000L);
	}

	static String freshPhone() {
		// "13" then nine zero-padded digits, eleven digits in all; a remainder of 42 gives
		// "13000000042".
		return String.format("13%09d", System.nanoTime() % 1000000000L);
	}

	/** Fills the register page and asks for the code as the user does. */
	private void fill(AuthrityActivity auth, String name, String pw, String repw, String email, String phone) {
		click(auth, R.id.registerpage);
		type(auth, R.id.register_user_name, name);
		type(auth, R.id.register_user_password, pw);
		type(auth, R.id.user_repassword, repw);
		type(auth, R.id.user_email, email);
		type(auth, R.id.user_phone_number, phone);
		// Cleared so the wait sees this request's toast and not an earlier one.
		ShadowToast.reset();
		click(auth, R.id.get_avalid_code_button);
		waitForToast(CODE_SENT);
		// The code is read from what the stub server recorded for this phone.
		type(auth, R.id.user_availd_code, server.lastCaptcha(phone));
	}

	@Test
	public void registerFromHome() {
		IndexActivity home = open(IndexActivity.class);
		tap(home, R.id.menu_right1);
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		AuthrityActivity auth = Robolectric.buildActivity(AuthrityActivity.class, asked.intent).setup().get();
		String name = fresh("reg"), phone = freshPhone();
		fill(auth, name, "abc123", "abc123", name + "@example.com", phone);
		click(auth, R.id.registersubmit);
		waitFor(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

		// The home gets the login page's OK result and must then show the user's task list.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertEquals(home.getString(R.string.my_task), text(home, R.id.title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tasklist_list1).getVisibility());
		// Finds the server's user through the token saved on the phone.
		StubServer.User u = server.tokens.get(User.getUser(((FastApplication) app).getDbHelper()).token);
		assertEquals(name, u.username);
		assertEquals(phone, u.usermobile);
		assertEquals(StringUtils.MD5("abc123"), u.passwd);
	}

	@Test
	public void registerChecksAndTakenName() {
		AuthrityActivity auth = open(AuthrityActivity.class);
		String name = fresh("chk"), phone = freshPhone(), email = name + "@example.com";
		// a bad phone: no code is asked for
		click(auth, R.id.registerpage);
		// The number is refused on the page, so the server never records a code for it.
		type(auth, R.id.user_phone_number, "2380013800");
		click(auth, R.id.get_avalid_code_button);
		waitForToast(auth.getString(R.string.you_phone_is_eglie));
		assertNull(server.lastCaptcha("2380013800"));

		// Each submit below fails on one field at a time: an empty email, then one without a
		// domain dot, then passwords that differ.
		fill(auth, name, PASSWORD, PASSWORD, "", phone);
		click(auth, R.id.registersubmit);
		waitForToast(auth.getString(R.string.information_no_complet));
		type(auth, R.id.user_email, "name@example");
		click(auth, R.id.registersubmit);
		waitForToast(auth.getString(R.string.email_error));
		type(auth, R.id.user_repassword, "654321");
		click(auth, R.id.registersubmit);
		waitForToast(auth.getString(R.string.two_password_no_same));
		type(auth, R.id.user_repassword, PASSWORD);
		type(auth, R.id.user_email, email);
		// a name already taken: the back end's 104, the page stays open
		type(auth, R.id.register_user_name, "lisi");
		click(auth, R.id.registersubmit);
		waitForToast(ErrorMapping.getInstance().get(104));
		assertFalse(auth.isFinishing());
		// After the refusal no user is logged in.
		assertNull(((FastApplication) app).getCurrentUser());
	}
}
