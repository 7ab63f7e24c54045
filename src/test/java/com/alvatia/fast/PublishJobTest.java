/*
 * Drives the four-step publish page. The first test goes from the splash to the home and publishes
 * twice: once at a GPS-named place, with login asked on submit, and once at a picked area. Both
 * results pass through the publish dialog, and the test checks what the stub server stored. The
 * second test walks each step's checks, the hour wheel, back navigation, a missing place and
 * refused submits. The third climbs up and down the area picker's levels. Helpers start each
 * for-result activity from the intent the caller asked with and hand its result back. lastAsked
 * carries the latest dialog request between submit and the test.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alvatia.fast.data.Place;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.views.WheelView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Publish a task with a GPS-named place and one with a picked area; the steps' rules. */
public class PublishJobTest extends AppTestSupport {

	@Test
	public void publishFromHomeByGpsAndByArea() {
		SplashActivity splash = open(SplashActivity.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		IndexActivity home = follow(splash, IndexActivity.class);
		tap(home, R.id.menu_left2);
		PublishTaskActivity publish = follow(home, PublishTaskActivity.class);
		gpsFix(39.9288, 116.4160);
		waitFor(() -> text(publish, R.id.gps_address).equals("北京市,北京市,"));
		steps(publish, "修电脑", "帮我修一下电脑", "20", 5);
		// Wheel item 5 is 48 hours in the list the second test checks.
		assertEquals("48小时", text(publish, R.id.task_time_conf));

		// Submitting while logged out first opens the login page for a result.
		click(publish, R.id.submit_publish); // logged out: the login page first
		IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
		AuthrityActivity auth = start(asked, AuthrityActivity.class);
		type(auth, R.id.user_name, "zhangsan");
		type(auth, R.id.user_password, PASSWORD);
		click(auth, R.id.submitlogin);
		waitFor(auth::isFinishing);
		// Only after the login result reaches the page is the submit tried again.
		answer(publish, asked, auth);

		// publish_again must bring the page back to step 0 with an empty title.
		PublishTaskDialog dialog = submit(publish, true);
		click(dialog, R.id.publish_again);
		answer(publish, lastAsked, dialog);
		assertEquals(0, publish.currentStep);
		assertEquals("", text(publish, R.id.input_title));

		// Each pick goes down one level, and the district's name becomes the page's place.
		click(publish, R.id.choose_area);
		IntentForResult areaAsked = shadowOf(publish).getNextStartedActivityForResult();
		ChooseAreaDialog area = start(areaAsked, ChooseAreaDialog.class);
		pick(area, "广东省");
		pick(area, "深圳市");
		pick(area, "南山区");
		answer(publish, areaAsked, area);
		assertEquals("南山区", text(publish, R.id.gps_address));
		steps(publish, "取快递", "帮我取一个快递", "8.5", 0);
		// Item 0 is 1 hour.
		assertEquals("1小时", text(publish, R.id.task_time_conf));
		dialog = submit(publish, true);
		// With the network off, the look-up after publishing fails, yet the dialog keeps the
		// success text and RESULT_OK.
		network(false); // the published task's look-up fails: still published
		click(dialog, R.id.look_b);
		assertEquals(publish.getString(R.string.publish_task_success), text(dialog, R.id.publish_status));
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		network(true);
		// With the network back, the same button finishes the dialog, and its result opens the
		// task.
		click(dialog, R.id.look_b);
		waitFor(dialog::isFinishing);
		answer(publish, lastAsked, dialog);
		LookupMytaskActivity mine = follow(publish, LookupMytaskActivity.class);
		assertEquals("取快递", text(mine, R.id.task_title));

		// Relies on the stub server listing tasks in the order they were posted, so index 0 is the
		// first publish.
		List<StubServer.Task> posted = server.tasks.stream()
				.filter(t -> t.title.equals("修电脑") || t.title.equals("取快递")).collect(Collectors.toList());
		assertEquals(2, posted.size());
		assertEquals(39.9288, posted.get(0).latitude, 1e-6);
		// 48 hours is 172800 seconds between creation and end.
		assertEquals(48 * 3600, posted.get(0).endtime - posted.get(0).createtime);
		assertEquals(22.5333, posted.get(1).latitude, 1e-6);
		// The price reaches the server as typed.
		assertEquals("8.5", posted.get(1).price);

		// Reopens the last dialog request; look_a goes to the task list and finishes the publish
		// page.
		PublishTaskDialog again = start(lastAsked, PublishTaskDialog.class); // once more, then the task list
		waitFor(() -> again.findViewById(R.id.buttons).getVisibility() == View.VISIBLE);
		click(again, R.id.look_a);
		answer(publish, lastAsked, again);
		follow(publish, TaskListActivity.class);
		assertTrue(publish.isFinishing());
	}

	@Test
	public void stepChecksWheelHoursBackAndRefusedTitle() {
		login("lisi");
		PublishTaskActivity publish = open(PublishTaskActivity.class);
		type(publish, R.id.input_title, "修车");
		type(publish, R.id.input_content, "帮我修车");
		// Each rule below is checked on the step's next button: a 2-character title is refused
		// while 3 pass, and 4 characters of content are refused while 6 pass.
		click(publish, R.id.right_button);
		assertTrue(toasted(publish, R.string.task_title_length));
		type(publish, R.id.input_title, "修单车");
		click(publish, R.id.right_button);
		assertTrue(toasted(publish, R.string.task_content_length));
		type(publish, R.id.input_content, "帮我修单车胎");
		click(publish, R.id.right_button);
		// An empty price, one under 5 and a bare "." are each refused, and the page stays on step
		// 1.
		for (String price : new String[] { "", "4.9", "." }) {
			ShadowToast.reset();
			type(publish, R.id.money_input, price);
			click(publish, R.id.right_button);
			assertTrue(toasted(publish, R.string.money_least_5));
			assertEquals(1, publish.currentStep);
		}
		type(publish, R.id.money_input, "5");
		click(publish, R.id.right_button);
		WheelView wheel = (WheelView) publish.findViewById(R.id.hour);
		// The wheel starts at item 4, 24 hours.
		assertEquals(4, wheel.getCurrentItem());
		int[] hours = { 1, 2, 6, 12, 24, 48, 72, 96, 120, 144, 168 };
		// For every item, next shows its hours on the confirm step and back returns to step 2 with
		// the confirm views hidden.
		for (int i = 0; i < hours.length; i++) {
			wheel.setCurrentItem(i);
			click(publish, R.id.right_button);
			assertEquals(hours[i] + "小时", text(publish, R.id.task_time_conf));
			back(publish);
			assertEquals(2, publish.currentStep);
			assertEquals(View.GONE, publish.view4.getVisibility());
			assertEquals(View.GONE, publish.title4.getVisibility());
		}
		// Two more backs return one step at a time.
		back(publish);
		assertEquals(View.VISIBLE, publish.view2.getVisibility());
		back(publish);
		assertEquals(View.VISIBLE, publish.view1.getVisibility());

		type(publish, R.id.input_title, "   "); // three characters here, none to the server
		// Three nexts go back through to the confirm step, keeping the price and wheel item
		// already entered.
		click(publish, R.id.right_button);
		click(publish, R.id.right_button);
		click(publish, R.id.right_button);
		// No fix has come yet, so the submit is refused on the page and nothing is started.
		click(publish, R.id.submit_publish); // no place yet
		assertTrue(toasted(publish, R.string.no_gps_info));
		assertNull(shadowOf(publish).getNextStartedActivity());
		gpsFix(31.2317, 121.4846);
		PublishTaskDialog dialog = submit(publish, false);
		// The server refuses the blank title with error 300; its mapped message is toasted and the
		// dialog shows the failure with RESULT_CANCELED.
		waitForToast(ErrorMapping.getInstance().get(300));
		assertEquals(publish.getString(R.string.publish_task_error_please_again), text(dialog, R.id.publish_status));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.result_layout).getVisibility());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

