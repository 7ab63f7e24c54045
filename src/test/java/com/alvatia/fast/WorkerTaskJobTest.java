/*
 * Tests the task-detail screen (SellerTaskActivity) as a worker sees it, using the test server
 * that `server` exposes. `answered` sets up a publisher's task with the new worker's work on it.
 * `fromHome` reopens that task from the home screen's participated tab. The tests check which
 * views show in each state. Server clock moves persist only within a test, so each test passes a
 * distinct suffix and builds its own users and task.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RatingBar;

import com.mapabc.mapapi.MapView;

import org.json.JSONObject;
import org.junit.Test;

/** The worker's view of an answered task: messages, publisher, map, a message, rating the publisher. */
public class WorkerTaskJobTest extends AppTestSupport {

	/** A publisher's task answered by a new worker (who has a task of his own); {pub, worker, task, work}. */
	static String[] answered(String n, String title, int minutes) {
		// The suffix n keeps each test's usernames and phone numbers apart from other tests'.
		String pub = AnswerTaskJobTest.newUser("w6pub" + n, "1390000061" + n);
		String me = AnswerTaskJobTest.newUser("w6work" + n, "1390000062" + n);
		// Before answering, the worker posts a task of his own, so his account holds both a posted
		// and an answered task.
		FindTasksJobTest.post(me, "w6自己发的", 8, 0.02, 1500);
		String id = FindTasksJobTest.post(pub, title, 30, 0.004, minutes);
		call("works/submit", json("token", me, "task_id", id, "content", "我能做"));
		// Both users are tokens (t[0] publisher, t[1] worker), then the task id (t[2]). The work
		// id (t[3]) is read right after the submit, so it is the work just created, kept as text
		// to fit the array.
		return new String[] { pub, me, id, "" + AnswerTaskJobTest.lastWorkId() };
	}

	/** The answered task as the app opens it from the home's participated tab. */
	static SellerTaskActivity fromHome(String taskId) {
		IndexActivity home = open(IndexActivity.class);
		// The first list must be filled before the participated tab is clicked, and the second
		// list is then awaited on its own.
		waitFor(() -> FindTasksJobTest.rows(home, R.id.tasklist_list1) > 0);
		click(home, R.id.participated_task_btn);
		waitFor(() -> FindTasksJobTest.rows(home, R.id.tasklist_list2) > 0);
		FindTasksJobTest.openRow(home, R.id.tasklist_list2, taskId);
		SellerTaskActivity st = follow(home, SellerTaskActivity.class);
		// A non-null userInfo means the publisher's data has arrived; callers read views filled
		// from it.
		waitFor(() -> st.userInfo != null);
		return st;
	}

	/**
	 * Gives View.VISIBLE, View.INVISIBLE or View.GONE for the view with that id.
	 */
	static int shown(SellerTaskActivity st, int id) {
		return st.findViewById(id).getVisibility();
	}

