/*
 * Builds the captcha request body either from a phone number alone or from a user id, field and
 * token, depending on which constructor was used.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaAction extends Action {

	private String phoneNumber;
	private String userId = null;
	private String keyFields = null;
	private String token = null;

	public CaptchaAction(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public CaptchaAction(String userId, String keyFields, String token) {
		this.userId = userId;
		this.keyFields = keyFields;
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
		JSONObject obj;
		obj = new JSONObject();
		try {
			// Only fields set by the chosen constructor are non-null, so a body from the phone
			// constructor holds just phone_number, and one from the other constructor holds
			// user_id, field and token.
			if (phoneNumber != null)
				obj.put("phone_number", phoneNumber);
			if (userId != null)
				obj.put("user_id", userId);
			if (keyFields != null)
				obj.put("field", keyFields);
			if (token != null)
				obj.put("token", token);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/user/captcha";
	}

}
