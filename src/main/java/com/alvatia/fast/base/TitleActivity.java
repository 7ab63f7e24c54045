/*
 * Wraps each subclass layout under a title bar with a hidden bottom menu, and runs one location
 * search whose result reaches subclasses through endSearchLocation. searchGps checks which
 * providers are enabled, registers this activity for updates and posts itself to the handler as a
 * 15 s timeout. When that timeout fires, run turns it into a GPS_TIME_OUT message, and the handler
 * either tries one fallback or reports failure. A fix arrives through onLocationChanged, where it
 * is also stored as a LastGps row, or through a queued cell lookup answered by getResult or
 * notifyError. The five menu items log out or open other screens.
 */
package com.alvatia.fast.base;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvatia.fast.FastApplication;
import com.alvatia.fast.IndexActivity;
import com.alvatia.fast.OtherActivity;
import com.alvatia.fast.ProcessDialog;
import com.alvatia.fast.PublishTaskActivity;
import com.alvatia.fast.R;
import com.alvatia.fast.TaskListActivity;
import com.alvatia.fast.action.GsmAction;
import com.alvatia.fast.data.LastGps;
import com.alvatia.fast.data.User;
import com.alvatia.fast.framework.Common;
import com.alvatia.fast.framework.ErrorMapping;
import com.alvatia.fast.framework.NetManager;
import com.alvatia.fast.framework.NetObserver;
import com.alvatia.fast.inter.GpsNotificator;
import com.alvatia.fast.response.GsmResponse;
import com.alvatia.fast.response.Request;
import com.alvatia.fast.utils.ConvertUtils;
import com.alvatia.fast.utils.Log;
import com.alvatia.fast.views.MenuView;
import com.alvatia.fast.views.TitleView;

/**
 * Being a Runnable lets the activity itself be the delayed timeout; as LocationListener and
 * NetObserver it receives provider fixes and network results without extra listener objects.
 */
public class TitleActivity extends Activity implements GpsNotificator, Runnable,LocationListener,NetObserver,View.OnClickListener{
	
	/**
	 * Message code that run sends and the handler's switch matches; both must use this same
	 * constant.
	 */
	public final static int	GPS_TIME_OUT = 57854;
	
	/**
	 * Set true by searchGps and cleared once the timeout handler has made its one fallback (a
	 * network round or a cell lookup), so a later timeout reports failure.
	 */
	public boolean				isFirst = true; 		//是否还需要进行网络或基站定位
	/**
	 * Holds the runtime subclass's simple name, so the menu can compare it with IndexActivity and
	 * other screens to avoid reopening the screen already shown.
	 */
	public final String 		tag = this.getClass().getSimpleName(); //当前Activity的标签
	/**
	 * Created lazily by searchGps; onDestroy removes updates only when it exists.
	 */
	private LocationManager 	lm;
	
	protected MenuView				menu;				//菜单的View
	protected ProcessDialog 		proDialog = null;	//进度条
	protected View menu1;
	protected View menu2;
	protected View menu3;
	protected View menu4;
	protected View menu5;
	
	protected RelativeLayout screen;
	protected LinearLayout screenLinear;
	protected TitleView titleView;
	protected LayoutInflater inflater;
	/**
	 * A fresh instance has status NO_OPEN_GPS and coordinates of -1, which is exactly what
	 * searchGps reports when no provider is enabled; other callers set GET_GPS_SUCCESS with
	 * coordinates, or NO_GET_GPS.
	 */
	public static class GPSINFO
	{
		public final static int NO_GET_GPS		 	 = 0;
		public final static int GET_GPS_SUCCESS 	 = 1;
		public final static int NO_OPEN_GPS	 	 = -1;
		public double	laitude			= -1;			//纬度
		public double	longitude		= -1;			//经度
		public int     status			= NO_OPEN_GPS;	//状态
	}
	
