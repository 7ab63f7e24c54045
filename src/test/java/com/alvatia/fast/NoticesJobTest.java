/*
 * Checks the two push switches end to end. Each test logs the phone in as "lisi", sets the
 * switches and stores a position, then fires the alarm broadcasts and waits on their effects: the
 * recorded poll times, rows in the "puas" table and the posted notification. The first test opens
 * the notification's intent as the push list and taps rows, expecting each message type to start
 * its own screen with the right task id. The second test shows each alarm polls only under its own
 * switch, and that a boot broadcast schedules alarms to match the switches.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.fast.data.LastGps;
import com.alvatia.fast.framework.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarms poll the push calls by their switches, store the pushes and notify; the list opens each type's screen. */
public class NoticesJobTest extends AppTestSupport {
	/**
	 * The phone's stored position; postTask places tasks 0.001 degree north of it, so they count
	 * as nearby.
	 */
	static final double LAT = 39.9288, LON = 116.4160;

	/** A task posted straight to the back end by another user, near the stored position. */
	static int postTask(String token, String title) throws JSONException {
		// Goes through the stub back end's "task/post" call and returns the "task_id" of the
		// reply; the price "20" is expected to show in the list as "20.0".
		return call("task/post", new JSONObject().put("token", token).put("title", title).put("content", "帮忙搬一下箱子")
				.put("price", "20").put("minute", 600).put("latitude", LAT + 0.001).put("longitude", LON)
				.toString()).getInt("task_id");
	}

	/** Answers the task and returns the new work's id. */
	static int answer(String token, int taskId) throws JSONException {
		call("works/submit", new JSONObject().put("token", token).put("task_id", taskId).put("content", "我来")
				.put("latitude", LAT).put("longitude", LON).toString());
		// Reads the id from the last work the stub server holds, so this assumes the submit just
		// appended one.
		return server.works.get(server.works.size() - 1).id;
	}

	/**
	 * Stores the position in the phone's own database, which is where the nearby-task poll looks
	 * for it.
	 */
	void setUpPhone(boolean newTask, boolean progress) {
		login("lisi");
		Settings.setNewTaskNotify(app, newTask);
		Settings.setTaskProgressNotify(app, progress);
		LastGps gps = new LastGps();
		gps.latitude = LAT;
		gps.longitude = LON;
		LastGps.insertToDb(gps, ((FastApplication) app).getDbHelper());
	}

