/*
 * Parses a JSON reply into Work items and the server time, and flags whether any item passes a
 * time check. JsonToObject reads systime and the data array, copies each element's string fields
 * into a new Work, parses state and selectedtime as numbers, and appends the Work to workList.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.data.Work;
import com.alvatia.fast.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成交响应
 */
public class WorksResponse extends Response {
	public boolean isCanDisscut = false;
	public long systemLongTime = -1;
	public List<Work> workList = new ArrayList<Work>();
	@Override
	protected void JsonToObject() {
		try {
			JSONArray datas = this.reposonJson.getJSONArray("data");
			this.systemLongTime = Long.parseLong(this.reposonJson.getString("systime"));
			for (int i = 0; i < datas.length(); i++) {
				JSONObject wJson = datas.getJSONObject(i);
				Work work = new Work();
				
				work.createtime  = wJson.getString("createtime");
				work.latitude    = wJson.getString("latitude");
				work.longitude   = wJson.getString("longitude");
				work.nickname    = wJson.getString("nickname");
				work.select_num  = wJson.getString("select_num");
				work.user_id     = wJson.getString("user_id");
				work.works_id    = wJson.getString("works_id"); 
				work.content     = wJson.getString("content");
				work.state       = Integer.parseInt(wJson.getString("state"));
				work.selectTime  = Long.parseLong(wJson.getString("selectedtime"));
				
				
				workList.add(work);
				// The flag only moves from false to true; an item sets it when it has state 2, a
				// nonzero selectTime and systime - selectTime above 3*60*60 = 10800, e.g. systime
				// 20000 and selectTime 9000 differ by 11000.
				if(this.isCanDisscut == false 
						&& work.selectTime != 0 
						&& work.state == 2){
					if((this.systemLongTime - work.selectTime) > (3 * 60 * 60)){
						this.isCanDisscut = true;
					}
					
				}
			}
			
			
		} catch (JSONException e) {
			// A JSONException stops the loop; works added before it stay in workList.
			Log.e(tag, e.getMessage());
		}
		
	}

}
