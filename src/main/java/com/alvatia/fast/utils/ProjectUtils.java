/*
 * Static helpers that phrase a remaining time, measure and label the distance between two
 * coordinates, format second-based timestamps and dates, and check whether external storage is
 * mounted.
 */
package com.alvatia.fast.utils;

import android.os.Environment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class ProjectUtils {
	
	
	/**
	 * 获取开始时间与结束时间之间的剩余时间描述（单位:秒）
	 */
	public static final String getAboutTime(long startTime, long endTime) {
		// diff is in seconds: 90000 gives day 1 and 还剩1天, 7200 gives day 0, hour 2 and 还剩2小时, 1800
		// gives 少于1小时, and any negative diff gives 已过期; every result gets a leading space.
		long diff = endTime - startTime;
		String ret = "";
		long day = diff / (60 * 60 * 24);
		long hour = diff / (60 * 60) - (24 * day);
		if (diff < 0) {
			ret = "已过期";
			ret = " " + ret;
		} else {
			if (day > 0) {
				ret = "还剩" + day + "天";
			} else if (hour > 0) {
				ret = "还剩" + hour + "小时";
			} else if (hour < 1) {
				ret = "少于1小时";
			}
			ret = " " + ret;
		}
		return ret;
	}

	/**
	 * 获取两组经纬度的距离 单位:米
	 */
	public static int getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		int earth_radius = 6378137;// 赤道半径(单位m)
		double radlat1 = deg2rad(lat1);
		double radlat2 = deg2rad(lat2);
		double radlng1 = deg2rad(lng1);
		double radlng2 = deg2rad(lng2);
		double a = radlat1 - radlat2;
		double b = radlng1 - radlng2;
		// Haversine formula on radians with the equatorial radius; the int cast truncates to whole
		// meters.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radlat1) * Math.cos(radlat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * earth_radius;
		return (int) s;
	}
	
	/**
	 * 计算两组经纬度的距离，并转换为带单位的字符串
	 */
	public static String distanceTrans(double lat1, double lng1, double lat2,
			double lng2){
		int dis = getDistance(lat1, lng1, lat2, lng2);
		String ret = "";
		float disF = dis;
		// Above 1000 m the value becomes kilometers with one decimal, e.g. 2340 gives 2.3公里, while
		// exactly 1000 stays 1000米.
		if(dis > 1000){
			DecimalFormat df = new DecimalFormat("#.0");
			disF = disF/1000;
			ret = df.format(disF);
			ret = ret + "公里";
		} else {
			ret = String.valueOf(dis);
			ret = ret + "米";
		}
		return ret;
	}

	/**
	 * 角度转弧度
	 */
	public static double deg2rad(double d) {
		return d * Math.PI / 180.0;
	}
	
	/**
	 * 将秒数转化为MM-dd HH:mm格式的时间
	 */
	public static  String getTime(long lTime){
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		// Seconds become milliseconds, which SimpleDateFormat formats as a Date in the default
		// time zone.
		lTime *= 1000;
		return df.format(lTime);
	}
	/**
	 * 将data类型转化为string的  "yyyy-MM-dd HH:mm:ss"类型
	 */
	public static String date(Date time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return formatter.format(time);
	}
	
	/**
	 * 判断SD卡是否可用
	 */
	public static boolean getSdCardOk(){
		return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
	}
}
