/*
 * Builds a paged request from the token and the caller's offset, with the page size fixed at the
 * string "10"; ReleaseTaskAction builds the same three keys for a different address.
 */
package com.alvatia.fast.action;

import android.content.Context;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipatedTaskAction extends Action {

    private Context context = null;
    private String token = null;
    private String offset = null;
    /**
     * No constructor or setter changes this, so every body from this class sends limit "10"
     * alongside the caller's offset.
     */
    private String limit = "10";

    public ParticipatedTaskAction(Context context, String token, String offset) {
        this.context = context;
        this.token = token;
        this.offset = offset;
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
            // A null offset drops the key from the body, as org.json's put removes null values.
            obj.put("offset", offset);
            obj.put("limit", limit);
        } catch (JSONException e) {
            Log.e(tag, e.getMessage() + "");
        }
        return obj.toString();
    }

    @Override
    public String getAddress() {
        return "http://api.taskhub.example/task/mysubmit";
    }

}
