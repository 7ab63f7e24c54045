/*
 * Robolectric job tests of a task's detail page reached through search. They cover its fields, map
 * overlays and publisher info, answering while logged out, and the publisher button when the
 * publisher's data did not load. Users and tasks are set up straight on the stub back end. The
 * tests then build each started activity by hand and return results with receiveResult.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.overlay.BuyerOverlay;
import com.alvatia.fast.overlay.IOverlay;
import com.mapabc.mapapi.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/** The task detail with its map, the publisher's info, then answering it (login first). */
public class AnswerTaskJobTest extends AppTestSupport {

	/** A new user registered on the back end (with the stub's SMS code); returns the token. */
	static String newUser(String name, String phone) {
		// The captcha reply's k goes back with the code the stub recorded for the phone, and the
		// register reply carries the new user's token.
		String k = call("user/captcha", json("phone_number", phone)).optString("k");
		return call("user/register", json("username", name, "passwd", StringUtils.MD5(PASSWORD), "email",
				name + "@example.com", "phone_number", phone, "k", k, "captcha", server.lastCaptcha(phone))).optString("token");
	}

	static int lastWorkId() {
		// Id of the last work in the stub's list, which is the answer submitted just before.
		return server.works.get(server.works.size() - 1).id;
	}

	@Test
	public void detailMapPublisherThenAnswerAfterLogin() {
		String pub = newUser("w6pubA", "13900000601"), z = token("zhangsan");
		// one earlier rating of the publisher: timeliness 4, cooperation 5
		String done = FindTasksJobTest.post(pub, "w6早先的任务", 9, 0.01, 1500);
		call("works/submit", json("token", z, "task_id", done, "content", "好"));
		call("works/select", json("token", pub, "works_id", "" + lastWorkId()));
		call("task/evaluation", json("token", z, "task_id", done, "timeliness", "4", "cooperation", "5"));
		String id = FindTasksJobTest.post(pub, "w6answer任务", 25, 0.005, 1500);

		TaskListActivity tl = FindTasksJobTest.search(this, "w6answer");
		FindTasksJobTest.openRow(tl, R.id.tasklist_list1, id);
		TaskInvolvedActivity ti = follow(tl, TaskInvolvedActivity.class);
		assertEquals("w6answer任务", text(ti, R.id.task_title));
		assertEquals("25", text(ti, R.id.task_price));
		assertEquals("556米", text(ti, R.id.local_distance));
		assertEquals(" 还剩1天", text(ti, R.id.task_endtime));
		MapView map = (MapView) ti.findViewById(R.id.task_map);
		// The overlays are added after a request, so the test waits for both before checking their
		// types and drawing once into an offscreen bitmap.
		waitFor(() -> map.getOverlays().size() == 2);
		assertTrue(map.getOverlays().get(0) instanceof IOverlay);
		assertTrue(map.getOverlays().get(1) instanceof BuyerOverlay);
		map.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		assertTrue(text(ti, R.id.local_city).contains("北京"));

		click(ti, R.id.buyer_btn);
		BuyerInfoActivity bi = follow(ti, BuyerInfoActivity.class);
		assertEquals("w6pubA", text(bi, R.id.buyer_nickname));
		assertEquals("1", text(bi, R.id.buyer_numbers));
		assertEquals(4f, ((RatingBar) bi.findViewById(R.id.buyer_timeliness)).getRating(), 0);
		assertEquals(5f, ((RatingBar) bi.findViewById(R.id.buyer_cooperation)).getRating(), 0);
		assertEquals(R.drawable.pig_1, shadowOf(((ImageView) bi.findViewById(R.id.buyer_level)).getDrawable())
				.getCreatedFromResId());

		// logged out, answering asks for login first, then sends the default text
		click(ti, R.id.respond_btn);
		Intent respIntent = shadowOf(ti).getNextStartedActivity();
		RespondActivity ra = Robolectric.buildActivity(RespondActivity.class, respIntent).setup().get();
		click(ra, R.id.respond_btn);
		// Starting for result also records a plain started intent. Popping it lets the peek below
		// see only what opens after login.
		ShadowActivity.IntentForResult asked = shadowOf(ra).getNextStartedActivityForResult();
		shadowOf(ra).getNextStartedActivity();
		AuthrityActivity auth = Robolectric.buildActivity(AuthrityActivity.class, asked.intent).setup().get();
		type(auth, R.id.user_name, "lisi");
		type(auth, R.id.user_password, PASSWORD);
		click(auth, R.id.submitlogin);
		waitFor(auth::isFinishing);
		// The login result is handed back by hand; the answer page then sends its answer and opens
		// SellerTaskActivity.
		shadowOf(ra).receiveResult(asked.intent, Activity.RESULT_OK, null);
		waitFor(() -> shadowOf(ra).peekNextStartedActivity() != null);
		SellerTaskActivity st = follow(ra, SellerTaskActivity.class);
		assertTrue(ra.isFinishing() && ti.isFinishing());
		StubServer.Work w = server.works.get(server.works.size() - 1);
		assertEquals(id, "" + w.taskId);
		// Nothing was typed, so the default icando text is sent, with the test's latitude.
		assertEquals(ra.getString(R.string.icando), w.content);
		assertEquals(FindTasksJobTest.LAT, w.latitude, 1e-9);
		assertEquals("w6answer任务", text(st, R.id.task_title));

		// a second answer to the same task is refused
		RespondActivity again = Robolectric.buildActivity(RespondActivity.class, respIntent).setup().get();
		type(again, R.id.respond_content, "再来一次");
		click(again, R.id.respond_btn);
		waitForToast(ErrorMapping.getInstance().get(402));
	}

	@Test
	public void publisherButtonWhenPublisherInfoFailed() {
		String id = FindTasksJobTest.post(token("zhangsan"), "w6offline任务", 25, 0.005, 1500);
		TaskListActivity tl = FindTasksJobTest.search(this, "w6offline");
		FindTasksJobTest.openRow(tl, R.id.tasklist_list1, id);
		// The network is off only while the detail page starts, so its publisher request fails.
		// Once it is back on, the button shows a wait toast and opens nothing.
		network(false);
		TaskInvolvedActivity ti = follow(tl, TaskInvolvedActivity.class);
		network(true);
		click(ti, R.id.buyer_btn);
		waitForToast("正在获取数据，请稍后再试");
		assertNull(shadowOf(ti).getNextStartedActivity());
	}
}
