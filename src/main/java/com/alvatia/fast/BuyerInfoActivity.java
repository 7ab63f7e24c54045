/*
 * Shows a read-only profile card for a buyer, built from string extras: nickname, credit level,
 * review count and two ratings. onCreate parses the numeric extras and initDialog applies them to
 * the views, and the close view finishes the activity. The activity implements NetObserver but
 * sends no request, and getResult does nothing.
 */
package com.alvatia.fast;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.Log;

public class BuyerInfoActivity extends Activity implements NetObserver {
	
	public static final String tag = BuyerInfoActivity.class.getSimpleName();
	
	String nickName = null;
	Integer credit = null;
	String disscusCount = null;
	Integer timeliness = null;
	Integer cooperation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buyerinfo_layout);
		Bundle bundle = this.getIntent().getExtras();
		// Every extra is logged through getString, so an extra that is not a String is logged as
		// null.
		Object[] objects = bundle.keySet().toArray();
		for (int i = 0; i < objects.length; i++) {
			Log.i(tag, "..." + objects[i] + ":" + bundle.getString(objects[i].toString()));
		}
		nickName = bundle.getString("nickname");
		// credit, timeliness and cooperation must be numeric strings; a missing or non-numeric one
		// makes parseInt throw, and onCreate fails.
		credit = Integer.parseInt(bundle.getString("credit"));
		disscusCount = bundle.getString("disscuscount");
		timeliness = Integer.parseInt(bundle.getString("timeliness"));
		cooperation = Integer.parseInt(bundle.getString("cooperation"));
		initDialog();
	}

	private void initDialog() {
		ImageView image = (ImageView)findViewById(R.id.buyer_level);
		View layout = findViewById(R.id.userinfo_layout);
		layout.setBackgroundResource(R.drawable.cust_04);
		int [] images = {
				R.drawable.level0_61,R.drawable.pig_1,
				R.drawable.pig_2,R.drawable.pig_3,
				R.drawable.pig_4,R.drawable.pig_5,
				R.drawable.pig_6,R.drawable.pig_7,
				R.drawable.pig_8
				};
		// credit indexes the array directly, so only 0 to 8 are valid: "4" selects pig_4, while 9
		// or a negative value throws ArrayIndexOutOfBoundsException.
		image.setImageResource(images[credit]);
		TextView textView = (TextView)findViewById(R.id.buyer_nickname);
		textView.setText(nickName);
		textView = (TextView)findViewById(R.id.buyer_numbers);
		textView.setText(disscusCount);
		RatingBar ratingBar = (RatingBar)findViewById(R.id.buyer_timeliness);
		// The Integer ratings are unboxed and widened to float, so 3 becomes 3.0f.
		ratingBar.setRating(timeliness);
		ratingBar = (RatingBar)findViewById(R.id.buyer_cooperation);
		ratingBar.setRating(cooperation);
		
		View view = findViewById(R.id.dialog_close);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void getResult(Request params) {

	}

	@Override
	public void notifyError(int errorCode, int type) {
		Toast.makeText(this, ErrorMapping.getInstance().get(errorCode), Toast.LENGTH_LONG).show();
		Log.e(tag, "errorCode:" + errorCode);
	}

}
