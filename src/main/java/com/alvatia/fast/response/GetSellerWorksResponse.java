/*
 * Extracts a works id, a selection time, a state and a "data" array from the response into boxed
 * fields that the getters return.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSellerWorksResponse extends Response {
    private Integer worksId = null;
    private Long selectedTime = null;
    private Integer selectedState = null;
    private JSONArray dataArray = null;

    @Override
    protected void JsonToObject() {
        // Fields are read in order, and the first JSONException stops the rest: a missing "state"
        // leaves selectedState and dataArray null while worksId and selectedTime are already set.
        try {
            worksId = reposonJson.getInt("works_id");
            selectedTime = reposonJson.getLong("selectedtime");
            selectedState = reposonJson.getInt("state");
            dataArray = reposonJson.getJSONArray("data");
        } catch (JSONException e) {
            Log.e(tag, "errorCode:" + e.getMessage());
        }
    }

    /**
     * The getters return boxed values that are null when their field was not parsed.
     */
    public Integer getWorksId() {
        return worksId;
    }

    public Long getSelectedTime() {
        return selectedTime;
    }

    public Integer getSelectedState() {
        return selectedState;
    }

    public JSONArray getDataArray() {
        return dataArray;
    }

}
