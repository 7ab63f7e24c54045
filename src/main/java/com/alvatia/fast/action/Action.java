/*
 * Base for request objects: subclasses supply a JSON body and an address, and postToService parses
 * the body, adds the encoded token under ak, and sends it via HttpEngine, returning null when the
 * JSON step fails.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.framework.HttpEngine;
import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action abstract class
 */
public abstract class Action {
	protected final String tag = this.getClass().getSimpleName();
	public String type = "POST";
	public static final int GET_TIME = 5;

	public abstract boolean canCache();

	public abstract String getCache();

	public abstract String getJson();

	public abstract String getAddress();

	public String postToService(String token) {
		String data;
		try {
			JSONObject json = new JSONObject(getJson());
			// Added after parsing, so it replaces any ak key a subclass put in its body.
			json.put("ak", StringUtils.xirEnCode(token));
			data = HttpEngine.doPost(this.getAddress(), json.toString(), type, GET_TIME);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
			data = null;
		}
		return data;
	}
}
