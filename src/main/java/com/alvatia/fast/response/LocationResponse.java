/*
 * Copies "adminName" and then "name" as strings; a missing adminName leaves both null, and the
 * error is logged.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

public class LocationResponse extends Response {

	public String adminName;
	public String name;
	@Override
	protected void JsonToObject() {
		try {
			adminName = reposonJson.getString("adminName");
			name = reposonJson.getString("name");
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}
}
