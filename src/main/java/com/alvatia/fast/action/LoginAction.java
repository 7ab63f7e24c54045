/*
 * Builds the login body: the account under username and the password passed through
 * StringUtils.MD5 under passwd.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAction extends Action {
	private String account;
	private String password;
	
	public LoginAction(String account, String password){
		this.account = account;
		this.password = password;
	}
	
	@Override
	public String getJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", account);
			// Same username/passwd key pair and MD5 step as RegisterAction, so a password
			// registered there is sent in the same form here.
			obj.put("passwd", StringUtils.MD5(password));
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/user/login";
	}

	@Override
	public boolean canCache() {
		return false;
	}

	@Override
	public String getCache() {
		return null;
	}

}