	@Test
	public void messagesPublisherMapMessageThenRate() throws Exception {
		// At 1500 minutes the task stays open after the later clock move of 3 h 1 min (181
		// minutes).
		String[] t = answered("2", "w6worker任务", 1500);
		// The publisher writes before the worker opens the screen, so the chat list holds exactly
		// this one entry.
		call("works/sendmsg", json("token", t[0], "works_id", t[3], "msg_content", "什么时候来"));
		login("w6work2");
		TaskListActivity tl = FindTasksJobTest.search(this, "w6worker");
		FindTasksJobTest.openRow(tl, R.id.tasklist_list1, t[2]);
		SellerTaskActivity st = follow(tl, SellerTaskActivity.class);
		waitFor(() -> st.userInfo != null);
		assertEquals(1, st.chatsList.getAdapter().getCount());
		assertEquals("什么时候来", text(st, R.id.chatscontent));
		assertEquals(View.VISIBLE, shown(st, R.id.sendmessage_btn));
		assertEquals(View.GONE, shown(st, R.id.evaluate_btn));

		click(st, R.id.buyer_img);
		assertEquals(View.VISIBLE, shown(st, R.id.buyer_info_layout));
		assertEquals("发布人：w6pub2", text(st, R.id.buyernickname_text));
		click(st, R.id.chat_img);
		// The fix comes after the map is shown; the screen then adds overlays, and two are awaited
		// before the distance is read.
		gpsFix(FindTasksJobTest.LAT, FindTasksJobTest.LON);
		MapView map = (MapView) st.findViewById(R.id.task_map);
		waitFor(() -> map.getOverlays().size() == 2);
		assertEquals(View.VISIBLE, shown(st, R.id.task_map_layout));
		assertEquals("445米", text(st, R.id.local_distance));

		click(st, R.id.sendmessage_btn);
		SendMsgActivity sm = follow(st, SendMsgActivity.class);
		type(sm, R.id.msg_edit, "明天上午");
		click(sm, R.id.send_msg);
		waitFor(sm::isFinishing);
		// The newest entry in server.msgs is the one just sent, tied to this worker's work id.
		assertEquals("明天上午", server.msgs.get(server.msgs.size() - 1).content);
		assertEquals(Integer.parseInt(t[3]), server.msgs.get(server.msgs.size() - 1).worksId);

		// chosen: still messages; rating opens 3 hours after the choice
		call("works/select", json("token", t[0], "works_id", t[3]));
		SellerTaskActivity chosen = fromHome(t[2]);
		assertEquals(chosen.getString(R.string.be_selected), text(chosen, R.id.task_endtime));
		assertEquals(View.VISIBLE, shown(chosen, R.id.state_image));
		assertEquals(View.VISIBLE, shown(chosen, R.id.sendmessage_btn));
		assertEquals(View.GONE, shown(chosen, R.id.evaluate_btn));

		// 10860 seconds is one minute past the server's three-hour limit (10800) after the choice.
		server.advanceClock(3 * 3600 + 60);
		SellerTaskActivity late = fromHome(t[2]);
		assertEquals(View.VISIBLE, shown(late, R.id.evaluate_btn));
		assertEquals(View.GONE, shown(late, R.id.sendmessage_btn));
		click(late, R.id.evaluate_btn);
		SellerEvalActivity ev = follow(late, SellerEvalActivity.class);
		((RatingBar) ev.findViewById(R.id.timeliness_bar)).setRating(3);
		((RatingBar) ev.findViewById(R.id.cooperation_bar)).setRating(4);
		click(ev, R.id.evaluate_btn);
		waitForToast("评价成功");
		// The rated user is the publisher, found through t[0]'s token; with a single rating, the
		// averages are exactly 3 and 4.
		JSONObject u = call("user", json("user_id", "" + server.tokens.get(t[0]).id, "field", "timeliness,cooperation"));
		assertEquals("3", u.getString("timeliness"));
		assertEquals("4", u.getString("cooperation"));
		assertEquals(View.GONE, shown(fromHome(t[2]), R.id.evaluate_btn));
	}

	@Test
	public void mapWithoutPublisherInfo() {
		String[] t = answered("4", "w6nonet任务", 1500);
		login("w6work4");
		TaskListActivity tl = FindTasksJobTest.search(this, "w6nonet");
		FindTasksJobTest.openRow(tl, R.id.tasklist_list1, t[2]);
		// The network is off only while the screen starts, so its publisher request fails, and it
		// is back on before the location fix.
		network(false);
		SellerTaskActivity st = follow(tl, SellerTaskActivity.class);
		network(true);
		click(st, R.id.chat_img);
		gpsFix(FindTasksJobTest.LAT, FindTasksJobTest.LON);
		// A filled city text shows the fix was handled; with no publisher info, the map keeps no
		// overlays.
		waitFor(() -> !text(st, R.id.local_city).isEmpty());
		assertEquals(0, ((MapView) st.findViewById(R.id.task_map)).getOverlays().size());
	}

	@Test
	public void endedTaskWithoutChoiceShowsFinished() {
		// The task ends one minute after posting; moving the clock 120 seconds passes that end
		// with no work chosen.
		String[] t = answered("3", "w6ended任务", 1);
		server.advanceClock(120);
		login("w6work3");
		SellerTaskActivity st = fromHome(t[2]);
		assertEquals(View.VISIBLE, shown(st, R.id.other_finish_text));
		assertEquals(View.GONE, shown(st, R.id.sendmessage_btn));
		assertEquals(View.GONE, shown(st, R.id.evaluate_btn));
	}
}