	/**
	 * Counts the stored pushes.
	 */
	long stored() {
		return DatabaseUtils.queryNumEntries(((FastApplication) app).getDbHelper().getReadableDatabase(), "puas");
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void alarmsPollStoreAndNotifyThenListOpensEachType() throws JSONException {
		// Builds one case per message type for lisi: a nearby task by wangwu, lisi's own task that
		// wangwu answers, and a task of wangwu's whose answer by lisi wangwu selects.
		String wangwu = token("wangwu"), lisi = token("lisi");
		int near = postTask(wangwu, "附近的新任务");
		int mine = postTask(lisi, "李四的任务");
		answer(wangwu, mine);
		int other = postTask(wangwu, "王五的任务");
		call("works/select", new JSONObject().put("token", wangwu).put("works_id", answer(lisi, other)).toString());
		setUpPhone(true, true);

		// The new-task alarm; the second test shows it leaves lastPushTime at 0 while its switch
		// is off.
		app.sendBroadcast(new Intent("com.alvatia.fast.alarm_come"));
		waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
		assertTrue(Settings.lastPushTime(app) > 0);
		// Pushes stored by the first poll; the progress poll must add at least three more: the
		// response, the progress and the rating reminder.
		long nearby = stored();
		// 3 × 3600 + 60 = 10860 seconds, one minute past three hours.
		server.advanceClock(3 * 3600 + 60); // the choice is now over 3 hours old and not rated: type 4
		app.sendBroadcast(new Intent("com.alvatia.fast.alarm_come12"));
		waitFor(() -> stored() >= nearby + 3);
		assertTrue(Settings.lastPushNofiy(app) > 0);
		// Both alarms' notifications are expected under id 123456 with the notify_fast text.
		Notification n = shadowOf(notifications()).getNotification(123456);
		assertEquals(app.getString(R.string.notify_fast), shadowOf(n).getContentText());

		// Builds the list from the intent the notification would send, as a tap on it does.
		Intent shown = shadowOf(n.contentIntent).getSavedIntent();
		PushMessageActivity list = Robolectric.buildActivity(PushMessageActivity.class, shown).setup().get();
		ListView view = list.findViewById(R.id.msg_list_view);
		List<String> texts = new ArrayList<String>();
		// Inflates each row without a recycled view to read its text, so a message's index in
		// texts is its row.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			texts.add(((TextView) view.getAdapter().getView(i, null, view)
					.findViewById(R.id.push_content)).getText().toString());
		}
		assertTrue(texts.toString(), texts.contains("附近有新任务附近的新任务，报酬20.0元"));
		assertTrue(texts.toString(), texts.contains("您发布的任务李四的任务有人响应了"));
		assertTrue(texts.toString(), texts.contains("您响应的任务王五的任务有了新动态"));
		assertTrue(texts.toString(), texts.contains("任务王五的任务还没有评价，快去评价吧"));
		// Only three types are tapped; the rating reminder row is only checked to be present.
		opens(list, view, texts.indexOf("附近有新任务附近的新任务，报酬20.0元"), TaskInvolvedActivity.class, near);
		opens(list, view, texts.indexOf("您发布的任务李四的任务有人响应了"), LookupMytaskActivity.class, mine);
		opens(list, view, texts.indexOf("您响应的任务王五的任务有了新动态"), SellerTaskActivity.class, other);
	}

	/**
	 * Clicks the row with its position as both position and id, waits for the started activity and
	 * compares the task_id extra, which is a String, hence "" + taskId.
	 */
	static void opens(PushMessageActivity list, ListView view, int row, Class<? extends Activity> screen, int taskId) {
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals("" + taskId, follow(list, screen).getIntent().getStringExtra("task_id"));
	}

	@Test
	public void eachSwitchPollsItsOwnCallAndKeepsLasttimeAndBootReschedules() throws JSONException {
		// Only the progress switch is on.
		setUpPhone(false, true);
		app.sendBroadcast(new Intent("com.alvatia.fast.alarm_come"));
		app.sendBroadcast(new Intent("com.alvatia.fast.alarm_come12"));
		// Both alarms fire, but only the progress poll should record a time; lastPushTime stays 0.
		waitFor(() -> Settings.lastPushNofiy(app) > 0);
		assertEquals(0, Settings.lastPushTime(app));
		long first = Settings.lastPushNofiy(app);

		// Moving the clock a minute and adding a fresh response gives the next poll a later time
		// to record than first.
		server.advanceClock(60);
		int mine = postTask(token("lisi"), "又一个任务");
		answer(token("wangwu"), mine);
		app.sendBroadcast(new Intent("com.alvatia.fast.alarm_come12"));
		waitFor(() -> Settings.lastPushNofiy(app) > first);
		assertEquals(0, Settings.lastPushTime(app));

		// A boot broadcast with both switches on must schedule an alarm for each action.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Settings.setNewTaskNotify(app, true);
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		idle();
		List<String> actions = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			actions.add(shadowOf(a.operation).getSavedIntent().getAction());
		}
		assertTrue(actions.toString(), actions.contains("com.alvatia.fast.alarm_come"));
		assertTrue(actions.toString(), actions.contains("com.alvatia.fast.alarm_come12"));

		// With both switches off, the alarms the first boot scheduled are gone after the next
		// boot.
		Settings.setNewTaskNotify(app, false);
		Settings.setTaskProgressNotify(app, false);
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
