/*
 * Builds a search body from keywords, order type, coordinates, offset and limit, all strings;
 * keyword is skipped when null, and the other keys are dropped by org.json when their value is
 * null.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAction extends Action {

	private String latitude = null;
	private String longitude = null;
	private String keyWords = null;
	private String orderType = null;
	/**
	 * These defaults are overwritten by the constructor, even when it is passed null.
	 */
	private String offset = "0";
	private String limit = "10";

	public SearchAction(String keyWords, String orderType, String latitude, String longitude, String offset,
						String limit) {
		this.keyWords = keyWords;
		this.orderType = orderType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.offset = offset;
		this.limit = limit;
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
			// For keyWords null and the rest set, the body holds ordertype, latitude, longitude,
			// offset and limit but no keyword.
			if (keyWords != null)
				obj.put("keyword", keyWords);
			obj.put("ordertype", orderType);
			obj.put("latitude", latitude);
			obj.put("longitude", longitude);
			obj.put("offset", offset);
			obj.put("limit", limit);
		} catch (JSONException e) {
			Log.e(tag, "error:" + e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/task/search";
	}

}
