/*
 * Builds a body of the longitude and latitude given at construction, sent as JSON numbers.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAction extends Action{

	double latitude = 0.;
	double longitude = 0.;
	public LocationAction(double latitude, double longitude){
		this.latitude = latitude;
		this.longitude = longitude;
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
		try {
			obj.put("longitude", longitude);
			// org.json's put throws JSONException for NaN or infinite doubles; the catch then logs
			// and returns the object with whatever was already set.
			obj.put("latitude", latitude);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/main/location";
	}
}
