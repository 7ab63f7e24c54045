/*
 * Keeps one last known location in the location_info table: insertToDb clears the table and writes
 * a single latitude/longitude row, and getLastGps reads the first row back, or null when the table
 * is empty.
 */
package com.alvatia.fast.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvatia.fast.db.BaJieDBHelper;
import com.alvatia.fast.db.Table;

public class LastGps {

	public double latitude;

	public double longitude;

	public static final Table table = new Table("location_info",
			LastGpsField.values(), LastGpsField.LocalModifyTime);

	public static void insertToDb(LastGps lastGps, BaJieDBHelper dbHelper) {
		// Clearing first means the row written here is the only one getLastGps can find.
		table.deleteTable(dbHelper);
		ContentValues values = new ContentValues();
		values.put(LastGpsField.latitude.name(), lastGps.latitude);
		values.put(LastGpsField.longitude.name(), lastGps.longitude);
		table.create(values, dbHelper);
	}

	public static LastGps getLastGps(BaJieDBHelper dbHelper) {
		Cursor c = null;
		try {
			c = table.query(null, null, LastGpsField.latitude, dbHelper);
			c.moveToFirst();
			if (c.getCount() > 0) {
				LastGps gps = new LastGps();
				// Indices are enum ordinals: latitude 0, longitude 1.
				gps.latitude = c.getDouble(LastGpsField.latitude.index());
				gps.longitude = c.getDouble(LastGpsField.longitude.index());
				return gps;
			} else {
				return null;
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
