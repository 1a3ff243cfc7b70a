// Stand-in for the Google Maps v1 library (not served): positions to screen pixels, in the
// Web Mercator projection (256-pixel tiles) around the MapView's centre.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null)
			out = new Point();
		double[] p = monde(point), c = monde(mapView.getMapCenter());
		out.set((int) Math.round(p[0] - c[0]) + mapView.getWidth() / 2, (int) Math.round(p[1] - c[1]) + mapView.getHeight() / 2);
		return out;
	}

	private double[] monde(GeoPoint point) {
		double taille = 256 * Math.pow(2, mapView.getZoomLevel());
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		return new double[] { (point.getLongitudeE6() / 1E6 + 180) / 360 * taille,
				(1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * taille };
	}
}
