/*
 * Builds a submission body from token, task id, content and coordinates, all strings kept from
 * construction; coordinates go out as strings, unlike the numeric ones in PublishAction and
 * LocationAction.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SendManuscriptAction extends Action {

    private String token = null;
    private String taskId = null;
    private String content = null;
    private String latitude = null;
    private String longitude = null;

    /**
     * Takes latitude before longitude; each lands in its matching field and is sent under its own
     * key.
     */
    public SendManuscriptAction(String token, String taskId, String content, String latitude,
            String longitude) {
        this.token = token;
        this.taskId = taskId;
        this.content = content;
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
            // Any null field drops its key, since org.json's put removes a key whose value is
            // null.
            obj.put("token", token);
            obj.put("task_id", taskId);
            obj.put("content", content);
            obj.put("longitude", longitude);
            obj.put("latitude", latitude);
        } catch (JSONException e) {
            Log.e(tag, e.getMessage() + "");
        }
        return obj.toString();
    }

    @Override
    public String getAddress() {
        return "http://api.taskhub.example/works/submit";
    }

}
