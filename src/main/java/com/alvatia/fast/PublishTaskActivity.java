/*
 * Runs a four-step form for publishing a task: title and body text, a price, a duration picked on
 * a wheel, then a read-only confirm page. The shared field currentStep (0 to 3) drives it:
 * nextButtonClickListener checks the current step's input before moving forward, while
 * stepClickListener and the back key move backward. Each change of step swaps the visible content
 * panel and header and resets the three step buttons' enabled state, text colour and background.
 * The location comes either from endSearchLocation, which queues a network lookup of an area name
 * answered in getResult or notifyError, or from the area picker handled in onActivityResult; both
 * fill the shared info. Publishing needs info and a signed-in user, and hands title, content,
 * price, hours and coordinates to PublishTaskDialog, whose OK result resets the form.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.fast.action.LocationAction;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.response.LocationResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.ConvertUtils;
import com.alvatia.fast.utils.Log;
import com.alvatia.fast.views.ArrayWheelAdapter;
import com.alvatia.fast.views.OnWheelChangedListener;
import com.alvatia.fast.views.WheelView;

/**
 * Relies on members inherited from TitleActivity: titleView, app, tag, GPS_OK and NETWORK_OK, and
 * the location and network callbacks overridden near the end of the class.
 */
public class PublishTaskActivity extends TitleActivity {
	
	/**
	 * Request code for the area picker; onActivityResult uses it to tell that result apart from
	 * request code 1, which is the publish dialog.
	 */
	public static final int GO_SELECT_AREA = 59922;
	
