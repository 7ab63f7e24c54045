/*
 * Builds a body of the token and an integer works id, sent under works_id to a fixed address.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectionAction extends Action {

	public String token;
	/**
	 * Public and read when getJson runs, so a value set after construction is the one sent.
	 */
	public int workId;

	public SelectionAction(String token, int worksId) {
		this.token = token;
		this.workId = worksId;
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
			obj.put("works_id", workId);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/works/select";
	}
}
