/*
 * Checks what GeoLoc does when a network fix arrives. It sends the position to
 * getUserLocation.php, posts a notification for each offer of the shops near it, and saves those
 * offers, one per line, in svg_code_promo.txt. fix sets up the providers, builds GeoLoc, runs the
 * given steps on it, then delivers the fix. The tests then wait on the server's requests, the
 * notifications or the worker thread, and sansRien covers the cases where nothing may appear.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.android.R;
import com.obmelor.mobile87.AvecServeur;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OffresParPositionTest extends AvecServeur {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The file where offers found near a fix are saved; its absence shows nothing was saved.
	 */
	private final File svg = new File(app.getFilesDir(), "svg_code_promo.txt");

	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/** A phone with GPS off and network location on: GeoLoc resumes, the user takes the steps given, then the network gives a fix. */
	@SafeVarargs
	private void fix(double lat, double lng, Consumer<GeoLoc>... etapes) {
		// GPS off and network on make the network the source GeoLoc listens to, unless a step
		// changes it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		GeoLoc geo = Robolectric.buildActivity(GeoLoc.class).setup().get();
		for (Consumer<GeoLoc> etape : etapes)
			etape.accept(geo);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners registered on the manager.
		shadowOf(lm).simulateLocation(l);
	}

	private List<Notification> notifs() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void sansRien() throws Exception {
		// With nothing meant to happen there is no event to wait for, so a fixed pause lets the
		// worker finish, and idling runs what it posted to the main thread.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifs().size());
		assertFalse(svg.exists());
	}

	@Test
	public void unFixPresDeDeuxBoutiquesDonneUneNotificationParOffre() throws Exception {
		fix(50.849, 4.356);
		// The two shops near this fix have three offers between them, one notification each.
		attendre(() -> notifs().size() == 3);
		// The saved file is read only once no thread is running code of the listener's anonymous
		// worker class.
		attendre(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream) // the worker that posted the fix has ended
				.noneMatch(e -> e.getClassName().equals(GeoLoc.class.getName() + "$MyLocationListener$1")));
		assertEquals("4.356", serveur.recus("getUserLocation.php").get(0).champs.get("longitude"));
		Notification sport = notifs().stream().filter(n -> n.tickerText.toString().contains("COURSE30")).findFirst().get();
		assertEquals("La boutique Sport & Forme Étoile située 3 place de l'Étoile\nvous envoie un code promo (COURSE30)", sport.tickerText.toString());
		// Sending the notification's PendingIntent starts an activity through the application; its
		// intent is then used to build ShowPromoCode.
		sport.contentIntent.send();
		Intent ouvert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity promo = Robolectric.buildActivity(ShowPromoCode.class, ouvert).setup().get();
		assertEquals("Sport & Forme Étoile", ((TextView) promo.findViewById(R.id.text_nom_boutique)).getText().toString());
		// Index 8 of result_array carries the promo code.
		assertEquals("COURSE30", ouvert.getStringArrayExtra("result_array")[8]);
		List<String> lignes = Files.readAllLines(svg.toPath());
		// Each line holds one offer's fields joined by "_#_#_", with text kept as the server sent
		// it, HTML entity included.
		assertEquals(3, lignes.size());
		assertTrue(lignes.get(0).startsWith("Martin Grand-Place_#_#_5 rue de la Colline_#_#_1000_#_#_Bruxelles_#_#_"));
		assertTrue(lignes.get(1).contains("_#_#_bc102.png_#_#_BUCHE15_#_#_martin.png_#_#_2026-12-31_#_#_15_#_#_B&#251;che"));
	}

	@Test
	public void gpsAllumeEtChoisiAvantLeFixDuReseau() {
		fix(50.849, 4.356, geo -> {
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // from the quick settings, the screen still shown
			// The user picks GPS from the menu before the network fix, yet the fix still gives one
			// request with its own latitude.
			shadowOf(geo).clickMenuItem(R.id.item_source_gps);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(lm.getProviders(true).indexOf("gps"));
		});
		attendre(() -> serveur.recus("getUserLocation.php").size() == 1);
		assertEquals("50.849", serveur.recus("getUserLocation.php").get(0).champs.get("latitude"));
	}

	@Test
	public void loinDeToutAucuneNotification() throws Exception {
		fix(48.8566, 2.3522);
		attendre(() -> serveur.recus("getUserLocation.php").size() == 1);
		sansRien();
	}

	@Test
	public void serveurArreteAucuneNotificationEtRienDEnregistre() throws Exception {
		// With the server stopped there is no request to wait for, so the pause in sansRien is the
		// only wait.
		serveur.arreter();
		fix(50.849, 4.356);
		sansRien();
	}
}
