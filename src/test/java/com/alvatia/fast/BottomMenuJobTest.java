package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alvatia.fast.data.User;

import org.junit.Test;

/** The Menu key's bottom menu on titled screens: task list, more, publish, find tasks, log out. */
public class BottomMenuJobTest extends AppTestSupport {

	@Test
	public void bottomMenuMovesBetweenScreensAndLogsOut() {
		IndexActivity loggedOut = open(IndexActivity.class);
		menu(loggedOut, R.id.menu1); // nobody logged in: the home stays as it is
		assertNull(shadowOf(loggedOut).getNextStartedActivity());
		assertEquals(loggedOut.getString(R.string.fast), text(loggedOut, R.id.title));
		assertEquals(View.GONE, loggedOut.findViewById(R.id.mytasklist_layout).getVisibility());

		login("lisi");
		IndexActivity home = open(IndexActivity.class);
		menu(home, R.id.menu5);
		TaskListActivity list = follow(home, TaskListActivity.class);
		menu(list, R.id.menu5); // already the task list
		assertNull(shadowOf(list).getNextStartedActivity());
		menu(list, R.id.menu2);
		OtherActivity other = follow(list, OtherActivity.class);
		menu(other, R.id.menu4);
		PublishTaskActivity publish = follow(other, PublishTaskActivity.class);
		menu(publish, R.id.menu4); // already publishing
		assertNull(shadowOf(publish).getNextStartedActivity());

		menu(other, R.id.menu3);
		home(other);

		menu(list, R.id.menu1);
		home(list);
		assertNull(User.getUser(((FastApplication) app).getDbHelper()));
		assertNull(((FastApplication) app).getCurrentUser());
	}

	/** The Menu key shows the menu (a second press hides it again); a click on an item closes it. */
	private static void menu(Activity a, int item) {
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		View panel = (View) a.findViewById(R.id.menu1).getParent();
		a.onKeyDown(KeyEvent.KEYCODE_MENU, key);
		a.onKeyDown(KeyEvent.KEYCODE_MENU, key);
		assertEquals(View.GONE, panel.getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, key);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(a, item);
		assertEquals(View.GONE, panel.getVisibility());
	}

	/** The screen went back to the home, clearing what stood above it, and closed. */
	private static void home(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
	}
}
