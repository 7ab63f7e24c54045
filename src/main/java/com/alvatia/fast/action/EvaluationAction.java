/*
 * Builds an evaluation body where task_id and token are written unconditionally and each of the
 * four scores is written only when non-null, so a caller can send just some of them.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationAction extends Action {
    String taskId = null;
    String attitude = null;
    String quality = null;
    String timeliness = null;
    String cooperation = null;
    String token = null;

    /**
     * Scores arrive as strings and are stored as given; the assignment order differs from the
     * parameter order, but each value lands in its matching field.
     */
    public EvaluationAction(String taskId, String attitude, String quality, String timeliness, String cooperation, String token) {
        this.taskId = taskId;
        this.attitude = attitude;
        this.cooperation = cooperation;
        this.quality = quality;
        this.timeliness = timeliness;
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
            obj.put("task_id", taskId);
            obj.put("token", token);
            // For example, attitude "5" with the other three scores null yields a body with
            // task_id, token and attitude only.
            if (attitude != null) obj.put("attitude", attitude);
            if (cooperation != null) obj.put("cooperation", cooperation);
            if (timeliness != null) obj.put("timeliness", timeliness);
            if (quality != null) obj.put("quality", quality);
        } catch (JSONException e) {
            Log.e(tag, "error:" + e.getMessage());
        }
        return obj.toString();
    }

    @Override
    public String getAddress() {
        return "http://api.taskhub.example/task/evaluation";
    }

}
