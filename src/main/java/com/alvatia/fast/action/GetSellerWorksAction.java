/*
 * Builds a body of task id and token, both strings kept from the constructor, for a request to a
 * fixed works address that is never cached.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSellerWorksAction extends Action {

    private String taskId = null;
    private String token = null;

    public GetSellerWorksAction(String taskId, String token) {
        this.taskId = taskId;
        this.token = token;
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
            // Keys are task_id and token; a null value for either leaves that key out of the body.
            obj.put("task_id", taskId);
            obj.put("token", token);
        } catch (JSONException e) {
            Log.e(tag, "error:" + e.getMessage());
        }
        return obj.toString();
    }

    @Override
    public String getAddress() {
        return "http://api.taskhub.example/works/getusermsg";
    }

}
