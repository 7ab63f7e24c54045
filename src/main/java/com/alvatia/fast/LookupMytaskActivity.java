/*
 * Shows a task passed in through intent extras, loads the works submitted for it from the network,
 * and lets the user open one work at a time on a second page. That page has three tabs: the work's
 * messages, its submitter's profile and a map of both positions. The works request runs first. Its
 * reply fills worksList, then queues one request for all messages and starts a chain of profile
 * requests, one per work, where each reply starts the next. Most per-work methods read
 * worksList.get(currentChat), so they expect a row to have been clicked first.
 */
package com.alvatia.fast;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.alvatia.fast.action.SpeekAction;
import com.alvatia.fast.action.UserInfoAction;
import com.alvatia.fast.action.WorksAction;
import com.alvatia.fast.base.FastMapActivity;
import com.alvatia.fast.base.TitleActivity;
import com.alvatia.fast.data.UserData;
import com.alvatia.fast.data.Work;
import com.alvatia.fast.data.WorkMsg;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.inter.TabClickListener;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.response.SpeekResponse;
import com.alvatia.fast.response.UserInfoResponse;
import com.alvatia.fast.response.WorksResponse;
import com.alvatia.fast.utils.Log;
import com.alvatia.fast.utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//查看任务 书写评论 promply投标
public class LookupMytaskActivity extends FastMapActivity implements
		TabClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * message, publish, selection and discussion results apart.
	 */
	public final static int GO_SEND_MSG = 1;
	public final static int GO_PUBLISH_TASK = 2;
	public final static int GO_SELECTION_WORK = 3;
	public final static int GO_DISSCUTE = 4;

	private TextView titleTv;
	private TextView priceTv;
	private TextView statusTv;
	private TextView contentTv;
	private LinearLayout noWorksImageView;
	private LinearLayout timeOutNoWorksImageView;
	private Button publishButton;
	private TextView worksStatus;
	private LinearLayout taskOutHaveWorksImageView;

	private ImageView isBiao;
	private ListView listView;

	private ListAdapter adapter;

	private TextView nickName;

	private ImageButton leftButton;

	private ImageButton rightButton;

	private View userInfoView;

	private MapView mapView;

	private View onePage;
	private View twoPage;

	private LinearLayout tab1;
	private LinearLayout tab2;
	private LinearLayout tab3;
	private ImageView view1;
	private ImageView view2;
	private ImageView view3;

	private LinearLayout tabTitle;

	private Button chooseActionButton;

	private Button sendMsgButton;

	public TextView nickNameTextView;
	
	public ImageView userAblity;
	
	public Button phoneButton;
	
	public TextView phoneText;

	public TextView chatCount;

	public LinearLayout serviceFace;

	public LinearLayout quanlityFace;

	private ListView chatList;

	/**
	 * Index into worksList of the work shown on the second page; it is -1 until a row is clicked,
	 * and updateListView does nothing while it stays -1.
	 */
	private int currentChat = -1;

	int taskId;

	/**
	 * Submitter profile per works id; an id mapped to null has been queued but not yet answered,
	 * which the profile chain uses to find the next one to request.
	 */
	private HashMap<Integer, UserData> userDataMap = new HashMap<Integer, UserData>();

	/**
	 * Grows only by appending each works reply; its size is also handed to WorksAction when the
	 * list is requested.
	 */
	private List<Work> worksList = new ArrayList<Work>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The GPS search starts before the layout is set, so a fix may already be stored when
		// distances and the map are first drawn.
		super.onCreate(savedInstanceState);
		searchGps();
		setContentView(R.layout.lookup_mytask);
		titleView.setTitle(R.string.name_task);
		titleView.setLeftButtonVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.task_title);
		priceTv = (TextView) findViewById(R.id.task_price);
		statusTv = (TextView) findViewById(R.id.task_status);
		contentTv = (TextView) findViewById(R.id.task_content);
		noWorksImageView = (LinearLayout) findViewById(R.id.no_works_image);
		timeOutNoWorksImageView = (LinearLayout) findViewById(R.id.task_out_no_works_image);
		publishButton = (Button) findViewById(R.id.publish_button);
		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LookupMytaskActivity.this,
						PublishTaskActivity.class);
				startActivityForResult(intent, GO_PUBLISH_TASK);
			}
		});
		worksStatus = (TextView) findViewById(R.id.works_status);
		taskOutHaveWorksImageView = (LinearLayout) findViewById(R.id.task_out);

		nickName = (TextView) findViewById(R.id.nickname);

		leftButton = (ImageButton) findViewById(R.id.left_arrow);
		rightButton = (ImageButton) findViewById(R.id.right_arrow);

		leftButton.setOnClickListener(arrowClickListener);
		rightButton.setOnClickListener(arrowClickListener);

		userInfoView = findViewById(R.id.user_info);
		mapView = (MapView) findViewById(R.id.map_view);

		// Zoom, traffic layer and controls are set once here; updateMap only moves the camera and
		// replaces markers.
		mapView.getController().setZoom(15);
		mapView.setTraffic(true);
		mapView.setSatellite(false);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);

		adapter = new ListAdapter();

		isBiao = (ImageView) findViewById(R.id.is_biao);
		listView = (ListView) findViewById(R.id.works_id);
		// Color.alpha(0) yields 0, so the cache hint is transparent and the list background shows
		// through while scrolling.
		listView.setCacheColorHint(Color.alpha(0));
		listView.setItemsCanFocus(false);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(itemClickListener);
		initList();	
		onePage = findViewById(R.id.page_one);
		twoPage = findViewById(R.id.page_two);

		tab1 = (LinearLayout) findViewById(R.id.msg_img);

		tab2 = (LinearLayout) findViewById(R.id.buyer_img);

		tab3 = (LinearLayout) findViewById(R.id.chat_img);

		tab1.setOnClickListener(tabClickListener);
		tab2.setOnClickListener(tabClickListener);
		tab3.setOnClickListener(tabClickListener);

		// The first child of each tab layout is the icon image whose background the tab listener
		// swaps.
		view1 = (ImageView) tab1.getChildAt(0);
		view2 = (ImageView) tab2.getChildAt(0);
		view3 = (ImageView) tab3.getChildAt(0);

		tabTitle = (LinearLayout) findViewById(R.id.tab_title);

		chooseActionButton = (Button) findViewById(R.id.choose_he_action);

		sendMsgButton = (Button) findViewById(R.id.send_msg);

		nickNameTextView = (TextView) findViewById(R.id.user_nickname);
		
		userAblity = (ImageView) findViewById(R.id.user_ablity);
		
		phoneButton = (Button) findViewById(R.id.phone_button);
		
		chatCount = (TextView) findViewById(R.id.chat_count);
		
		serviceFace = (LinearLayout) findViewById(R.id.server_face_layout);
		quanlityFace = (LinearLayout) findViewById(R.id.quanlity_face);
		phoneText = (TextView) findViewById(R.id.phone_number_user_info);
		
		chooseActionButton.setOnClickListener(buttonClickListener);

		sendMsgButton.setOnClickListener(buttonClickListener);

		// Must run after chooseActionButton is found, because it may hide the button or change its
		// text, and before getWoks, which needs the taskId it parses.
		getDataFromPrePage();
		
		// When the task already has an evaluation, messaging and selecting are hidden and the
		// more_dis view is shown instead, as after a discussion returns.
		if(isPingJia){
			chooseActionButton.setVisibility(View.GONE);
			sendMsgButton.setVisibility(View.GONE);
			findViewById(R.id.more_dis).setVisibility(View.VISIBLE);
		}
		
		getWoks();
	}

	private void initList() {
		chatList = (ListView) findViewById(R.id.chat_list);
		chatList.setCacheColorHint(Color.alpha(0));
		chatList.setDivider(getResources().getDrawable(R.drawable.a_line));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is ignored for every request code.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case GO_SEND_MSG:
				// The sent message is rebuilt locally from the returned extras rather than fetched
				// again. It is appended to the list for its works id in msgMap, creating that list
				// if the id had none, and the chat list is rebound to it; time must be a numeric
				// string for Long.parseLong.
				if (resultCode == RESULT_OK && data != null) {
					String msg = data.getStringExtra("content");
					String time = data.getStringExtra("time");
					int worksId = data.getIntExtra("worksid", 0);
					WorkMsg workmsg = new WorkMsg();
					workmsg.userId = app.getCurrentUser().userid;
					workmsg.content = msg;
					workmsg.nickName = app.getCurrentUser().nickName;
					workmsg.time = Long.parseLong(time);
					workmsg.userId = app.getCurrentUser().userid;
					workmsg.worksId = worksId;
					List<WorkMsg> list = msgMap.get(worksId);
					if (list == null) {
						list = new ArrayList<WorkMsg>();
						msgMap.put(worksId, list);
					}
					list.add(workmsg);
					chatList.setAdapter(new ChatListAdapter(list));
				}
				break;
			case GO_SELECTION_WORK:
				// End and server time come from the intent that started this activity, not from
				// the result, so the remaining time is recomputed from the same values shown at
				// startup.
				Bundle b = this.getIntent().getExtras();
				long endTime = Long.parseLong(b.getString("endtime"));
				long nowTime = Long.parseLong(b.getString("systime"));
				int workid = data.getIntExtra("workid", -1);
				int state = data.getIntExtra("select", -1);
				long leftTime = endTime - nowTime;
				// Multiplying by 1000 and dividing by 3,600,000 equals dividing the seconds
				// difference by 3600; for example 7200 gives 2 hours, while 1800 gives 0, which
				// the next line raises to 1.
				long hour = leftTime * 1000 / (60 * 60 * 1000);
				hour = (hour == 0 ? 1 : hour);
				// A select value of 0 returns the task to showing its remaining hours; 1 shows the
				// chosen text.
				if (state == 0) {
					if (hour == 1) {
						statusTv.setText(String.format(
								getString(R.string.least_time), hour + ""));
					} else {
						statusTv.setText(String.format(
								getString(R.string.left_time), hour + ""));
					}
				} else if (state == 1) {
					statusTv.setText(getString(R.string.more_task_choose));
				}
				// Finds the work whose works id matches the returned one. State 0 marks it 1 and
				// hides the phone; any other value marks it 2, shows the phone and copies the
				// profile's number if it is already loaded. Its selectTime is stamped with the
				// server time of the last works reply.
				for (int i = 0; i < worksList.size(); i++) {
					Work w = worksList.get(i);
					if (Integer.parseInt(w.works_id) == workid) {
						if (state == 0) {
							w.state = 1;
							w.isShowPhone = false;
						} else {
							w.state = 2;
							w.isShowPhone = true;
							UserData userdata = userDataMap.get(workid);
							if (userdata != null) {
								phoneText.setText(userdata.phoneNumber);
							}
						}
						w.selectTime = tempSysTime;
						break;
					}
				}
				// The opened work is updated again here, together with the page-level status,
				// button text and badge; a state of -1, meaning no select extra, leaves them
				// unchanged.
				Work work = worksList.get(currentChat);
				if (state != -1) {
					if (state == 1) {
						isBiao.setImageResource(R.drawable.gold);
						chooseActionButton.setText(R.string.cancel_biao);
						status = 2;
						work.state = 2;
					} else if(state == 0) {
						status = 1;
						isBiao.setImageResource(R.drawable.nocolor);
						chooseActionButton.setText(R.string.choose_he_action);
						work.state = 1;
					}
					// Row badges are redrawn through the adapter, and setUserInfo switches between
					// phone text and call button for the new state.
					adapter.notifyDataSetChanged();
					setUserInfo();
				}
				break;
			case GO_DISSCUTE:
				// After a discussion returns, messaging and selecting are hidden and the more_dis
				// view is shown.
				chooseActionButton.setVisibility(View.GONE);
				sendMsgButton.setVisibility(View.GONE);
				findViewById(R.id.more_dis).setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void getDataFromPrePage() {
		// Every value arrives as a string extra, and state, task_id, is_evaluation_buyer, endtime
		// and systime are parsed as numbers, so any of them missing or non-numeric throws during
		// creation. With no extras at all nothing is shown and taskId stays 0.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			String title = b.getString("title");
			String price = b.getString("price");
			status = Integer.parseInt(b.getString("state"));
			String content = b.getString("content");
			taskId = Integer.parseInt(b.getString("task_id"));
			isPingJia = Integer.parseInt(b.getString("is_evaluation_buyer")) >= 1 ? true
					: false;
			long endTime = Long.parseLong(b.getString("endtime"));
			long nowTime = Long.parseLong(b.getString("systime"));
			titleTv.setText(title);
			priceTv.setText(price);
			// Past the end time the selection button is hidden, and the label says the task is
			// chosen when status is 2 and timed out otherwise.
			if (nowTime > endTime) {
				String str = getString(R.string.more_task_out);
				if (status == 2) {
					str = getString(R.string.more_task_choose);
				}
				statusTv.setText(str);
				chooseActionButton.setVisibility(View.GONE);
			} else if (status == 2) {
				statusTv.setText(R.string.more_task_choose);
				chooseActionButton.setText(getString(R.string.cancel_biao));
			} else if (status == 1) {
				long leftTime = endTime - nowTime;
				long hour = leftTime * 1000 / (60 * 60 * 1000);
				hour = (hour == 0 ? 1 : hour);
				if (hour == 1) {
					statusTv.setText(String.format(
							getString(R.string.least_time), hour + ""));
				} else {
					statusTv.setText(String.format(
							getString(R.string.left_time), hour + ""));
				}
			}
			contentTv.setText(content);
		}
	}

	/**
	 * View holder for a message row, kept in the row's tag so recycled rows skip findViewById.
	 */
	public class MsgTag {
		public TextView nickName;
		public TextView time;
		public TextView content;
	}

	/**
	 * Messages per works id; replaced whole by each message reply and extended locally after
	 * sending.
	 */
	public HashMap<Integer, List<WorkMsg>> msgMap = new HashMap<Integer, List<WorkMsg>>();

	boolean isDisscut;

	private boolean isPingJia;

	/**
	 * Binds one work's messages; a null list counts as empty, which happens when the opened work
	 * has no entry in msgMap.
	 */
	private class ChatListAdapter extends BaseAdapter {

		private List<WorkMsg> msgList = new ArrayList<WorkMsg>();

		public ChatListAdapter(List<WorkMsg> datas) {
			this.msgList = datas;
		}

		@Override
		public int getCount() {
			return msgList == null ? 0 : msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgTag tag = null;
			if (convertView == null) {
				tag = new MsgTag();
				convertView = inflater.inflate(R.layout.msg_item, null);
				tag.content = (TextView) convertView.findViewById(R.id.content);
				tag.nickName = (TextView) convertView
						.findViewById(R.id.nickname);
				tag.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(tag);
			} else {
				tag = (MsgTag) convertView.getTag();
			}
			WorkMsg msg = msgList.get(position);

			int userId = msg.userId;
			// Messages written by the logged-in user get one name color, and everyone else's
			// messages get another.
			if (userId == app.getCurrentUser().userid) {
				tag.nickName.setTextColor(0xff367400);
			} else {
				tag.nickName.setTextColor(0xff808080);
			}
			tag.content.setText(msg.content);
			tag.nickName.setText(msg.nickName);
			tag.time.setText(ProjectUtils.getTime(msg.time) + "");

			return convertView;
		}
	}

	@Override
	public void getResult(Request params) {
		super.getResult(params);
		int what = params.getType();
		switch (what) {
		case Common.GET_WORKS_LIST_ACTION:
			WorksResponse workRespose = (WorksResponse) params.getResponse();
			// The server time is kept for stamping selectTime when a work is later chosen or
			// released.
			tempSysTime = workRespose.systemLongTime;
			boolean canDisscut = workRespose.isCanDisscut;
			// When the reply allows a discussion, the select button is hidden, and the send button
			// is relabelled and rewired to open the discussion screen instead of sending a
			// message.
			if(canDisscut){
				chooseActionButton.setVisibility(View.GONE);
				sendMsgButton.setText(R.string.disscute_string);
				sendMsgButton.setOnClickListener(goDissClickListener);
			}
			List<Work> list = workRespose.workList;
			// New works are appended, so repeated replies accumulate rather than replace.
			if (list.size() > 0) {
				worksList.addAll(list);
			}
			// With no works, the empty view depends on status: -1 gets the timed-out image and
			// anything else the plain one. setEmptyView lets the ListView switch to it on its own.
			if (worksList.size() == 0) {
				worksStatus.setText(String.format(
						getString(R.string.people_works), "0"));
				if (status != -1) {
					listView.setEmptyView(noWorksImageView);
				} else if (status == -1) {
					listView.setEmptyView(timeOutNoWorksImageView);
				}
			} else if (worksList.size() > 0) {
				worksStatus.setText(String.format(
						getString(R.string.people_works), worksList.size() + ""));
				// A timed-out task that still has works shows the task_out view.
				if (status == -1) {
					taskOutHaveWorksImageView.setVisibility(View.VISIBLE);
				}
				// Every works id is collected for a single message request and marked as pending
				// in userDataMap with a null profile.
				List<Integer> worksids = new ArrayList<Integer>();
				for (int i = 0; i < worksList.size(); i++) {
					int worksid = Integer.parseInt(worksList.get(i).works_id);
					worksids.add(worksid);
					userDataMap.put(worksid, null);
				}
				SpeekAction action = new SpeekAction(taskId);
				SpeekResponse response = new SpeekResponse(worksids);
				Request request = new Request(action, response,
						Common.GET_SPEEK_ACTION);
				NetManager.getInstance(this).queue(request, this, this);

				// Only the first work's profile is requested here; each profile reply then
				// requests the next one still missing, so profiles arrive one at a time in list
				// order. The response object carries the works id so the reply can be filed under
				// it.
				UserInfoAction userInfoAction = new UserInfoAction(
						Integer.parseInt(worksList.get(0).user_id), 1);
				UserInfoResponse userInfoResponse = new UserInfoResponse(
						Integer.parseInt(worksList.get(0).works_id));
				Request userInforequest = new Request(userInfoAction,
						userInfoResponse, Common.USER_INFO_ACTION);
				NetManager.getInstance(this).queue(userInforequest, this, this);
			}
			adapter.notifyDataSetChanged();
			break;
		case Common.GET_SPEEK_ACTION:
			SpeekResponse res = (SpeekResponse) params.getResponse();
			// The reply's map replaces msgMap, and the opened chat, if any, is redrawn from it.
			msgMap = res.msgMap;
			updateListView();
			break;
		case Common.USER_INFO_ACTION:
			UserInfoResponse userResponse = (UserInfoResponse) params
					.getResponse();
			// Filing the reply under its works id turns that entry from pending to loaded before
			// the scan below runs, so the scan never requests it again.
			int worksId = userResponse.data.worksId;
			userDataMap.put(worksId, userResponse.data);
			// request the next missing user info, one at a time
			for (int i = 1; i < worksList.size(); i++) {
				int worksid = Integer.parseInt(worksList.get(i).works_id);
				if (userDataMap.get(worksid) == null) {
					UserInfoAction userInfoAction = new UserInfoAction(
							Integer.parseInt(worksList.get(i).user_id), 1);
					UserInfoResponse userInfoResponse = new UserInfoResponse(
							worksid);
					Request userInforequest = new Request(userInfoAction,
							userInfoResponse, Common.USER_INFO_ACTION);
					NetManager.getInstance(this).queue(userInforequest, this,
							this);
					// Stopping at the first missing id keeps one profile request in flight. The
					// scan starts at index 1 because index 0 was requested with the works reply.
					break;
				}
			}
			break;
		}
	}

	/**
	 * Rebinds the chat list to the opened work's messages, looked up by its numeric works id.
	 */
	public void updateListView() {
		if (currentChat != -1) {
			Work work = worksList.get(currentChat);
			int worksId = Integer.parseInt(work.works_id);
			List<WorkMsg> list = msgMap.get(worksId);
			chatList.setAdapter(new ChatListAdapter(list));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the second page shows returns to the works list without calling the
		// superclass, and false is returned for that case; every other key goes to the superclass.
		boolean isOk = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& twoPage.getVisibility() == View.VISIBLE) {
			onePage.setVisibility(View.VISIBLE);
			twoPage.setVisibility(View.GONE);
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}

	private void getWoks() {
		// Passes the task id and the number of works already loaded.
		WorksAction action = new WorksAction(taskId, worksList.size());
		WorksResponse response = new WorksResponse();
		Request request = new Request(action, response,
				Common.GET_WORKS_LIST_ACTION);
		NetManager.getInstance(this).queue(request, this, this);
	}

	@Override
	public void beginSearchLocation() {
		super.beginSearchLocation();
	}

	private TitleActivity.GPSINFO gpsInfo;

	@Override
	public void endSearchLocation(TitleActivity.GPSINFO info) {
		super.endSearchLocation(info);
		// Only a successful fix replaces gpsInfo; a failed search keeps the previous fix, or null
		// if there never was one.
		if (info.status == TitleActivity.GPSINFO.GET_GPS_SUCCESS) {
			this.gpsInfo = info;
		}
	}

	private void updateMap() {
		// Without a fix it starts a new GPS search and draws nothing; the map stays as it was
		// until a later call finds a stored fix. Work coordinates are strings parsed as doubles.
		if (gpsInfo == null) {
			searchGps();
		} else {
			Work work = worksList.get(currentChat);
			double workLongitide = Double.parseDouble(work.longitude);
			double workLatitliude = Double.parseDouble(work.latitude);
			// Degrees are scaled by one million into whole microdegrees, latitude first; for
			// example 31.23 becomes 31230000, and digits past the sixth decimal are dropped by the
			// cast.
			GeoPoint workPoint = new GeoPoint(
					(long) (workLatitliude * 1000000),
					(long) (workLongitide * 1000000));
			GeoPoint myPoint = new GeoPoint(
					(long) ((gpsInfo.laitude) * 1e6),
					(long) ((gpsInfo.longitude) * 1e6));

			// The camera centres on the user's own position, not on the work.
			mapView.getController().animateTo(myPoint);

			// 设置mapview的显示点位置
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.yours_location);

			ImageView worksImage = new ImageView(this);
			worksImage.setImageResource(R.drawable.task_location);

			MapView.LayoutParams params = new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, null,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			params.point = myPoint;

			MapView.LayoutParams worksParams = new MapView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, null,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			worksParams.point = workPoint;

			// Only the two markers of the work shown stay on the map.
			mapView.removeAllViews();
			// Both markers anchor their bottom centre on their point, so the image's lower edge
			// sits on the location.
			mapView.addView(img, params);
			mapView.addView(worksImage, worksParams);
		}
	}

	/**
	 * Rows for worksList showing each work's text, submitter, creation time, badge and, once a GPS
	 * fix is stored, its distance from the user.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return worksList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WorkItem item = null;
			if (convertView == null) {
				item = new WorkItem();
				convertView = inflater.inflate(R.layout.works_item, null);
				item.content = (TextView) convertView.findViewById(R.id.content);
				item.distance = (TextView) convertView
						.findViewById(R.id.distance);
				item.nickName = (TextView) convertView
						.findViewById(R.id.nickname);
				item.time = (TextView) convertView
						.findViewById(R.id.create_time);
				item.img = (ImageView) convertView.findViewById(R.id.biao);
				convertView.setTag(item);
			} else {
				item = (WorkItem) convertView.getTag();
			}
			Work work = worksList.get(position);

			item.content.setText(work.content);
			if (gpsInfo != null) {
				item.distance.setText(String.format(
						getString(R.string.distance_mile), ProjectUtils
								.getDistance(gpsInfo.laitude, gpsInfo.longitude,
										Double.parseDouble(work.latitude),
										Double.parseDouble(work.longitude))
								+ ""));
			}
			item.nickName.setText(work.nickname);
			// createtime is a numeric string; a non-numeric one throws while the row is drawn.
			item.time.setText(ProjectUtils.getTime(Long
					.parseLong(work.createtime)));
			// State 2 gets the gold badge and state 1 the plain one.
			if (work.state == 2) {
				item.img.setImageResource(R.drawable.gold);
			} else if (work.state == 1) {
				item.img.setImageResource(R.drawable.nocolor);
			}
			return convertView;
		}
	}

	/**
	 * View holder for a works row, stored in the row's tag.
	 */
	public class WorkItem {
		public TextView content;
		public TextView distance;
		public TextView nickName;
		public TextView time;
		public ImageView img;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opening a row stores its index, swaps to the second page and fills the header and
			// chat; the profile and map are filled when their tab is chosen.
			currentChat = position;
			onePage.setVisibility(View.GONE);
			twoPage.setVisibility(View.VISIBLE);
			showChat();
			updateListView();
		}
	};

	/**
	 * Sets the badge and arrow images for the opened work. At index 0 the left arrow uses its
	 * hight image, at the last index the right arrow does, and a single work gets both. The header
	 * shows nickname, 1-based position and total; for example index 0 of 3 works passes "1" and 3.
	 */
	private void showChat() {
		Work work = worksList.get(currentChat);
		if (work.state == 2) {
			isBiao.setImageResource(R.drawable.gold);
		} else {
			isBiao.setImageResource(R.drawable.nocolor);
		}
		if (currentChat == 0) {
			leftButton.setImageResource(R.drawable.left_hight);
			if (worksList.size() - 1 == 0) {
				rightButton.setImageResource(R.drawable.right_hight);
			} else {
				rightButton.setImageResource(R.drawable.right_deep);
			}
		} else if (currentChat == worksList.size() - 1) {
			rightButton.setImageResource(R.drawable.right_hight);
			if (currentChat == 0) {
				leftButton.setImageResource(R.drawable.left_hight);
			} else {
				leftButton.setImageResource(R.drawable.left_deep);
			}
		} else {
			leftButton.setImageResource(R.drawable.left_deep);
			rightButton.setImageResource(R.drawable.right_deep);
		}
		nickName.setText(String.format(getString(R.string.saler_info),
				work.nickname, (currentChat + 1) + "", worksList.size()));

	}

	View.OnClickListener arrowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Arrows move currentChat by one and return early at either end, so the index stays
			// inside worksList. After a move the header, chat, profile and map are all refreshed,
			// whichever tab is showing.
			int id = v.getId();
			switch (id) {
			case R.id.left_arrow:
				if (currentChat != 0) {
					currentChat--;
				} else {
					return;
				}
				break;
			case R.id.right_arrow:
				if (currentChat != worksList.size() - 1) {
					currentChat++;
				} else {
					return;
				}
				break;
			}
			showChat();
			updateListView();
			setUserInfo();
			updateMap();
		}

	};

	// 下面是选择动作TAB相关
	public View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab sets the strip background and all three icons so that one appears active,
			// then change shows the matching panel.
			if (tab1 == v) {
				tabTitle.setBackgroundResource(R.drawable.lookup_05);
				view1.setBackgroundResource(R.drawable.msg_22);
				view2.setBackgroundResource(R.drawable.buyer_28);
				view3.setBackgroundResource(R.drawable.chat_33);
				change(0);
			} else if (tab2 == v) {
				tabTitle.setBackgroundResource(R.drawable.lookup1_05);
				view1.setBackgroundResource(R.drawable.msg_23);
				view2.setBackgroundResource(R.drawable.buyer_27);
				view3.setBackgroundResource(R.drawable.chat_33);
				change(1);
			} else if (tab3 == v) {
				tabTitle.setBackgroundResource(R.drawable.lookup2_05);
				view1.setBackgroundResource(R.drawable.msg_23);
				view2.setBackgroundResource(R.drawable.buyer_28);
				view3.setBackgroundResource(R.drawable.chat_32);
				change(2);
			}
		}
	};

	@Override
	public void change(int index) {
		// 0 shows the chat list, 1 the profile and 2 the map; the profile and map are rebuilt on
		// every switch, the chat list is not. Any other index changes nothing.
		switch (index) {
		case 0:
			chatList.setVisibility(View.VISIBLE);
			userInfoView.setVisibility(View.GONE);
			mapView.setVisibility(View.GONE);
			break;
		case 1:
			chatList.setVisibility(View.GONE);
			userInfoView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
			setUserInfo();
			break;
		case 2:
			chatList.setVisibility(View.GONE);
			userInfoView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			updateMap();
			break;
		}
	}

	/**
	 * Runs first in setUserInfo so the name, discussion count and stars of the previous work are
	 * not left over when the next work's profile has not arrived.
	 */
	private void clearUserInfo() {
		nickNameTextView.setText("");
		chatCount.setText("");
		serviceFace.removeAllViews();
		quanlityFace.removeAllViews();
	}

	private void setUserInfo() {
		clearUserInfo();
		Work work = worksList.get(currentChat);
		int worksId = Integer.parseInt(work.works_id);
		// Until this work's profile reply arrives, only the clearing above takes effect.
		UserData userData = userDataMap.get(worksId);
		if (userData != null) {
			String phone = userData.phoneNumber;
			phoneText.setText(phone);
			// A chosen work, state 2, shows the number; otherwise the call button replaces it.
			if(work.state == 2){
				phoneText.setVisibility(View.VISIBLE);
				phoneButton.setVisibility(View.GONE);
			}else{
				phoneText.setVisibility(View.GONE);
				phoneButton.setVisibility(View.VISIBLE);
			}
			nickNameTextView.setText(worksList.get(currentChat).nickname);
			// credit must be numeric; 0 to 8 pick a level image, and any other value leaves the
			// previous image.
			int crditValue = Integer.parseInt(userData.credit);
			switch (crditValue) {
			case 0:
				userAblity.setImageResource(R.drawable.level0_61);
				break;
			case 1:
				userAblity.setImageResource(R.drawable.pig_1);
				break;
			case 2:
				userAblity.setImageResource(R.drawable.pig_2);
				break;
			case 3:
				userAblity.setImageResource(R.drawable.pig_3);
				break;
			case 4:
				userAblity.setImageResource(R.drawable.pig_4);
				break;
			case 5:
				userAblity.setImageResource(R.drawable.pig_5);
				break;
			case 6:
				userAblity.setImageResource(R.drawable.pig_6);
				break;
			case 7:
				userAblity.setImageResource(R.drawable.pig_7);
				break;
			case 8:
				userAblity.setImageResource(R.drawable.pig_8);
				break;
			}
			int serviceint = Integer.parseInt(userData.serviceFace);
			int quanlityint = Integer.parseInt(userData.qualityFace);
			// Each rating is drawn as five stars: the first n filled and the rest empty, so 3
			// gives three filled and two empty. A value above 5 gives only filled stars, and a
			// negative one gives five empty ones.
			int i = 0;
			for (; i < serviceint; i++) {
				ImageView view = new ImageView(this);
				view.setImageResource(R.drawable.xingxing);
				serviceFace.addView(view);
			}
			int serviceNull = 5 - i;
			for (int j = 0; j < serviceNull; j++) {
				ImageView view = new ImageView(this);
				view.setImageResource(R.drawable.xingxing_unselect);
				serviceFace.addView(view);
			}
			
			int b = 0;
			for (; b < quanlityint; b++) {
				ImageView view = new ImageView(this);
				view.setImageResource(R.drawable.xingxing);
				quanlityFace.addView(view);
			}
			int quanlityNull = 5 - b;
			for (int j = 0; j < quanlityNull; j++) {
				ImageView view = new ImageView(this);
				view.setImageResource(R.drawable.xingxing_unselect);
				quanlityFace.addView(view);
			}
			// Repeats the phone toggle for states 2 and 1; any other state keeps what the first
			// toggle set.
			if(work.state == 2){
				phoneText.setVisibility(View.VISIBLE);
				phoneButton.setVisibility(View.GONE);
			}else if(work.state == 1){
				phoneText.setVisibility(View.GONE);
				phoneButton.setVisibility(View.VISIBLE);
			}
			chatCount.setText(userData.disscusCount);
		}
	}

	/**
	 * Server time from the last works reply, used as selectTime when a work is chosen or released.
	 */
	private long tempSysTime;
	/**
	 * Task state parsed from the state extra and set to 1 or 2 by selection results; -1 selects
	 * the timed-out views.
	 */
	int status;
	int works;

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// The select button's current text decides the request: its choose label asks to
			// select (1), its cancel label asks to release (0), and any other text sends no select
			// extra. SelectWorkDialog receives this together with the works id.
			case R.id.choose_he_action:
				Work work = worksList.get(currentChat);
				int worksId = Integer.parseInt(work.works_id);
				Bundle b = new Bundle();
				b.putInt("workid", worksId);
				String buttonStr = chooseActionButton.getText().toString();
				if (buttonStr.equals(getString(R.string.choose_he_action))) {
					b.putInt("select", 1);
				} else if (buttonStr.equals(getString(R.string.cancel_biao))) {
					b.putInt("select", 0);
				}
				Intent intent = new Intent(LookupMytaskActivity.this,
						SelectWorkDialog.class);
				intent.putExtras(b);
				startActivityForResult(intent, GO_SELECTION_WORK);
				break;
			case R.id.send_msg:
				Intent i = new Intent(LookupMytaskActivity.this,
						SendMsgActivity.class);
				// Messages go to the opened work; SendMsgActivity gets its nickname and works id,
				// and its result is merged in the GO_SEND_MSG branch.
				work = worksList.get(currentChat);
				Bundle bundle = new Bundle();
				bundle.putString("nickname", work.nickname);
				bundle.putInt("workid", Integer.parseInt(work.works_id));
				i.putExtras(bundle);
				startActivityForResult(i, GO_SEND_MSG);
				break;
			}
		}
	};
	
	/**
	 * Set on the send button only when the works reply allows a discussion; it opens the
	 * discussion screen for the whole task, and its result hides both action buttons.
	 */
	private View.OnClickListener goDissClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.v(tag, "评论");
			Intent intent = new Intent(LookupMytaskActivity.this,DisscuteActivty.class);
			intent.putExtra("taskid", taskId);
			startActivityForResult(intent, GO_DISSCUTE);
		}
	};
}