		network(false); // offline: the failure page, no crash
		dialog = submit(publish, false);
		assertEquals(publish.getString(R.string.publish_task_error_please_again), text(dialog, R.id.publish_status));
	}

	@Test
	public void areaPickerGoesDownAndBackUpTheLevels() {
		// The splash runs first, as in the first test, before the picker opens.
		SplashActivity splash = open(SplashActivity.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		ChooseAreaDialog area = open(ChooseAreaDialog.class);
		assertEquals("[北京市, 上海市, 广东省, 浙江省]", names(area).toString());
		// Each pick replaces the list with the chosen place's children.
		pick(area, "浙江省");
		assertEquals("[杭州市, 宁波市]", names(area).toString());
		pick(area, "宁波市");
		assertEquals("[海曙区, 江北区, 鄞州区]", names(area).toString());
		// Back climbs one level; only at the top level does it finish the picker.
		back(area);
		assertEquals("[杭州市, 宁波市]", names(area).toString());
		back(area);
		assertEquals("[北京市, 上海市, 广东省, 浙江省]", names(area).toString());
		assertTrue(!area.isFinishing());
		back(area);
		assertTrue(area.isFinishing());
	}

	/**
	 * Set by submit each time it presses submit_publish, so answer and start can reuse the
	 * dialog's request.
	 */
	private IntentForResult lastAsked;

	/** Title and content, price, the wheel's item, each with the title bar's next button. */
	private static void steps(PublishTaskActivity p, String title, String content, String price, int item) {
		type(p, R.id.input_title, title);
		type(p, R.id.input_content, content);
		click(p, R.id.right_button);
		type(p, R.id.money_input, price);
		click(p, R.id.right_button);
		((WheelView) p.findViewById(R.id.hour)).setCurrentItem(item);
		click(p, R.id.right_button);
		assertEquals(View.VISIBLE, p.view4.getVisibility());
	}

	/**
	 * Presses submit, starts the dialog from the request it made, then waits for the success text
	 * or, when failure is expected, for the dialog's erro flag.
	 */
	private PublishTaskDialog submit(PublishTaskActivity p, boolean success) {
		click(p, R.id.submit_publish);
		lastAsked = shadowOf(p).getNextStartedActivityForResult();
		PublishTaskDialog d = start(lastAsked, PublishTaskDialog.class);
		String done = p.getString(R.string.publish_task_success);
		waitFor(() -> success ? text(d, R.id.publish_status).equals(done) : d.erro);
		return d;
	}

	private static <T extends Activity> T start(IntentForResult asked, Class<T> cls) {
		return Robolectric.buildActivity(cls, asked.intent).setup().get();
	}

	/** Hands the finished activity's result back to the one that asked for it. */
	private static void answer(Activity caller, IntentForResult asked, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(asked.intent, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/**
	 * Finds the name's index in the picker's current level and clicks that row.
	 */
	private static void pick(ChooseAreaDialog area, String name) {
		int i = names(area).indexOf(name);
		assertTrue("no " + name, i >= 0);
		((ListView) area.findViewById(R.id.area_list)).performItemClick(null, i, i);
	}

	private static List<String> names(ChooseAreaDialog area) {
		return area.currentPlaceList.stream().map(Place::getRegion_name).collect(Collectors.toList());
	}

	private static boolean toasted(Activity a, int text) {
		return ShadowToast.showedToast(a.getString(text));
	}

	/**
	 * Back needs both the down and the up event.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
