// Stand-in for the map SDK (com.mapabc.mapapi), written from the app's calls; not the real SDK.
package com.mapabc.mapapi;

import android.graphics.Canvas;

/** Something drawn over the map; MapView calls draw for the shadow pass, then the normal pass. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
