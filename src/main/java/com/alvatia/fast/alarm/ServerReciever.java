/*
 * Receives boot and alarm broadcasts and turns them into background polls for push messages. On
 * boot it registers both alarms. On alarm_come it runs GPSTask when the network and new-task
 * setting allow it, and on alarm_come12 it runs TaskProgressTask when the network and progress
 * setting allow it; either way it re-registers that alarm. Each task posts a JSON request, saves
 * the returned lasttime and turns the data array into PushData, then on the UI thread stores the
 * batch and shows a notification.
 */
package com.alvatia.fast.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alvatia.fast.FastApplication;
import com.alvatia.fast.PushMessageActivity;
import com.alvatia.fast.R;
import com.alvatia.fast.data.LastGps;
import com.alvatia.fast.data.PushData;
import com.alvatia.fast.framework.HttpEngine;
import com.alvatia.fast.framework.Settings;
import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerReciever extends BroadcastReceiver {
	private Context context;
	private FastApplication app;
	public static final String tag = ServerReciever.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// app and context must be set before any task is created, because the tasks read them in
		// their field initializers.
		this.app = (FastApplication) context.getApplicationContext();
		this.context = context;
		String action = intent.getAction();
		// Alarms do not survive a reboot, so both schedules are registered again here.
		if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			Alarms.scheduleIncomingSync(context);
			Alarms12.scheduleIncomingSync(context);
		}

		if (action.equals("com.alvatia.fast.alarm_come")) {
			if (Settings.getNetWorkStatus(context)
					&& Settings.getNewTaskNotify(context)) {
				GPSTask task = new GPSTask();
				task.execute(0);
			}
			// Rescheduling with the one-argument overload restarts the hourly cycle with the first
			// fire an hour from now, even when the poll was skipped.
			Alarms.scheduleIncomingSync(context);
		}

		if (action.equals("com.alvatia.fast.alarm_come12")) {
			if (Settings.getNetWorkStatus(context)
					&& Settings.getTaskProgressNotify(context)) {
				TaskProgressTask orderTask = new TaskProgressTask();
				orderTask.execute(0);
			}
			Alarms12.scheduleIncomingSync(context);
		}
		
	}

	/**
	 * Polls for new tasks near the last stored GPS position; gps and token are read once, when the
	 * task is constructed, on the thread that creates it.
	 */
	public class GPSTask extends AsyncTask<Integer, List<PushData>, Integer> {

		LastGps gps = LastGps.getLastGps(app.getDbHelper());
		/**
		 * token
		 */
		String token = Settings.getLastToken(context);

		@Override
		protected Integer doInBackground(Integer... params) {
			// Returns 0 without any request when no position is stored or the saved token is
			// empty.
			if (gps == null)
				return 0;
			if (token.equals(""))
				return 0;
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("token", token);
				// lasttime sends the value stored from the previous successful response.
				obj.put("lasttime", Settings.lastPushTime(context));
				obj.put("longitude", gps.longitude);
				obj.put("latitude", gps.latitude);
				
				// ak carries device and client details and is sent as the string that
				// StringUtils.xirEnCode makes from its JSON text.
				JSONObject ak = new JSONObject();
				ak.put("phone_type", "1");
				ak.put("phone_os_version", FastApplication.phone_os_version);
				ak.put("client_version", "1.0.6");
				ak.put("soft_type", "1");
				ak.put("imei", Settings.getPhoneImei(context));
				ak.put("soft_from", "122");
				obj.put("ak", StringUtils.xirEnCode(ak.toString()));
			} catch (JSONException e) {
				Log.e(tag, e.getMessage());
			}
			
			String rs = HttpEngine.doPost("http://api.taskhub.example/push/gettaskpush", obj.toString(), "POST", 100);
			if (rs != null && !rs.equals("")){
				Log.v(tag, rs);
				try {
					JSONObject rsO = new JSONObject(rs);
					String result = rsO.getString("result");
					// Only result "0" is handled; any other result keeps the stored lasttime and
					// saves nothing.
					if (result.equals("0")) {
						
						String lastTime = rsO.getString("lasttime");
						Log.v(tag, "lastTime");
						// lasttime is saved before the items are read, so the next poll starts
						// from it.
						Settings.setLastPushTime(Long.parseLong(lastTime), context);
						
						JSONArray array = rsO.getJSONArray("data");
						List<PushData> datas = new ArrayList<PushData>();
						
						// Each item's push_id, type and task_id are parsed as integers and its
						// price as a float; a missing key throws JSONException, which ends the
						// loop and drops the whole batch.
						for (int i = 0 ; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							String push_id = item.getString("push_id");
							String type = item.getString("type");
							String task_id = item.getString("task_id");
							String title = item.getString("title");
							String price = item.getString("price");
							
							PushData data = new PushData();
							data.pushId = Integer.parseInt(push_id);
							data.type = Integer.parseInt(type);
							data.taskId = Integer.parseInt(task_id);
							data.title = title;
							data.price = Float.parseFloat(price);
							
							datas.add(data);
						}
						Log.v(tag, "data size:" + datas.size());
						// Nothing is published for an empty array, so no notification appears.
						if (datas.size() > 0) 
							publishProgress(datas);
						
					}
				} catch (JSONException e) {
					Log.e(tag, e.getMessage());
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(List<PushData>... values) {
			super.onProgressUpdate(values);
			Log.v(tag, "tasking..........");
			
			List<PushData> datas = values[0];
			PushData.insertPushData(datas, app.getDbHelper());
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        int icon = R.drawable.icon;
	        CharSequence tickerText = "";
	        long when = System.currentTimeMillis();
	        Intent notificationIntent = new Intent(context, PushMessageActivity.class);
	        // SINGLE_TOP reuses PushMessageActivity if it is already on top, instead of stacking
	        // another instance.
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

	        Notification notification = new Notification(icon, tickerText, when);
	        // The default sound plays, and the notification clears itself when tapped.
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.setLatestEventInfo(context, "", context.getString(R.string.notify_fast), contentIntent);
	        // Both tasks notify with id 123456, so a new notification replaces the one already
	        // shown instead of adding a second.
	        manager.notify(123456, notification);  
			
		}
	}

	/**
	 * 任务进度同步
	 */
	public class TaskProgressTask extends AsyncTask<Integer, List<PushData>, Integer> {

		/**
		 * token
		 */
		String token = Settings.getLastToken(context);

		@Override
		protected Integer doInBackground(Integer... params) {
			// Unlike GPSTask, this task needs no position, only a saved token; an empty token
			// returns 0 without a request.
			if (token.equals(""))
				return 0;
			JSONObject obj = new JSONObject();
			try {
				obj.put("token", token);
				// Uses its own stored time, separate from GPSTask's, read through lastPushNofiy
				// and updated through setLastPushNotify below.
				obj.put("lasttime", Settings.lastPushNofiy(context));
				
				JSONObject ak = new JSONObject();
				ak.put("phone_type", "1");
				ak.put("phone_os_version", FastApplication.phone_os_version);
				ak.put("client_version", "1.0.6");
				ak.put("soft_type", "1");
				ak.put("imei", Settings.getPhoneImei(context));
				ak.put("soft_from", "122");
				obj.put("ak", StringUtils.xirEnCode(ak.toString()));
			} catch (JSONException e) {
				Log.e(tag, e.getMessage());
			}
			
			// Posts to the getpush endpoint; the response has the same shape as GPSTask's, with
			// result, lasttime and a data array.
			String rs = HttpEngine.doPost("http://api.taskhub.example/push/getpush", obj.toString(), "POST", 100);	
			if (rs != null && !rs.equals("")){
				Log.v(tag, rs);
				try {
					JSONObject rsO = new JSONObject(rs);
					String result = rsO.getString("result");
					if (result.equals("0")) {
						
						String lastTime = rsO.getString("lasttime");
						Settings.setLastPushNotify(Long.parseLong(lastTime), context);
						
						JSONArray array = rsO.getJSONArray("data");
						List<PushData> datas = new ArrayList<PushData>();
						
						for (int i = 0 ; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							String push_id = item.getString("push_id");
							String type = item.getString("type");
							String task_id = item.getString("task_id");
							String title = item.getString("title");
							String price = item.getString("price");
							
							PushData data = new PushData();
							data.pushId = Integer.parseInt(push_id);
							data.type = Integer.parseInt(type);
							data.taskId = Integer.parseInt(task_id);
							data.title = title;
							data.price = Float.parseFloat(price);
							
							datas.add(data);
						}
						Log.v(tag, "data size:" + datas.size());
						if (datas.size() > 0) 
							publishProgress(datas);
						
					}
				} catch (JSONException e) {
					Log.e(tag, e.getMessage());
				}
			}	
			return null;
		}
		
		@Override
		protected void onProgressUpdate(List<PushData>... values) {
			super.onProgressUpdate(values);
			// Handles the batch the same way as GPSTask: it stores it, then notifies under the
			// shared id 123456.
			List<PushData> datas = values[0];
			PushData.insertPushData(datas, app.getDbHelper());
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        int icon = R.drawable.icon;
	        CharSequence tickerText = "";
	        long when = System.currentTimeMillis();
	        Intent notificationIntent = new Intent(context,PushMessageActivity.class);
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

	        Notification notification = new Notification(icon, tickerText, when);
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.setLatestEventInfo(context, "", context.getString(R.string.notify_fast), contentIntent);
	        manager.notify(123456, notification);  
		}
	}
}
