/*
 * Builds a body holding only the token, posted to a fixed address; the result is never cached
 * since canCache returns false.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIsSetAction extends Action {
	private String token;

	public CheckIsSetAction(String token) {
		this.token = token;
	}

	@Override
	public boolean canCache() {
		return false;
	}

	@Override
	public String getCache() {
		return null;
	}

	@Override
	public String getJson() {
		JSONObject json = new JSONObject();
		try {
			// A null token leaves the key out, since org.json drops keys whose value is null.
			json.put("token", token);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return json.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/user/hassafepwd";
	}

}
