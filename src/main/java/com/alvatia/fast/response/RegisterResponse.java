/*
 * Same extraction as LoginResponse: user_id, nickname, token in order, with later fields left null
 * after the first missing key.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

/**
 * 用户注册返回
 */
public class RegisterResponse extends Response {

	public String user_id;
	public String nickname;
	public String token;
	@Override
	protected void JsonToObject() {
		try {
			user_id = reposonJson.getString("user_id");
			nickname = reposonJson.getString("nickname");
			token = reposonJson.getString("token");
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}
}
