package com.alvatia.fast.data;

/**
 * A plain holder with no database mapping; every score is kept as a string.
 */
public class UserData {

	
	public String nickName;//用户昵称
	
	public String cooperationFace ;//合作
	
	public String timelinessFace;// 及时性
	
	public String serviceFace;//服务
	
	public String qualityFace;//质量
	
	public int worksId;//作品ID
	
	public String credit;//信用度
	
	/**
	 * Count is kept as a string, just as the other numeric-looking fields are.
	 */
	public String disscusCount;
	
	public String phoneNumber;
}
