/*
 * Describes a paged request for the works of one task, sent uncached as a JSON body with task_id,
 * offset and limit.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WorksAction extends Action {
	
	int taskId;
	int offset;
	/**
	 * Page size is fixed at 10 and no constructor changes it, so every request sends limit 10.
	 */
	int limit = 10;
	
	public WorksAction(int taskId, int offset) {
		this.taskId = taskId;
		this.offset = offset;
	}

	@Override
	public boolean canCache() {
		return false;
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/works/getlist";
	}

	@Override
	public String getCache() {
		return null;
	}

	@Override
	public String getJson() {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("task_id", taskId);
			obj.put("offset", offset);
			obj.put("limit", limit);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}
	
	
}
