/*
 * Builds a body from token, title, content, price, a time value and coordinates, scaling time by
 * 60 before sending it as minute.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishAction extends Action {

	public String token;
	public String title;
	public String content;
	public String price;
	public int time;
	public double longitude;
	public double latitude;

	/**
	 * Parameters come in latitude-then-longitude order and each is assigned to its own field.
	 */
	public PublishAction(String token, String title, String content, String price, int time, double latitude,
			double longitude) {
		this.token = token;
		this.title = title;
		this.content = content;
		this.price = price;
		this.time = time;
		this.longitude = longitude;
		this.latitude = latitude;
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
			obj.put("token", token);
			obj.put("title", title);
			obj.put("content", content);
			obj.put("price", price);
			// time is multiplied by 60 and sent under minute, so a time of 2 gives minute 120.
			obj.put("minute", time * 60);
			obj.put("longitude", longitude);
			obj.put("latitude", latitude);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/task/post";
	}
}
