package com.alvatia.fast.action;

import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up a position from the phone cell (mcc, mnc, lac, cid); the reply is read by GsmResponse.
 */
public class GsmAction extends Action {

	int mcc;
	int mnc;
	int cid;
	int lac;

	/**
	 * Arguments come as mcc, mnc, cid, lac, while the JSON lists lac before cid; callers must pass
	 * cid third.
	 */
	public GsmAction(int mcc, int mnc, int cid, int lac) {
		this.mcc = mcc;
		this.mnc = mnc;
		this.cid = cid;
		this.lac = lac;
	}

	@Override
	public boolean canCache() {
		// Cell lookups are never cached, so getCache returns null.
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
			obj.put("mcc", mcc);
			obj.put("mnc", mnc);
			obj.put("lac", lac);
			obj.put("cid", cid);
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
		return obj.toString();
	}

	@Override
	public String getAddress() {
		return "http://api.taskhub.example/main/gsmlocation";
	}
}
