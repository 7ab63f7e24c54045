/*
 * Reads key_id from the "k" field; if that field is missing, key_id stays null and the error is
 * logged.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

public class CaptchaResponse extends Response {
	
	public String key_id;
	
	@Override
	protected void JsonToObject() {
		try {
			key_id = this.reposonJson.getString("k");
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}

}
