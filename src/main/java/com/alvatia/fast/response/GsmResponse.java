/*
 * Reads latitude and longitude from a nested "location" object. If the object is missing, both
 * keep their 0.0 default; if only longitude fails, latitude is already set.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GsmResponse extends Response {

	public double latitude;
	public double longitude;
	@Override
	protected void JsonToObject() {
		try {
			JSONObject loaction = reposonJson.getJSONObject("location");
			latitude = loaction.getDouble("latitude");
			longitude = loaction.getDouble("longitude");
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}
}
