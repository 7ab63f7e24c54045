/*
 * Shows the signed-in user's account screen. A profile request is queued on start, and its reply
 * hides the loading bars and shows the name, phone and credit level. Two checkboxes store
 * notification preferences in Settings, and every change starts or cancels the matching alarm
 * schedules. Buttons open the change-password, phone-check and evaluation screens with request
 * codes, but only the phone-check result is handled on return. The activity is both click listener
 * and network observer for its own request, through methods it overrides from TitleActivity.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvatia.fast.action.UserInfoAction;
import com.alvatia.fast.alarm.Alarms;
import com.alvatia.fast.alarm.Alarms12;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.Settings;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.UserInfoResponse;

public class AccountManageActivity extends TitleActivity implements CompoundButton.OnCheckedChangeListener {
	
	
	private TextView userName;
	private TextView password;
	private TextView phone;
	private ImageView creditImg;
	private Button changeButton;
	private Button checkPhone;
	private Button lookButton;
	private CheckBox taskGoCheck;
	private CheckBox taskNewCheck;
	private TextView unCheckView;
	private Button ssButton;
	private ProgressBar bar1,bar2,bar3,bar4;
	
	/**
	 * Request codes passed to startActivityForResult; only GO_CHECK_PHONE_NUMBER is matched in
	 * onActivityResult.
	 */
	public static final int GO_CHANGE_PASS=3809;
	public static final int EVAL_LOOK=3810;
	public static final int GO_CHECK_PHONE_NUMBER=3811;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_admin);
		titleView.setTitle(R.string.my_account);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		bar1=(ProgressBar) findViewById(R.id.get_info_prog1);
		bar2=(ProgressBar) findViewById(R.id.get_info_prog2);
		bar3=(ProgressBar) findViewById(R.id.get_info_prog3);
		bar4=(ProgressBar) findViewById(R.id.get_info_prog4);
		userName = (TextView) findViewById(R.id.account);
		password = (TextView) findViewById(R.id.password);
		phone = (TextView) findViewById(R.id.phone);
		creditImg = (ImageView) findViewById(R.id.credit_img);
		// Tapping the task_go or task_new row goes to onClick below, which flips the matching
		// checkbox and so fires onCheckedChanged.
		findViewById(R.id.task_go).setOnClickListener(this);
		findViewById(R.id.task_new).setOnClickListener(this);
		taskGoCheck = (CheckBox) findViewById(R.id.task_notify);
		taskNewCheck = (CheckBox) findViewById(R.id.new_task_notify);
		taskGoCheck.setChecked(Settings.getTaskProgressNotify(this));
		taskNewCheck.setChecked(Settings.getNewTaskNotify(this));
		// The checkbox states are loaded from Settings before the listeners are attached, so
		// setting the initial values does not trigger onCheckedChanged or reschedule alarms.
		taskNewCheck.setOnCheckedChangeListener(this);
		taskGoCheck.setOnCheckedChangeListener(this);
		unCheckView = (TextView) findViewById(R.id.uncheck_phone);
		changeButton = (Button) findViewById(R.id.change_password);
		checkPhone = (Button) findViewById(R.id.check_phone);
		lookButton = (Button) findViewById(R.id.check_diss);
		ssButton=(Button)findViewById(R.id.ss_ss);
		checkPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountManageActivity.this, CheckPhoneActivity.class);
				startActivityForResult(intent, GO_CHECK_PHONE_NUMBER);
			}
		});
		changeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountManageActivity.this, ChangePasswordActivity.class);
				startActivityForResult(intent, GO_CHANGE_PASS);
			}
		});
		lookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountManageActivity.this, MyEvalActivity.class);
				startActivityForResult(intent, EVAL_LOOK);
			}
		});
		getUserInfo();
	}
	
	private void getUserInfo(){
		// Requests the current user's own profile by user id; the reply comes back through
		// getResult tagged GET_OWN_INFO_ACTION.
		UserInfoAction action = new UserInfoAction(app.getCurrentUser().userid, 2);
		UserInfoResponse response = new UserInfoResponse();
		Request r = new Request(action, response, Common.GET_OWN_INFO_ACTION);
		NetManager.getInstance(this).queue(r, this, this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
			case R.id.task_new:
				taskNewCheck.setChecked(!taskNewCheck.isChecked());
				break;
			case R.id.task_go:
				taskGoCheck.setChecked(!taskGoCheck.isChecked());
				break;
			default:
				break;
		}
	}
	
	@Override
	public void getResult(Request params) {
		super.getResult(params);
		// The loading bars are hidden and the fields revealed before the switch on the reply type,
		// so the screen leaves its loading state even for types it does not parse.
		bar1.setVisibility(View.GONE);
		bar2.setVisibility(View.GONE);
		bar3.setVisibility(View.GONE);
		bar4.setVisibility(View.GONE);
		changeButton.setVisibility(View.VISIBLE);
		checkPhone.setVisibility(View.VISIBLE);
		lookButton.setVisibility(View.VISIBLE);
		ssButton.setVisibility(View.INVISIBLE);
		userName.setVisibility(View.VISIBLE);
		password.setVisibility(View.VISIBLE);
		phone.setVisibility(View.VISIBLE);
		creditImg.setVisibility(View.VISIBLE);
		int type = params.getType();
		switch (type) {
		case Common.GET_OWN_INFO_ACTION:
			UserInfoResponse response = (UserInfoResponse) params.getResponse();
			userName.setText(response.data.nickName);
			// An empty phone number shows the uncheck label instead of the number. A non-empty one
			// is shown and the check button is made INVISIBLE, so it still takes up its space in
			// the row.
			if (response.data.phoneNumber.equals("")) {
				unCheckView.setVisibility(View.VISIBLE);
				phone.setVisibility(View.GONE);
			}else {
				phone.setText(response.data.phoneNumber);
				checkPhone.setVisibility(View.INVISIBLE);
			}
			// Credit arrives as a string and is parsed; a non-numeric value makes parseInt throw
			// NumberFormatException. Values 0 to 8 pick a level image, so "3" shows pig_3, and any
			// other number leaves the image unchanged.
			int credit = Integer.parseInt(response.data.credit);
			switch (credit) {
			case 0:
				creditImg.setImageResource(R.drawable.level0_61);
				break;
			case 1:
				creditImg.setImageResource(R.drawable.pig_1);
				break;
			case 2:
				creditImg.setImageResource(R.drawable.pig_2);
				break;
			case 3:
				creditImg.setImageResource(R.drawable.pig_3);
				break;
			case 4:
				creditImg.setImageResource(R.drawable.pig_4);
				break;
			case 5:
				creditImg.setImageResource(R.drawable.pig_5);
				break;
			case 6:
				creditImg.setImageResource(R.drawable.pig_6);
				break;
			case 7:
				creditImg.setImageResource(R.drawable.pig_7);
				break;
			case 8:
				creditImg.setImageResource(R.drawable.pig_8);
				break;

			default:
				break;
			}
			
			break;
	
		default:
			break;
		}
	}
	
	@Override
	public void notifyError(int errorCode, int type) {
		super.notifyError(errorCode, type);
		// On error only the loading bars are hidden; the fields and buttons stay in whatever state
		// the layout gave them.
		bar1.setVisibility(View.GONE);
		bar2.setVisibility(View.GONE);
		bar3.setVisibility(View.GONE);
		bar4.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Saves whichever box changed, then rereads both preferences and reconciles both alarm
			// schedules. For example, turning off task progress while new-task stays on cancels
			// Alarms12 and also calls Alarms.scheduleIncomingSync again.
			if(buttonView == taskGoCheck){
				Settings.setTaskProgressNotify(this, isChecked);
			}else if(buttonView == taskNewCheck){
				Settings.setNewTaskNotify(this, isChecked);
			}
			if(!Settings.getTaskProgressNotify(this)){
				Alarms12.cancelSchedule(this);
			}else {
				Alarms12.scheduleIncomingSync( this );
			}
			if (!Settings.getNewTaskNotify(this)) {
				Alarms.cancelSchedule(this);
			}else {
				Alarms.scheduleIncomingSync( this );
			}
	}
	
	/**
	 * Only a successful phone check shows the new number in place of the "unchecked" label and the
	 * verify button; other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GO_CHECK_PHONE_NUMBER:
			if (resultCode==RESULT_OK) {
				// With RESULT_OK the returned intent must carry a "phone" extra, which is shown as
				// the verified number.
				String phoneS = data.getStringExtra("phone");
				phone.setText(phoneS);
				phone.setVisibility(View.VISIBLE);
				unCheckView.setVisibility(View.GONE);
				checkPhone.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}
	}
	
}
