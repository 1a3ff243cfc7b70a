/*
 * Opens single screens and the location notification service in Robolectric and checks what each
 * shows or does right after setup. The screens covered are About, the sector and product spinners,
 * the video view, and the connection, no-survey and after-survey screens. Each test stands alone.
 * The shared helper texte reads the first child of the layout root, so it only fits screens whose
 * layout starts with a TextView.
 */
package com.obmelor.mobile87;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.android.R;
import com.obmelor.mobile87.google.zxing.client.android.ConnectPage;
import com.obmelor.mobile87.google.zxing.client.android.NoSondageView;
import com.obmelor.mobile87.google.zxing.client.android.ShowAfterSondage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens and the service that are opened directly. */
@RunWith(RobolectricTestRunner.class)
public class EcransSimplesTest {

	@Test
	public void aProposMontreSesTroisTextes() {
		Activity a = Robolectric.setupActivity(About.class);
		assertEquals(a.getString(R.string.a_propos), ((TextView) a.findViewById(R.id.text_apropos)).getText().toString());
		assertEquals(a.getString(R.string.about_us), ((TextView) a.findViewById(R.id.text_apropos2)).getText().toString());
		assertEquals(a.getString(R.string.lien), ((TextView) a.findViewById(R.id.text_apropos3)).getText().toString());
	}

	@Test
	public void rechercheProduitSuitLeSecteurChoisi() {
		Activity a = Robolectric.setupActivity(SearchProduct.class);
		Spinner activite = a.findViewById(R.id.spinner_search_product_activite);
		Spinner produit = a.findViewById(R.id.spinner_search_product_produit);
		// Choosing sector index 3 must refill the product spinner. Idling the main looper lets the
		// pending selection callback run before the product count is read.
		activite.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, produit.getCount());
		assertEquals("Fast-food", produit.getItemAtPosition(0));
		// Product index 1 is chosen, and the validation toast must name both that product and its
		// sector.
		produit.setSelection(1);
		a.findViewById(R.id.search_product_valid).performClick();
		String texte = ShadowToast.getTextOfLatestToast();
		assertTrue(texte, texte.contains("Pizzeria") && texte.contains("Restauration"));
	}

	@Test
	public void videoRecoitSonAdresseEtUnControleur() {
		Activity a = Robolectric.setupActivity(VideoViewDemo.class);
		VideoView video = a.findViewById(R.id.videoView1);
		assertEquals("http://www.youtube.com/watch?v=JlvhQSheXZQ", shadowOf(video).getVideoURIString());
		// VideoView has no public getter for its controller, so the framework's private
		// mMediaController field is read instead.
		assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
	}

	@Test
	public void serviceGpsAnnuleLAvisGps() {
		Context c = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is posted first, so its absence afterwards proves the service cancels
		// that id during onCreate, which setupService runs.
		nm.notify(1, new Notification());
		Robolectric.setupService(Service_notification_geoloc.class);
		assertNotNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void ecransSimplesMontrentLeurTexte() {
		// The two arrays are parallel: index k pairs a screen with the string its only TextView
		// must show.
		Class<?>[] ecrans = { ConnectPage.class, NoSondageView.class };
		int[] textes = { R.string.connexion, R.string.pas_de_sondage };
		for (int k = 0; k < ecrans.length; k++) {
			Activity a = Robolectric.setupActivity(ecrans[k].asSubclass(Activity.class));
			// isFinishing must stay false, which shows the screen does not close itself during
			// setup.
			assertFalse(a.isFinishing());
			assertEquals(a.getString(textes[k]), texte(a));
		}
		// ShowAfterSondage is built with a position and a company id in its intent. It must then
		// lock portrait orientation and show the thanks text.
		Intent i = new Intent().putExtra("latitude", 50.85).putExtra("longitude", 4.35).putExtra("idEntreprise", 1);
		Activity a = Robolectric.buildActivity(ShowAfterSondage.class, i).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals("Merci pour votre participation", texte(a));
	}

	/** The text of the screen's one TextView, in its layout's root. */
	static String texte(Activity a) {
		// android.R.id.content is the frame holding the inflated layout. Its child 0 is the layout
		// root, and child 0 of that root is cast to TextView, so any other first view throws
		// ClassCastException.
		ViewGroup racine = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) racine.getChildAt(0)).getText().toString();
	}
}
