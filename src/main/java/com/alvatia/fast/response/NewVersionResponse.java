/*
 * Reads version, download url, publish date and a force flag from the response.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

public class NewVersionResponse extends Response {
	
	public String version;
	public String url;
	public String publishTime;
	public boolean isForce;

	@Override
	protected void JsonToObject() {
		try {
			
			version = reposonJson.getString("version");
			url = reposonJson.getString("download");
			publishTime = reposonJson.getString("pubdate");
			// isForce is true only for the string "1"; a missing key before it stops parsing and
			// leaves isForce false.
			isForce = reposonJson.getString("isforce").equals("1");
			
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}

}
