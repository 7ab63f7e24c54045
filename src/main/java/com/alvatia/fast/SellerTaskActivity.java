/*
 * Shows a task the seller has responded to, as three switchable tabs: the chat list, the buyer's
 * profile and a map with the task and the seller's own position. Task fields come in as string
 * extras on the launching intent. Each onStart requests the work record, and that reply in turn
 * requests the buyer profile. Opening the map tab starts a GPS search whose success queues a
 * location lookup. The map is drawn only once both the buyer profile (userInfo) and the GPS
 * position (yoursLatitude/yoursLongitude) are known, whichever reply arrives second.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.alvatia.fast.action.GetSellerWorksAction;
import com.alvatia.fast.action.LocationAction;
import com.alvatia.fast.action.UserInfoAction;
import com.alvatia.fast.base.FastMapActivity;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.data.UserData;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.overlay.BuyerOverlay;
import com.alvatia.fast.overlay.IOverlay;
import com.alvatia.fast.response.GetSellerWorksResponse;
import com.alvatia.fast.response.LocationResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.UserInfoResponse;
import com.alvatia.fast.utils.ConvertUtils;
import com.alvatia.fast.utils.Log;
import com.alvatia.fast.utils.ProjectUtils;
import com.alvatia.fast.views.DataListView;
import com.alvatia.fast.views.TaskTalkAdapter;

import java.util.List;
import java.util.Map;

/**
 * 功能：卖家已响应的任务页面
 */
