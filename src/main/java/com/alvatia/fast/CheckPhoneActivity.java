/*
 * Lets a signed-in user move the account to a new phone number using three requests queued on
 * NetManager, each answered in getResult by its request type. On creation it asks whether the user
 * has set a check code, and hides the safe code field if not. The get-code button checks the
 * number and requests a captcha, keeping the returned key. The submit button sends the new number,
 * safe code, captcha key and typed captcha; success hands the number back to the caller and
 * closes, while any failure only shows the mapped error text.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvatia.fast.action.CaptchaAction;
import com.alvatia.fast.action.CheckIsSetAction;
import com.alvatia.fast.action.CheckPhoneAction;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.response.CaptchaResponse;
import com.alvatia.fast.response.CheckIsSetResponse;
import com.alvatia.fast.response.CheckPhoneResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.Log;

public class CheckPhoneActivity extends Activity implements NetObserver,View.OnClickListener{
	public final static String tag = CheckPhoneActivity.class.getSimpleName();
	private EditText safeCode;
	private EditText newPhone;
	private EditText checkCode;
	FastApplication app;
	/**
	 * Captcha id from the latest GET_CAPTION_CODE response; it is still null if submit is pressed
	 * before any captcha reply arrives.
	 */
	private String key;
	/**
	 * Set only when the get-code button passes validation; this value, not the current field text,
	 * is what a successful submit returns under the "phone" extra.
	 */
	String phoneNumber;
	private boolean isCheckOk = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_phone);
		app = (FastApplication) getApplication();
		safeCode = (EditText) findViewById(R.id.safe_code);
		newPhone = (EditText) findViewById(R.id.phone_number);
		checkCode = (EditText) findViewById(R.id.check_code);
		findViewById(R.id.get_check_code).setOnClickListener(this);
		findViewById(R.id.submit_change).setOnClickListener(this);
		getUserIsSetSaleCode();
	}
	private void getUserIsSetSaleCode() {
		// getCurrentUser() must already be non-null here, since its token is read directly.
		CheckIsSetAction action = new CheckIsSetAction(app.getCurrentUser().token);
		CheckIsSetResponse response = new CheckIsSetResponse();
		Request r = new Request(action,response,Common.GET_USER_IS_SET_CHECK_CODE_ACTION);
		NetManager.getInstance(this).queue(r, this, this);
	}
	
	@Override
	public void getResult(Request params) {
		
		switch(params.getType())
		{
		
		case Common.GET_USER_IS_SET_CHECK_CODE_ACTION:
			{
			CheckIsSetResponse response = (CheckIsSetResponse) params.getResponse();
			// When no code is set, the no_salf notice is shown and the safe code input is removed,
			// so the user cannot type into it.
			if(!response.isSet)
			{
				findViewById(R.id.no_salf).setVisibility(View.VISIBLE);
				safeCode.setVisibility(View.GONE);
				isCheckOk = false;
			}
			else
			{
				isCheckOk = true;
			}
				break;
			}
			
		case Common.CHECK_PHONE_ACTION:
		{
			
			// Only the CHECK_PHONE_ACTION request reaches this case, so any result of that type is
			// treated as success.
			Toast.makeText(this, getString(R.string.check_ok), Toast.LENGTH_LONG).show();
			
			Intent intent = new Intent();
			intent.putExtra("phone", phoneNumber);
			setResult(RESULT_OK, intent);
			finish();
		break;
		}
		case Common.GET_CAPTION_CODE:
		{
			CaptchaResponse response = (CaptchaResponse) params.getResponse();
			key = response.key_id;
			Toast.makeText(this, "验证码已发出，请注意查收", Toast.LENGTH_LONG).show();
		break;
		}
		
		}
		
	}

	@Override
	public void notifyError(int errorCode, int type) {
		Toast.makeText(this, ErrorMapping.getInstance().get(errorCode), Toast.LENGTH_LONG).show();
		Log.e(tag, "errorCode:" + errorCode);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id)
		{
		case R.id.submit_change:
		{
			String safeCodeS = safeCode.getText().toString();
			String checkCodeS = checkCode.getText().toString();
			// Sends the field's current number, which can differ from phoneNumber if the field was
			// edited after the captcha request.
			CheckPhoneAction checkPhoneAction = new CheckPhoneAction(newPhone.getText().toString(), safeCodeS, 
					key, checkCodeS,app.getCurrentUser().token);
			CheckPhoneResponse checkPhoneResponse = new CheckPhoneResponse();
			Request request = new Request(checkPhoneAction, checkPhoneResponse, Common.CHECK_PHONE_ACTION);
			NetManager.getInstance(this).queue(request, this,this);

			break;
		}
		case R.id.get_check_code:
			{
				// Captured before validation, so phoneNumber is overwritten even when the number
				// is rejected and no captcha is requested.
				phoneNumber = newPhone.getText().toString();
				if (!StringUtils.checkPhoneNumberValid(phoneNumber)) {
					Toast.makeText(CheckPhoneActivity.this,
							getString(R.string.phone_style_is_no_ok),
							Toast.LENGTH_LONG).show();
					return;
				}
				CaptchaAction action = new CaptchaAction(phoneNumber);
				CaptchaResponse response = new CaptchaResponse();
				Request r = new Request(action,response,Common.GET_CAPTION_CODE);
				NetManager.getInstance(this).queue(r, this, this);
			break;
			}
		}
	}
	
}
