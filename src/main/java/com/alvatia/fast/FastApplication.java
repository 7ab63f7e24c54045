/*
 * Holds the signed-in User and the database helper for the whole process, plus fixed client
 * identification constants. The helper is created, and its writable database opened, when the
 * application starts, before any activity runs; it is closed on terminate.
 */
package com.alvatia.fast;

import android.app.Application;
import android.os.Build;

import com.alvatia.fast.data.User;
import com.alvatia.fast.db.BaJieDBHelper;

public class FastApplication extends Application{
	/**
	 * Null until setCurrentUser is called; activities read its token directly.
	 */
	private User user;
	BaJieDBHelper dbHelper;
	public final static String soft_type="1";
	public final static String soft_from="122";
	public final static String phone_os_version= Build.VERSION.SDK;
	public final static String phone_type="1";
	public final static String client_version="1.0.6";
	public final static String version="1.0.6";
	
	
	public User getCurrentUser() {
		return user;
	}
	public void setCurrentUser(User user) {
		this.user = user;
	}
	public BaJieDBHelper getDbHelper() {
		return dbHelper;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new BaJieDBHelper(this);
		// Opening here creates or upgrades the database up front instead of on first use.
		dbHelper.getWritableDatabase();
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		dbHelper.close();
	}
}
