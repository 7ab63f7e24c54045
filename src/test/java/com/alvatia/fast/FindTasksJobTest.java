/*
 * Posts tasks through the stub server around one GPS point, then drives the task list screen. A
 * fix must arrive and show the district before a keyword is typed and sent. Each of the three tabs
 * fills its own list, ten rows a page, and the next page is fetched on scrolling to the end. The
 * helpers read rows straight from each list's adapter, and openRow clicks the row holding a task
 * id and waits for the screen that the click starts.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.alvatia.fast.views.DataListView;
import com.alvatia.fast.views.TaskAdapter;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** Find tasks near a GPS fix by keyword, in three orders, page by page, and open one by role. */
public class FindTasksJobTest extends AppTestSupport {
	/**
	 * The fix that every search uses; each posted task lies a small step north of it.
	 */
	static final double LAT = 39.9288, LON = 116.4160;

	/** Posts a task as that user near the fix; returns its id. */
	static String post(String token, String title, int price, double dLat, int minutes) {
		// Only the latitude is shifted, so a task's distance depends on dLat alone.
		return call("task/post", json("token", token, "title", title, "content", "内容" + title,
				"price", "" + price, "minute", "" + minutes, "latitude", "" + (LAT + dLat), "longitude", "" + LON))
				.optString("task_id");
	}

	static DataListView list(Activity a, int id) {
		return (DataListView) a.findViewById(id);
	}

	static int rows(Activity a, int id) {
		TaskAdapter ad = list(a, id).getThisAdapter();
		// Gives -1 while the list has no adapter yet, so waits on a count above zero keep polling
		// until the first page lands.
		return ad == null ? -1 : ad.getCount();
	}

	static String row(Activity a, int id, int pos, String key) {
		return list(a, id).getThisAdapter().getDataList().get(pos).get(key);
	}

