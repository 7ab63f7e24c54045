/*
 * Registers or removes a repeating wake-up broadcast with action alarm_come, which ServerReciever
 * answers with a new-task poll; if both notification settings are off, it cancels any existing
 * alarm instead.
 */
package com.alvatia.fast.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alvatia.fast.framework.Settings;
import com.alvatia.fast.utils.Log;

/**
 * 闹钟业务类
 */
public class Alarms {
	public static final String TAG = Alarms.class.getSimpleName();

	public static void scheduleIncomingSync(Context ctx) {
		// The first broadcast comes an hour from now, then one comes every hour.
		int delaySecond = 3600;
		scheduleSync(ctx, 3600, delaySecond);
	}

	public static void scheduleIncomingSync(Context ctx, int delay) {
		// A delay of 60 gives a first fire at now plus 60000 ms, then one every 43200000 ms, which
		// is twelve hours.
		scheduleSync(ctx, 43200, delay);
	}

	private static void scheduleSync(Context ctx, int repeatSecond, int delaySecond) {
		Log.v(TAG, "scheduleSync");
		if (!Settings.getNewTaskNotify(ctx)
				&& !Settings.getTaskProgressNotify(ctx)) {
			cancelSchedule(ctx);
			return;
		}
		AlarmManager alarms = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		String ACTION = "com.alvatia.fast.alarm_come";
		PendingIntent rtcIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(
				ACTION), 1);

		long current = System.currentTimeMillis() + 1000 * delaySecond;
		long repeat = 1000 * repeatSecond;

		// Clearing the matching alarm first keeps only one schedule for this intent.
		alarms.cancel(rtcIntent);
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, current, repeat, rtcIntent);
	}

	public static void cancelSchedule(Context ctx) {
		// This PendingIntent is built exactly as in scheduleSync, so cancel matches the registered
		// alarm.
		String ACTION = "com.alvatia.fast.alarm_come";
		PendingIntent rtcIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(
				ACTION), 1);
		AlarmManager alarms = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarms.cancel(rtcIntent);
	}
}
