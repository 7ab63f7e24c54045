/*
 * Builds a feedback body of token, title and content, the three strings from the constructor sent
 * unchanged to a fixed address with no caching.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackAction extends Action {

    private String title = null;
    private String content = null;
    private String token = null;

    public FeedBackAction(String title, String content, String token) {
        this.title = title;
        this.content = content;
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
            // A null title or content removes its key rather than sending a JSON null, since
            // org.json's put treats null as removal.
            obj.put("token", token);
            obj.put("title", title);
            obj.put("content", content);
        } catch (JSONException e) {
            Log.e(tag, "error:" + e.getMessage());
        }
        return obj.toString();
    }

    @Override
    public String getAddress() {
        return "http://api.taskhub.example/suggestion/send";
    }

}
