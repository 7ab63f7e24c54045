/*
 * Shows the current user's evaluation summary: a count and two star ratings as buyer, and a count
 * and two star ratings as seller. onCreate binds the six views, then queues one user-info request
 * for the listed fields. getResult fills the views from the JSON reply, and notifyError dismisses
 * the progress dialog before passing the error to the base class.
 */
package com.alvatia.fast;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvatia.fast.action.UserInfoAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.UserInfoCustResponse;
import com.alvatia.fast.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEvalActivity extends TitleActivity implements NetObserver {
	
	private TextView buyerTimes = null;
	private RatingBar timelinessBar = null;
	private RatingBar cooperationBar = null;
	
	private TextView sellerTimes = null;
	private RatingBar attitudeBar = null;
	private RatingBar qualityBar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myeval_layout);
		titleView.setTitle(R.string.my_eval);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyEvalActivity.this.finish();
			}
		});
		init();
		// Comma-separated field names for the request; getResult reads six of these eight.
		String fields = "ability,credit,attitude,quality,timeliness,cooperation,evaluation_buyer_num,evaluation_saler_num";
		// This needs a logged-in user, because the user id comes from app.getCurrentUser().
		UserInfoAction userinfoAction = new UserInfoAction(app.getCurrentUser().userid, fields);
		Request r = new Request(userinfoAction, new UserInfoCustResponse(), Common.USER_INFO_ACTION);
		proDialog.show();
		NetManager.getInstance(this).queue(r, this, this);
	}
	
	private void init() {
		buyerTimes = (TextView) findViewById(R.id.buyer_times);
		timelinessBar = (RatingBar) findViewById(R.id.timeliness_bar);
		cooperationBar = (RatingBar) findViewById(R.id.cooperation_bar);
		sellerTimes = (TextView) findViewById(R.id.seller_times);
		attitudeBar = (RatingBar) findViewById(R.id.attitude_bar);
		qualityBar = (RatingBar) findViewById(R.id.quality_bar);
		
	}

	public void getResult(Request params) {
		// The base class handles the reply first; the dialog is dismissed afterwards.
		super.getResult(params);
		proDialog.dismiss();
		switch (params.getType()) {
		case Common.USER_INFO_ACTION:
			UserInfoCustResponse response = (UserInfoCustResponse) params.getResponse();
			JSONObject object = response.getJSONObject();
			try {
				// The buyer count sits with the timeliness and cooperation ratings, and the seller
				// count with the attitude and quality ratings.
				buyerTimes.setText(object.getString("evaluation_buyer_num"));
				// Ratings arrive as strings and are parsed as floats, so "4.5" shows four and a
				// half stars. The first missing key raises JSONException, which leaves the
				// remaining views unset and is only logged.
				timelinessBar.setRating(Float.parseFloat(object.getString("timeliness")));
				cooperationBar.setRating(Float.parseFloat(object.getString("cooperation")));
				
				sellerTimes.setText(object.getString("evaluation_saler_num"));
				attitudeBar.setRating(Float.parseFloat(object.getString("attitude")));
				qualityBar.setRating(Float.parseFloat(object.getString("quality")));
			} catch (JSONException e) {
				Log.e(tag, "error:" + e.getMessage());
			}
			break;
		}
	}
	
	public void notifyError(int errorCode, int type) {
		proDialog.dismiss();
		super.notifyError(errorCode, type);
	}
	
}
