/*
 * Runs one select or unselect request for a work as a fullscreen, title-less progress screen, then
 * hands the outcome back to the calling activity. onCreate reads the work id and the select flag
 * from the intent and queues the request through NetManager, with this activity as the observer.
 * The publishing flag stays true until getResult or notifyError runs, and it blocks the back key
 * until then. Either callback swaps the progress bar for a status line, sets the activity result
 * and finishes.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.SelectionAction;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.SelectionResponse;
import com.alvatia.fast.utils.Log;

public class SelectWorkDialog extends Activity implements NetObserver{
	public static final String tag = SelectWorkDialog.class.getSimpleName();
	FastApplication app;
	private View progressBar;
	int selected;
	private TextView status;
	int workId;
	boolean publishing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (FastApplication)getApplication();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		setContentView(R.layout.publish_progress_layout);
		progressBar = findViewById(R.id.publish_progress_bar);
		status = (TextView)findViewById(R.id.publish_status);
		// The starting intent must carry extras, or getExtras() returns null and these reads
		// throw.
		workId = extras.getInt("workid");
		// 1 means select and 0 means unselect. getResult shows no status text for any other value.
		selected = extras.getInt("select");
		SelectionAction action = new SelectionAction(app.getCurrentUser().token,workId);
		SelectionResponse response = new SelectionResponse(workId);
		Request r = new Request(action, response, Common.SELECT_WORK_ACTION);
		// Set before queuing, so back is ignored from the moment the request is in flight.
		publishing = true;
		NetManager.getInstance(this).queue(r,this,this);
	}
	
	
	
	 @Override
	    public boolean onKeyDown(int keyCode,KeyEvent event){    	
	 		if(keyCode == KeyEvent.KEYCODE_BACK){
	            if(publishing){
	    			// Returning false without calling super skips the default back handling, so
	    			// the screen stays open while the request runs.
	    			return false;
	    		}else{
	    			finish();
	    		}
	        }    	
	        return super.onKeyDown(keyCode,event); 
	 	}
	@Override
	public void getResult(Request params) {
		SelectionResponse response = (SelectionResponse)params.getResponse();
		progressBar.setVisibility(View.GONE);
		status.setVisibility(View.VISIBLE);
		if(selected == 1){
			status.setText(R.string.select_success);
		}else if(selected == 0){
			status.setText(R.string.unselect_success);
		}
		Intent intent = new Intent();
		// The id sent back comes from the response object, which was built with the same workId in
		// onCreate.
		intent.putExtra("workid", response.workId);
		intent.putExtra("select", selected);
		setResult(Activity.RESULT_OK, intent);
		publishing = false;
		finish();
	}



	@Override
	public void notifyError(int errorCode, int type) {
		Toast.makeText(this, ErrorMapping.getInstance().get(errorCode), Toast.LENGTH_LONG).show();
		Log.e(tag, "errorCode:"+errorCode);
		progressBar.setVisibility(View.GONE);
		status.setVisibility(View.VISIBLE);
		status.setText(R.string.select_error);
		// RESULT_CANCELED carries no extras, so the caller gets no work id on failure.
		this.setResult(Activity.RESULT_CANCELED);
		publishing = false;
		finish();
	}
}
