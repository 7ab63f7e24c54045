/*
 * Robolectric job tests of the account pages reached from the home screen. Each test first
 * arranges state straight on the stub back end with post: registers users with the SMS code, then
 * posts, answers, chooses and rates tasks. It then drives the app's activities with type, click
 * and follow. Checks cover views, stored settings, scheduled alarms, toasts and the stub's user
 * records. A started activity exists only once follow builds it, and a result must be handed back
 * by hand with receiveResult.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.util.Set;
import java.util.stream.Collectors;

import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.Settings;
import com.alvatia.fast.framework.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The account screen from the home's menu, its switches, password, phone and ratings. */
public class AccountJobTest extends AppTestSupport {

	/**
	 * Actions of the two notice alarms; alarms() returns the action of each scheduled
	 * PendingIntent so it can be compared with these.
	 */
	private static final String ALARM = "com.alvatia.fast.alarm_come", ALARM12 = "com.alvatia.fast.alarm_come12";

	/** A call to the back end with the given fields. */
	private static JSONObject post(String path, Object... kv) {
		// Arguments are key then value in pairs, so kv must have even length. call fails the test
		// unless the reply's result is "0".
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
			return call(path, o.toString());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** A new user, registered on another phone with the SMS code. */
	private static StubServer.User register(String name) {
		String phone = RegisterJobTest.freshPhone();
		// The k from the captcha reply must go back with the code the stub recorded for this
		// phone.
		String k = post("user/captcha", "phone_number", phone).optString("k");
		post("user/register", "username", name, "passwd", StringUtils.MD5(PASSWORD), "email", name + "@example.com",
				"phone_number", phone, "k", k, "captcha", server.lastCaptcha(phone));
		// Returns the stub's own record, so a test can change the account directly on the server
		// side.
		return server.users.stream().filter(u -> u.username.equals(name)).findFirst().get();
	}

	/** A task posted, answered, chosen, then rated by the publisher (of the worker) or by the worker. */
	private static void rated(String publisher, String worker, boolean byPublisher, int a, int b) {
		// The publisher posts, the worker answers, and the publisher chooses the first listed
		// answer, the only one. Then one side rates: the publisher gives attitude and quality, the
		// worker gives timeliness and cooperation.
		String task = post("task/post", "token", publisher, "title", "帮忙搬家", "content", "周六上午搬几个箱子",
				"price", "50", "minute", "60", "longitude", "116.416", "latitude", "39.9288").optString("task_id");
		post("works/submit", "token", worker, "task_id", task, "content", "我可以", "latitude", "39.93",
				"longitude", "116.41");
		String work = post("works/getlist", "task_id", task, "offset", "0", "limit", "10").optJSONArray("data")
				.optJSONObject(0).optString("works_id");
		post("works/select", "token", publisher, "works_id", work);
		post("task/evaluation", "token", byPublisher ? publisher : worker, "task_id", task,
				byPublisher ? "attitude" : "timeliness", "" + a, byPublisher ? "quality" : "cooperation", "" + b);
	}

	private Set<String> alarms() {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Each scheduled alarm maps to the action of its saved intent, so two alarms with the same
		// action count once.
		return shadowOf(am).getScheduledAlarms().stream()
				.map(a -> shadowOf(a.operation).getSavedIntent().getAction()).collect(Collectors.toSet());
	}

	private static float rating(Activity a, int id) {
		return ((RatingBar) a.findViewById(id)).getRating();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Asks for the SMS code on the phone check page and types it in. */
	private static void getCode(CheckPhoneActivity check, String phone) {
		type(check, R.id.phone_number, phone);
		// Clears earlier toasts so waitForToast sees the one from this request and not an old one.
		ShadowToast.reset();
		click(check, R.id.get_check_code);
		waitForToast(RegisterJobTest.CODE_SENT);
		// The code is the stub's record of the last captcha sent to this phone.
		type(check, R.id.check_code, server.lastCaptcha(phone));
	}

	@Test
	public void accountFromHome() {
		String name = RegisterJobTest.fresh("acc");
		StubServer.User me = register(name);
		// an account from before phone checks, with a safe password set on the web site
		me.usermobile = "";
		me.safepwd = StringUtils.MD5("888888");
		String mine = token(name);
		// The user is rated once as worker (attitude 4, quality 5) and once as publisher
		// (timeliness 3, cooperation 2); MyEvalActivity below must show these bars and a count of
		// 1 for each role.
		rated(token("wangwu"), mine, true, 4, 5);
		rated(mine, token("lisi"), false, 3, 2);
		login(name);
		IndexActivity home = open(IndexActivity.class);
		tap(home, R.id.menu_right1b);
		AccountManageActivity acc = follow(home, AccountManageActivity.class);
		// The account page fills in only after its request returns, so reading the name before
		// this wait could find it empty.
		waitFor(() -> visibility(acc, R.id.account) == View.VISIBLE);
		assertEquals(name, text(acc, R.id.account));
		assertEquals(View.VISIBLE, visibility(acc, R.id.uncheck_phone));
		assertEquals(View.GONE, visibility(acc, R.id.phone));
		ImageView credit = (ImageView) acc.findViewById(R.id.credit_img);
		assertEquals(R.drawable.pig_2, shadowOf(credit.getDrawable()).getCreatedFromResId());

		// the two notice switches: each stores its setting and sets or cancels its own alarm
		click(acc, R.id.task_go);
		assertTrue(Settings.getTaskProgressNotify(app));
		// task_go drives the task progress setting and the ALARM12 alarm, while task_new drives
		// ALARM.
		assertEquals(Set.of(ALARM12), alarms());
		click(acc, R.id.task_new);
		assertEquals(Set.of(ALARM, ALARM12), alarms());
		// Each click toggles one switch, so this go, new, go, new order ends with both switches
		// off and no alarm scheduled.
		click(acc, R.id.task_go);
		assertFalse(Settings.getTaskProgressNotify(app));
		assertEquals(Set.of(ALARM), alarms());
		click(acc, R.id.task_new);
		assertEquals(Set.of(), alarms());

		click(acc, R.id.check_diss);
		MyEvalActivity eval = follow(acc, MyEvalActivity.class);
		// Ratings arrive by a request; once buyer_times is set, the other counts and bars are
		// read.
		waitFor(() -> text(eval, R.id.buyer_times).equals("1"));
		assertEquals("1", text(eval, R.id.seller_times));
		assertEquals(3f, rating(eval, R.id.timeliness_bar), 0);
		assertEquals(2f, rating(eval, R.id.cooperation_bar), 0);
		assertEquals(4f, rating(eval, R.id.attitude_bar), 0);
		assertEquals(5f, rating(eval, R.id.quality_bar), 0);

		click(acc, R.id.change_password);
		ChangePasswordActivity change = follow(acc, ChangePasswordActivity.class);
		type(change, R.id.oldpassword, PASSWORD);
		type(change, R.id.newpassword, "abc789");
		type(change, R.id.conpassword, "abc789");
		click(change, R.id.submit_change);
		// The page closes itself on success; the success toast is checked after it finishes.
		waitFor(change::isFinishing);
		assertTrue(ShadowToast.showedToast(change.getString(R.string.change_password_success)));
		// Logging in on the back end with the new password shows the change reached the server,
		// since call fails the test otherwise.
		post("user/login", "username", name, "passwd", StringUtils.MD5("abc789"));

		click(acc, R.id.check_phone);
		CheckPhoneActivity check = follow(acc, CheckPhoneActivity.class);
		String phone = RegisterJobTest.freshPhone();
		// The safe password set on the stub record above; the binding needs it.
		type(check, R.id.safe_code, "888888");
		getCode(check, phone);
		click(check, R.id.submit_change);
		waitFor(check::isFinishing);
		assertEquals(phone, me.usermobile);
		// Robolectric does not deliver the result itself, so the check page's result is passed to
		// the account page. That page must then show the bound number and hide the unchecked label
		// and the check button.
		shadowOf(acc).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		assertEquals(View.VISIBLE, visibility(acc, R.id.phone));
		assertEquals(phone, text(acc, R.id.phone));
		assertEquals(View.GONE, visibility(acc, R.id.uncheck_phone));
		assertTrue(acc.findViewById(R.id.check_phone).getVisibility() != View.VISIBLE);
	}

	@Test
	public void changePasswordErrors() {
		login("wangwu");
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		type(change, R.id.oldpassword, "654321");
		type(change, R.id.newpassword, "abc789");
		type(change, R.id.conpassword, "abc780");
		click(change, R.id.submit_change);
		waitForToast(change.getString(R.string.you_input_two_no_same));
		type(change, R.id.conpassword, "abc789");
		click(change, R.id.submit_change);
		waitForToast(ErrorMapping.getInstance().get(205));
		assertEquals(View.VISIBLE, visibility(change, R.id.function_page));
		type(change, R.id.oldpassword, " ");
		click(change, R.id.submit_change);
		waitForToast(change.getString(R.string.input_old_password));
		// Logging this user in with the usual password shows that none of the attempts changed it.
		token("wangwu");
	}

	@Test
	public void phoneBindingErrors() {
		login("wangwu");
		CheckPhoneActivity check = open(CheckPhoneActivity.class);
		// For this user the page shows no_salf and hides the safe code field, and the binding
		// below is refused with error 55.
		waitFor(() -> visibility(check, R.id.no_salf) == View.VISIBLE);
		assertEquals(View.GONE, visibility(check, R.id.safe_code));
		getCode(check, RegisterJobTest.freshPhone());
		click(check, R.id.submit_change);
		waitForToast(ErrorMapping.getInstance().get(55));

		login("zhangsan");
		CheckPhoneActivity safe = open(CheckPhoneActivity.class);
		// Ten digits fail the phone format check before any code is asked for.
		type(safe, R.id.phone_number, "1380013800");
		click(safe, R.id.get_check_code);
		waitForToast(safe.getString(R.string.phone_style_is_no_ok));
		type(safe, R.id.safe_code, "111111");
		getCode(safe, RegisterJobTest.freshPhone());
		click(safe, R.id.submit_change);
		// With safe code 111111 the server answers error 54, and both the page and the stub's
		// empty phone stay as they were.
		waitForToast(ErrorMapping.getInstance().get(54));
		assertFalse(safe.isFinishing());
		assertEquals("", server.users.stream().filter(u -> u.username.equals("zhangsan")).findFirst().get().usermobile);
	}
}
