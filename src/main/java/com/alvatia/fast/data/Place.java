/*
 * Region rows in the mb_region table, stored from JSON and read back as a tree linked through
 * parent_id. insertPlace turns each JSONObject into a Place and writes it in one transaction.
 * getRootList, getMiddleList and getParentId query by parent_id or region_id, and getList with
 * cursorToData turns the cursor rows into Place objects ordered by LocalModifyTime.
 */
package com.alvatia.fast.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvatia.fast.db.BaJieDBHelper;
import com.alvatia.fast.db.Table;
import com.alvatia.fast.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Place {
	private long id;
	private int region_id;
	private int parent_id;
	private String region_name;
	private double longitude;
	private double latitude;
	private int level;
	public static final Table table = new Table("mb_region",PlaceField.values(), PlaceField.LocalModifyTime);

	/**
	 * Keys are read in order; a missing or mistyped one throws JSONException, which ends parsing
	 * and leaves later fields at defaults, e.g. no latitude leaves latitude, longitude and level
	 * at 0.
	 */
	public Place(JSONObject jo){
			try {
				region_id = jo.getInt(PlaceField.region_id.name());
				parent_id = jo.getInt(PlaceField.parent_id.name());
				region_name =jo.getString(PlaceField.region_name.name());
				latitude = jo.getDouble(PlaceField.latitude.name());
				longitude = jo.getDouble(PlaceField.longitude.name());
				setLevel(jo.getInt(PlaceField.level.name()));
			} catch (JSONException e) {			
			}
	}
	public static void clearTable(BaJieDBHelper dbHelper) {
	table.deleteTable(dbHelper);
	}
	/**
	 * Top-level regions are the rows whose parent_id is 1.
	 */
	public static List<Place> getRootList(BaJieDBHelper dbHelper){
		String where = PlaceField.parent_id.name()+" = ? ";
		String[] whereArgs = { "1" };
		return getList(where, whereArgs, dbHelper);
	}
	/**
	 * Direct children of region_id, e.g. 12 gives the rows with parent_id 12.
	 */
	public static List<Place> getMiddleList(BaJieDBHelper dbHelper,int region_id){
		String where = PlaceField.parent_id.name()+" = ?";
		String[] whereArgs = { (region_id+"") };
		return getList(where, whereArgs, dbHelper);
	}
	/**
	 * Returns the parent_id of region_id's row; the order clause sorts by LocalModifyTime
	 * descending with LIMIT 1, so the newest matching row is used.
	 */
	public static int getParentId(BaJieDBHelper dbHelper,int region_id){
		String where = PlaceField.region_id.name()+" = ? ";
		String[] whereArgs = { (region_id+"") };
		Cursor c = null;
		try{
		c = table.query(where, whereArgs, PlaceField.LocalModifyTime+" DESC LIMIT 1 ", dbHelper);
		c.moveToFirst();
		return c.getInt(PlaceField.parent_id.index());
		}finally{
			if(c!=null){
				c.close();
			}
		}
	}
	
	
	/**
	 * Shared reader for the list queries; no matching rows gives an empty list, and the cursor
	 * closes in finally even if a read throws.
	 */
	private static List<Place> getList(String where, String[] whereArgs,
			BaJieDBHelper dbHelper) {
		Cursor c = null;
		try {
			c = table.query(where,whereArgs, PlaceField.LocalModifyTime,
					dbHelper);
			List<Place> placeList = new ArrayList<Place>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				placeList.add(cursorToData(c));
				c.moveToNext();
			}
			return placeList;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}


	public Place(){
	}
	
	/**
	 * _id is not read, so id stays 0 on Places built here.
	 */
	private static Place cursorToData(Cursor c){
		Place p = new Place();
		p.latitude = c.getDouble(PlaceField.latitude.index());
		p.longitude = c.getDouble(PlaceField.longitude.index());
		p.region_name = c.getString(PlaceField.region_name.index());
		p.parent_id = c.getInt(PlaceField.parent_id.index());
		p.region_id = c.getInt(PlaceField.region_id.index());
		p.level = c.getInt(PlaceField.level.index());
		return p;
	}
	
	/**
	 * All inserts share one transaction on the writable database, ended even if create throws.
	 */
	public static void insertPlace(List<JSONObject> list,BaJieDBHelper dbHelper) {
		
		// One ContentValues is reused; each pass overwrites the same six keys, so each create sees
		// only the current place.
		ContentValues values = new ContentValues();
		Log.v("insert", "welcome");
		dbHelper.getWritableDatabase().beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				// A JSON object missing a key is still inserted, with the constructor's defaults
				// for the unread fields.
				Place place = new Place(list.get(i));
				values.put(PlaceField.region_id.name(), place.getRegion_id());
				values.put(PlaceField.parent_id.name(), place.getParent_id());
				values.put(PlaceField.region_name.name(), place.getRegion_name());
				values.put(PlaceField.latitude.name(), place.getLatitude());
				values.put(PlaceField.longitude.name(), place.getLongitude());
				values.put(PlaceField.level.name(), place.getLevel());
				table.create(values, dbHelper);
			}
			// Reached only if every create returns; otherwise endTransaction rolls the whole batch
			// back.
			dbHelper.getWritableDatabase().setTransactionSuccessful();
		} finally {
			dbHelper.getWritableDatabase().endTransaction();
		}
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

}
