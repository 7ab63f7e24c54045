/*
 * Stores the "data" field as a string and parses it to an Integer only when isJoin() is called.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

/**
 * 判断是否有过投稿
 */
public class CheckJoinResponse extends Response {
	String isJoin=null;
	@Override
	protected void JsonToObject() {
		try {
			isJoin=reposonJson.getString("data");
		} catch (JSONException e) {
			Log.e(tag, e.getMessage() + "...");
		}
	}
	/**
	 * If "data" was missing or not a number, parseInt throws NumberFormatException here.
	 */
	public Integer isJoin(){
		return Integer.parseInt(isJoin);
	}
}
