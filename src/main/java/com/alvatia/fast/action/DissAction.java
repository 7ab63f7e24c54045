/*
 * Builds an evaluation body with integer task id, attitude and quality plus the token; it posts to
 * the same address as EvaluationAction, but sends numbers instead of strings and always includes
 * both scores.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DissAction extends Action {
	
	/**
	 * Fields are public and read at getJson time, so changes after construction reach the body.
	 */
	public String token;
	public int taskId;
	public int attitude;
	public int quality;
	
	public DissAction(String token, int taskId, int attitude, int quality){
		this.token = token;
		this.taskId = taskId;
		this.attitude = attitude;
		this.quality = quality;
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
			obj.put("task_id", taskId);
			obj.put("attitude", attitude);
			obj.put("quality", quality);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/task/evaluation";
	}

}
