package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.alvatia.fast.data.User;
import com.alvatia.fast.framework.ErrorMapping;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 3: log in from the home's menu (a wrong password first), then log out from the bottom menu. */
public class LoginJobTest extends AppTestSupport {

	@Test
	public void loginFromHomeThenLogout() {
		IndexActivity home = open(IndexActivity.class);
		tap(home, R.id.menu_right1);
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		AuthrityActivity auth = Robolectric.buildActivity(AuthrityActivity.class, asked.intent).setup().get();

		type(auth, R.id.user_name, "lisi");
		type(auth, R.id.user_password, "654321");
		click(auth, R.id.submitlogin);
		waitForToast(ErrorMapping.getInstance().get(205));
		assertFalse(auth.isFinishing());

		type(auth, R.id.user_password, PASSWORD);
		click(auth, R.id.submitlogin);
		waitFor(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertEquals(home.getString(R.string.my_task), text(home, R.id.title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tasklist_list1).getVisibility());
		FastApplication fast = (FastApplication) app;
		assertEquals("lisi", server.tokens.get(User.getUser(fast.getDbHelper()).token).username);

		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(home, R.id.menu1);
		assertNull(User.getUser(fast.getDbHelper()));
		assertNull(fast.getUser_2());
		assertTrue(home.findViewById(R.id.mytasklist_layout).getVisibility() != View.VISIBLE);
	}
}
