/*
 * Sends a title and content as feedback and requires a signed-in user first. Pressing send with no
 * user opens AuthrityActivity for result, and a RESULT_OK return sends the feedback automatically;
 * with a user it sends at once. Each send shows the progress dialog, which both the result
 * callback and the error callback dismiss.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.FeedBackAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.response.FeedBackResponse;
import com.alvatia.fast.response.Request;

public class FeedBackActivity extends TitleActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		titleView.setTitle(R.string.comments_and_suggestions);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.submissions_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the send button is registered with this listener; the title's back button has its
		// own listener.
		if(intentToLogin())
		{
			sendFeedBack();
		}
	}
	private boolean intentToLogin()
	{
		if(app.getCurrentUser() == null)
		{
			Intent intent = new Intent(this, AuthrityActivity.class);
			startActivityForResult(intent, 0);
			return false;
		}
		else
		{
			return true;
		}
	
}

	private void sendFeedBack() {
		String title = ((TextView) findViewById(R.id.submissions_title)).getText().toString();
		String content = ((TextView) findViewById(R.id.submissions_edit)).getText().toString();
		// Reads both fields at send time, so text typed before the login step is still sent after
		// it.
		Request r = new Request(new FeedBackAction(title, content,app.getCurrentUser().token), new FeedBackResponse(), Common.SEND_FEEDBACK_ACTION);
		proDialog.show();
		NetManager.getInstance(this).queue(r, this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts, since this screen starts only the login activity for result.
		if(resultCode== RESULT_OK)
		{
			sendFeedBack();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void getResult(Request params) {
		super.getResult(params);
		proDialog.dismiss();
		// Confirms only for the feedback request type; other results just close the dialog.
		if(params.getType()== Common.SEND_FEEDBACK_ACTION)
		{
			Toast.makeText(this, "您的意见已反馈", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public void notifyError(int errorCode, int type) {
		proDialog.dismiss();
		super.notifyError(errorCode, type);
		
	}
	
}
