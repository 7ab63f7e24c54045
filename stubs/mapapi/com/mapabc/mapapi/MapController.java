// Stand-in for the map SDK (com.mapabc.mapapi), written from the app's calls; not the real SDK.
package com.mapabc.mapapi;

/** Moves the map's centre and zoom (no animation: animateTo jumps). */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		changed();
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		changed();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	private void changed() {
		mapView.requestLayout();
		mapView.invalidate();
	}
}
