/*
 * Opens the login screen from the home's menu for a result and enters a wrong password, then the
 * right one. Once the result is handed back, the home must show the my-tasks view, and the stored
 * token must map to lisi on the stub server. The bottom menu's first item then clears the stored
 * and current user. A second test swaps in a login action whose reply carries a word as its
 * result, and sends it through both of NetManager's calls.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.alvatia.fast.action.LoginAction;
import com.alvatia.fast.data.User;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.LoginResponse;
import com.alvatia.fast.response.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Log in from the home's menu (a wrong password first), then log out from the bottom menu. */
public class LoginJobTest extends AppTestSupport {

	@Test
	public void loginFromHomeThenLogout() {
		IndexActivity home = open(IndexActivity.class);
		tap(home, R.id.menu_right1);
		// The home starts the login screen for a result; the test builds that screen from the very
		// intent it was given.
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		AuthrityActivity auth = Robolectric.buildActivity(AuthrityActivity.class, asked.intent).setup().get();

		type(auth, R.id.user_name, "lisi");
		type(auth, R.id.user_password, "654321");
		click(auth, R.id.submitlogin);
		// A wrong password shows the message mapped to code 205 and keeps the login screen open.
		waitForToast(ErrorMapping.getInstance().get(205));
		assertFalse(auth.isFinishing());

		type(auth, R.id.user_password, PASSWORD);
		click(auth, R.id.submitlogin);
		waitFor(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// A null data intent is enough here: the home only needs the OK code.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertEquals(home.getString(R.string.my_task), text(home, R.id.title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tasklist_list1).getVisibility());
		FastApplication fast = (FastApplication) app;
		// The token stored on the device must be one the stub server issued to lisi.
		assertEquals("lisi", server.tokens.get(User.getUser(fast.getDbHelper()).token).username);

		// A single Menu press shows the bottom menu, whose first item logs out.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(home, R.id.menu1);
		assertNull(User.getUser(fast.getDbHelper()));
		assertNull(fast.getCurrentUser());
		assertTrue(home.findViewById(R.id.mytasklist_layout).getVisibility() != View.VISIBLE);
	}

	/** A reply whose result is no number reaches the observer as a data error, on both of NetManager's paths. */
	@Test
	public void replyWithAWordForResultIsADataError() {
		List<Integer> errors = new ArrayList<Integer>();
		NetObserver observer = new NetObserver() {
			@Override
			public void getResult(Request request) {
			}

			@Override
			public void notifyError(int errorType, int messageType) {
				// Each error adds two entries, the error type and then the message type, which
				// carries the request's number.
				errors.addAll(Arrays.asList(errorType, messageType));
			}
		};
		LoginAction action = new LoginAction("lisi", PASSWORD) {
			@Override
			public String postToService(String token) {
				// The reply's result is the word "ok" rather than a number, and nothing is sent
				// over the network.
				return json("result", "ok");
			}
		};
		// execute and queue get requests numbered 1 and 2, so the expected list tells which path
		// each error came from.
		NetManager.getInstance(app).execute(new Request(action, new LoginResponse(), 1), observer, app);
		NetManager.getInstance(app).queue(new Request(action, new LoginResponse(), 2), observer, app);
		waitFor(() -> errors.size() == 4);
		// The order is fixed: the executed request must report before the queued one.
		assertEquals(Arrays.asList(Common.SERVER_DATA_ERROR, 1, Common.SERVER_DATA_ERROR, 2), errors);
	}
}
