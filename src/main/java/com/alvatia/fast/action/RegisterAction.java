/*
 * Builds the registration body from username, password, email, phone number, key id and captcha;
 * the password alone is passed through StringUtils.MD5, and no token is included in the body
 * itself.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAction extends Action {

	private String userName;
	private String password;
	private String email;
	private String phoneNumber;
	private String keyId;
	private String captcha;

	public RegisterAction(String userName, String pass, String email, String phoneNumber, String keyId, String captcha) {
		this.userName = userName;
		this.password = pass;
		this.email = email;
		this.phoneNumber = phoneNumber;
		this.keyId = keyId;
		this.captcha = captcha;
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
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", userName);
			// Uses the same passwd key and MD5 step as LoginAction.
			obj.put("passwd", StringUtils.MD5(password));
			obj.put("email", email);
			obj.put("phone_number", phoneNumber);
			// The key id travels under k, the same key CheckPhoneAction uses alongside captcha.
			obj.put("k", keyId);
			obj.put("captcha", captcha);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/user/register";

	}

}
