/*
 * Runs the sign-up and login screens under Robolectric against the server that AvecServeur starts
 * for each test. Each case builds a screen, fills its fields and clicks. It then checks alerts,
 * toasts, the activity result or the requests the server recorded, and uses attendre wherever the
 * answer comes from another thread. adressesEmail checks StringHelper on its own.
 */
package com.obmelor.mobile87;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.android.R;
import com.obmelor.mobile87.utils.stringUtils.StringHelper;
import com.obmelor.serveur.ServeurStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompteTest extends AvecServeur {

	/**
	 * Holds '&', a space and é, so both the HTML encoding and the form encoding of the password
	 * are exercised.
	 */
	static final String MDP = "m&p é1";

	/**
	 * setup takes the screen through create, start and resume before the six fields are filled in
	 * layout order. The method returns right after the click without waiting for the server.
	 */
	InscriptionScreen inscrire(String email, String mdp, String confirmation) {
		InscriptionScreen ecran = Robolectric.buildActivity(InscriptionScreen.class).setup().get();
		int[] champs = { R.id.input_nom, R.id.input_prenom, R.id.input_email, R.id.input_phone, R.id.input_mdp, R.id.input_mdp_conf };
		String[] valeurs = { "Dupont", "Zoé", email, "0601020304", mdp, confirmation };
		for (int i = 0; i < champs.length; i++)
			((EditText) ecran.findViewById(champs[i])).setText(valeurs[i]);
		ecran.findViewById(R.id.valider_inscription).performClick();
		return ecran;
	}

	static String alerte() {
		AlertDialog alerte = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is read, so an alert left by an earlier call stays visible until a new
		// one replaces it. null means no dialog has been shown yet.
		return alerte == null ? null : shadowOf(alerte).getMessage().toString();
	}

	@Test
	public void inscription() {
		InscriptionScreen ecran = inscrire("zoe@exemple.fr", MDP, MDP);
		// The screen closing is the sign that the server answered the sign-up.
		attendre(ecran::isFinishing);
		assertEquals(ecran.getString(R.string.compte_cree), ShadowToast.getTextOfLatestToast());
		Intent resultat = shadowOf(ecran).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(ecran).getResultCode());
		// The result carries the password as typed, not its encoded form.
		assertEquals("zoe@exemple.fr " + MDP, resultat.getStringExtra("email") + " " + resultat.getStringExtra("mdp"));
		// The first name "Zoé" reaches the server encoded as "Zo&eacute;".
		assertTrue(serveur.recus("InscriptionMobile.php").get(0).corps.contains("Zo&eacute;"));
		InscriptionScreen speciaux = inscrire("lea@exemple.fr", "(a+b)", "(a+b)"); // the same password, with a pattern's signs
		attendre(speciaux::isFinishing);

		// These three cases are rejected on the screen itself, so their alerts are read at once
		// without waiting.
		inscrire("a@exemple.fr", "abc", "abc");
		assertEquals(ecran.getString(R.string.ressaisir_mdp), alerte());
		inscrire("zoe@exemple", MDP, MDP);
		assertEquals(ecran.getString(R.string.email_invalide), alerte());
		inscrire("a@exemple.fr", "abcd", "abce");
		assertEquals(ecran.getString(R.string.ressaisir_mdp), alerte());
		// The duplicate address is only refused by the server, so the test polls for the alert
		// text.
		inscrire("zoe@exemple.fr", MDP, MDP);
		attendre(() -> "Cette adresse email est déjà enregistrée".equals(alerte()));
	}

	@Test
	public void connexion() {
		InscriptionScreen ecran = inscrire("zoe@exemple.fr", MDP, MDP);
		attendre(ecran::isFinishing);
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		assertEquals("Bienvenue Zoé Dupont", home.tryConnection("zoe@exemple.fr", MDP));
		ServeurStandIn.Requete envoi = serveur.recus("checkMobileConnection.php").get(0); // in the body, not the address
		// The @ becomes %40. The password is first HTML-encoded to "m&amp;p &eacute;1", then
		// form-encoded, so & becomes %26, ; becomes %3B and the space becomes +.
		assertEquals("email=zoe%40exemple.fr&pwd=m%26amp%3Bp+%26eacute%3B1", envoi.corps);
		// Differs from the stored password only by the missing accent, which is enough for the
		// server to refuse it.
		assertEquals("Email ou mot de passe invalides", home.tryConnection("zoe@exemple.fr", "m&p e1"));
		assertEquals("L' adresse email et le mot de passe ne peuvent pas être nuls", home.tryConnection("", MDP));
	}

	@Test
	public void adressesEmail() {
		assertTrue(StringHelper.isValidEmailAddress("zoe.dupont@exemple.fr"));
		// Each fails for a different reason: empty, no @, nothing after @, and a domain with no
		// dot.
		for (String adresse : new String[] { "", "zoe.exemple.fr", "zoe@", "zoe@exemple" })
			assertFalse(adresse, StringHelper.isValidEmailAddress(adresse));
	}
}
