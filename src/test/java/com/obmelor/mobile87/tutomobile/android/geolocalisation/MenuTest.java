/*
 * Drives GeoLoc's options menu on one activity through exit, location source and logout. Each step
 * relies on the state left by the step before it, such as the enabled providers and the posted
 * notification.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.facebook.android.R;
import com.obmelor.mobile87.HomeScreen;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	static AlertDialog alerte() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper runs what the click posted before the next assertion.
	 */
	static void cliquer(int bouton) {
		alerte().getButton(bouton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuPrincipal() throws Exception {
		GeoLoc geo = Robolectric.buildActivity(GeoLoc.class).setup().get();
		ShadowActivity ecran = shadowOf(geo);
		ecran.clickMenuItem(R.id.item_exit);
		assertEquals(geo.getString(R.string.Sur_de_quitter), shadowOf(alerte()).getMessage());
		cliquer(AlertDialog.BUTTON_NEGATIVE);
		// Declining leaves the process alive; confirming kills it, which ShadowProcess records
		// without ending the test.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		ecran.clickMenuItem(R.id.item_exit);
		cliquer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		LocationManager lm = (LocationManager) geo.getSystemService(Context.LOCATION_SERVICE);
		NotificationManager nm = (NotificationManager) geo.getSystemService(Context.NOTIFICATION_SERVICE);
		// With GPS off, choosing the GPS source first shows a warning, whose positive button opens
		// the location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ecran.clickMenuItem(R.id.item_source_gps);
		assertEquals(geo.getString(R.string.alert_gps_inactif), shadowOf(alerte()).getMessage());
		cliquer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ecran.getNextStartedActivity().getAction());
		ecran.clickMenuItem(R.id.item_source_gps);
		cliquer(AlertDialog.BUTTON_NEGATIVE);
		// Declining instead lists the enabled providers, here only the passive one.
		assertEquals("[passive]", Arrays.toString(shadowOf(alerte()).getItems()));

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ecran.clickMenuItem(R.id.item_source_gps);
		List<CharSequence> sources = Arrays.asList(shadowOf(alerte()).getItems());
		// The index is looked up by name, since the test does not fix the order of the enabled
		// providers.
		shadowOf(alerte()).clickOnItem(sources.indexOf("gps"));
		// Choosing gps posts notification 1, whose intent reopens GeoLoc; choosing passive removes
		// it.
		assertEquals(GeoLoc.class.getName(), shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
		ecran.clickMenuItem(R.id.item_source_gps);
		shadowOf(alerte()).clickOnItem(sources.indexOf("passive"));
		assertNull(shadowOf(nm).getNotification(1));

		File fichier = new File(geo.getFilesDir(), "connection_datas.txt");
		// createNewFile returns true only when the file did not exist, so the deletion seen next
		// is logout's; logout also finishes GeoLoc and opens HomeScreen.
		assertTrue(fichier.createNewFile());
		ecran.clickMenuItem(R.id.item_logout);
		assertFalse(fichier.exists());
		assertTrue(geo.isFinishing());
		assertEquals(HomeScreen.class.getName(), ecran.getNextStartedActivity().getComponent().getClassName());
	}
}
