/*
 * Keeps one user record in the lastU table: insertToDb replaces the table contents with a single
 * row of nickname, token and userid, getUser reads the first row ordered by userid or returns null
 * when empty, and clearUser deletes every row.
 */
package com.alvatia.fast.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvatia.fast.db.BaJieDBHelper;
import com.alvatia.fast.db.Table;

public class User {
	public int userid;

	public String token;

	public String nickName;
	
	public static final Table table = new Table("lastU", UserField.values(),
			UserField.LocalModifyTime);
	
	public static void insertToDb(User user,BaJieDBHelper dbHelper){
		ContentValues values = new ContentValues();
        values.put(UserField.nickname.name(), user.nickName);
        values.put(UserField.token.name(), user.token);
        values.put(UserField.userid.name(), user.userid);
        // The delete runs after the values are built but before create, so the new row is the only
        // one this call leaves.
        table.deleteTable(dbHelper);
        table.create(values, dbHelper);
	}
	
	public static void clearUser(BaJieDBHelper dbHelper){
		table.deleteTable(dbHelper);
	}
	
	public static User getUser(BaJieDBHelper dbHelper){
		Cursor c = null;
        try{
        c = table.query(null, null, UserField.userid, dbHelper);
        c.moveToFirst();
        // An empty table gives a zero count, which returns null instead of reading a row.
        if(c.getCount()>0){
            return cursorToUser(c);
        }
        else{
        return null;
        }
        
        }finally{
        	
            if(c!=null){
                c.close();
            }
        }
	}
	
	private static User cursorToUser(Cursor c){
	       User user = new User();
	        user.nickName = c.getString(UserField.nickname.index());
	        user.token = c.getString(UserField.token.index());
	        user.userid = c.getInt(UserField.userid.index());
	        return user;
	    }
	
}
