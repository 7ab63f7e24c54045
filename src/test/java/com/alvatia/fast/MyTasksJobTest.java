/*
 * Builds the publisher's tasks on the stub server in several states, expired, chosen, completed
 * and open, plus one task by another user that the publisher answered. Logged in, the home's
 * released tab must show the newest first with a state or time label per row, load a second page
 * on scrolling, and open rows in the publisher's task screen. The participated tab opens rows in
 * the seller screen. The shared helpers here are also used by the task management tests.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import com.alvatia.fast.views.DataListView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** The home's released and participated tabs, their row states, the next page, opening a row. */
public class MyTasksJobTest extends AppTestSupport {

	/** Posts a task near the phone's cell as the token's user; its id. */
	static int post(String token, String title, int minutes) {
		// The task id comes back in the reply's task_id field.
		return call("task/post", json("token", token, "title", title, "content", title + "的内容", "price", "20",
				"minute", minutes, "latitude", 39.93, "longitude", 116.42)).optInt("task_id");
	}

	static void submit(String token, int taskId) {
		call("works/submit", json("token", token, "task_id", taskId, "content", "我来做", "latitude", 39.94, "longitude", 116.43));
	}

	static int workOf(int taskId, String username) {
		// Works and users are stored at index id − 1, so a work's user is looked up by its userId.
		return server.works.stream().filter(w -> w.taskId == taskId
				&& server.users.get(w.userId - 1).username.equals(username)).findFirst().get().id;
	}

	static String rowText(ListView list, int position, int id) {
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Clicks a row and starts the screen that the home opens for it. */
	static <T extends Activity> T openRow(IndexActivity home, ListView list, int position, Class<T> expected) {
		// Pops every screen already started, so the peek after the click sees only this row's
		// screen.
		while (shadowOf(home).getNextStartedActivity() != null) {
			// screens started earlier in the test
		}
		list.performItemClick(null, position, 0);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return follow(home, expected);
	}

	static IndexActivity home() {
		server.setVersion("1.0.6", false);
		IndexActivity home = open(IndexActivity.class);
		// The released list gets its adapter only once its first page arrives.
		waitFor(() -> ((DataListView) home.findViewById(R.id.tasklist_list1)).getThisAdapter() != null);
		return home;
	}

	@Test
	public void releasedAndParticipatedTabsShowStatesPageAndOpen() throws InterruptedException {
		String me = token("wangwu"), other = token("zhangsan");
		// Asking for one row is enough to read num, the count of tasks this user had posted before
		// this test.
		int before = call("task/mypost", json("token", me, "offset", 0, "limit", 1)).optInt("num");
		for (int i = 0; i < 9; i++) {
			post(me, "旧任务" + i, 1500);
		}
		post(me, "过期任务", 1);
		// The clock counts seconds, so 120 of them take the one-minute task past its end.
		server.advanceClock(120);
		int chosen = post(me, "已选任务", 1500), done = post(me, "完成任务", 1500), fresh = post(me, "新任务", 1500);
		for (int task : new int[] { chosen, done }) {
			submit(other, task);
			call("works/select", json("token", me, "works_id", workOf(task, "zhangsan")));
		}
		call("task/evaluation", json("token", me, "task_id", done, "attitude", 4, "quality", 4));
		// Both sides rate the completed task, which marks it done.
		call("task/evaluation", json("token", other, "task_id", done, "timeliness", 4, "cooperation", 4));
		int theirs = post(other, "别人的任务", 30);
		submit(me, theirs);

		login("wangwu");
		IndexActivity home = home();
		DataListView released = home.findViewById(R.id.tasklist_list1);
		assertEquals(10, released.getCount());
		assertEquals("新任务", rowText(released, 0, R.id.task_title));
		assertEquals(" 还剩1天", rowText(released, 0, R.id.task_stateortime));
		assertEquals("已完成", rowText(released, 1, R.id.task_stateortime));
		assertEquals("已选标", rowText(released, 2, R.id.task_stateortime));
		// Rows run newest first: the open task, then the completed, then the chosen, then the
		// expired one posted before the clock moved.
		assertEquals("已到期", rowText(released, 3, R.id.task_stateortime));

		released.setSelection(9);
		// 13 tasks are posted here, and the second page brings the list to that plus the earlier
		// ones, capped at two pages of ten.
		waitFor(() -> released.getCount() == Math.min(20, before + 13));

		LookupMytaskActivity look = openRow(home, released, 0, LookupMytaskActivity.class);
		assertEquals("新任务", text(look, R.id.task_title));

		click(home, R.id.participated_task_btn);
		DataListView participated = home.findViewById(R.id.tasklist_list2);
		waitFor(() -> participated.getThisAdapter() != null);
		assertEquals("别人的任务", rowText(participated, 0, R.id.task_title));
		// The answered task was posted with 30 minutes, shown as less than one hour.
		assertEquals(" 少于1小时", rowText(participated, 0, R.id.task_stateortime));
		SellerTaskActivity seller = openRow(home, participated, 0, SellerTaskActivity.class);
		assertEquals("" + theirs, seller.getIntent().getStringExtra("task_id"));

		click(home, R.id.release_task_btn);
		CountDownLatch answered = new CountDownLatch(1);
		// The serial executor runs its tasks in order, so the released tab's reply is in but not
		// yet on screen when the participated tab is picked. After draining, the participated list
		// is expected to keep its rows.
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown); // the released page is in, not yet shown
		answered.await();
		click(home, R.id.participated_task_btn);
		drain();
		assertEquals("别人的任务", rowText(participated, 0, R.id.task_title));
	}
}
