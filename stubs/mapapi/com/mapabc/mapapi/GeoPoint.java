// Stand-in for the map SDK (com.mapabc.mapapi), written from the app's calls; not the real SDK.
package com.mapabc.mapapi;

/** A point in microdegrees (degrees * 1E6), latitude first. */
public class GeoPoint {
	private final long latitudeE6;
	private final long longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this((long) latitudeE6, (long) longitudeE6);
	}

	public GeoPoint(long latitudeE6, long longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return (int) latitudeE6;
	}

	public int getLongitudeE6() {
		return (int) longitudeE6;
	}
}
