/*
 * Publishes a task as soon as the screen opens and shows the outcome in place. onCreate reads the
 * title, content, price, time and coordinates from the intent extras, builds the publish request
 * with the current user's token, and queues it through NetManager with this activity as observer.
 * getResult either shows the success page and stores the new task id, or, for a task lookup,
 * returns the task's fields to the caller and finishes. notifyError shows the failure page. Each
 * of the three buttons ends the screen with RESULT_OK and a different intent, and back is blocked
 * until a publish fails.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.GetTaskAction;
import com.alvatia.fast.action.PublishAction;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.GetTaskResponse;
import com.alvatia.fast.response.PublishResponse;
import com.alvatia.fast.response.Request;

public class PublishTaskDialog extends Activity implements NetObserver {
	public final static String tag = PublishTaskDialog.class.getSimpleName();
	FastApplication app;
	private View progressBar;
	private TextView status;
	private LinearLayout buttons;
	private LinearLayout resultLayout;
	private RelativeLayout resultIcon;
	boolean publishing = false;
	boolean erro = false;
	private Button button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flag and the no-title feature are set before setContentView, which
		// requestWindowFeature needs.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		app = (FastApplication) getApplication();
		
		// getExtras must be non-null here; a missing time reads as 0 and missing coordinates as
		// 0.0.
		Bundle bundle = getIntent().getExtras();
		
		String titleString = bundle.getString("title");
		String contentString = bundle.getString("content");
		String priceString = bundle.getString("price");
		int time = bundle.getInt("time");
		double lat = bundle.getDouble("lat");
		double lon = bundle.getDouble("lon");
		
		publishing = true;
		
		// getCurrentUser must return a user, since its token is read at once.
		PublishAction action = new PublishAction(app.getCurrentUser().token, titleString, contentString, priceString, time, lat, lon);
		PublishResponse response = new PublishResponse();
		// Request type 243 marks the publish call, and getResult switches on that value; 255 marks
		// the follow-up task lookup. It is queued once the views are found, since without a
		// network notifyError runs at once.
		Request r = new Request(action, response, Common.PUBLISH_TASK_ACTION);
		setContentView(R.layout.publish_progress_layout);
		
		button = (Button) this.findViewById(R.id.publish_again);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty intent carries no "kk" extra, unlike the other two buttons.
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		
		this.findViewById(R.id.look_b).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// Uses the taskId stored by the publish success, so 57 becomes "57"; before that
				// success it is still 0.
				Request r = new Request(new GetTaskAction(taskId + ""), 
						new GetTaskResponse(), Common.GET_TASKINFO_ACTION);
				NetManager.getInstance(PublishTaskDialog.this).queue(r, PublishTaskDialog.this, PublishTaskDialog.this);
				
			}
		});
		
		
		buttons = (LinearLayout) findViewById(R.id.buttons);
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);
		progressBar = findViewById(R.id.publish_progress_bar);
		status = (TextView) findViewById(R.id.publish_status);
		
		
		resultIcon = (RelativeLayout) findViewById(R.id.back);
		View look_a = findViewById(R.id.look_a);
		look_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// "kk" 1 marks this choice; the lookup result in getResult sends 100 instead.
				intent.putExtra("kk", 1);
				setResult( RESULT_OK, intent );
				finish();
			}
		});
		NetManager.getInstance(getBaseContext()).queue(r, this, this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so back does
		// nothing until notifyError sets erro.
		if(keyCode == KeyEvent.KEYCODE_BACK && !erro) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	int successId;
	/**
	 * Set from the publish response in getResult and read by the look_b lookup.
	 */
	public int taskId;

	@Override
	public void getResult(Request params) {
		switch (params.getType()) {
		case Common.PUBLISH_TASK_ACTION: {
			progressBar.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			buttons.setVisibility(View.VISIBLE);
			resultIcon.setBackgroundResource(R.drawable.dang_03);
			status.setText(R.string.publish_task_success);
			// A plain RESULT_OK is recorded here already, so leaving by any later route still
			// reports success; the buttons then replace it with their own intents.
			setResult(RESULT_OK);
			publishing = false;
			PublishResponse response = (PublishResponse) params.getResponse();
			// parseInt throws NumberFormatException if the returned taskId is null or not a
			// decimal integer.
			taskId = Integer.parseInt(response.taskId);
			break;
		}
		case Common.GET_TASKINFO_ACTION://获取任务信息
		{
			GetTaskResponse response = (GetTaskResponse) params.getResponse();
			Bundle bundle = new Bundle();
			// The fields are copied under fixed key names, so the receiver reads them by those
			// names.
			bundle.putString("task_id", response.getTaskId());
			bundle.putString("title", response.getTitle());
			bundle.putString("content", response.getContent());
			bundle.putString("price", response.getPrice());
			bundle.putString("state", response.getState());
			bundle.putString("user_id", response.getUserId());
			bundle.putString("endtime", response.getEndTime());
			bundle.putString("systime", response.getSysTime());
			bundle.putString("longitude", response.getLongitude());
			bundle.putString("latitude", response.getLatitude());
			bundle.putString("is_evaluation_saler",response.getEvaluationSaler());
			bundle.putString("is_evaluation_buyer",response.getEvaluationBuyer());
			Intent intent = new Intent();
			// The value 100 lets the receiver tell a looked-up task apart from the "kk" 1 of
			// look_a.
			intent.putExtra("kk", 100);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		}
	}

	@Override
	public void notifyError(int errorCode, int type) {
		Toast.makeText(this, ErrorMapping.getInstance().get(errorCode), Toast.LENGTH_LONG).show();
		// A failed look-up (255) of the published task leaves the success page and its result.
		if(type == Common.GET_TASKINFO_ACTION){
			return;
		}
		// Only a failed publish reaches here: the progress bar hides, and erro lets back close the
		// screen.
		progressBar.setVisibility(View.GONE);
		erro = true;
		resultLayout.setVisibility(View.VISIBLE);
		resultIcon.setBackgroundResource(R.drawable.fail_03);
		status.setText(R.string.publish_task_error_please_again);
		// setTextSize takes scaled pixels, so this sets 15sp.
		status.setTextSize(15);
		RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relative.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relative.bottomMargin = 3;


		// A failed publish reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		publishing = false;
	}
}
