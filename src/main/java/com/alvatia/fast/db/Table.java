package com.alvatia.fast.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvatia.fast.data.Field;

/**
 * One table of the local cache: its name, its columns (in Field enum order) and the column stamped
 * with the local modify time on insert.
 */
public class Table {
	private final String name;
	private final Field[] columns;
	private final Field modifyTimeColumn;
	private final String[] columnNames;

	/**
	 * The order of columns fixes the order in CREATE TABLE and in query results. modifyTimeColumn
	 * must be one of them, or every insert fails.
	 */
	public Table(String name, Field[] columns, Field modifyTimeColumn) {
		this.name = name;
		this.columns = columns;
		this.modifyTimeColumn = modifyTimeColumn;
		columnNames = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			columnNames[i] = columns[i].name();
		}
	}

	public void createTable(SQLiteDatabase db) {
		// For example, columns A (TEXT) and B (INTEGER) give "CREATE TABLE name (A TEXT, B
		// INTEGER)". Enum names are used as column names.
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name).append(" (");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columns[i].name()).append(' ').append(columns[i].type());
		}
		db.execSQL(sql.append(')').toString());
	}

	/**
	 * Removes every row.
	 */
	public void deleteTable(BaJieDBHelper helper) {
		helper.getWritableDatabase().delete(name, null, null);
	}

	/**
	 * Inserts one row, stamping the modify-time column with the current time.
	 */
	public long create(ContentValues values, BaJieDBHelper helper) {
		// Overwrites any caller value for this column and changes the caller's ContentValues.
		values.put(modifyTimeColumn.name(), System.currentTimeMillis());
		// Returns the new row id, or -1 when the insert fails.
		return helper.getWritableDatabase().insert(name, null, values);
	}

	public Cursor query(String where, String[] whereArgs, Field orderBy, BaJieDBHelper helper) {
		// The enum name is the column name; SQLite sorts ascending by default.
		return query(where, whereArgs, orderBy.name(), helper);
	}

	/**
	 * Returns every column in Field enum order, so rows can be read by ordinal.
	 */
	public Cursor query(String where, String[] whereArgs, String orderBy, BaJieDBHelper helper) {
		return helper.getReadableDatabase().query(name, columnNames, where, whereArgs, null, null,
				orderBy);
	}
}
