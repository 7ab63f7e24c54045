/*
 * Reads the new task's id from "task_id"; when that key is absent, taskId stays null and the error
 * is logged.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

/**
 * 发布任务返回
 * 
 */
public class PublishResponse extends Response {
	
	public String taskId;
	
	@Override
	protected void JsonToObject() {
		try {
			taskId = reposonJson.getString("task_id");
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}
	
}