	/**
	 * Wheel labels: indices 0 to 4 are hours and 5 to 10 are days. The two switches on the wheel
	 * index turn an index into hours, so index 5, shown as "2" days, becomes 48.
	 */
	private static final String times[] = {"1","2","6","12","24","2","3","4","5","6","7"};
	private EditText price;
	private EditText title;
	private EditText content;
	private View locationBar;
	/**
	 * 0 is content, 1 is price, 2 is time and 3 is the confirm page. The back key and every
	 * listener read it to decide what to show.
	 */
	public int currentStep = 0;
	private WheelView hoursView;
	private Button step1;
	private Button step2;
	private Button step3;
	public View view1;
	public View view2;
	public View view3;
	public View view4;
	public View title1;
	public View title2;
	public View title3;
	public View title4;
	/**
	 * Text colour of step buttons the user may reach; buttonLoseFocus greys out the ones not yet
	 * reachable.
	 */
	public int buttonColor;
	public int buttonLoseFocus;
	private int screenWidth;
	private View confirmHor;
	private TextView confirmTitle;
	private TextView confirmContent;
	private TextView confirmAddress;
	private TextView confirmTime;
	private TextView confirmPrice;
	/**
	 * Location sent when publishing. It stays null until endSearchLocation or the area picker
	 * supplies one, and publishing is refused while it is null.
	 */
	GPSINFO info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_task_layout);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		buttonColor = getResources().getColor(R.color.TASK_CONTENT);
		buttonLoseFocus = getResources().getColor(R.color.TEXT_GRAY);
		// Width in pixels, used by initButtonPosition to split the step bar into thirds.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		titleView.setTitle(R.string.input_task_content);
		titleView.setRightButtonText(getString(R.string.next_step));
		titleView.setRightButtonOnClickListener(nextButtonClickListener);
		titleView.setRightButtonVisibility(View.VISIBLE);
		view1 = findViewById(R.id.title_content);
		view2 = findViewById(R.id.task_spend);
		view3 = findViewById(R.id.task_time);
		view4 = findViewById(R.id.task_confirm);
		title1 = findViewById(R.id.step1_layout);
		title2 = findViewById(R.id.step2_layout);
		title3 = findViewById(R.id.step3_layout);
		title4 = findViewById(R.id.step4_layout);
		step1 = (Button)findViewById(R.id.task_require_button);
		step2 = (Button)findViewById(R.id.task_money_button);
		step3 = (Button)findViewById(R.id.task_time_button);
		step1.setOnClickListener(stepClickListener);
		step2.setOnClickListener(stepClickListener);
		step3.setOnClickListener(stepClickListener);
		title = (EditText)findViewById(R.id.input_title);
		content = (EditText)findViewById(R.id.input_content);
		
		price = (EditText)findViewById(R.id.money_input);
		// Limit the price to 6 characters
		price.addTextChangedListener(new TextWatcher(){
			private boolean isEdit = true;
			
			private int selectionStart ;
			private int selectionEnd;
			private CharSequence temp;
			
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
				temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Once the text is longer than 6 characters, the range from one before the cursor
            	// to the selection end is deleted. For example, typing "7" at the end of "123456"
            	// gives delete(6, 7), which removes the new digit.
            	selectionStart = price.getSelectionStart();
                selectionEnd = price.getSelectionEnd();
                if (temp.length() > 6) {
                    s.delete(selectionStart - 1, selectionEnd);
                }
            }
		});
		
		
		// Limit the title to 29 characters
		title.addTextChangedListener(new TextWatcher(){
			private boolean isEdit = true;
			
			private int selectionStart ;
			private int selectionEnd;
			private CharSequence temp;
			
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
				temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Same trimming rule with a limit of 29, so a 30th character typed at the cursor
            	// is removed again.
            	selectionStart = title.getSelectionStart();
                selectionEnd = title.getSelectionEnd();
                if (temp.length() > 29) {
                    s.delete(selectionStart - 1, selectionEnd);
                }
            }
		});
		confirmHor = findViewById(R.id.confirm_hor);
		// The confirm header shows only on the confirm page (step 3); nextButtonClickListener
		// reveals it there.
		confirmHor.setVisibility(View.GONE);
		View right = findViewById(R.id.choose_area);
		right.setOnClickListener(chooseArea);
		
		// Limit the content to 139 characters
		content.addTextChangedListener(new TextWatcher(){
			private boolean isEdit = true;
			
			private int selectionStart ;
			private int selectionEnd;
			private CharSequence temp;
			
			@Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
				temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Same trimming rule with a limit of 139 characters.
            	selectionStart = content.getSelectionStart();
                selectionEnd = content.getSelectionEnd();
                if (temp.length() > 139) {
                    s.delete(selectionStart - 1, selectionEnd);
                }
            }
		});
		locationBar = findViewById(R.id.search_location);
		confirmTitle = (TextView)findViewById(R.id.confirm_page_title);
		confirmContent = (TextView)findViewById(R.id.task_content_conf);
		confirmAddress = (TextView)findViewById(R.id.gps_address);
		// The address line stays hidden until a location result or a picked area fills it; at that
		// point locationBar is hidden in its place.
		confirmAddress.setVisibility(View.GONE);
		confirmTime = (TextView)findViewById(R.id.task_time_conf);
		confirmPrice = (TextView)findViewById(R.id.task_price_conf);
		
		step1.setTextColor(buttonColor);
		// Must run after the step buttons are found. initTimePack must set hoursView before the
		// back key or next button can read the wheel.
		initButtonPosition();
		initTimePack();
		// searchGps comes from the base class; a location result is handled in endSearchLocation
		// below.
		searchGps();
		findViewById(R.id.submit_publish).setOnClickListener(publishClickListener);
		
	}
	
	
	OnClickListener chooseArea = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The picked area returns to onActivityResult under GO_SELECT_AREA.
			Intent intent = new Intent(PublishTaskActivity.this, ChooseAreaDialog.class);
			PublishTaskActivity.this.startActivityForResult(intent, GO_SELECT_AREA);
			
		}
		
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back goes to the previous step instead of leaving
			switch(this.currentStep){
			case 1:
				stepClickListener.onClick(this.step1);
				break;
			case 2:
				stepClickListener.onClick(step2);
				break;
			case 3:
				stepClickListener.onClick(step3);
				break;
			default:
				// At step 0 there is no earlier step, so the key gets the default behaviour.
				res = super.onKeyDown(keyCode, event);
				
			}
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}


	private void initButtonPosition() {
		// Buttons start at 0, one third and two thirds of the width, and each is 25dp wider than a
		// third, so neighbours overlap. For example, on a 720px screen they start at 0, 240 and
		// 480.
		int widthPx = (screenWidth/3) + ConvertUtils.dip2px(this, 25);
		AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
				widthPx,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				0, 0);
		
		step1.setLayoutParams(params1);
		
		AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
				widthPx,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				(screenWidth/3), 0);
		
		// The last button is 20dp narrower than the other two so that it ends nearer the screen
		// edge.
		AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
				widthPx-ConvertUtils.dip2px(this, 20),
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				(screenWidth/3)*2, 0);
		
		step2.setLayoutParams(params2);
		
		step3.setLayoutParams(params3);
		
		step1.setBackgroundResource(R.drawable.left_focus_cursor);
	}

	
	private void initTimePack() {
		hoursView = (WheelView)findViewById(R.id.hour);
		// Starts on index 4, which is "24" hours. The wheel ends up cyclic because setCyclic(true)
		// comes last.
		hoursView.setCurrentItem(4);
		hoursView.setCyclic(false);
		hoursView.setAdapter(new ArrayWheelAdapter<String>(times));
		hoursView.setLabel(getString(R.string.hour));
		hoursView.setCyclic(true);
		hoursView.addChangingListener(new OnWheelChangedListener(){

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The first five entries are hours, the rest are days
				if(newValue < 5){
					hoursView.setLabel(getString(R.string.hour));
				}else{
					hoursView.setLabel(getString(R.string.day__));
				}
			}
			
		});
	}
	
	@Override
	public void beginSearchLocation(){
		super.beginSearchLocation();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled; a cancelled publish or picker leaves the form as it is.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				if(resultCode == RESULT_OK){
					// After a publish, the form goes back to step 0 with empty text, price "1" and
					// the wheel on 1 hour.
					stepClickListener.onClick(step1);
					title.setText("");
					content.setText("");
					price.setText("1");
					hoursView.setCurrentItem(0);
					// Without a "kk" extra the value is -1, which matches neither branch, so the
					// user stays on the reset form.
					int kk = data.getIntExtra("kk", -1);
					if(kk == 1){
						Intent intent = new Intent(this, TaskListActivity.class);
						startActivity(intent);
						finish();
					}else if(kk == 100){
						Bundle results = data.getExtras();
						Intent intent = new Intent(this, LookupMytaskActivity.class);
						intent.putExtras(results);
						startActivity(intent);
					}
				}else if(resultCode == RESULT_CANCELED){
					stepClickListener.onClick(step1);
				}
			}else if(requestCode == GO_SELECT_AREA){
				// Coordinates from the picker replace any earlier GPS fix.
				Bundle mapResult = data.getExtras();
				double latitude = mapResult.getDouble("latitude");
				double longitude = mapResult.getDouble("longitude");
				String region = mapResult.getString("region");
				confirmAddress.setText(region);
				
				confirmAddress.setVisibility(View.VISIBLE);
				locationBar.setVisibility(View.GONE);
				// A new info is marked as a successful fix so that the publish check accepts the
				// picked area.
				if(info == null){
					info = new GPSINFO();
					info.status = GPSINFO.GET_GPS_SUCCESS;
				}
				info.laitude = latitude;
				info.longitude = longitude;
			}
		}
	};
	
	private OnClickListener publishClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(info == null){
				Toast.makeText(getBaseContext(), getString(R.string.no_gps_info), Toast.LENGTH_LONG).show();
			}else{
				// Refused only when both GPS_OK and NETWORK_OK are false and the latitude is still
				// -1.
				if(GPS_OK == false && NETWORK_OK == false && info.laitude == -1){
					Toast.makeText(getBaseContext(), getString(R.string.you_not_open_gps), Toast.LENGTH_LONG).show();
				}else{
					String titleString = title.getText().toString();
					String contentString = content.getText().toString();
					String priceString = price.getText().toString();
					int time = 0;
					int timeIndex = hoursView.getCurrentItem();
					// Map the wheel position to a number of hours
					switch(timeIndex){
						case 0:
							time = 1;
							break;
						case 1:
							time = 2;
							break;
						case 2:
							time = 6;
							break;
						case 3:
							time = 12;
							break;
						case 4:
							time = 24;
							break;
						case 5:
							time = 48;
							break;
						case 6:
							time = 72;
							break;
						case 7:
							time = 96;
							break;
						case 8:
							time = 120;
							break;
						case 9:
							time = 144;
							break;
						case 10:
							time = 168;
							break;
					}
					Log.v(tag, "time:" + time);
					// Without a signed-in user, the login screen opens under request code 2
					// instead of the publish dialog.
					if(app.getCurrentUser() == null){
						Intent toLogin = new Intent(PublishTaskActivity.this, AuthrityActivity.class);
						startActivityForResult(toLogin, 2);
					}else{
						Bundle extras = new Bundle();
						extras.putString("title", titleString);
						extras.putString("content", contentString);
						extras.putString("price", priceString);
						extras.putInt("time", time);
						extras.putDouble("lat", info.laitude);
						extras.putDouble("lon", info.longitude);
						// The dialog's answer comes back to onActivityResult as request code 1.
						Intent it = new Intent(PublishTaskActivity.this, PublishTaskDialog.class);
						it.putExtras(extras);
						startActivityForResult(it, 1);
					}
				}
			}
		}
		
	};
	
	
	private OnClickListener nextButtonClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Hidden on every forward move; case 2 shows it again when the confirm page opens.
			confirmHor.setVisibility(View.GONE);
			switch(currentStep){
			case 0:
				String titleString = title.getText().toString();
				String contentString = content.getText().toString();
				// A title needs at least 3 characters and the body at least 5 before the price
				// step opens.
				if(titleString.length() < 3){
					Toast.makeText(getBaseContext(), getString(R.string.task_title_length), Toast.LENGTH_LONG).show();
				}else if(contentString.length() < 5){
					Toast.makeText(getBaseContext(), getString(R.string.task_content_length), Toast.LENGTH_LONG).show();
				}else{
					titleView.setTitle(R.string.input_task_money);
					currentStep = 1;
					
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					view3.setVisibility(View.GONE);
					
					title1.setVisibility(View.GONE);
					title2.setVisibility(View.VISIBLE);
					title3.setVisibility(View.GONE);
					
					step1.setEnabled(true);
					step2.setEnabled(true);
					// The time step stays disabled until a valid price has been entered.
					step3.setEnabled(false);
					
					step1.setTextColor(buttonColor);
					step2.setTextColor(buttonColor);
					step3.setTextColor(buttonLoseFocus);
					
					step1.setBackgroundResource(R.drawable.left_focus_cursor);
					step2.setBackgroundResource(R.drawable.normal_focus);
					step3.setBackgroundResource(R.drawable.normal_unfocus);
					
					titleView.setRightButtonVisibility(View.VISIBLE);
				}
				break;
				
			case 1:
				String priceString = price.getText().toString();
				// An empty price, a price below 5 and text that is not a number, such as a lone ".",
				// get the same message.
				if(priceString.length() == 0){
					Toast.makeText(getBaseContext(), getString(R.string.money_least_5), Toast.LENGTH_LONG).show();
				}else{
					float money = 0;
					try{
						money = Float.parseFloat(priceString);
					}catch(NumberFormatException e){
					}
					if(money < 5){
						Toast.makeText(getBaseContext(), getString(R.string.money_least_5), Toast.LENGTH_LONG).show();
					}else{
						titleView.setTitle(R.string.input_task_time);
						currentStep = 2;
						
						view1.setVisibility(View.GONE);
						view2.setVisibility(View.GONE);
						view3.setVisibility(View.VISIBLE);
						
						title1.setVisibility(View.GONE);
						title2.setVisibility(View.GONE);
						title3.setVisibility(View.VISIBLE);
						step1.setEnabled(true);
						step2.setEnabled(true);
						step3.setEnabled(true);
						
						step1.setTextColor(buttonColor);
						step2.setTextColor(buttonColor);
						step3.setTextColor(buttonColor);
						
						step1.setBackgroundResource(R.drawable.left_focus_cursor);
						step2.setBackgroundResource(R.drawable.normal_focus);
						step3.setBackgroundResource(R.drawable.normal_focus);
						titleView.setRightButtonVisibility(View.VISIBLE);
					}
				}
				break;
				
			case 2:
				String titleText = title.getText().toString();
				String contentText = content.getText().toString();
				String priceText = price.getText().toString();
				int time = 0;
				int timeIndex = hoursView.getCurrentItem();
				// Same index-to-hours table as in publishClickListener; the two must be kept in
				// step.
				switch(timeIndex){
					case 0:
						time = 1;
						break;
					case 1:
						time = 2;
						break;
					case 2:
						time = 6;
						break;
					case 3:
						time = 12;
						break;
					case 4:
						time = 24;
						break;
					case 5:
						time = 48;
						break;
					case 6:
						time = 72;
						break;
					case 7:
						time = 96;
						break;
					case 8:
						time = 120;
						break;
					case 9:
						time = 144;
						break;
					case 10:
						time = 168;
						break;
				}
				confirmTitle.setText(titleText);
				confirmContent.setText(contentText);
				// The confirm page shows hours, followed by a fixed unit suffix, even for day
				// entries; for example, index 6 shows "72".
				confirmTime.setText(time + "小时");
				confirmPrice.setText(priceText);
				currentStep = 3;
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				view3.setVisibility(View.GONE);
	
				title1.setVisibility(View.GONE);
				title2.setVisibility(View.GONE);
				title3.setVisibility(View.GONE);
				
				titleView.setTitle(R.string.confirm_task_info);
				view4.setVisibility(View.VISIBLE);
				title4.setVisibility(View.VISIBLE);
				confirmHor.setVisibility(View.VISIBLE);
				
				// The confirm page has no next step; publishing starts from the submit_publish
				// button instead.
				titleView.setRightButtonVisibility(View.GONE);
				
				step1.setEnabled(true);
				step2.setEnabled(true);
				step3.setEnabled(true);
				step1.setTextColor(buttonColor);
				step2.setTextColor(buttonColor);
				step3.setTextColor(buttonColor);
				
				step1.setBackgroundResource(R.drawable.left_focus_cursor);
				step2.setBackgroundResource(R.drawable.normal_focus);
				step3.setBackgroundResource(R.drawable.normal_focus);
				break;
			}
		}
	};
	
	OnClickListener stepClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Leaving any step hides the confirm header and page and brings back the next button,
			// which the confirm page hides.
			confirmHor.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			title4.setVisibility(View.GONE);
			titleView.setRightButtonVisibility(View.VISIBLE);
			switch(id){
				// The currentStep check skips rebuilding a step that is already shown, but the
				// confirm-page reset above runs every time.
				case R.id.task_money_button:
					if(currentStep != 1){
						titleView.setTitle(R.string.input_task_money);
						currentStep = 1;
						
						step1.setEnabled(true);
						step2.setEnabled(true);
						step3.setEnabled(false);
						
						step1.setTextColor(buttonColor);
						step2.setTextColor(buttonColor);
						step3.setTextColor(buttonLoseFocus);
						
						step1.setBackgroundResource(R.drawable.left_focus_cursor);
						step2.setBackgroundResource(R.drawable.normal_focus);
						step3.setBackgroundResource(R.drawable.normal_unfocus);
						
						view1.setVisibility(View.GONE);
						view2.setVisibility(View.VISIBLE);
						view3.setVisibility(View.GONE);

						title1.setVisibility(View.GONE);
						title2.setVisibility(View.VISIBLE);
						title3.setVisibility(View.GONE);
					}
					break;
				case R.id.task_require_button:
					// Returning to step 0 disables the price and time buttons again, so moving
					// forward has to pass validation once more.
					if(currentStep != 0){
						titleView.setTitle(R.string.input_task_content);
						currentStep = 0;
						
						step1.setEnabled(true);
						step2.setEnabled(false);
						step3.setEnabled(false);
						step1.setTextColor(buttonColor);
						step2.setTextColor(buttonLoseFocus);
						step3.setTextColor(buttonLoseFocus);
						
						step1.setBackgroundResource(R.drawable.left_focus_cursor);
						step2.setBackgroundResource(R.drawable.normal_unfocus);
						step3.setBackgroundResource(R.drawable.normal_unfocus);
						
						view1.setVisibility(View.VISIBLE);
						view2.setVisibility(View.GONE);
						view3.setVisibility(View.GONE);

						title1.setVisibility(View.VISIBLE);
						title2.setVisibility(View.GONE);
						title3.setVisibility(View.GONE);
					}
					break;
				// The step buttons lead only to steps 0 to 2; step 3 is reached only through
				// nextButtonClickListener.
				case R.id.task_time_button:
					if(currentStep != 2){
						titleView.setTitle(R.string.input_task_time);
						currentStep = 2;
						
						step1.setEnabled(true);
						step2.setEnabled(true);
						step3.setEnabled(true);
						step1.setTextColor(buttonColor);
						step2.setTextColor(buttonColor);
						step3.setTextColor(buttonColor);
						
						step1.setBackgroundResource(R.drawable.left_focus_cursor);
						step2.setBackgroundResource(R.drawable.normal_focus);
						step3.setBackgroundResource(R.drawable.normal_focus);
						
						view1.setVisibility(View.GONE);
						view2.setVisibility(View.GONE);
						view3.setVisibility(View.VISIBLE);
	
						title1.setVisibility(View.GONE);
						title2.setVisibility(View.GONE);
						title3.setVisibility(View.VISIBLE);
					}
					break;
				
					
			}
		}
		
		
		
	};	
	
	@Override
	public void endSearchLocation(GPSINFO gps){
		super.endSearchLocation(gps);
		// Each fix replaces info, including coordinates taken from a picked area.
		info = gps;
		if(gps.status == GPSINFO.GET_GPS_SUCCESS){
			// This activity is the listener for the request, so the answer arrives in getResult,
			// or in notifyError, under Common.GET_LOCATION_ACTION.
			LocationAction action = new LocationAction(gps.laitude, gps.longitude);
			LocationResponse response = new LocationResponse();
			Request r = new Request(action, response, Common.GET_LOCATION_ACTION);
			NetManager.getInstance(this).queue(r, this, this);
		}else if(gps.status == GPSINFO.NO_OPEN_GPS){
			locationBar.setVisibility(View.GONE);
			confirmAddress.setVisibility(View.VISIBLE);
			confirmAddress.setText(R.string.you_not_open_gps);
		}else if(gps.status == GPSINFO.NO_GET_GPS){
			locationBar.setVisibility(View.GONE);
			confirmAddress.setVisibility(View.VISIBLE);
			confirmAddress.setText(R.string.location_error);
		}
	}
	
	@Override
	public void getResult(Request params) {
		super.getResult(params);
		int type = params.getType();
		switch(type){
			case Common.GET_LOCATION_ACTION:
				locationBar.setVisibility(View.GONE);
				confirmAddress.setVisibility(View.VISIBLE);
				LocationResponse response = (LocationResponse)params.getResponse();
				// The address line shows the response's adminName field.
				String address = response.adminName;
				confirmAddress.setText(address);
		}
		
	}


	@Override
	public void notifyError(int errorCode, int requestType) {
		super.notifyError(errorCode, requestType);
		// Only failed location lookups change the screen; they show the same text as a failed GPS
		// fix.
		switch(requestType){
		case Common.GET_LOCATION_ACTION:
			locationBar.setVisibility(View.GONE);
			confirmAddress.setVisibility(View.VISIBLE);
			confirmAddress.setText(R.string.location_error);
		}
	}

}
