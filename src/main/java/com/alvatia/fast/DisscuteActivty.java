/*
 * Rates a task's seller on two five-star rows, service and quality, and submits both scores. Each
 * StarView reports taps through onClick(int, View), which sets the caption beside that row from
 * the tapped index. The submit button queues one DissAction request. A success reply finishes with
 * RESULT_OK, while an error keeps the screen open with the result set to RESULT_CANCELED.
 */
package com.alvatia.fast;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.DissAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.inter.StarClickListener;
import com.alvatia.fast.response.DissResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.views.StarView;

public class DisscuteActivty extends TitleActivity implements StarClickListener, View.OnClickListener{

	StarView serviceView;
	StarView qualityView;
	private TextView qualityText;
	private TextView serviceText;

	private int taskId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disscute_you);
		titleView.setTitle(R.string.disscute_saler);
		// -1 when the starting intent has no taskid extra; it is sent unchanged.
		taskId  =  getIntent().getIntExtra("taskid", -1);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		serviceView = new StarView((LinearLayout) findViewById(R.id.service_layout));
		qualityView = new StarView((LinearLayout) findViewById(R.id.quanlity_layout));
		serviceText = (TextView) findViewById(R.id.server_text);
		qualityText = (TextView) findViewById(R.id.quanlity_text);
		serviceView.setStarClickListener(this);
		qualityView.setStarClickListener(this);
		findViewById(R.id.submit_diss).setOnClickListener(this);
	}
	@Override
	public void onClick(int index, View view) {
		String textString = "";	
		if (view == serviceView.contentView) {
			switch (index) {
			case 0:
				textString = getString(R.string.dis1);
				break;
			case 1:
				textString = getString(R.string.dis2);
				break;
			case 2:
				textString = getString(R.string.dis3);
				break;
			case 3:
				textString = getString(R.string.dis4);
				break;
			case 4:
				textString = getString(R.string.dis5);
				break;
			}
			serviceText.setText(textString);
		}
 
		else if (view == qualityView.contentView) {
			switch (index) {
			case 0:
				textString = getString(R.string.dis21);
				break;
			case 1:
				textString = getString(R.string.dis22);
				break;
			case 2:
				textString = getString(R.string.dis23);
				break;
			case 3:
				textString = getString(R.string.dis24);
				break;
			case 4:
				textString = getString(R.string.dis25);
				break;
			}
			qualityText.setText(textString);
		}

	}
	/**
	 * Back always finishes without setting a result itself, so the caller gets whatever result was
	 * last set.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onClick(View v) {
		// Any view other than submit is passed to TitleActivity's onClick.
		if (v != findViewById(R.id.submit_diss)) {
			super.onClick(v);
			return;
		}
		// Scores are the star indices plus one, so tapping the fifth star, index 4, sends 5.
		DissAction action = new DissAction(app.getCurrentUser().token, taskId, serviceView.currentIndex + 1, qualityView.currentIndex +  1);
		DissResponse response = new DissResponse();
		Request r = new Request(action, response, Common.DISS_SALER_ACTION);
		NetManager.getInstance(this).queue(r, this, this);
	}
	@Override
	public void getResult(Request params) {
		// Only one request type is queued here, so every result is taken as a successful rating.
		super.getResult(params);
		Toast.makeText(this, "评论成功", Toast.LENGTH_LONG).show();
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void notifyError(int errorCode, int type) {
		super.notifyError(errorCode, type);
		setResult(RESULT_CANCELED	);
	}
}
