package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.alvatia.fast.base.TitleActivity.GPSINFO;
import com.alvatia.fast.data.LastGps;
import com.alvatia.fast.db.BaJieDBHelper;

import java.time.Duration;

import org.junit.Test;

/** Job 14: with only network location the phone's cell gives the position; every GPS fix is kept. */
public class PositionJobTest extends AppTestSupport {

	@Test
	public void cellLookupGivesThePositionWhenGpsIsOff() {
		setProviders(false, true);
		IndexActivity home = open(IndexActivity.class);
		tap(home, R.id.menu_left2);
		PublishTaskActivity publish = follow(home, PublishTaskActivity.class);
		waitFor(() -> text(publish, R.id.gps_address).equals("北京市,北京市,"));
		assertEquals(GPSINFO.GET_GPS_SUCCESS, publish.info.status);
		assertEquals(39.9288, publish.info.laitude, 1e-6);
		assertEquals(116.4160, publish.info.longitude, 1e-6);

		GsmCellLocation other = new GsmCellLocation();
		other.setLacAndCid(1111, 2222);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(other);
		PublishTaskActivity lost = open(PublishTaskActivity.class);
		waitFor(() -> lost.info != null);
		assertEquals(GPSINFO.NO_GET_GPS, lost.info.status);
		assertEquals(lost.getString(R.string.location_error), text(lost, R.id.gps_address));
	}

	@Test
	public void everyGpsFixIsStoredAsTheLastPosition() {
		BaJieDBHelper db = ((FastApplication) app).getDbHelper();
		open(PublishTaskActivity.class);
		assertNull(LastGps.getLastGps(db));
		gpsFix(31.2317, 121.4846);
		assertEquals(31.2317, LastGps.getLastGps(db).latitude, 1e-6);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the phone's next fix
		gpsFix(22.5333, 113.9304);
		LastGps last = LastGps.getLastGps(db);
		assertEquals(22.5333, last.latitude, 1e-6);
		assertEquals(113.9304, last.longitude, 1e-6);
	}
}
