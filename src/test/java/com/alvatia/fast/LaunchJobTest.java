/*
 * Builds the splash screen and waits until it starts a screen, then checks that the region table
 * was filled and no user is stored. The home must show the release row and hide the my-tasks list.
 * A Back press must start the exit dialog for a result and leave the home open. Only after the
 * dialog's OK result is handed back does the home finish.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alvatia.fast.data.Place;
import com.alvatia.fast.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The launcher imports the regions, opens the home logged out; Back asks before leaving. */
public class LaunchJobTest extends AppTestSupport {

	@Test
	public void splashImportsRegionsThenHomeAsksBeforeExit() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash works in the background, so the test polls until it starts the next screen.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		FastApplication fast = (FastApplication) app;
		assertFalse(Place.getRootList(fast.getDbHelper()).isEmpty());
		assertNull(User.getUser(fast.getDbHelper()));

		IndexActivity home = follow(splash, IndexActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.release_task_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.mytasklist_layout).getVisibility());

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the down and the up event are sent, and the home must still not be finishing after
		// them.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ExitDialog.class.getName(), asked.intent.getComponent().getClassName());
		assertFalse(home.isFinishing());

		ExitDialog dialog = Robolectric.buildActivity(ExitDialog.class, asked.intent).setup().get();
		click(dialog, R.id.exit_ok);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// Robolectric does not pass a result back to the starting activity by itself, so it is
		// delivered here by hand.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		assertTrue(home.isFinishing());
	}
}
