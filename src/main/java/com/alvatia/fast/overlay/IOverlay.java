/*
 * Map overlay that draws the user's own position: a marker bitmap, a label-background bitmap and
 * the fixed text "你", projected from latitude and longitude to pixels on each draw.
 */
package com.alvatia.fast.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Projection;

public class IOverlay extends Overlay {
	Bitmap bitmap = null;
	Bitmap bitmapDialog=null;
	double myLat = 0;
	double myLng = 0;

	public IOverlay(Bitmap bitmap,Bitmap bitmapDialog, Double lat, Double lng) {
		this.bitmap = bitmap;
		this.bitmapDialog=bitmapDialog;
		this.myLat = lat;
		this.myLng = lng;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long drawingTime) {
		// Degrees times 1E6, truncated to int, e.g. 30.5 becomes 30500000.
		GeoPoint gpoint = new GeoPoint((int) (myLat * 1E6), (int) (myLng * 1E6));
		Projection projection = mapView.getProjection();
		Point myPoint = new Point();
		projection.toPixels(gpoint, myPoint);
		// Only the non-shadow pass draws, so nothing is painted twice.
		if (!shadow) {
			Paint paint = new Paint();
			paint.setARGB(255, 255, 255, 255);
			paint.setAntiAlias(true);
			paint.setFakeBoldText(true);
			canvas.drawBitmap(bitmap, myPoint.x, myPoint.y, paint);
			// Unlike BuyerOverlay, the label background is aligned with the marker's x and the
			// text starts 6 px to its right.
			canvas.drawBitmap(bitmapDialog, myPoint.x, myPoint.y-30, paint);
			canvas.drawText("你", myPoint.x+6, myPoint.y-13, paint);
		}

		return super.draw(canvas, mapView, shadow, drawingTime);
	}
}