public class SellerTaskActivity extends FastMapActivity implements
		NetObserver {

	/**----------------------view-----------------**/
	// 信息,雇主信息,地址
	View msgBtn = null;
	View buyerBtn = null;
	View mapBtn = null;
	/**
	 * Selected tab: 1 chat, 2 buyer, 3 map; endSearchLocation reads it to decide whether a
	 * finished GPS search should reveal the map.
	 */
	int intClickBtn = 1;
	// 任务、信息、雇主切换的背景
	View tabTitle = null;
	// 显示任务的内容
	DataListView chatsList = null;
	// 地图layout
	View mapLayout = null;
	// 雇主信息layout
	View buyerLayout = null;
	// 发送消息按钮
	View sendMsgBtn = null;
	// 评价按钮
	View evaluateBtn = null;
	// 被软件删掉的任务
	View finishText = null;
	// 地图
	private MapView map = null;

	/**-----------------------data-----------------**/
	// 任务ID
	String taskId = null;
	// 任务标题
	String taskTitle = null;
	// 任务内容
	String taskContent = null;
	// 任务价格
	String taskPrice = null;
	// 任务状态
	Integer taskState = null;
	// 发布人ID
	Integer userId = null;
	// 剩余时间
	Long endTime = null;
	// 系统时间
	Long sysTime = null;
	// 被雇主选中的时间
	Long selectedTime = null;
	// 买家是否评价
	Integer evalSaler = null;
	// 卖家是否评价
	Integer evalBuyer = null;
	// 任务的经纬度
	double longitude = 0;
	/**
	 * Task position in degrees, converted to microdegrees for the map center and the buyer marker.
	 */
	double latitude = 0;
	// 通过GPS得到你的经纬度
	Double yoursLongitude = null;
	/**
	 * Stay null until a GPS search succeeds; a null here is the test for "position unknown" in
	 * menuClick and in the USER_INFO reply.
	 */
	Double yoursLatitude = null;
	// 工作记录ID
	Integer workId = null;
	// 选中状态
	Integer workState = null;

	// 发布者的json
	UserData userInfo = null;

	/**
	 * 任务、信息、雇主切换
	 */
	View.OnClickListener menuClick = new View.OnClickListener() {
		// Each branch shows one content panel, hides the others and swaps the tab strip background
		// to mark the selection.
		@Override
		public void onClick(View v) {
			// 点击信息
			if (v.getId() == msgBtn.getId()) {
				intClickBtn = 1;
				chatsList.setVisibility(View.VISIBLE);
				buyerLayout.setVisibility(View.GONE);
				mapLayout.setVisibility(View.GONE);
				tabTitle.setBackgroundResource(R.drawable.lookup_05);
			}
			// 点击雇主
			else if (v.getId() == buyerBtn.getId()) {
				intClickBtn = 2;
				chatsList.setVisibility(View.GONE);
				buyerLayout.setVisibility(View.VISIBLE);
				mapLayout.setVisibility(View.GONE);
				tabTitle.setBackgroundResource(R.drawable.lookup1_05);
			}
			// 点击地址
			else if (v.getId() == mapBtn.getId()) {
				intClickBtn = 3;
				chatsList.setVisibility(View.GONE);
				buyerLayout.setVisibility(View.GONE);
				tabTitle.setBackgroundResource(R.drawable.lookup2_05);
				Log.i(tag, "yoursLongitude:" + yoursLongitude + "....yoursLatitude:" + yoursLatitude);
				// Without a position the map layout stays hidden; endSearchLocation reveals it
				// later if this tab is still selected then.
				if(yoursLongitude == null || yoursLatitude == null){
					searchGps();
				} else{
					mapLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * 列表适配器
	 */
	private TaskTalkAdapter.TranslateData trans = new TaskTalkAdapter.TranslateData() {
		// Turns one chat row into nickname, createtime, content, user_id; the first three line up
		// in order with the view ids passed to the adapter in the GET_SPEEK reply.
		@Override
		public String[] translateData(Map<String, String> map) {
			String[] strs = { map.get("nickname"), map.get("createtime"),
					map.get("content"), map.get("user_id") };
			return strs;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskview_layout);
		// 任务数据
		Bundle bundle = getIntent().getExtras();
		// Logs every extra as a string, whatever its key.
		Object[] arrs = bundle.keySet().toArray();
		for (int i = 0; i < arrs.length; i++) {
			Log.i(tag,arrs[i]+":"+bundle.getString(arrs[i].toString()));
		}
		taskId = bundle.getString("task_id");
		taskTitle = bundle.getString("title");
		taskContent = bundle.getString("content");
		taskPrice = bundle.getString("price");
		// Every numeric extra must be a parsable string; a missing or non-numeric value throws
		// here and ends onCreate.
		taskState = Integer.parseInt(bundle.getString("state"));
		userId = Integer.parseInt(bundle.getString("user_id"));
		endTime = Long.parseLong(bundle.getString("endtime"));
		sysTime = Long.parseLong(bundle.getString("systime"));
		longitude = Double.parseDouble(bundle.getString("longitude"));
		latitude = Double.parseDouble(bundle.getString("latitude"));
		evalSaler = Integer.parseInt(bundle.getString("is_evaluation_saler"));
		evalBuyer = Integer.parseInt(bundle.getString("is_evaluation_buyer"));
		// Must run after the extras are read, because init writes the title, content, price and
		// remaining time into the views.
		init();
		titleView.setTitle(R.string.show_info);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		// Runs on every start, so the chat list and button states are fetched again whenever the
		// activity comes back into view.
		getTalkMessage();
		selectButtonShow();
		super.onStart();
	}

	/**
	 * 初始化
	 */
	private void init() {
		tabTitle = findViewById(R.id.tab_title);
		chatsList = (DataListView) findViewById(R.id.chats_list);
		buyerLayout = findViewById(R.id.buyer_info_layout);
		mapLayout = findViewById(R.id.task_map_layout);
		map = (MapView) findViewById(R.id.task_map);
		// 信息、雇主、任务地址
		msgBtn = findViewById(R.id.msg_img);
		buyerBtn = findViewById(R.id.buyer_img);
		mapBtn = findViewById(R.id.chat_img);
		// 发送消息
		sendMsgBtn = findViewById(R.id.sendmessage_btn);
		// 评价
		evaluateBtn = findViewById(R.id.evaluate_btn);
		// 被软件关闭的任务
		finishText = findViewById(R.id.other_finish_text);
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// userInfo is set only by the USER_INFO reply, which is requested only after the
				// GET_SPEEK reply has set workId, so workId is non-null once this check passes.
				if (userInfo == null) {
					Toast.makeText(SellerTaskActivity.this, "正在获取数据，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SellerTaskActivity.this,SendMsgActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("workid", workId);
					bundle.putString("nickname", userInfo.nickName);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// 评价(卖家评价按钮)
		evaluateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SellerTaskActivity.this,SellerEvalActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("task_id", taskId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 绑定点击事件
		msgBtn.setOnClickListener(this.menuClick);
		buyerBtn.setOnClickListener(this.menuClick);
		mapBtn.setOnClickListener(this.menuClick);
		// 任务标题
		TextView titleText = (TextView) findViewById(R.id.task_title);
		titleText.setText(taskTitle);
		// 任务内容
		TextView contentView = (TextView) findViewById(R.id.task_content);
		contentView.setText(taskContent);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// 任务价格
		TextView priceView = (TextView) findViewById(R.id.task_price);
		priceView.setText(taskPrice);
		// 剩余时间
		TextView endTimeView = (TextView) findViewById(R.id.task_endtime);
		// Remaining time is derived from the server's systime and the task endtime, not from the
		// device clock.
		endTimeView.setText(ProjectUtils.getAboutTime(sysTime, endTime));
	}
	
	/**
	 * 根据任务ID获取数据
	 */
	private void getTalkMessage(){
		// The reply arrives in getResult under GET_SPEEK_ACTION, where it drives initInterface and
		// then getBuyerInfo.
		Request r = new Request(
				new GetSellerWorksAction(taskId,app.getCurrentUser().token),
				new GetSellerWorksResponse(),	Common.GET_SPEEK_ACTION);
		proDialog.show();
		NetManager.getInstance(this).queue(r, this, this);
	}
	
	/**
	 * 获取雇主信息
	 */
	private void getBuyerInfo(){
		// Requests only the listed profile fields for the task publisher, whose id comes from the
		// user_id extra.
		Request r = new Request(
				new UserInfoAction(userId, "nickname,credit,usermobile,evaluation_buyer_num,timeliness,cooperation"),
				new UserInfoResponse(-1),	
				Common.USER_INFO_ACTION);
		proDialog.show();
		NetManager.getInstance(this).queue(r, this, this);
	}

	/**
	 * 选中任务之后才有聊天功能 选中任务之后才有选中图标显示
	 */
	private void selectButtonShow() {
		// States other than 1 and 2 leave the three views as the layout defines them;
		// initInterface may override this once the work record arrives.
		if(taskState == 1){
			sendMsgBtn.setVisibility(View.VISIBLE);
			evaluateBtn.setVisibility(View.GONE);
			finishText.setVisibility(View.GONE);
		} else if(taskState == 2){
			sendMsgBtn.setVisibility(View.GONE);
			evaluateBtn.setVisibility(View.VISIBLE);
			finishText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示新的地图
	 */
	private void showMap() {
		// Needs userInfo and both GPS values to be non-null; both callers check the one that their
		// own reply did not set.
		map.setTraffic(true);// 交通图
		map.setSatellite(false);// 卫星图
		map.setBuiltInZoomControls(true);// 显示缩放控件
		map.setClickable(true);

		MapController mapCon = map.getController();
		mapCon.setZoom(15);// 设置缩放级别
		// GeoPoint takes integer microdegrees, e.g. latitude 39.9 becomes 39900000.
		mapCon.setCenter(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6))); // 中心点
		List<Overlay> overlay = map.getOverlays();
		// Clearing first keeps repeated calls (one from each reply) from stacking duplicate
		// markers.
		overlay.clear();

		BitmapDrawable yoursLocation = (BitmapDrawable) this.getResources().getDrawable(R.drawable.yours_location);
		NinePatchDrawable yoursDialog = (NinePatchDrawable) this.getResources().getDrawable(R.drawable.yours_dialog);
		// First overlay marks the seller's own GPS position.
		IOverlay overLay0 = new IOverlay(yoursLocation.getBitmap(), ConvertUtils.drawable2Bitmap(yoursDialog),yoursLatitude,yoursLongitude);
		overlay.add(overLay0);

		BitmapDrawable taskLocation = (BitmapDrawable) this.getResources().getDrawable(R.drawable.task_location);
		NinePatchDrawable taskDialog = (NinePatchDrawable) this.getResources().getDrawable(R.drawable.task_dialog);
		// showMap runs from the 242 reply, or from the 248 reply when that comes later. It needs
		// userInfo from the 248 reply and the GPS values set in endSearchLocation.
		String nickName = userInfo.nickName;
		// The bubble size argument grows with the nickname's byte length: a 6-byte name gives
		// 6*5-10 = 20. With the platform's default UTF-8, each Chinese character counts as 3
		// bytes.
		BuyerOverlay overLay = new BuyerOverlay(this, taskLocation.getBitmap(), ConvertUtils.drawable2Bitmap(taskDialog,(nickName.getBytes().length*5-10), 0), nickName,latitude, longitude);
		overlay.add(overLay);
		map.postInvalidate();
		// 显示距离
		TextView distanceView = (TextView) findViewById(R.id.local_distance);
		distanceView.setText(ProjectUtils.distanceTrans(yoursLatitude,
				yoursLongitude, latitude, longitude));
	}
	
	/**
	 * 根据状态显示按钮
	 */
	private void initInterface(){
		// Work not chosen and task deadline passed: greys the state panel and shows only the
		// closed-task text. When endTime equals sysTime, neither of the first two branches
		// matches.
		if(workState == 1 && endTime < sysTime){//另一个卖家中标
			findViewById(R.id.state_layout).setBackgroundResource(R.drawable.task_confirm_un);
			findViewById(R.id.state_image).setVisibility(View.GONE);
			evaluateBtn.setVisibility(View.GONE);
			sendMsgBtn.setVisibility(View.GONE);
			finishText.setVisibility(View.VISIBLE);
		} else if(endTime > sysTime && workState == 1){
			sendMsgBtn.setVisibility(View.VISIBLE);
			evaluateBtn.setVisibility(View.GONE);
			finishText.setVisibility(View.GONE);
			findViewById(R.id.state_image).setVisibility(View.GONE);
		} else if(workState == 2 && evalSaler == 0){
			// The waiting period is 10800 in sysTime units. For example, sysTime 20000 and
			// selectedTime 5000 differ by 15000, so the evaluate button replaces messaging.
			if((sysTime - selectedTime) > 3 * 3600){
				evaluateBtn.setVisibility(View.VISIBLE);
				sendMsgBtn.setVisibility(View.GONE);
			} else{
				evaluateBtn.setVisibility(View.GONE);
				sendMsgBtn.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.state_image).setVisibility(View.VISIBLE);
		} else{
			evaluateBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void getResult(final Request params) {
		super.getResult(params);
		// One shared progress dialog serves all requests, so the first reply to arrive dismisses
		// it.
		proDialog.dismiss();
		int type = params.getType();
		switch (type) {
		case Common.GET_LOCATION_ACTION:
			LocationResponse r = (LocationResponse) params.getResponse();
			String localStr = r.adminName;
			TextView localText = (TextView)findViewById(R.id.local_city);
			localText.setText(localStr);
			// Draws the map only if the buyer profile has already arrived; otherwise the USER_INFO
			// reply draws it.
			if (userInfo != null) {
				showMap();
			}
			break;
		case Common.GET_SPEEK_ACTION:
			GetSellerWorksResponse response = (GetSellerWorksResponse) params.getResponse();
			workId = response.getWorksId();
			workState = response.getSelectedState();
			selectedTime = response.getSelectedTime();
			// A chosen work replaces the remaining-time text with a "selected" label.
			if(workState == 2){
				TextView endTimeView = (TextView) findViewById(R.id.task_endtime);
				endTimeView.setText(R.string.be_selected);
			}
			List<Map<String, String>> dataList = TaskTalkAdapter
					.translateData(response.getJSONObject());
			int[] ids = { R.id.chatsname, R.id.chatstime, R.id.chatscontent };
			chatsList.setAdapter(new TaskTalkAdapter(this, dataList,
					R.layout.talks_item, ids, app.getCurrentUser().userid, trans));
			// Button states depend on workState and selectedTime from this reply, so initInterface
			// must follow the assignments above.
			initInterface();
			getBuyerInfo();
			break;
		case Common.USER_INFO_ACTION:
			UserInfoResponse userResponse = (UserInfoResponse) params.getResponse();
			userInfo = userResponse.data;
			((TextView) findViewById(R.id.buyer_nickname)).setText(userInfo.nickName);
			// credit indexes the nine level images, so it is expected to lie in 0 to 8; 0 selects
			// level0_61.
			int credit = Integer.parseInt(userInfo.credit);
			ImageView image = (ImageView) findViewById(R.id.buyer_level);
			TextView buyerNickNameText = (TextView) findViewById(R.id.buyernickname_text);
			buyerNickNameText.setText(getResources().getString(R.string.buyer,userInfo.nickName));
			int[] creditImg = { R.drawable.level0_61, R.drawable.pig_1,
					R.drawable.pig_2, R.drawable.pig_3, R.drawable.pig_4,
					R.drawable.pig_5, R.drawable.pig_6, R.drawable.pig_7,
					R.drawable.pig_8 };
			image.setImageResource(creditImg[credit]);
			((TextView) findViewById(R.id.buyer_numbers)).setText(userInfo.disscusCount);
			((RatingBar) findViewById(R.id.buyer_timeliness)).setRating(Integer.parseInt(userInfo.timelinessFace));
			((RatingBar) findViewById(R.id.buyer_cooperation)).setRating(Integer.parseInt(userInfo.cooperationFace));
			// Counterpart of the check in the GET_LOCATION branch: the map is drawn only if GPS
			// has already succeeded.
			if (yoursLatitude != null) {
				showMap();
			}
			break;
		}
	}

	@Override
	public void notifyError(int errorCode, int type) {
		// Dismisses the dialog on failure too, so a failed request does not leave the progress
		// dialog on screen.
		proDialog.dismiss();
		super.notifyError(errorCode, type);
	}

	@Override
	public void beginSearchLocation() {
		super.beginSearchLocation();
	}

	@Override
	public void endSearchLocation(TitleActivity.GPSINFO gpsinfo) {
		// Every failure status hides the map layout, so the map tab shows nothing rather than a
		// map without the seller's position.
		switch (gpsinfo.status) {
		case TitleActivity.GPSINFO.NO_OPEN_GPS:
			Toast.makeText(this, "GPS没有打开", Toast.LENGTH_SHORT).show();
			mapLayout.setVisibility(View.GONE);
			break;
		case TitleActivity.GPSINFO.NO_GET_GPS:
			Toast.makeText(this, "没有获取到GPS", Toast.LENGTH_SHORT).show();
			mapLayout.setVisibility(View.GONE);
			break;
		case TitleActivity.GPSINFO.GET_GPS_SUCCESS:
			yoursLatitude = gpsinfo.laitude;
			yoursLongitude = gpsinfo.longitude;
			// 如果点击的是地图，则显示地图的界面
			if(intClickBtn == 3){
				mapLayout.setVisibility(View.VISIBLE);
			}
			// Resolves the GPS position to an area name for local_city; its reply may also trigger
			// showMap.
			Request r = new Request(new LocationAction(yoursLatitude,
					yoursLongitude), new LocationResponse(),Common.GET_LOCATION_ACTION);
			proDialog.show();
			NetManager.getInstance(this).queue(r, this, this);
			break;
		default:
			Toast.makeText(this, "获取GPS未知异常", Toast.LENGTH_SHORT).show();
			mapLayout.setVisibility(View.GONE);
			break;
		}
		// The base handler runs after this activity's handling for every status.
		super.endSearchLocation(gpsinfo);
	}

}
