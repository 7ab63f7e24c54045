/*
 * Callback pair for a location search: a start signal, then a TitleActivity.GPSINFO result.
 */
package com.alvatia.fast.inter;

import com.alvatia.fast.base.TitleActivity;

/**
 * gps定位结束的通知
 *
 */
public interface GpsNotificator {
	void beginSearchLocation();
	void endSearchLocation(TitleActivity.GPSINFO info);
}
