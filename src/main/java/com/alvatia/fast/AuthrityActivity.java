/*
 * Presents a combined login and registration screen, switching between the two forms in one
 * inflated layout. It sends login, registration and captcha requests through NetManager with
 * itself as the observer. A successful login or registration makes the returned user the app's
 * current user, saves the token, writes the user to the database and finishes with RESULT_OK. The
 * captcha reply supplies a key that registration needs; the key lives in the key field, is
 * mirrored in Settings across pause and resume, and is cleared on destroy. Errors are shown as
 * toasts mapped from their codes.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.CaptchaAction;
import com.alvatia.fast.action.LoginAction;
import com.alvatia.fast.action.RegisterAction;
import com.alvatia.fast.data.User;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.framework.Settings;
import com.alvatia.fast.framework.StringUtils;
import com.alvatia.fast.response.CaptchaResponse;
import com.alvatia.fast.response.LoginResponse;
import com.alvatia.fast.response.RegisterResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.ConvertUtils;
import com.alvatia.fast.utils.Log;

public class AuthrityActivity extends Activity implements View.OnClickListener, NetObserver {

	public static final String tag = AuthrityActivity.class.getSimpleName();

	FastApplication app;
	private RelativeLayout layout;
	View loginView;
	View registerView;
	private EditText loginName;
	private EditText loginPassword;
	private EditText registerName;
	private EditText registerPassword;
	private EditText reRegisterPassword;
	private EditText registerEmail;
	private EditText registerPhoneNumber;
	private EditText registerCaptionCode;
	/**
	 * Key id from the captcha reply; a null or empty value blocks registration, and onResume
	 * overwrites it with the value saved in Settings.
	 */
	String key = null;
	private LayoutInflater inflater;
	private ImageView typeView;
	private TextView titleType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag and the no-title feature are set before setContentView, because
		// Android requires requestWindowFeature to be called before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(this);
		// The form is wrapped in a RelativeLayout so that typeView can be overlaid 29dp down and
		// 7dp in, and the form is given a height of 450dp. dip2px converts these dp values to
		// pixels for the current screen.
		layout = new RelativeLayout(this);
		layout.setBackgroundResource(R.drawable.dialogbackground);
		layout.addView(
				inflater.inflate(R.layout.loginandregister, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ConvertUtils.dip2px(this, 450)));
		typeView = new ImageView(this);
		typeView.setBackgroundResource(R.drawable.logincut1_05);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = ConvertUtils.dip2px(this, 29);
		params.leftMargin = ConvertUtils.dip2px(this, 7);

		layout.addView(typeView, params);
		setContentView(layout);
		app = (FastApplication) getApplication();
		// findViewById works here only because the layout has already been set as content, and
		// init depends on the same order.
		titleType = (TextView) findViewById(R.id.title_type);
		init();
	}

	private void init() {
		loginView = findViewById(R.id.login_view);
		registerView = findViewById(R.id.register_view);
		loginName = (EditText) findViewById(R.id.user_name);
		loginPassword = (EditText) findViewById(R.id.user_password);
		registerName = (EditText) findViewById(R.id.register_user_name);
		registerPassword = (EditText) findViewById(R.id.register_user_password);
		reRegisterPassword = (EditText) findViewById(R.id.user_repassword);
		registerEmail = (EditText) findViewById(R.id.user_email);
		registerPhoneNumber = (EditText) findViewById(R.id.user_phone_number);
		registerCaptionCode = (EditText) findViewById(R.id.user_availd_code);
		findViewById(R.id.loginpage).setOnClickListener(this);
		findViewById(R.id.registerpage).setOnClickListener(this);
		findViewById(R.id.registersubmit).setOnClickListener(this);
		findViewById(R.id.get_avalid_code_button).setOnClickListener(this);
		findViewById(R.id.submitlogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Switching modes only changes visibility, the title and the overlay image; text already
		// typed in either form is kept.
		case R.id.loginpage:
			titleType.setText(R.string.user_login);
			loginView.setVisibility(View.VISIBLE);
			registerView.setVisibility(View.GONE);
			typeView.setBackgroundResource(R.drawable.logincut1_05);
			break;
		case R.id.registerpage:
			titleType.setText(R.string.new_user_register);
			loginView.setVisibility(View.GONE);
			typeView.setBackgroundResource(R.drawable.logincut_05);
			registerView.setVisibility(View.VISIBLE);
			break;
		case R.id.registersubmit:
			// Registration fields are trimmed, so input made only of spaces counts as empty. The
			// checks run in order: all six fields filled, passwords match, email valid, key
			// present. The first check that fails shows its toast, and nothing is sent.
			String registName = registerName.getText().toString().trim();
			String registPassword = registerPassword.getText().toString()
					.trim();
			String reRegisterPass = reRegisterPassword.getText().toString()
					.trim();
			String registEmail = registerEmail.getText().toString().trim();
			String registPhoneNumber = registerPhoneNumber.getText().toString()
					.trim();
			String registCaptionCode = registerCaptionCode.getText().toString()
					.trim();
			if (!registName.equals("") && !registPassword.equals("")
					&& !reRegisterPass.equals("") && !registEmail.equals("")
					&& !registPhoneNumber.equals("")
					&& !registCaptionCode.equals("")) {
				if (registPassword.equals(reRegisterPass)) {
					if (StringUtils.checkEmail(registEmail)) {
						if (key != null && !key.equals("")) {
							RegisterAction action = new RegisterAction(
									registName,registPassword,registEmail,registPhoneNumber,key,registCaptionCode);
							RegisterResponse response = new RegisterResponse();
							Request r = new Request(action, response, Common.REGISTER_ACTION);
							NetManager.getInstance(this).queue(r, this, this);

						} else {
							Toast.makeText(this, "key is null", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.email_error), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(this, getString(R.string.two_password_no_same),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.information_no_complet), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.get_avalid_code_button:
			// The phone number is checked exactly as typed, without trimming; only a valid number
			// sends the captcha request.
			String phoneNumber = registerPhoneNumber.getText().toString();
			if (StringUtils.checkPhoneNumberValid(phoneNumber)) {
				CaptchaAction action = new CaptchaAction(phoneNumber);
				CaptchaResponse response = new CaptchaResponse();
				Request r = new Request(action, response, Common.GET_CAPTION_CODE);
				NetManager.getInstance(this).queue(r, this, this);
			} else {
				Toast.makeText(this, getString(R.string.you_phone_is_eglie), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.submitlogin:
			// Login name and password are sent as typed, with no local checks.
			String accountName = loginName.getText().toString();
			String loginPass = loginPassword.getText().toString();
			LoginAction action = new LoginAction(accountName, loginPass);
			LoginResponse response = new LoginResponse();
			Request r = new Request(action, response, Common.GET_LOGIN_ACTION);
			NetManager.getInstance(this).queue(r, this, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void getResult(Request params) {
		// The switch has no default case, so reply types other than these three are ignored.
		int type = params.getType();
		switch (type) {
		case Common.GET_LOGIN_ACTION: {
			// Login and registration replies are handled the same way. user_id arrives as a
			// string, and parseInt throws on a non-numeric value. The user is set on the app
			// first, then the token is saved and the row inserted, and finally result(true) closes
			// the screen.
			LoginResponse response = (LoginResponse) params.getResponse();
			User user = new User();
			user.nickName = response.nickname;
			user.token = response.token;
			user.userid = Integer.parseInt(response.user_id);
			app.setCurrentUser(user);
			Settings.setLastToken(response.token, this);
			User.insertToDb(user, app.getDbHelper());
			this.result(true);
		}
			break;
		case Common.REGISTER_ACTION: {
			RegisterResponse response = (RegisterResponse) params.getResponse();
			User user = new User();
			user.nickName = response.nickname;
			user.token = response.token;
			user.userid = Integer.parseInt(response.user_id);
			app.setCurrentUser(user);
			Settings.setLastToken(response.token, this);
			User.insertToDb(user, app.getDbHelper());
			this.result(true);
		}
			break;
		case Common.GET_CAPTION_CODE: {
			CaptchaResponse response = (CaptchaResponse) params.getResponse();
			// Keeps the key for the registration request and saves it, so onResume keeps it even
			// when the reply came while the activity was in the background.
			key = response.key_id;
			Settings.setKeyId(this, key);
			Toast.makeText(this, "验证码已发出，请注意查收", Toast.LENGTH_LONG).show();
		}
			break;
		}
	}

	@Override
	public void notifyError(int errorCode, int type) {
		// The error code is mapped to a message for the toast and then logged; the type argument
		// is not used.
		Toast.makeText(this, ErrorMapping.getInstance().get(errorCode), Toast.LENGTH_LONG).show();
		Log.e(tag, "errorCode:" + errorCode);
	}

	/**
	 * Sets RESULT_OK or RESULT_CANCELED for the caller and always finishes; every call in this
	 * class passes true.
	 */
	public void result(boolean isOk) {
		if (isOk) {
			this.setResult(RESULT_OK);
		} else {
			this.setResult(RESULT_CANCELED);
		}

		finish();
	}
	
	/**
	 * Reloads the key saved by onPause or by the captcha reply, replacing any value in the field.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		key = Settings.getKeyId(this);
		Log.v(tag,"onResume:"+key);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A null key is saved to Settings as the empty string instead of null; registration treats
		// either value as missing.
		if(key == null)
			key = "";
		Settings.setKeyId(this, key);
		Log.v(tag,"onPause:"+key);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the saved key on destroy stops a later instance from picking up this screen's
		// captcha key.
		Settings.setKeyId(this, "");
	}
}
