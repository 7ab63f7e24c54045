/*
 * Tests how the app finds the phone's position. With only the network provider on, the publish
 * page takes its position from a cell look-up, and a cell the look-up cannot resolve leaves the
 * page in the NO_GET_GPS state. Every GPS fix overwrites the stored last position. Searches
 * started from an answered task's map tab report no position without a SIM or on a CDMA phone, and
 * each search ends once: a fix stops the network round and no cell look-up overwrites it.
 */
package com.alvatia.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.alvatia.fast.base.TitleActivity.GPSINFO;
import com.alvatia.fast.data.LastGps;
import com.alvatia.fast.db.BaJieDBHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** With only network location the phone's cell gives the position; every GPS fix is kept. */
public class PositionJobTest extends AppTestSupport {

	@Test
	public void cellLookupGivesThePositionWhenGpsIsOff() {
		// GPS off, network on: the cell look-up is the only source.
		setProviders(false, true);
		IndexActivity home = open(IndexActivity.class);
		tap(home, R.id.menu_left2);
		PublishTaskActivity publish = follow(home, PublishTaskActivity.class);
		waitFor(() -> text(publish, R.id.gps_address).equals("北京市,北京市,"));
		assertEquals(GPSINFO.GET_GPS_SUCCESS, publish.info.status);
		assertEquals(39.9288, publish.info.laitude, 1e-6);
		assertEquals(116.4160, publish.info.longitude, 1e-6);

		// A cell with LAC 1111 and CID 2222, which the look-up is expected not to resolve.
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
		// Nothing is stored before the first fix.
		assertNull(LastGps.getLastGps(db));
		gpsFix(31.2317, 121.4846);
		assertEquals(31.2317, LastGps.getLastGps(db).latitude, 1e-6);
		// A second passes before the next fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the phone's next fix
		gpsFix(22.5333, 113.9304);
		LastGps last = LastGps.getLastGps(db);
		assertEquals(22.5333, last.latitude, 1e-6);
		assertEquals(113.9304, last.longitude, 1e-6);
	}

	/** An answered task as its worker opens it from the home; a click on its map tab starts a search. */
	private SellerTaskActivity answered(String n) {
		// Sets up a task with its answer through WorkerTaskJobTest and opens it, from the home, as
		// the worker "w6work" plus n; t[2] is what fromHome needs to find it.
		String[] t = WorkerTaskJobTest.answered(n, "w14任务" + n, 1500);
		login("w6work" + n);
		return WorkerTaskJobTest.fromHome(t[2]);
	}

	/**
	 * Runs the main looper's delayed tasks for the given time so the search's timeouts fire.
	 */
	private static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void withoutSimOrOnCdmaTheSearchReportsNoPosition() {
		SellerTaskActivity st = answered("7");
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// The empty operator stands for no SIM; the second pass also gives the phone a CDMA cell.
		for (String operator : new String[] { "", "46003" }) { // no SIM, then a CDMA phone
			phone.setNetworkOperator(operator);
			if (!operator.isEmpty()) {
				phone.setCellLocation(new CdmaCellLocation());
			}
			for (boolean gps : new boolean[] { false, true }) { // the cell read at the start, or at the first timeout
				// Exactly one provider is on in each pass, so the search either starts from the
				// network or falls to it after the GPS wait.
				setProviders(gps, !gps);
				// Cleared so the toast check sees only this pass.
				ShadowToast.reset();
				PublishTaskActivity publish = open(PublishTaskActivity.class);
				click(st, R.id.chat_img);
				// 31 seconds lets the GPS wait and then the network wait both run out.
				later(31);
				assertEquals(publish.getString(R.string.location_error), text(publish, R.id.gps_address));
				assertTrue(ShadowToast.showedToast("没有获取到GPS"));
			}
		}
	}

	@Test
	public void everySearchEndsOnce() {
		SellerTaskActivity st = answered("8");
		PublishTaskActivity publish = open(PublishTaskActivity.class);
		click(st, R.id.chat_img);
		later(31); // no fix from GPS, then none from the network
		assertEquals(publish.getString(R.string.location_error), text(publish, R.id.gps_address));
		assertTrue(ShadowToast.showedToast("没有获取到GPS"));

		// A second search from the same screen; this time a fix arrives within it.
		click(st, R.id.chat_img); // a fix: no network round after it
		gpsFix(31.2317, 121.4846);
		later(16);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Sixteen seconds after the fix, the task screen must not be listening to the network
		// provider.
		assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(st));

		setProviders(true, false); // a fix: no cell look-up replaces it
		PublishTaskActivity fixed = open(PublishTaskActivity.class);
		gpsFix(22.5333, 113.9304);
		later(16);
		// The later check shows the fix still stands after all queued work has run.
		drain();
		assertEquals(22.5333, fixed.info.laitude, 1e-6);

		setProviders(false, false); // neither on: said at once
		// With neither provider on, the page says so as soon as it opens, without waiting.
		assertEquals(publish.getString(R.string.you_not_open_gps), text(open(PublishTaskActivity.class), R.id.gps_address));
	}
}
