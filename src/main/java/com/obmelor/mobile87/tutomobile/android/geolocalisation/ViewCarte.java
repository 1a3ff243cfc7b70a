/*
 * Reads the shop position ("Latitude", "Longitude"), the user position ("Latitude2", "Longitude2")
 * and the shop address from the extras. The two positions become GeoPoints, and the map centres on
 * the shop with a Marqueur overlay for each. The user's address is looked up by reverse geocoding
 * during onCreate, so the screen waits for that lookup.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.android.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.List;

// La carte centrée sur la boutique, la boutique et l'utilisateur marqués, l'adresse de la boutique et celle de l'utilisateur
public class ViewCarte extends MapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapping);
		// A missing coordinate extra reads as 0.0.
		Bundle extras = getIntent().getExtras();
		GeoPoint boutique = point(extras.getDouble("Latitude"), extras.getDouble("Longitude"));
		GeoPoint utilisateur = point(extras.getDouble("Latitude2"), extras.getDouble("Longitude2"));

		MapView mapView = (MapView) findViewById(R.id.mapview);
		MapController mc = mapView.getController();
		mc.setCenter(boutique);
		// Zoom level 14 is fixed, whatever the distance between the two points.
		mc.setZoom(14);
		mapView.getOverlays().add(new Marqueur(boutique, Color.RED));
		// Overlays are drawn in list order, so the blue user dot is drawn over the red shop dot
		// where they overlap.
		mapView.getOverlays().add(new Marqueur(utilisateur, Color.BLUE));

		((TextView) findViewById(R.id.adresse)).setText(getString(R.string.adresse_arrivee) + " " + extras.getString("Adresse"));
		((TextView) findViewById(R.id.adresse_actuelle)).setText(getString(R.string.adresse_actuelle) + " "
				+ afficherAdresse(extras.getDouble("Latitude2"), extras.getDouble("Longitude2")));
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; no route is drawn here.
		return false;
	}

	private GeoPoint point(double latitude, double longitude) {
		// GeoPoint takes microdegrees, so 1.5 becomes 1500000; the int cast truncates rather than
		// rounds.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	// L'adresse de la position, comme GeoLoc l'écrit : "ligne d'adresse, code postal localité"
	private String afficherAdresse(double latitude, double longitude) {
		String myaddress = "";
		Geocoder geo = new Geocoder(this);
		try {
			List<Address> adresses = geo.getFromLocation(latitude, longitude, 1);
			// Anything other than exactly one result leaves the address as an empty string.
			if (adresses != null && adresses.size() == 1) {
				Address adresse = adresses.get(0);
				myaddress = String.format("%s, %s %s", adresse.getAddressLine(0), adresse.getPostalCode(), adresse.getLocality());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myaddress;
	}

	// Un point de couleur sur la position
	private class Marqueur extends Overlay {
		private final GeoPoint position;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * Each marker owns its Paint, so the two colours do not interfere.
		 */
		Marqueur(GeoPoint position, int couleur) {
			this.position = position;
			paint.setColor(couleur);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// The pixel position is recomputed on every draw, so the dot follows panning and
			// zooming.
			Point p = mapView.getProjection().toPixels(position, null);
			// The dot has a 10-pixel radius, drawn at the same spot in both the shadow and normal
			// passes.
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}
}
