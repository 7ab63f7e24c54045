/*
 * Builds the JSON request body for the user endpoint, never cached, where getJson decides which
 * profile fields the server should return.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAction extends Action {
	
	public int userId;
	public int type = 1;
	public String fields;
	
	public UserInfoAction(int userId, int type) {
		this.userId = userId;
		this.type = type;
	}
	
	public UserInfoAction(int userId, String fields) {
		this.userId = userId;
		this.fields = fields;
	}
	
	@Override
	public boolean canCache() {
		return false;
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/user";
	}

	@Override
	public String getCache() {
		return null;
	}

	@Override
	public String getJson() {
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", userId);
			// Type 1 picks the first field list and any other type picks the second; a non-null
			// fields string then replaces either one, because put on the same key overwrites.
			if (type == 1) 
				obj.put("field", "nickname,credit,usermobile,evaluation_saler_num,attitude,quality");
			else
				obj.put("field", "username,usermobile,credit,usermobile");
			if (fields != null) {
				obj.put("field", fields);
			}
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}
}
