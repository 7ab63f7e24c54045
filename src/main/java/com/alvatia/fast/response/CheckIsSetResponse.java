/*
 * isSet becomes true only when the "data" field is the string "1"; any other value or a missing
 * field leaves it false.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

/**
 * 投稿者锁
 */
public class CheckIsSetResponse extends Response {

	public boolean isSet = false;
	
	@Override
	protected void JsonToObject() {
		try {
			isSet = reposonJson.getString("data").equals("1");
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}
}
