// Stand-in for the Google Maps v1 library (not served): moves its MapView's centre and zoom.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint centre) {
		mapView.centre = centre;
		mapView.invalidate();
	}

	/** Zoom levels 1 to 21, as the library's; gives the level kept. */
	public int setZoom(int zoom) {
		mapView.zoom = Math.max(1, Math.min(21, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}
}
