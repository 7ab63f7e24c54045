/*
 * Groups message lists by work id for the ids passed to the constructor. JsonToObject looks up
 * each id as a string key in the "data" object and builds WorkMsg entries from that key's array.
 * Ids with no key get an empty list, so every requested id ends up in msgMap unless parsing fails
 * first.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.data.WorkMsg;
import com.alvatia.fast.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeekResponse extends Response {

	public HashMap<Integer, List<WorkMsg>> msgMap = new HashMap<Integer, List<WorkMsg>>();
	public List<Integer> worksIds;

	/**
	 * The id list must be non-null and set before setReposon is called, since JsonToObject
	 * iterates it.
	 */
	public SpeekResponse(List<Integer> workIds) {
		this.worksIds = workIds;
	}

	@Override
	protected void JsonToObject() {
		try {
			JSONObject object = reposonJson.getJSONObject("data");
			// Example: ids [5, 7] and data {"5": [two messages]} give msgMap {5: two messages, 7:
			// empty list}.
			for (int i = 0; i < worksIds.size(); i++) {
				int id = worksIds.get(i);
				List<WorkMsg> msgList = new ArrayList<WorkMsg>();
				// JSON keys are strings, so the int id is turned into a string for the lookup.
				if (object.has(id + "")) {
					JSONArray datas = object.getJSONArray(worksIds.get(i) + "");
					for (int j = 0; j < datas.length(); j++) {
						JSONObject data = datas.getJSONObject(j);
						String worksId = data.getString("works_id");
						String content = data.getString("content");
						String userId = data.getString("user_id");
						String nickName = data.getString("nickname");
						String createTime = data.getString("createtime");
						WorkMsg msg = new WorkMsg();
						msg.content = content;
						msg.nickName = nickName;
						// Numeric strings are parsed here; a NumberFormatException is not caught
						// and leaves the catch below.
						msg.time = Long.parseLong(createTime);
						msg.userId = Integer.parseInt(userId);
						msg.worksId = Integer.parseInt(worksId);
						msgList.add(msg);
					}
				}
				// A JSONException partway through leaves msgMap holding only the ids processed
				// before it.
				msgMap.put(id, msgList);
			}
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}

}
