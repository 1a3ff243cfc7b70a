package com.obmelor.mobile87;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmelor.serveur.ServeurStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Starts the server stand-in in the test process and points Connexion.conVar at it. */
public abstract class AvecServeur {

	protected ServeurStandIn serveur;

	@Before
	public void demarrerServeur() throws Exception {
		serveur = new ServeurStandIn(0);
		Connexion.conVar = serveur.url();
	}

	@After
	public void arreterServeur() {
		serveur.arreter();
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	public static void attendre(BooleanSupplier condition) {
		long fin = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("condition jamais remplie");
	}
}
