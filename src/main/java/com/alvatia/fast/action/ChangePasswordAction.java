/*
 * Builds the password-change body: the token plus old and new passwords, each passed through
 * StringUtils.MD5 before being placed in the JSON.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordAction extends Action {
	private String token;
	private String oldwd;
	private String newwd;

	public ChangePasswordAction(String token, String oldwd, String newwd) {
		this.token = token;
		this.oldwd = oldwd;
		this.newwd = newwd;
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
			obj.put("token", token);
			// Raw passwords never enter the body; only the StringUtils.MD5 results are sent under
			// oldpwd and newpwd.
			obj.put("oldpwd", StringUtils.MD5(oldwd));
			obj.put("newpwd", StringUtils.MD5(newwd));
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/user/changepwd";
	}

}
