/*
 * Seeds a task and its works through the stub server, logs in as the publisher, and opens the
 * newest released task from the home. The test then checks the works pager, the chat, the worker's
 * credit and stars, the map markers, and choosing or unchoosing a worker. Screens started for a
 * result are built from their intents and their results handed back by forResult. The server clock
 * is moved past three hours to open rating, and every check reads the stub server's state as well
 * as the screen.
 */
package com.alvatia.fast;

import static com.alvatia.fast.MyTasksJobTest.post;
import static com.alvatia.fast.MyTasksJobTest.rowText;
import static com.alvatia.fast.MyTasksJobTest.submit;
import static com.alvatia.fast.MyTasksJobTest.workOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.fast.framework.ErrorMapping;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/** The publisher manages a task: works, messages, worker info, map, choose, message, rate. */
public class ManageTaskJobTest extends AppTestSupport {
	/** The publisher's task as the home opens it (the newest row of the released tab). */
	private LookupMytaskActivity lookup() {
		IndexActivity home = MyTasksJobTest.home();
		LookupMytaskActivity look = MyTasksJobTest.openRow(home, home.findViewById(R.id.tasklist_list1), 0,
				LookupMytaskActivity.class);
		// The works status is filled in once the task's details arrive, so an empty text means it
		// is still loading.
		waitFor(() -> !text(look, R.id.works_status).isEmpty());
		return look;
	}

