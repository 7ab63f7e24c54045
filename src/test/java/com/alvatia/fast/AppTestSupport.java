package com.alvatia.fast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.alvatia.fast.framework.HttpEngine;
import com.alvatia.fast.framework.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * What the job tests share: the stub server (started once) reached through the proxy setting,
 * the permissions a user grants, the phone (id, operator, cell) and its location providers on
 * Robolectric's shadows, and bounded waits that idle the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	public static final String PASSWORD = "123456";
	/**
	 * The same password is used for every stub user; LAC and CID are the fake phone cell.
	 */
	public static final int LAC = 4321, CID = 1234;
	protected static StubServer server;
	protected Application app;

	@Before
	public void setUpDevice() {
		// Static, so one stub serves every test in the run.
		if (server == null) {
			server = StubServer.start(0);
		}
		// HttpURLConnection sends plain HTTP through this proxy, so every address, such as
		// api.taskhub.example, reaches the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		// The operator string is MCC then MNC: 460 and 00.
		shadowOf(tm).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(LAC, CID);
		shadowOf(tm).setCellLocation(cell);
		setProviders(true, true);
	}

	/** Lets the requests still running end here, not in the next test (the app's requests run one after another). */
	@After
	public void drainRequests() {
		drain();
	}

	protected static void drain() {
		// AsyncTasks run one after another, so this one's onPostExecute comes after every request
		// queued before it.
		AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				done.set(true);
			}
		}.execute();
		waitFor(done::get);
	}

	protected static String json(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
			return o.toString();
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	protected void setProviders(boolean gps, boolean network) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	private NetworkInfo network;

	/** The phone's network off (each request then fails at once) or on again. */
	protected void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			// Saves the current info to restore it later. Turn off before on: two offs in a row
			// store null.
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** A GPS fix as the phone reports it to every listener. */
	protected void gpsFix(double latitude, double longitude) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper (running due delayed messages too) until the condition holds, 20 s at most. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each round advances the main looper 50 ms, running due delayed messages, then sleeps so
		// background requests progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the toast with this text. */
	protected static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Starts the activity that the given one started last, with the app's own intent. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		// Fails unless the started activity is exactly the expected class.
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Logs in on the app's login page, as the user would; the stored user is set when it closes. */
	protected void login(String username) {
		AuthrityActivity auth = open(AuthrityActivity.class);
		type(auth, R.id.user_name, username);
		type(auth, R.id.user_password, PASSWORD);
		click(auth, R.id.submitlogin);
		waitFor(auth::isFinishing);
	}

	/** Another user's phone: a call straight to the back end, e.g. to post a task as that user. */
	protected static JSONObject call(String path, String json) {
		try {
			// A null reply (no answer or not 200) fails the parse; any result but "0" fails the
			// test.
			JSONObject reply = new JSONObject(HttpEngine.doPost("http://api.taskhub.example/" + path, json, "POST", 5));
			assertTrue(reply.toString(), reply.getString("result").equals("0"));
			return reply;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Token of another user, logged in on the back end. */
	protected static String token(String username) {
		try {
			return call("user/login", new JSONObject().put("username", username)
					.put("passwd", StringUtils.MD5(PASSWORD)).toString()).getString("token");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** A finger's touch on the view: down, then up (the home's bottom menu reacts to touches). */
	protected static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		// Runs the click listener directly, without touch events.
		v.performClick();
	}
}
