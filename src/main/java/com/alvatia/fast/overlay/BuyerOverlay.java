/*
 * Map overlay that draws a marker bitmap, a label-background bitmap and a name at one fixed
 * latitude and longitude. On every draw the position is projected to screen pixels, so the drawing
 * follows panning and zooming.
 */
package com.alvatia.fast.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Projection;

public class BuyerOverlay extends Overlay {
	Bitmap bitmap = null;
	Bitmap bitmapDialog=null;
	double myLat = 0;
	double myLng = 0;
	String buyerName = null;
	Context context=null;

	/**
	 * lat and lng arrive boxed and are unboxed into primitives here, so passing null throws
	 * NullPointerException.
	 */
	public BuyerOverlay(Context context,Bitmap bitmap,Bitmap bitmapDialog, String buyerName, Double lat, Double lng) {
		this.context=context;
		this.bitmap = bitmap;
		this.bitmapDialog=bitmapDialog;
		this.myLat = lat;
		this.myLng = lng;
		this.buyerName = buyerName;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long drawingTime) {
		// Degrees are scaled to integer microdegrees for GeoPoint, e.g. 30.5 becomes 30500000;
		// digits beyond six decimals are truncated.
		GeoPoint gpoint = new GeoPoint((int) (myLat * 1E6), (int) (myLng * 1E6));
		Projection projection = mapView.getProjection();
		Point myPoint = new Point();
		projection.toPixels(gpoint, myPoint);
		// Drawing only on the non-shadow pass keeps the marker from being painted twice per frame.
		if (!shadow) {
			Paint paint = new Paint();
			paint.setARGB(255, 255, 255, 255);
			paint.setAntiAlias(true);
			paint.setFakeBoldText(true);
			canvas.drawBitmap(bitmap, myPoint.x, myPoint.y, paint);
			// The label background sits 15 px left of and 30 px above the marker's top-left
			// corner, and the name's baseline is 13 px above it.
			canvas.drawBitmap(bitmapDialog, myPoint.x-15, myPoint.y-30, paint);
			canvas.drawText(buyerName, myPoint.x-5, myPoint.y-13, paint);
		}

		return super.draw(canvas, mapView, shadow, drawingTime);
	}
}