	/** Runs the screen that the click started for a result, hands its result back; the result code. */
	private static <T extends Activity> int forResult(Activity from, int button, Class<T> cls, Consumer<T> use) {
		click(from, button);
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), asked.intent.getComponent().getClassName());
		// The screen is built from the very intent the click asked for, so it sees the same
		// extras.
		T a = Robolectric.buildActivity(cls, asked.intent).setup().get();
		use.accept(a);
		waitFor(a::isFinishing);
		// The result is handed back before the code is returned, so the calling screen has already
		// acted on it.
		shadowOf(from).receiveResult(asked.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return shadowOf(a).getResultCode();
	}

	private static int choose(LookupMytaskActivity look) {
		// The choose dialog needs no input; it finishes by itself, and its code tells whether the
		// choice went through.
		return forResult(look, R.id.choose_he_action, SelectWorkDialog.class, d -> { });
	}

	/** The name of the worker shown on the work's page. */
	private static String header(Activity look) {
		return ((TextView) look.findViewById(R.id.page_two).findViewById(R.id.nickname)).getText().toString();
	}

	private static int res(ImageView v) {
		// Gives the resource id the image's drawable was made from, so images are compared by
		// resource.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Where the map's marker stands, as latitudeE6,longitudeE6. */
	private static String marker(MapView map, int i) {
		// GeoPoint holds degrees times one million, so 39.93 reads 39930000.
		GeoPoint p = ((MapView.LayoutParams) map.getChildAt(i).getLayoutParams()).point;
		return p.getLatitudeE6() + "," + p.getLongitudeE6();
	}

	private static JSONObject user(String token, String fields) {
		return call("user", json("user_id", server.tokens.get(token).id, "field", fields));
	}

	@Test
	public void worksMessagesInfoMapChooseMessageThenRate() {
		String me = token("wangwu"), lisi = token("lisi");
		int task = post(me, "搬家帮手", 1500);
		submit(lisi, task);
		call("works/submit", json("token", token("zhangsan"), "task_id", task, "content", "我来做", "latitude", 39.95, "longitude", 116.44));
		call("works/sendmsg", json("token", lisi, "works_id", workOf(task, "lisi"), "msg_content", "我有车"));
		// Read before any rating, so the screen and the later count can be checked against it.
		JSONObject rated = user(lisi, "credit,attitude,evaluation_saler_num,usermobile");

		login("wangwu");
		LookupMytaskActivity look = lookup();
		assertEquals("已有2人响应", text(look, R.id.works_status));
		ListView works = look.findViewById(R.id.works_id);
		// Only the position matters for the click, so no row view is passed.
		works.performItemClick(null, 0, 0);
		// The header reads the worker's name and the page out of the count: here the first of two
		// works.
		assertEquals("李四（1/2）", header(look));
		ListView chat = look.findViewById(R.id.chat_list);
		waitFor(() -> chat.getAdapter() != null && chat.getAdapter().getCount() == 1);
		assertEquals("我有车", rowText(chat, 0, R.id.content));

		// The click is repeated on each poll until the worker's info has loaded and the name
		// shows.
		waitFor(() -> {
			click(look, R.id.buyer_img);
			return text(look, R.id.user_nickname).equals("李四");
		});
		int credit = rated.optInt("credit");
		// Credit 0 maps to level0_61; any other credit n maps to pig_n.
		assertEquals(credit == 0 ? "level0_61" : "pig_" + credit,
				look.getResources().getResourceEntryName(res(look.findViewById(R.id.user_ablity))));
		LinearLayout stars = look.findViewById(R.id.server_face_layout);
		for (int i = 0; i < 5; i++) {
			// The first attitude-many stars are lit and the rest of the five are not.
			assertEquals(i < rated.optInt("attitude") ? R.drawable.xingxing : R.drawable.xingxing_unselect,
					res((ImageView) stars.getChildAt(i)));
		}
		// The worker's phone stays hidden until a worker is chosen.
		assertEquals(View.GONE, look.findViewById(R.id.phone_number_user_info).getVisibility());

		gpsFix(39.93, 116.42);
		click(look, R.id.chat_img);
		MapView map = look.findViewById(R.id.map_view);
		assertEquals(2, map.getChildCount());
		click(look, R.id.right_arrow);
		click(look, R.id.chat_img);
		// After moving to zhangsan's work the map still holds two markers, so they are replaced
		// rather than added.
		assertEquals(2, map.getChildCount());
		assertEquals("39930000,116420000", marker(map, 0));
		// Marker 0 is the phone's fix and marker 1 is zhangsan's work position, 39.95 and 116.44.
		assertEquals("39950000,116440000", marker(map, 1));
		click(look, R.id.left_arrow);

		assertEquals(Activity.RESULT_OK, choose(look));
		// Works are stored at index id − 1; a chosen work has state 2, and 1 otherwise.
		assertEquals(2, server.works.get(workOf(task, "lisi") - 1).state);
		assertEquals("已选定承接人", text(look, R.id.task_status));
		assertEquals("取消选定", text(look, R.id.choose_he_action));
		assertEquals(View.VISIBLE, look.findViewById(R.id.phone_number_user_info).getVisibility());
		// Once a worker is chosen, the phone is shown with the number the server holds.
		assertEquals(rated.optString("usermobile"), text(look, R.id.phone_number_user_info));

		forResult(look, R.id.send_msg, SendMsgActivity.class, s -> {
			type(s, R.id.msg_edit, "明天九点到");
			click(s, R.id.send_msg);
		});
		assertEquals(2, chat.getAdapter().getCount());
		assertEquals("明天九点到", rowText(chat, 1, R.id.content));
		assertEquals("明天九点到", server.msgs.get(server.msgs.size() - 1).content);

		// The clock counts seconds, so this is one minute past three hours.
		server.advanceClock(3 * 3600 + 60);
		LookupMytaskActivity later = lookup();
		assertEquals("评价", text(later, R.id.send_msg));
		assertEquals(View.GONE, later.findViewById(R.id.choose_he_action).getVisibility());
		forResult(later, R.id.send_msg, DisscuteActivty.class, d -> {
			((LinearLayout) d.findViewById(R.id.service_layout)).getChildAt(4).performClick();
			((LinearLayout) d.findViewById(R.id.quanlity_layout)).getChildAt(3).performClick();
			assertEquals("服务很好", text(d, R.id.server_text));
			click(d, R.id.submit_diss);
		});
		StubServer.Evaluation e = server.evaluations.get(server.evaluations.size() - 1);
		assertEquals(task + "/5/4", e.taskId + "/" + e.a + "/" + e.b);
		// Rating the worker adds one to lisi's seller evaluation count on the server.
		assertEquals(rated.optInt("evaluation_saler_num") + 1, user(lisi, "evaluation_saler_num").optInt("evaluation_saler_num"));
		assertEquals(View.VISIBLE, later.findViewById(R.id.more_dis).getVisibility());
	}

	@Test
	public void chooseUnchooseAndOnlyOneChosen() {
		String me = token("wangwu");
		// 1490 minutes are 24 hours and 50 minutes, shown below as 24 hours left.
		int task = post(me, "修电脑", 1490);
		submit(token("lisi"), task);
		submit(token("zhangsan"), task);
		submit(AnswerTaskJobTest.newUser("w8third", "13900000801"), task);
		login("wangwu");
		LookupMytaskActivity look = lookup();
		ListView works = look.findViewById(R.id.works_id);
		works.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, choose(look));

		click(look, R.id.right_arrow);
		assertEquals("张三（2/3）", header(look));
		assertEquals(R.drawable.left_deep, res(look.findViewById(R.id.left_arrow)));
		assertEquals(R.drawable.right_deep, res(look.findViewById(R.id.right_arrow)));
		// With lisi already chosen, choosing a second work is refused with the message mapped to
		// 403, and zhangsan's work keeps state 1.
		assertEquals(Activity.RESULT_CANCELED, choose(look));
		waitForToast(ErrorMapping.getInstance().get(403));
		assertEquals(1, server.works.get(workOf(task, "zhangsan") - 1).state);

		click(look, R.id.left_arrow);
		// Choosing the already chosen work again unchooses it and restores the open-task labels.
		assertEquals(Activity.RESULT_OK, choose(look));
		assertEquals(1, server.works.get(workOf(task, "lisi") - 1).state);
		assertEquals("剩余24小时", text(look, R.id.task_status));
		assertEquals("选他来做", text(look, R.id.choose_he_action));
		assertEquals(View.GONE, look.findViewById(R.id.phone_number_user_info).getVisibility());
	}

	@Test
	public void noDistanceWhenNoPositionIsFound() {
		submit(token("lisi"), post(token("wangwu"), "找钥匙", 1500));
		login("wangwu");
		setProviders(false, true);
		GsmCellLocation unknown = new GsmCellLocation();
		// This unknown cell, with only one of the two providers on, is expected to give no
		// position, so no distance can be shown.
		unknown.setLacAndCid(1111, 2222);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(unknown);
		ListView works = lookup().findViewById(R.id.works_id);
		// The distance is worked out in the background; drain lets it finish before the row is
		// read.
		drain();
		assertEquals("", rowText(works, 0, R.id.distance));
	}

	@Test
	public void ratingOpensOnlyAfterThreeHoursAndOnce() {
		String me = token("wangwu"), lisi = token("lisi");
		int task = post(me, "遛狗狗", 1500);
		submit(lisi, task);
		// The worker is chosen on the server before login, so before three hours pass the button
		// only offers to send a message.
		call("works/select", json("token", me, "works_id", workOf(task, "lisi")));
		login("wangwu");
		assertEquals("发消息", text(lookup(), R.id.send_msg));

		server.advanceClock(3 * 3600 + 60);
		LookupMytaskActivity look = lookup();
		int evaluations = server.evaluations.size();
		// Closing the rating screen with its left button must send no evaluation.
		forResult(look, R.id.send_msg, DisscuteActivty.class, d -> click(d, R.id.left_button));
		assertEquals(evaluations, server.evaluations.size());

		call("task/evaluation", json("token", me, "task_id", task, "attitude", 3, "quality", 3));
		// Once both sides have rated, the screen shows the ratings link and hides the button.
		call("task/evaluation", json("token", lisi, "task_id", task, "timeliness", 3, "cooperation", 3));
		look = lookup();
		assertEquals(View.VISIBLE, look.findViewById(R.id.more_dis).getVisibility());
		assertEquals(View.GONE, look.findViewById(R.id.send_msg).getVisibility());
	}
}
