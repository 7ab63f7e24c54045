/*
 * Copies a claimed task's fields from the response JSON into string fields that the getters return
 * unchanged. Every value, including numbers, coordinates and times, is kept as the string the
 * server sent, so callers do their own parsing. Parsing is all-or-prefix: fields are read top to
 * bottom, and a missing key leaves that field and every field after it null.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

/**
 * 获取已经认领了的任务返回
 */
public class GetTaskResponse extends Response {

    private String taskId = null;
    private String title = null;
    private String content = null;
    private String userId = null;
    private String state = null;
    private String price = null;
    private String endTime = null;
    private String longitude = null;
    private String latitude = null;
    private String worksNum = null;
    private String sysTime = null;
    private String evaluationSaler = null;
    private String evaluationBuyer = null;
    /**
     * This static tag hides the inherited instance tag, so JsonToObject logs under this one; both
     * hold "GetTaskResponse".
     */
    public static String tag = GetTaskResponse.class.getSimpleName();

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public String getState() {
        return state;
    }

    public String getPrice() {
        return price;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getWorksNum() {
        return worksNum;
    }

    public String getSysTime() {
        return sysTime;
    }

    public String getEvaluationSaler() {
        return evaluationSaler;
    }

    public String getEvaluationBuyer() {
        return evaluationBuyer;
    }

    @Override
    protected void JsonToObject() {
        // Any missing key ends the sequence here, e.g. no "price" leaves price, endTime and every
        // later field null.
        try {
            taskId = reposonJson.getString("task_id");
            title = reposonJson.getString("title");
            content = reposonJson.getString("content");
            userId = reposonJson.getString("user_id");
            state = reposonJson.getString("state");
            price = reposonJson.getString("price");
            endTime = reposonJson.getString("endtime");
            // Coordinates stay strings; a caller needing numbers must parse them and handle null.
            longitude = reposonJson.getString("longitude");
            latitude = reposonJson.getString("latitude");
            worksNum = reposonJson.getString("works_num");
            sysTime = reposonJson.getString("systime");
            // is_evaluation_buyer is read before is_evaluation_saler, so if it is missing both
            // evaluation fields stay null.
            evaluationBuyer = reposonJson.getString("is_evaluation_buyer");
            evaluationSaler = reposonJson.getString("is_evaluation_saler");
        } catch (JSONException e) {
            Log.e(tag, e.getMessage() + "..");
        }
    }
}