	/** The task list after a fix, searched for the keyword once the first search is in. */
	static TaskListActivity search(AppTestSupport t, String keyword) {
		TaskListActivity tl = open(TaskListActivity.class);
		t.gpsFix(LAT, LON);
		// Waits until the district is shown and the search that the fix sets off has filled list
		// 1.
		waitFor(() -> text(tl, R.id.location_text).contains("东城区") && rows(tl, R.id.tasklist_list1) > 0);
		type(tl, R.id.search_edit, keyword);
		click(tl, R.id.tasklist_search_btn);
		// Since && binds tighter than ||, the wait ends either on a first row matching the keyword
		// or on the no-data layout, so keywords with no match are served too.
		waitFor(() -> rows(tl, R.id.tasklist_list1) > 0 && row(tl, R.id.tasklist_list1, 0, "title").contains(keyword)
				|| tl.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		return tl;
	}

	/** Clicks the row of that task and waits for the screen the app starts. */
	static void openRow(Activity a, int id, String taskId) {
		DataListView l = list(a, id);
		for (int i = 0; i < l.getThisAdapter().getCount(); i++) {
			if (taskId.equals(row(a, id, i, "task_id"))) {
				// Both the row view and its position are passed, as the list's click listener
				// receives them.
				l.performItemClick(l.getThisAdapter().getView(i, null, l), i, 0);
				waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
				return;
			}
		}
		throw new AssertionError("no row for task " + taskId);
	}

	@Test
	public void searchOrdersPagesAndNoDataLoggedOut() throws InterruptedException {
		String w = token("wangwu");
		String[] ids = new String[12]; // distance, price and age each in another order
		for (int i = 0; i < 12; i++) {
			// Prices are 5 + (7i mod 12) and offsets 0.001 × (5i mod 12): task 0 has price 5 and
			// offset 0, task 5 has price 16 and offset 0.001. The 1500 minutes are 25 hours.
			ids[i] = post(w, "w6find任务" + i, 5 + (i * 7) % 12, 0.001 * ((i * 5) % 12), 1500);
		}
		TaskListActivity tl = search(this, "w6find");
		int l1 = R.id.tasklist_list1;
		assertEquals(10, rows(tl, l1));
		assertEquals("w6find任务0", row(tl, l1, 0, "title"));
		// Task 5 is second by distance, because its 5i mod 12 is 1, the next smallest after task
		// 0's 0.
		assertEquals("w6find任务5", row(tl, l1, 1, "title"));
		View second = list(tl, l1).getThisAdapter().getView(1, null, list(tl, l1));
		// An offset of 0.001 degrees of latitude is about 111 metres, and 25 hours left show as
		// one day.
		assertEquals("111米", ((TextView) second.findViewById(R.id.task_distance)).getText().toString());
		assertEquals(" 还剩1天", ((TextView) second.findViewById(R.id.task_stateortime)).getText().toString());

		// Selecting row 9, the last of the first page, fetches the remaining 2. Selecting row 11
		// must then fetch nothing more.
		list(tl, l1).setSelection(9); // scrolled to the bottom: the last 2, then no more
		waitFor(() -> rows(tl, l1) == 12);
		list(tl, l1).setSelection(11);
		idle();
		assertEquals(12, rows(tl, l1));

		click(tl, R.id.task_top_btn3);
		waitFor(() -> rows(tl, R.id.tasklist_list3) == 10);
		// 16 is the highest price the formula gives, reached at task 5.
		assertEquals("16", row(tl, R.id.tasklist_list3, 0, "price"));
		click(tl, R.id.task_top_btn2);
		waitFor(() -> rows(tl, R.id.tasklist_list2) == 10);
		// Task 11 was posted last, so it heads list 2.
		assertEquals("w6find任务11", row(tl, R.id.tasklist_list2, 0, "title"));
		assertEquals(View.GONE, list(tl, l1).getVisibility());

		type(tl, R.id.search_edit, "w6find没有这个");
		click(tl, R.id.tasklist_search_btn);
		waitFor(() -> tl.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		click(tl, R.id.searchall_btn);
		assertEquals("", text(tl, R.id.search_edit));
		waitFor(() -> rows(tl, R.id.tasklist_list2) == 10);
		assertEquals(View.GONE, tl.findViewById(R.id.no_data_layout).getVisibility());

		openRow(tl, R.id.tasklist_list2, ids[11]);
		assertEquals("w6find任务11", text(follow(tl, TaskInvolvedActivity.class), R.id.task_title));

		type(tl, R.id.search_edit, "w6find");
		click(tl, R.id.task_top_btn3);
		// The serial executor runs its tasks in order, so once the latch opens the tab 3 request
		// has finished in the background while its reply still waits on the main looper. Tab 1 is
		// then picked and the looper drained, and the asserts expect list 1 to keep its distance
		// order.
		CountDownLatch answered = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown); // tab 3's reply is in, not yet shown
		answered.await();
		click(tl, R.id.task_top_btn1);
		drain();
		assertEquals(10, rows(tl, l1));
		assertEquals("w6find任务0", row(tl, l1, 0, "title"));
	}

	@Test
	public void tabChosenBeforeTheFixGetsTheFirstSearch() {
		post(token("wangwu"), "w6tab先选的", 9, 0.001, 1500);
		TaskListActivity tl = open(TaskListActivity.class);
		type(tl, R.id.search_edit, "w6tab");
		// The tab is picked before any fix, and the test expects the first search after the fix to
		// fill list 2.
		click(tl, R.id.task_top_btn2);
		gpsFix(LAT, LON);
		waitFor(() -> rows(tl, R.id.tasklist_list2) > 0);
		assertEquals("w6tab先选的", row(tl, R.id.tasklist_list2, 0, "title"));
	}

	@Test
	public void openingGoesByRole() {
		String w = token("wangwu"), l = token("lisi");
		String own = post(l, "w6role自己的", 20, 0.002, 1500);
		String joined = post(w, "w6role应征的", 30, 0.003, 1500);
		String other = post(w, "w6role别人的", 40, 0.004, 1500);
		// lisi answers wangwu's task, so as lisi the three rows are his own task, one he joined,
		// and a stranger's.
		call("works/submit", json("token", l, "task_id", joined, "content", "我来"));
		login("lisi");
		TaskListActivity tl = search(this, "w6role");
		assertEquals(3, rows(tl, R.id.tasklist_list1));
		Object[][] cases = { { own, LookupMytaskActivity.class }, { joined, SellerTaskActivity.class },
				{ other, TaskInvolvedActivity.class } };
		for (Object[] c : cases) {
			openRow(tl, R.id.tasklist_list1, (String) c[0]);
			Intent next = shadowOf(tl).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
			assertEquals(c[0], next.getStringExtra("task_id"));
		}
	}
}
