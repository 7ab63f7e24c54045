/*
 * Lets the user write a private message on one work record and post it to the server. The work id
 * and the recipient's nickname arrive as extras. Once the server replies, the text, the server
 * time and the work id go back as the activity result, and the screen closes.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.SendWorkMessageAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.SendWorkMessageResponse;

/**
 * 功能：发送私信界面
 */
public class SendMsgActivity extends TitleActivity {

	/**
	 * Assigned at the end of onCreate; the send listener reads it only on a click, which comes
	 * after onCreate returns.
	 */
	private EditText msgEdtt;
	// 工作记录ID
	private int worksId;
	// 发送的消息内容
	String msgString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_msg_layout);
		init();
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleView.setTitle(R.string.edit_msg);
		findViewById(R.id.send_msg).setOnClickListener(msgClickListener);
		msgEdtt = (EditText) findViewById(R.id.msg_edit);
	}

	private void init() {
		TextView getInfoNickName = (TextView) findViewById(R.id.send_nickname);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String nickName = bundle.getString("nickname");
		// Bundle.getInt returns 0 when the workid extra is absent.
		worksId = bundle.getInt("workid");
		getInfoNickName.setText(String.format(getString(R.string.get_msg_people), nickName));
	}

	/**
	 * 监听事件：发送信息提示
	 */
	private View.OnClickListener msgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Trimming makes whitespace-only input count as empty. The text is kept in a field
			// because getResult sends it back after the reply.
			msgString = msgEdtt.getText().toString().trim();
			if (msgString.length() == 0) {
				Toast.makeText(getBaseContext(),
						getString(R.string.please_input_msg), Toast.LENGTH_LONG)
						.show();
			}
			// 有内容，发送消息
			else {
				// Sends the current user's token, the work id and the text; the reply is handled
				// in getResult.
				SendWorkMessageAction action = new SendWorkMessageAction(
						app.getCurrentUser().token, worksId,
						msgString);
				SendWorkMessageResponse response = new SendWorkMessageResponse();
				Request r = new Request(action, response, Common.SEND_WORK_MESSGAGE_ACTION);
				NetManager.getInstance(getBaseContext()).queue(r,
						SendMsgActivity.this, SendMsgActivity.this);
			}
		}
	};

	@Override
	public void getResult(Request params) {
		super.getResult(params);
		// Clears the input before the result is built; the returned content comes from msgString,
		// not from the edit box.
		Toast.makeText(this, getString(R.string.msg_send_ok), Toast.LENGTH_LONG).show();
		msgEdtt.setText("");
		SendWorkMessageResponse response = (SendWorkMessageResponse) params.getResponse();
		// 发送成功之后，把内容传回去，所以要返回的Activity中接收数据
		Intent intent = new Intent();
		// Callers read the result under the keys content, time and worksid.
		intent.putExtra("content", msgString);
		intent.putExtra("time", response.systemTime);
		intent.putExtra("worksid", worksId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void notifyError(int errorCode, int type) {
		super.notifyError(errorCode, type);
	}
}
