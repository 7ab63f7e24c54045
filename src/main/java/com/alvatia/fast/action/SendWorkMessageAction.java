/*
 * Builds a message body of token, integer works id and message text, sent under token, works_id
 * and msg_content.
 */
package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SendWorkMessageAction extends Action {

	private int worksId;
	private String token;
	private String msg;

	public SendWorkMessageAction(String token, int worksId, String msg) {
		this.token = token;
		this.worksId = worksId;
		this.msg = msg;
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
			obj.put("works_id", worksId);
			// The text is sent as given; a null msg removes the msg_content key from the body.
			obj.put("msg_content", msg);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/works/sendmsg";
	}

}
