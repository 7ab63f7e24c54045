// Stand-in for the map SDK (com.mapabc.mapapi), written from the app's calls; not the real SDK.
package com.mapabc.mapapi;

import android.graphics.Point;

/**
 * Linear projection around the map centre: 256 * 2^zoom / 360 pixels per degree,
 * x grows eastwards, y grows southwards.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.center;
		double perDegree = 256.0 * Math.pow(2, mapView.zoom) / 360.0;
		double dLng = (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6;
		double dLat = (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + dLng * perDegree);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - dLat * perDegree);
		return out;
	}
}
