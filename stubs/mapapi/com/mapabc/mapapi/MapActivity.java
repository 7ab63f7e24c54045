// Stand-in for the map SDK (com.mapabc.mapapi), written from the app's calls; not the real SDK.
package com.mapabc.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
