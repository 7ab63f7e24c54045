/*
 * Queued push messages in the puas table: insertPushData writes each PushData as a row through
 * dataToValues, and getDataList reads every row back through cursorToData, then clears the table
 * so the rows are handed out and removed.
 */
package com.alvatia.fast.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvatia.fast.db.BaJieDBHelper;
import com.alvatia.fast.db.Table;

import java.util.ArrayList;
import java.util.List;

public class PushData {

	public int pushId;
	/**
	 * Stored in the ptype column.
	 */
	public int type;
	public int taskId;
	public String title;
	public float price;
	public static final Table table = new Table("puas",PushDataField.values(), PushDataField.LocalModifyTime);
	
	public static void insertPushData(List<PushData> dataList,BaJieDBHelper dbHelper){
		// An empty list writes nothing.
		for(int i = 0; i < dataList.size(); i++){
			table.create(dataToValues(dataList.get(i)), dbHelper);
		}
	}



	private static ContentValues dataToValues(PushData data) {
		  ContentValues cv = new ContentValues();
		  cv.put(PushDataField.pushid.name(), data.pushId);
		  cv.put(PushDataField.price.name(), data.price);
		  cv.put(PushDataField.ptype.name(), data.type);
		  cv.put(PushDataField.taskid.name(), data.taskId);
		  cv.put(PushDataField.title.name(), data.title);
		  return cv;
	}

	private static PushData cursorToData(Cursor c) {
		PushData data = new PushData();
		data.price = c.getFloat(PushDataField.price.index());
		data.pushId = c.getInt(PushDataField.pushid.index());
		data.taskId = c.getInt(PushDataField.taskid.index());
		data.title = c.getString(PushDataField.title.index());
		data.type = c.getInt(PushDataField.ptype.index());
		return data;
	}


	public static List<PushData> getDataList(BaJieDBHelper dbHelper) {
		Cursor c = null;
		try{	
		// Rows come ordered by LocalModifyTime.
		c = table.query(null, null, PushDataField.LocalModifyTime, dbHelper);
		c.moveToFirst();
		 List<PushData> dataList = new ArrayList<PushData>();
		 while(!c.isAfterLast()){
			 PushData pd = cursorToData(c);
			 c.moveToNext();
			 dataList.add(pd);
		 }
		 // The table is cleared after reading, so a second call returns an empty list until new
		 // rows are inserted.
		 if(dataList.size() > 0)
		 table.deleteTable(dbHelper);
		 return dataList;
		}finally{
			if(c!=null){
				c.close();
			}
		}
	}
}
