/*
 * Collects the old password and a new one typed twice, checks them locally, and sends a change
 * request with the current user's token. While the request is pending, a progress page replaces
 * the form. Success shows a toast and finishes the screen; an error shows the mapped message and
 * brings the form back.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvatia.fast.action.ChangePasswordAction;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.ChangePasswordResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.Log;

public class ChangePasswordActivity extends Activity implements View.OnClickListener, NetObserver {
	
	private FastApplication app;
	
	private EditText oldPass;
	private EditText newPass;
	private EditText confirmPass;
	private View functionPage;
	private View progressPage;
	
	public static final String tag = ChangePasswordActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		app = (FastApplication) getApplication();
		oldPass = (EditText) findViewById(R.id.oldpassword);
		newPass = (EditText) findViewById(R.id.newpassword);
		confirmPass = (EditText) findViewById(R.id.conpassword);
		findViewById(R.id.submit_change).setOnClickListener(this);
		functionPage = findViewById(R.id.function_page);
		progressPage = findViewById(R.id.progress_page);
	}

	@Override
	public void onClick(View arg0) {
		// The two new passwords must match exactly, untrimmed, and this runs before the
		// old-password check, so two empty new passwords pass it. The old password is trimmed only
		// to test whether it is empty; the untrimmed value is sent.
		String oldPassword = oldPass.getText().toString();
		String nPassword = newPass.getText().toString();
		String cPassword = confirmPass.getText().toString();
		if (!nPassword.equals(cPassword)) {
			Toast.makeText(this, getString(R.string.you_input_two_no_same), Toast.LENGTH_LONG).show();
			return;
		}
		if (oldPassword.trim().length() == 0) {
			Toast.makeText(this, getString(R.string.input_old_password), Toast.LENGTH_LONG).show();
			return;
		}
		// The form is hidden before the request is queued, so the submit button cannot be pressed
		// again until notifyError shows the form.
		progressPage.setVisibility(View.VISIBLE);
		functionPage.setVisibility(View.GONE);
		// The confirmation field is sent as the new password; after the equality check it holds
		// the same text as newPass.
		ChangePasswordAction action = new ChangePasswordAction(app.getCurrentUser().token,oldPassword,cPassword);
		ChangePasswordResponse response = new ChangePasswordResponse();
		Request r = new Request(action, response, Common.CHANGE_PASSWORD_ACTION);
		NetManager.getInstance(this).queue(r, this, this);
	}

	@Override
	public void getResult(Request params) {
		// Any reply counts as success; the response content is not inspected.
		Toast.makeText(this, getString(R.string.change_password_success), Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void notifyError(int errorCode, int type) {
		Toast.makeText(this, ErrorMapping.getInstance().get(errorCode), Toast.LENGTH_LONG).show();
		Log.e(tag, "errorCode:" + errorCode);
		progressPage.setVisibility(View.GONE);
		functionPage.setVisibility(View.VISIBLE);
	}
	
	

}
