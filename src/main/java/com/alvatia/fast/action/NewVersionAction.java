/*
 * Sends an empty JSON object, so after postToService adds ak the body carries only the encoded
 * token.
 */
package com.alvatia.fast.action;

import org.json.JSONObject;

public class NewVersionAction extends Action {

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
		return new JSONObject().toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/main/getversion";
	}

}
