/*
 * Reads "systime" as a string; if it is missing, systemTime stays null and nothing is logged.
 */
package com.alvatia.fast.response;

import org.json.JSONException;

public class SendWorkMessageResponse extends Response {
	public String systemTime;
	@Override
	protected void JsonToObject() {
		try {
			systemTime=reposonJson.getString("systime");
		} catch (JSONException e) {
		}
	}
}
