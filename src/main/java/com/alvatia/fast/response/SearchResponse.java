/*
 * Reads a result count from the "num" string field into a boxed Integer that getNum exposes as a
 * plain int.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;

public class SearchResponse extends Response {

    /** 搜索个数 */
    Integer num = null;

    @Override
    protected void JsonToObject() {
        try {
            // "12" yields 12; a non-numeric string like "abc" sets num to 0; a missing key leaves
            // num null.
            num = Integer.parseInt(reposonJson.getString("num"));
        } catch (JSONException e) {
            Log.e(tag, e.getMessage() + "...");
        } catch (NumberFormatException e) {
            num = 0;
        }
    }

    /**
     * A null num, left when parsing never succeeded, reads as 0.
     */
    public int getNum() {
        return num == null ? 0 : num;
    }
}
