/*
 * Lets the user answer a task with a short message. onCreate reads the task's fields from the
 * intent extras before super.onCreate, then init fills the task views and wires the text counter
 * and the respond button. Sending needs a logged-in user; otherwise AuthrityActivity opens, and a
 * RESULT_OK from it triggers startSend. A successful send queues a lookup of the same task, and
 * that result opens SellerTaskActivity and closes both TaskInvolvedActivity.instance and this
 * screen. proDialog is shown for each request and dismissed in getResult or notifyError.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.GetTaskAction;
import com.alvatia.fast.action.SendManuscriptAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.GetTaskResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.SendManuscriptResponse;
import com.alvatia.fast.utils.ProjectUtils;

public class RespondActivity extends TitleActivity implements NetObserver {
	EditText contentEdit = null;
	TextView contentLength = null;
	View editImage = null;
	String taskId = null;
	String taskTitle = null;
	String taskContent = null;
	String taskPrice = null;
	String endTime = null;
	String sysTime = null;
	String longitude = null;
	String latitude = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtras must be non-null; every field is a string and stays null if its key is absent.
		Bundle bundle = getIntent().getExtras();
		taskId = bundle.getString("task_id");
		taskTitle = bundle.getString("title");
		taskContent = bundle.getString("content");
		taskPrice = bundle.getString("price");
		latitude = bundle.getString("latitude");
		longitude = bundle.getString("longitude");
		endTime = bundle.getString("endtime");
		sysTime = bundle.getString("systime");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.respond_layout);
		titleView.setTitle(R.string.do_task);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		init();
	}
	
	private void init(){
		TextView titleText = (TextView)findViewById(R.id.task_title);
		titleText.setText(taskTitle);
		TextView contentText = (TextView)findViewById(R.id.task_content);
		contentText.setText(taskContent);
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		TextView priceText = (TextView)findViewById(R.id.task_price);
		priceText.setText(taskPrice);
		TextView endTimeText = (TextView)findViewById(R.id.task_endtime);
		// Both times are parsed as longs, so a missing or non-numeric systime or endtime throws
		// NumberFormatException here.
		endTimeText.setText(ProjectUtils.getAboutTime(Long.parseLong(sysTime), Long.parseLong(endTime)));
		
		editImage = findViewById(R.id.edit_text_bg);
		
		
		contentEdit = (EditText)findViewById(R.id.respond_content);
		contentLength = (TextView)findViewById(R.id.respond_length);
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// editImage shows only while the field is empty, so it comes back after all the
				// text is deleted.
				if(s.length() == 0) {
					editImage.setVisibility(View.VISIBLE);
				} else {
					editImage.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length over 140, for example "37/140"; this code does not cut
				// the text at 140.
				contentLength.setText(s.length() +"/140");
			}
		});
		
		findViewById(R.id.respond_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sending needs the user's token, so a logged-out user is sent to log in first.
				if(app.getCurrentUser() != null) {
					startSend();
				} else {
					Intent intent = new Intent(RespondActivity.this, AuthrityActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is used, so checking resultCode alone is enough; any other result
        // sends nothing.
        if (resultCode==RESULT_OK) {
        	startSend();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startSend() {
		
		String content = this.contentEdit.getText().toString();
		// toString never returns null, so only an empty field is replaced with the icando string;
		// text of spaces alone is sent as typed.
		if(content == null || content.equals(""))
			content = getString(R.string.icando);
			
		SendManuscriptAction manuscriptAction = new SendManuscriptAction(app.getCurrentUser().token, taskId, content,
				latitude, longitude);
		Request r = new Request(manuscriptAction, new SendManuscriptResponse(), Common.SEND_MANUSCRIPT);	
		// The dialog stays up until getResult or notifyError dismisses it.
		proDialog.show();
		NetManager.getInstance(this).execute(r, this, this);
	}
	
	@Override
	public void getResult(Request params) {
		// super.getResult runs first for every type, before the dialog is dismissed.
		super.getResult(params);
		int type = params.getType();
		proDialog.dismiss();
		switch (type) {
		case Common.SEND_MANUSCRIPT: //发布稿件
			Toast.makeText(this, "应征成功", Toast.LENGTH_SHORT).show();
			
			// The dialog is shown again for the follow-up lookup, which reuses the same taskId.
			Request r = new Request(new GetTaskAction(taskId), new GetTaskResponse(), Common.GET_TASKINFO_ACTION);
			proDialog.show();
			NetManager.getInstance(this).queue(r, this, this);
			
			break;
		case Common.GET_TASKINFO_ACTION://获取任务信息
			GetTaskResponse response = (GetTaskResponse) params.getResponse();
			Bundle bundle = new Bundle();
			bundle.putString("task_id", response.getTaskId());
			bundle.putString("title", response.getTitle());
			bundle.putString("content", response.getContent());
			bundle.putString("user_id", response.getUserId());
			bundle.putString("state", response.getState());
			bundle.putString("price", response.getPrice());
			bundle.putString("endtime", response.getEndTime());
			bundle.putString("longitude", response.getLongitude());
			bundle.putString("latitude", response.getLatitude());
			bundle.putString("systime", response.getSysTime());
			bundle.putString("is_evaluation_saler",response.getEvaluationSaler());
			bundle.putString("is_evaluation_buyer",response.getEvaluationBuyer());
			Intent intent = new Intent(this, SellerTaskActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			// TaskInvolvedActivity.instance must be set, or this throws NullPointerException
			// before finish runs.
			TaskInvolvedActivity.instance.finish();
			finish();
			break;
		}
	
	}
	
	@Override
	public void notifyError(int errorCode, int type) {
		// Dismissing first keeps the dialog from staying up after a failed send or lookup.
		proDialog.dismiss();
		super.notifyError(errorCode, type);
		
	}
}
