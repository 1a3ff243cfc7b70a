/*
 * Starts HomeScreen, follows the activity it launches during setup, and checks that it is GeoLoc
 * with its four main buttons. It then prints the visible view tree of that screen to standard
 * output. The class extends AvecServeur, whose server setup it shares with the other screen tests.
 */
package com.obmelor.mobile87;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.R;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does (HomeScreen), with the server stand-in, and prints the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class Lanceur extends AvecServeur {

	@Test
	public void demarre() {
		Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		// HomeScreen must start GeoLoc by itself during setup. getNextStartedActivity takes that
		// intent off the shadow's queue.
		Intent suivante = shadowOf(home).getNextStartedActivity();
		assertEquals(GeoLoc.class.getName(), suivante.getComponent().getClassName());
		// GeoLoc is built from that same intent, so it sees any extras HomeScreen put in it.
		Activity ecran = Robolectric.buildActivity(GeoLoc.class, suivante).setup().get();
		for (int id : new int[] { R.id.scan, R.id.geoloc, R.id.spots, R.id.jeu })
			assertNotNull(ecran.findViewById(id));
		System.out.println("Écran : " + ecran.getClass().getSimpleName());
		affiche(ecran.getWindow().getDecorView(), "  ");
	}

	/**
	 * Depth-first walk over the tree. It prints text views with their text, and clickable views
	 * that have a resource name. A view that is not VISIBLE is skipped together with its whole
	 * subtree. The margin is passed down unchanged, so the output is flat, not indented.
	 */
	static void affiche(View v, String marge) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Views without an id return View.NO_ID, which is -1. The resource-name lookup only runs
		// for positive ids, which keeps getResourceEntryName from throwing.
		String nom = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView || nom.length() > 0 && v.isClickable())
			System.out.println(marge + v.getClass().getSimpleName() + " " + nom
					+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				affiche(((ViewGroup) v).getChildAt(i), marge);
	}
}
