/*
 * Lets the user rate a task on timeliness and cooperation with two rating bars and submits both
 * scores as one evaluation request. Each rating change looks up a description and a general label
 * by the integer part of the rating and shows them beside the bar. The evaluate button queues the
 * request through NetManager and shows proDialog. getResult or notifyError then dismisses the
 * dialog, and a success shows a short toast while the screen stays open.
 */
package com.alvatia.fast;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.EvaluationAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.EvaluationResponse;
import com.alvatia.fast.response.Request;

public class SellerEvalActivity extends TitleActivity implements NetObserver{

	private TextView timelinessText = null;
	private TextView cooperationText = null;
	
	private RatingBar timelinessBar = null;
	private RatingBar cooperationBar = null;
	
	private TextView timelinessDis = null;
	private TextView cooperationDis = null;
	
	private String taskId = null;
	
	String[] timelinessStrings = null;
	String[] cooperationStrings = null;
	String[] evalStrings = null;
	
	private RatingBar.OnRatingBarChangeListener barListener = new RatingBar.OnRatingBarChangeListener() {
		
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			ratingBar.getNumStars();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellereval_layout);
		// The intent must carry extras with a task_id string. A missing task_id leaves taskId
		// null, and null is then sent in the request.
		taskId = getIntent().getExtras().getString("task_id");
		
		titleView.setTitle(R.string.eval_buyer);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each array is indexed by the whole-star rating. Slot 0 holds a placeholder and slots 1
		// to 5 hold one text per star, so a rating must stay within 0 to 5 to index safely.
		timelinessStrings = new String[]{"......",getString(R.string.timeliness_eval_1),getString(R.string.timeliness_eval_2),
				getString(R.string.timeliness_eval_3),getString(R.string.timeliness_eval_4),getString(R.string.timeliness_eval_5)};
		cooperationStrings = new String[]{"......",getString(R.string.cooperation_eval_1),getString(R.string.cooperation_eval_2),
				getString(R.string.cooperation_eval_3),getString(R.string.cooperation_eval_4),getString(R.string.cooperation_eval_5)};
		evalStrings = new String[]{"......",getString(R.string.strs_eval_1),getString(R.string.strs_eval_2),
				getString(R.string.strs_eval_3),getString(R.string.strs_eval_4),getString(R.string.strs_eval_5)};
		
		init();
	}
	
	private void init() {
		
		timelinessBar = (RatingBar)findViewById(R.id.timeliness_bar);
		timelinessText = (TextView)findViewById(R.id.timeliness_text);
		timelinessDis = (TextView)findViewById(R.id.timeliness_dis);
		
		cooperationBar = (RatingBar)findViewById(R.id.cooperation_bar);
		cooperationText = (TextView)findViewById(R.id.cooperation_text);
		cooperationDis = (TextView)findViewById(R.id.cooperation_dis);
		
		findViewById(R.id.evaluate_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ratings are cut to whole numbers and sent as strings. For example, a timeliness
				// of 3.5 becomes "3". The two null arguments are left empty for this seller
				// evaluation.
				EvaluationAction action = new EvaluationAction(taskId, null, null, ""+(int)timelinessBar.getRating(), ""+(int)cooperationBar.getRating(), app.getCurrentUser().token);
				Request r = new Request(action,new EvaluationResponse(),Common.EVALUATION);
				proDialog.show();
				NetManager.getInstance(SellerEvalActivity.this).queue(r,SellerEvalActivity.this,SellerEvalActivity.this);
			}
		});
		
		RatingBar.OnRatingBarChangeListener ratingChange = new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// One listener serves both bars and picks the target views by comparing view ids.
				if(ratingBar.getId() == timelinessBar.getId()){
					
					// The cast drops the fraction, so a rating of 4.5 shows the texts in slot 4.
					timelinessDis.setText(timelinessStrings[(int)rating]);
					timelinessText.setText(evalStrings[(int)rating]);
					
				}else if(ratingBar.getId() == cooperationBar.getId()){
					
					cooperationDis.setText(cooperationStrings[(int)rating]);
					cooperationText.setText(evalStrings[(int)rating]);
				}
			}
		};
		
		timelinessBar.setOnRatingBarChangeListener(ratingChange);
		cooperationBar.setOnRatingBarChangeListener(ratingChange);
		
		
	}
	
	@Override
	public void getResult(Request params) {
		// The base class handles the response first, and only then is the progress dialog
		// dismissed.
		super.getResult(params);
		proDialog.dismiss();
		int type = params.getType();
		switch (type) {
		case Common.EVALUATION:
			
			// Success only shows a toast. The activity stays open and sets no result.
			Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void notifyError(int errorCode, int type) {
		// The dialog is dismissed before the base class reports the error.
		proDialog.dismiss();
		super.notifyError(errorCode, type);
	}
}
