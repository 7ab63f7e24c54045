/*
 * Builds a body holding only task_id, with no token key; postToService still appends the encoded
 * token under ak.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTaskAction extends Action {

    /**
     * This static field hides the inherited tag; both hold the class's simple name, and getJson
     * logs with this one.
     */
    public static String tag = GetTaskAction.class.getSimpleName();
    private String taskId = null;

    public GetTaskAction(String taskId) {
        this.taskId = taskId;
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
            obj.put("task_id", taskId);
        } catch (JSONException e) {
            Log.e(tag, e.getMessage() + ".");
        }
        return obj.toString();
    }

    @Override
    public String getAddress() {
        return "http://api.taskhub.example/task";
    }

}
