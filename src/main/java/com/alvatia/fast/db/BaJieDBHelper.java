/*
 * Opens the app's SQLite database and, on first creation, has the table object of each of four
 * data types create its table. The schema version is fixed at 1.
 */
package com.alvatia.fast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvatia.fast.data.LastGps;
import com.alvatia.fast.data.Place;
import com.alvatia.fast.data.PushData;
import com.alvatia.fast.data.User;

public class BaJieDBHelper extends SQLiteOpenHelper {

	private Context mContext;

	public final static int DATABASE_VERSION = 1;
	public final static String DATABASE_NAME = "bajierequire";

	public BaJieDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LastGps.table.createTable(db);
		PushData.table.createTable(db);
		User.table.createTable(db);
		Place.table.createTable(db);
	}

	/**
	 * With the version at 1 and an empty body, a changed table definition never reaches a database
	 * that already exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
