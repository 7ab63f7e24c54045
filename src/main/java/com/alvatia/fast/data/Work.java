/*
 * Plain holder for one work entry; coordinates, ids and counts are kept as strings, while
 * selectTime is a long.
 */
package com.alvatia.fast.data;

public class Work
{

	public String user_id;

	public String content;

	public String createtime;

	public String nickname;

	public String works_id;

	public String longitude;

	public String latitude;

	public String select_num;

	public long selectTime;

	public boolean isShowPhone = false;

	public int state;
}
