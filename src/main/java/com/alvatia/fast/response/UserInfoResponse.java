/*
 * Fills a UserData from a JSON reply, with data.worksId acting as a mode chosen at construction:
 * -1 reads nickname, evaluation_buyer_num, timeliness and cooperation, -100 reads username, and
 * any other value reads nickname, evaluation_saler_num, quality and attitude. usermobile and
 * credit are read in every mode, and JsonToObject takes its input from the inherited reposonJson.
 */
package com.alvatia.fast.response;

import com.alvatia.fast.data.UserData;
import com.alvatia.fast.utils.Log;

import org.json.JSONException;

public class UserInfoResponse extends Response {

	public UserData data = new UserData();
	
	/**
	 * The no-argument form sets -100, which selects the username branch.
	 */
	public UserInfoResponse(){
		data.worksId = -100;
	}
	public UserInfoResponse(int id){
		data.worksId = id;
	}
	@Override
	protected void JsonToObject() {

		// A missing key throws at getString, and Log.e has an empty body, so fields set before
		// that key keep their new values and the rest stay unchanged.
		try {
			if(data.worksId == -1){
				data.nickName        = reposonJson.getString("nickname");
				data.phoneNumber     = reposonJson.getString("usermobile");
				data.credit          = reposonJson.getString("credit");
				data.disscusCount    = reposonJson.getString("evaluation_buyer_num");
				data.timelinessFace  = reposonJson.getString("timeliness");
				data.cooperationFace = reposonJson.getString("cooperation");
			} else if(data.worksId == -100){
				data.nickName     = reposonJson.getString("username");
				data.phoneNumber  = reposonJson.getString("usermobile");
				data.credit       = reposonJson.getString("credit");
				
			} else {
				data.nickName      = reposonJson.getString("nickname");
				data.phoneNumber   = reposonJson.getString("usermobile");
				data.credit        = reposonJson.getString("credit");
				data.disscusCount  = reposonJson.getString("evaluation_saler_num");
				data.qualityFace   = reposonJson.getString("quality");
				data.serviceFace   = reposonJson.getString("attitude");
				
			}
			
			if(data.worksId == -1){
			    data.nickName        = reposonJson.getString("nickname");
				data.phoneNumber     = reposonJson.getString("usermobile");
				data.credit          = reposonJson.getString("credit");
				data.disscusCount    = reposonJson.getString("evaluation_buyer_num");
				data.timelinessFace  = reposonJson.getString("timeliness");
				data.cooperationFace = reposonJson.getString("cooperation");
			}
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}
	}

}
