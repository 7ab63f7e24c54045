/*
 * Base activity for map screens that builds each screen's frame and finds the device's position.
 * The frame is a title bar and the screen's layout, with a bottom menu laid over them. The
 * position search tries GPS first, then the network provider, then a cell lookup sent through
 * NetManager, and each stage gets a 15 second timer. searchGps registers this object as the
 * location listener and posts it as the timer Runnable, and run hands the timeout to handler,
 * which either tries the next stage or reports failure. A fix from onLocationChanged, or a cell
 * result through getResult or notifyError, ends in endSearchLocation, which cancels both the
 * updates and the timer. onCreate must run before setContentView and searchGps before
 * endSearchLocation, because they set up inflater, titleView, menu, tm and lm.
 */
package com.alvatia.fast.base;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mapabc.mapapi.MapActivity;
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

public class FastMapActivity extends MapActivity implements GpsNotificator,
		Runnable, LocationListener, NetObserver, OnClickListener {
	protected LayoutInflater inflater;
	/**
	 * Simple name of the runtime subclass, for example "TaskListActivity", so log lines and the
	 * menu's same-screen checks name the concrete screen.
	 */
	protected String tag = getClass().getSimpleName();
	protected TitleView titleView;
	protected RelativeLayout screen;
	protected LinearLayout screenLinear;
	protected MenuView menu;
	protected FastApplication app;
	protected ProcessDialog proDialog = null;
	protected ErrorMapping error = null;
	/**
	 * The five menu item views are looked up again on every setContentView call.
	 */
	protected View menu1;// 退出
	protected View menu2;// 常用工具
	protected View menu3;// 发现任务
	protected View menu4;// 发表任务
	protected View menu5;// 任务列表
	/**
	 * True until the first timeout has used its single fallback; searchGps resets it for each new
	 * search.
	 */
	protected boolean isFirst = true;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The what code that run sends and handleMessage matches.
	 */
	public static final int GPS_TIME_OUT = 57854;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The cast throws ClassCastException unless the app's Application class is
		// FastApplication.
		app = (FastApplication) getApplication();
		inflater = LayoutInflater.from(this);
		titleView = new TitleView(inflater.inflate(R.layout.titleview_layout,
				null));
		// Fixes the title bar at 52 dp, converted to pixels for this screen's density.
		titleView.getContentView().setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtils
						.dip2px(this, 52)));
		menu = new MenuView(inflater.inflate(R.layout.menu, null));
		// Every cell lookup in this class reads tm, so it is set here before any search can start.
		if (tm == null)
			tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		proDialog = new ProcessDialog(this, R.style.Theme_CustomDialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// lm stays null if searchGps never ran; removing the callbacks keeps a pending timeout
		// from firing after destroy.
		if (lm != null)
			lm.removeUpdates(this);
		if (handler != null)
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

	@Override
	public void setContentView(int viewid) {
		// Reused containers are emptied first, so the title view and menu, which can have only one
		// parent, can be added again without IllegalStateException.
		if (screen != null) {
			screen.removeAllViews();
		} else {
			screen = new RelativeLayout(this);
			screen.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		if (screenLinear != null) {
			screenLinear.removeAllViews();
		} else {
			screenLinear = new LinearLayout(this);
			screenLinear.setOrientation(LinearLayout.VERTICAL);
			screenLinear.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		View userView = inflater.inflate(viewid, null);
		// Title first, then the layout filling the rest of the vertical column.
		screenLinear.addView(titleView.getContentView());
		screenLinear.addView(userView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		screen.addView(screenLinear);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pins the menu to the bottom, drawn over the content.
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		screen.addView(menu.getMenu(), p);
		// The menu starts hidden; the MENU key toggles it.
		menu.hiddenMenu();
		initMenuClickListener();
		// The superclass receives the wrapper, not the raw layout id.
		super.setContentView(screen);
		// The title's left button goes to onClick, which finishes the activity.
		titleView.setLeftButtonOnClickListener(this);
	}

	private LocationManager lm;
	TitleActivity.GPSINFO info;
	TelephonyManager tm;

	/**
	 * Provider-enabled flags captured by searchGps; handleMessage reads NETWORK_OK to decide on a
	 * retry.
	 */
	boolean GPS_OK = false;
	boolean NETWORK_OK = false;

	/**
	 * Starts a search. GPS is used if it is enabled, and the network provider only when GPS is
	 * off. If both are off, nothing is registered and no timer is posted.
	 */
	public void searchGps() {
		isFirst = true;
		if (lm == null)
			lm = (LocationManager) this
					.getSystemService(LOCATION_SERVICE);
		beginSearchLocation();
		GPS_OK = false;
		NETWORK_OK = false;
		GPS_OK = lm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		NETWORK_OK = lm
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

		if (info != null
				&& info.status == TitleActivity.GPSINFO.GET_GPS_SUCCESS) {
			endSearchLocation(info);
		}

		if (GPS_OK) {
			// run fires once after 15000 ms unless endSearchLocation removes it first.
			handler.postDelayed(this, 15 * 1000);
			for (int i = 0; i < 20; i++) {
				lm.requestLocationUpdates(
						android.location.LocationManager.GPS_PROVIDER, 10, 10,
						this);
			}
		} else if (NETWORK_OK) {
			handler.postDelayed(this, 15 * 1000);
			// Zero time and distance ask for updates as soon as the provider has any fix.
			lm.requestLocationUpdates(
					android.location.LocationManager.NETWORK_PROVIDER, 0, 0,
					this);

			// Without a cell to look up, the timeout reports the failure.
			if (!TitleActivity.canLookUpCell(tm))
				return;
			GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
			int cid = gcl.getCid();
			int lac = gcl.getLac();
			// The operator string holds the country code in its first three characters and the
			// network code after them; for example "31026" gives mcc 310 and mnc 26.
			int mcc = Integer.valueOf(tm.getNetworkOperator().substring(0, 3));
			int mnc = Integer.valueOf(tm.getNetworkOperator().substring(3));
			GsmAction action = new GsmAction(mcc, mnc, cid, lac);
			GsmResponse response = new GsmResponse();
			Request r = new Request(action, response, Common.GSM_ACTION);
			// The answer comes back through getResult, or through notifyError with type
			// GSM_ACTION; both end the search.
			NetManager.getInstance(this).queue(r, this, this);
		}
	}

	/**
	 * Built while the activity is constructed, so it uses that thread's looper and the timeout
	 * steps run there. With GPS and the network provider both on, the first timeout adds network
	 * updates and the second reports failure.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GPS_TIME_OUT:
				// On the first timeout the network provider is retried once with a new 15 second
				// timer; the next timeout reports failure with status 0.
				if (NETWORK_OK && isFirst) {
					handler.postDelayed(FastMapActivity.this, 15 * 1000);
					lm.requestLocationUpdates(
							android.location.LocationManager.NETWORK_PROVIDER,
							0, 0, FastMapActivity.this);
					isFirst = false;
				} else {
					// Without a network provider, the first timeout queues one cell lookup if the
					// phone has a GSM cell and operator; otherwise it reports failure with status 0.
					if (isFirst && TitleActivity.canLookUpCell(tm)) {
						GsmCellLocation gcl = (GsmCellLocation) tm
								.getCellLocation();
						int cid = gcl.getCid();
						int lac = gcl.getLac();
						int mcc = Integer.valueOf(tm.getNetworkOperator()
								.substring(0, 3));
						int mnc = Integer.valueOf(tm.getNetworkOperator()
								.substring(3));
						GsmAction action = new GsmAction(mcc, mnc, cid, lac);
						GsmResponse response = new GsmResponse();
						Request r = new Request(action, response,
								Common.GSM_ACTION);
						NetManager.getInstance(FastMapActivity.this).queue(r,
								FastMapActivity.this, FastMapActivity.this);
						isFirst = false;
					} else {
						TitleActivity.GPSINFO info = new TitleActivity.GPSINFO();
						info.status = TitleActivity.GPSINFO.NO_GET_GPS;
						endSearchLocation(info);
					}
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Hook for subclasses, called at the start of each searchGps; empty here.
	 */
	@Override
	public void beginSearchLocation() {
	}

	/**
	 * The info argument is ignored here; subclasses may override to use the result.
	 */
	@Override
	public void endSearchLocation(TitleActivity.GPSINFO info) {
		// Stops all updates for this listener and the timer; lm must already be set by
		// searchGps, or this throws.
		lm.removeUpdates(this);
		handler.removeCallbacks(this);
	}

	/**
	 * Only sends GPS_TIME_OUT, so the fallback logic runs inside handleMessage.
	 */
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = GPS_TIME_OUT;
		handler.sendMessage(msg);
	}

	@Override
	public void onLocationChanged(Location location) {
		// A real fix is saved as the last known position in the database before the search ends.
		if (location != null) {
			Log.v(this.tag, "longitude:" + location.getLongitude()
					+ "|latitude:" + location.getLatitude());
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			TitleActivity.GPSINFO info = new TitleActivity.GPSINFO();
			// Written to the field name laitude as it is declared in GPSINFO.
			info.laitude = latitude;
			info.longitude = longitude;
			info.status = TitleActivity.GPSINFO.GET_GPS_SUCCESS;
			LastGps gps = new LastGps();
			gps.latitude = latitude;
			gps.longitude = longitude;
			LastGps.insertToDb(gps, app.getDbHelper());
			endSearchLocation(info);
		} else {
			// With no location object, this falls back to a cell lookup through NetManager.
			GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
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

	@Override
	public void getResult(Request params) {
		// Only GSM_ACTION is handled; the response's coordinates are reported as a success.
		int type = params.getType();
		switch (type) {
		case Common.GSM_ACTION:
			GsmResponse response = (GsmResponse) params.getResponse();
			TitleActivity.GPSINFO info = new TitleActivity.GPSINFO();
			info.laitude = response.latitude;
			info.longitude = response.longitude;
			info.status = TitleActivity.GPSINFO.GET_GPS_SUCCESS;
			endSearchLocation(info);
			break;

		default:
			break;
		}
	}

	@Override
	public void notifyError(int errorCode, int type) {
		// These four codes end the session through onLogout and show no toast.
		if (errorCode == 22
				|| errorCode == 23
				|| errorCode == 24
				|| errorCode == 25) {
			onLogout();
			return;
		}
		// A failed cell lookup still ends the search with NO_GET_GPS, so the updates and the timer
		// stop; other errors show the ErrorMapping text.
		if (type == Common.GSM_ACTION) {
			TitleActivity.GPSINFO tempinfo = new TitleActivity.GPSINFO();
			tempinfo.status = TitleActivity.GPSINFO.NO_GET_GPS;
			endSearchLocation(tempinfo);
		} else {
			Toast.makeText(this, ErrorMapping.getInstance().get(errorCode),
					Toast.LENGTH_LONG).show();
			Log.e(tag, "errorCode:" + errorCode);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Toggles between VISIBLE and GONE; any other visibility is left as it is. Returning false
		// skips the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menu.getVisable() == View.VISIBLE) {
				menu.hiddenMenu();
			} else if (menu.getVisable() == View.GONE) {
				menu.showMenu();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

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

	/**
	 * Shared by all five menu items; after any click the menu is hidden.
	 */
	private OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.menu1: // 退出
				// Logging out clears both the in-memory user and the stored user, then returns to
				// IndexActivity unless this is that screen. onLogout runs in both cases.
				app.setCurrentUser(null);
				User.clearUser(app.getDbHelper());
				if (!tag.equals(IndexActivity.class.getSimpleName())) {
					Intent intent = new Intent(FastMapActivity.this,
							IndexActivity.class);
					// CLEAR_TOP removes the activities above an existing IndexActivity instead of
					// stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}

				onLogout();
				break;
			case R.id.menu2: // 常用工具
				Intent intent2 = new Intent(FastMapActivity.this,
						OtherActivity.class);
				startActivity(intent2);
				break;
			case R.id.menu3: // 发现任务
				if (!tag.equals(IndexActivity.class.getSimpleName())) {
					Intent intent3 = new Intent(FastMapActivity.this,
							IndexActivity.class);
					intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent3);
					finish();
				}
				break;
			case R.id.menu4: // 发表任务
				// No flags are set, so a new PublishTaskActivity goes on top of this one.
				if (!tag.equals(PublishTaskActivity.class.getSimpleName())) {
					Intent intent4 = new Intent(FastMapActivity.this,
							PublishTaskActivity.class);
					startActivity(intent4);
				}
				break;
			case R.id.menu5: // 任务列表
				if (!tag.equals(TaskListActivity.class.getSimpleName())) {
					Intent intent5 = new Intent(FastMapActivity.this,
							TaskListActivity.class);
					startActivity(intent5);
				}
				break;

			default:
				break;
			}
			menu.hiddenMenu();
		}
	};

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Hook for subclasses, run after the logout menu item and on the four session error codes;
	 * empty here.
	 */
	protected void onLogout() {

	}
}
