/*
 * Builds a body from the phone number, safepwd, key id, captcha and token given at construction;
 * only safepwd is transformed, via StringUtils.MD5, before sending.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneAction extends Action{
	private String phoneNumber;
	private String safepwd;
	private String keyId;
	private String captcha;
	private String token;
	public CheckPhoneAction( String phone, String safepwd, String keyId, String captcha, String token){
		this.phoneNumber = phone;
		this.safepwd = safepwd;
		this.keyId = keyId;
		this.captcha = captcha;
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
		JSONObject obj = new JSONObject();
		try{
			obj.put("phone_number", phoneNumber);
			obj.put("safepwd", StringUtils.MD5(safepwd));
			// The key id goes out under the short key k, the same key RegisterAction uses for its
			// keyId.
			obj.put("k", keyId);
			obj.put("captcha", captcha);
			obj.put("token", token);
		}catch(JSONException e){
			// Logs with the class's simple name, the same value the inherited tag holds.
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/user/mobilecert";
	}

}