	/**
	 * Both flags are refreshed by each searchGps call; the timeout handler reads NETWORK_OK again
	 * to choose its fallback.
	 */
	protected boolean GPS_OK      = false;
	protected boolean NETWORK_OK  = false;
	protected FastApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the database helper and current user used by location storage and logout.
		app = (FastApplication) getApplication();
		inflater = LayoutInflater.from(this);
		titleView = new TitleView(inflater.inflate(R.layout.titleview_layout, null));
		// The title bar gets a fixed height of 52 dp, converted to pixels for the screen density.
		titleView.getContentView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(this, 52)));
		menu = new MenuView(inflater.inflate(R.layout.menu,null));
		// The phone service must be ready before searchGps, canLookUpCell or the timeout handler
		// read cell data.
		if (tm == null) {
			tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		}
		proDialog = new ProcessDialog(TitleActivity.this,R.style.Theme_CustomDialog);
	}
	
	
	/*
	 * 重新封装setContentView方法
	 */
	@Override
	public void setContentView(int viewid) {
		// setContentView may run more than once, so existing containers are emptied and reused;
		// otherwise the title view, created once in onCreate, would still have a parent and could
		// not be added again.
		if (screen != null) {
			screen.removeAllViews();
		} else {
			screen = new RelativeLayout(this);
			screen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (screenLinear != null) {
			screenLinear.removeAllViews();
		} else {
			screenLinear = new LinearLayout(this);
			screenLinear.setOrientation(LinearLayout.VERTICAL);
			screenLinear.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The vertical layout stacks the title bar over the subclass view, and fills the relative
		// layout beneath the menu.
		View userView = inflater.inflate(viewid, null);
		screenLinear.addView(titleView.getContentView());
		screenLinear.addView(userView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		screen.addView(screenLinear);
		RelativeLayout.LayoutParams  p =  new  RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//菜单放在底部
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Added after the content so it draws on top, aligned to the bottom, and starts hidden
		// until the menu key shows it.
		screen.addView(menu.getMenu(),p);
		menu.hiddenMenu();
		initMenuClickListener();
		super.setContentView(screen);
		// The title's left button is routed to onClick below, which finishes the activity.
		titleView.setLeftButtonOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops provider updates and a pending timeout, so neither calls back into a destroyed
		// activity.
		if(lm!=null)
			lm.removeUpdates(this);
		if(handler!=null)
			handler.removeCallbacks(this);
	}


	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}




	
	/**
	 * A cell lookup needs a GSM cell and an operator of 5 or 6 digits, e.g. "46000" gives mcc 460
	 * and mnc 0; without them (no SIM, CDMA) there is none.
	 */
	public static boolean canLookUpCell(TelephonyManager tm)
	{
		return tm.getCellLocation() instanceof GsmCellLocation && tm.getNetworkOperator().length() >= 5;
	}

	/**
	 * 开始定位
	 */
	public void searchGps()
	{
		// Lets the next timeout try one fallback (network or cell lookup) before it reports failure.
		isFirst = true; 
		if(lm == null)
		{
			lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		}
		// The hook runs before providers are checked, so a subclass sees a begin even when the
		// search ends at once for lack of providers.
		beginSearchLocation();
		GPS_OK     = false; 
		NETWORK_OK = false;
		//检查GPS是否开启
		GPS_OK = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		NETWORK_OK = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if(info != null && info.status == GPSINFO.GET_GPS_SUCCESS)
		{
			endSearchLocation(info);
		}
		// GPS is preferred; the network provider and cell lookup are used here only when GPS is
		// off.
		if(GPS_OK)
		{
			// After 15 s run fires GPS_TIME_OUT, unless endSearchLocation has already removed this
			// callback.
			handler.postDelayed(this, 15000);
			for(int i=0;i<20;i++)
			{
				lm.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 
						10, 10, this);
			}
		}
		else if(NETWORK_OK)
		{
			handler.postDelayed(this, 15000);
	    	// The network provider asks for updates with no minimum time or distance, and a cell
	    	// lookup is queued too; whichever answers first reaches endSearchLocation.
	    	lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this); 
			Log.i(tag, "begin search GSM");
			// Without a GSM cell and operator (no SIM, CDMA) there is no cell lookup; the timeout
			// reports the failure.
			if(!canLookUpCell(tm))
				return;
			GsmCellLocation gcl = (GsmCellLocation)tm.getCellLocation();
			int cid = gcl.getCid();
			int lac = gcl.getLac();
			// The first three digits of the network operator string are read as the country code
			// and the rest (two or three digits) as the network code; "46000" gives mcc 460, mnc 0.
			int mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
			// substring(3) keeps every remaining digit, so a 6-digit operator "310260" gives mnc
			// 260.
			int mnc = Integer.valueOf(tm.getNetworkOperator().substring(3));
			GsmAction action = new GsmAction(mcc, mnc, cid, lac);
			GsmResponse response = new GsmResponse();
			Request r = new Request(action, response, Common.GSM_ACTION);
			// The network layer answers through getResult on success or notifyError on failure,
			// both on this activity.
			NetManager.getInstance(this).queue(r, this, this);
		}
		else
		{
			// Neither provider is on: the search ends at once with NO_OPEN_GPS.
			endSearchLocation(new GPSINFO());
		}
	}
	
	/**
	 * 开始定位 -- 供子类继承
	 */
	public void beginSearchLocation()
	{
	}
	
	/**
	 * 结束定位
	 */
	public void endSearchLocation(GPSINFO info)
	{
		// This only cancels the pending timeout; location updates stay registered. An override
		// that skips super leaves the timeout live, so it later reports NO_GET_GPS after a result.
		handler.removeCallbacks(this);
	}
	
	
	/**
	 * Timeout handling for one search, posted 15 s after searchGps starts and run on this
	 * handler's thread. With the network provider enabled the first timeout waits another 15 s on
	 * that provider. Otherwise the first timeout queues a cell lookup, if the phone has a GSM cell
	 * and operator. Any other timeout reports NO_GET_GPS to endSearchLocation.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GPS_TIME_OUT:
					// Example with both providers on: the timeout at 15 s registers the network
					// provider and posts again; the one at 30 s finds isFirst false and reports
					// NO_GET_GPS.
					if(NETWORK_OK && isFirst == true)
					{
						handler.postDelayed(TitleActivity.this, 15000);
						lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, TitleActivity.this); 
						isFirst = false;
					}
					else
					{
						// Reached on the first timeout only when the network provider is off, that
						// is when GPS is on and the network provider is not; a second timeout or a
						// phone with no GSM cell falls through to failure.
						if(isFirst == true && canLookUpCell(tm))
						{
							GsmCellLocation gcl = (GsmCellLocation)tm.getCellLocation();
							int cid = gcl.getCid();
							int lac = gcl.getLac();
							int mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
							int mnc = Integer.valueOf(tm.getNetworkOperator().substring(3));
							GsmAction action = new GsmAction(mcc, mnc, cid, lac);
							GsmResponse response = new GsmResponse();
							Request r = new Request(action, response, Common.GSM_ACTION);
							NetManager.getInstance(TitleActivity.this).queue(r, TitleActivity.this, TitleActivity.this);
							isFirst = false;
						}
						else
						{
							GPSINFO info = new GPSINFO();
							info.status = GPSINFO.NO_GET_GPS;
							endSearchLocation(info);
						}
					}
				default:
					break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the bottom menu and consumes the event; back first closes an open
		// menu, and otherwise keeps its default behaviour.
		if(keyCode ==  KeyEvent.KEYCODE_MENU){
			/*设置Menu显示*/
			if(menu.getVisable() == View.VISIBLE)
			{
				menu.hiddenMenu();
			}
			else if(menu.getVisable() == View.GONE)
			{
				menu.showMenu();
			}
			return false;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			/*返回键隐藏Menu*/
			if(menu.getVisable() == View.VISIBLE)
			{
				menu.hiddenMenu();
				return false;
			}
			else 
			{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Posted with postDelayed; it sends a message so that all timeout decisions are made in
	 * handleMessage.
	 */
	public void run() {
		Message msg = new Message();
		msg.what = GPS_TIME_OUT;
		handler.sendMessage(msg);
	}

	
	@Override
	public void onLocationChanged(Location location) {
		// A fix is written to the database as the last known position before it is reported as
		// success.
		if (location != null) { 
        	Log.v(tag, "longitude:"+location.getLongitude()+"|latitude:"+location.getLatitude());
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			GPSINFO info = new GPSINFO();
			info.laitude = latitude;
			info.longitude = longitude;
			info.status = GPSINFO.GET_GPS_SUCCESS;
			LastGps gps = new LastGps();
			gps.latitude = latitude;
			gps.longitude = longitude;
			LastGps.insertToDb(gps, app.getDbHelper());
			endSearchLocation(info);
        } 
        else{
        	GsmCellLocation gcl = (GsmCellLocation)tm.getCellLocation();
        	int cid = gcl.getCid();
        	int lac = gcl.getLac();
        	int mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
        	int mnc = Integer.valueOf(tm.getNetworkOperator().substring(3, 5));
        	GsmAction action = new GsmAction(mcc, mnc, cid, lac);
        	GsmResponse response = new GsmResponse();
        	Request r = new Request(action, response, Common.GSM_ACTION);
			NetManager.getInstance(this).queue(r, this, this);
        }
	}


	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}



	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	// 处理Gsm定位返回数据
	@Override
	public void getResult(Request params) 
	{
		// Only the cell lookup is handled; other request types finish without calling back.
		int type = params.getType();
		// The response fields hold the coordinates that the network layer filled in for the cell
		// lookup; they are reported as a successful fix.
		switch (type) {
		case Common.GSM_ACTION:
		{
			GsmResponse response = (GsmResponse)params.getResponse();
			GPSINFO info = new GPSINFO();
			info.laitude = response.latitude;
			info.longitude = response.longitude;
			info.status = GPSINFO.GET_GPS_SUCCESS;
			endSearchLocation(info);
		}
			break;
		}
	}


	@Override
	public void notifyError(int errorCode, int type) {
		// Codes 22 to 25 go to the onLogout hook whatever the request type. Any other failure of a
		// cell lookup ends the search with NO_GET_GPS, and remaining failures show the text
		// ErrorMapping gives for the code.
		if (errorCode == 22 || errorCode == 23 || errorCode == 24 || errorCode == 25) {
			onLogout();
		} else if (type == Common.GSM_ACTION) {
			GPSINFO tempinfo = new GPSINFO();
			tempinfo.status = GPSINFO.NO_GET_GPS;
			endSearchLocation(tempinfo);
		} else {
			Toast.makeText(this, ErrorMapping.getInstance().get(Integer.valueOf(errorCode)), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Set in onCreate and read by every cell lookup path.
	 */
	TelephonyManager tm;
	GPSINFO info;
	
	/**
	 * Item views are looked up again from the menu view each time setContentView builds the
	 * layout.
	 */
	private void initMenuClickListener() {
		menu1 = menu.getMenu().findViewById(R.id.menu1);
		menu2 = menu.getMenu().findViewById(R.id.menu2);
		menu3 = menu.getMenu().findViewById(R.id.menu3);
		menu4 = menu.getMenu().findViewById(R.id.menu4);
		menu5 = menu.getMenu().findViewById(R.id.menu5);
		
		menu1.setOnClickListener(menuClickListener);
		menu2.setOnClickListener(menuClickListener);
		menu3.setOnClickListener(menuClickListener);
		menu4.setOnClickListener(menuClickListener);
		menu5.setOnClickListener(menuClickListener);
	}
	
	
	private View.OnClickListener menuClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			switch (id) {
			// Logout clears the user in memory and in the database, returns to IndexActivity with
			// the activities above it cleared unless this is already that screen, then calls the
			// onLogout hook.
			case R.id.menu1://退出登录
				app.setCurrentUser(null);
				User.clearUser(app.getDbHelper());
				if (!TitleActivity.this.tag.equals(IndexActivity.class.getSimpleName())) {
					Intent intent = new Intent(TitleActivity.this,IndexActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				TitleActivity.this.onLogout();
				break;
			case R.id.menu2:
				Intent intent = new Intent(TitleActivity.this,OtherActivity.class);
				TitleActivity.this.startActivity(intent);
				break;
			case R.id.menu3:
				// Home is reached by clearing the activities above IndexActivity, so its existing
				// instance comes back to the top.
				if (!TitleActivity.this.tag.equals(IndexActivity.class.getSimpleName())) {
					intent = new Intent(TitleActivity.this,IndexActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.menu4:
				// A screen is opened only when the current activity is not already that screen, so
				// repeated taps do not stack copies.
				if (!TitleActivity.this.tag.equals(PublishTaskActivity.class.getSimpleName())) {
					intent = new Intent(TitleActivity.this,PublishTaskActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.menu5:
				if (!TitleActivity.this.tag.equals(TaskListActivity.class.getSimpleName())) {
					intent = new Intent(TitleActivity.this,TaskListActivity.class);
					startActivity(intent);
				}
				break;
			}
			//消失掉菜单
			menu.hiddenMenu();
		
		}
		
	};
	
	
	/**
	 * Empty hook, reached from the logout menu item and from error codes 22 to 25; subclasses
	 * override it to react.
	 */
	protected void onLogout() {
	}

	@Override
	public void onClick(View v) {
		// Only the title's left button is handled, and it acts as a back button.
		if (v == titleView.leftButton) {
			finish();
		}
	}
	
}
