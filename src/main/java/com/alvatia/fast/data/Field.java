/*
 * Column contract for the table enums: each implementer gives a column name, a SQL type string and
 * an index used with Cursor getters, while Status holds shared 0/1 flag constants.
 */
package com.alvatia.fast.data;

public interface Field {

	public String name();

	public String type();

	public int index();

	class Status {
		public static final int DEFAULT_NATIVE = 1;

		public static final int Remind_ON = 1;
		public static final int Remind_OFF = 0;

		public static final int HIDDEN_YES = 1;
		public static final int HIDDEN_NO = 0;

		public static final int DELETED_YES = 1;
		public static final int DELETED_NO = 0;

		public static final int SYSTEM_TYPE = 0;
		public static final int CUSTOM_TYPE = 1;
	}
}
