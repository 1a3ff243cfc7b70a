/*
 * Tests the saved promo codes, which are lines of svg_code_promo.txt in the app's files directory.
 * MyObmelor's voir_codes button opens MyCodes only when that file has lines. Each MyCodes row can
 * open the code screen, or delete its line after a confirmation dialog. The helpers chain
 * MyObmelor, the intent it starts and MyCodes, so every test reads the file it wrote through the
 * real screens. The last test checks HTMLEntities on its own.
 */
package com.obmelor.mobile87;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.ShowPromoCode;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.ShowPromoCodeSondage;
import com.obmelor.mobile87.utils.stringUtils.HTMLEntities;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MesCodesTest extends AvecServeur {

	/**
	 * Thirteen fields joined by _#_#_. The tests read the shop name (0), address, postcode and
	 * city (1 to 3), barcode image (7), code (8), logo (9), end date (10), amount (11) and
	 * description (12).
	 */
	static final String L1 = String.join("_#_#_", "Martin Grand-Place", "5 rue de la Colline", "1000", "Bruxelles", "02", "50.8", "4.3", "bc101.png", "PAIN20", "martin.png", "2027-01-31", "20", "20 % sur la baguette");
	/**
	 * Named and numeric entities in the name and description let the list and the code screen be
	 * checked for decoding.
	 */
	static final String L2 = String.join("_#_#_", "Sport &amp; Forme &#201;toile", "3 place de l'Étoile", "1000", "Bruxelles", "02", "50.8", "4.3", "bc201.png", "COURSE30", "sport.png", "2027-02-28", "30", "Chaussures l&#233;g&#232;res");
	/**
	 * This line has __sondage__ in the address field and is the row expected to open
	 * ShowPromoCodeSondage. Its logo field holds a relative path rather than a bare file name.
	 */
	static final String L3 = String.join("_#_#_", "Caf&#233; du Coin", "__sondage__", "", "", "", "", "", "bc301.png", "", "images/logos/cafe.png", "2027-03-31", "", "Merci d&#8217;avoir r&#233;pondu");

	/**
	 * A null contenu leaves the file absent, while an empty string creates an empty file. Both
	 * must give the same toast instead of opening MyCodes.
	 */
	private MyObmelor obmelor(String contenu) throws Exception {
		MyObmelor m = Robolectric.buildActivity(MyObmelor.class).setup().get();
		if (contenu != null)
			Files.writeString(new File(m.getFilesDir(), "svg_code_promo.txt").toPath(), contenu);
		m.findViewById(R.id.voir_codes).performClick();
		return m;
	}

	private MyCodes mesCodes() throws Exception {
		Intent i = shadowOf(obmelor(L1 + "\n" + L2 + "\n" + L3 + "\n")).getNextStartedActivity();
		return Robolectric.buildActivity(MyCodes.class, i).setup().get();
	}

	/**
	 * rang is 1-based, matching the num_ligne shown in each row.
	 */
	private static View rang(Activity c, int rang) {
		ListView lv = (ListView) c.findViewById(R.id.listviewperso2);
		// A ListView only creates its row views in a layout pass. populateItems forces that, so
		// getChildAt can find the rows.
		shadowOf(lv).populateItems();
		return lv.getChildAt(rang - 1);
	}

	private static String texte(Object vue, int id) {
		// vue may be an activity or a row view, and both look up the id the same way.
		View v = vue instanceof Activity ? ((Activity) vue).findViewById(id) : ((View) vue).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static Intent voir(Activity c, int r) {
		rang(c, r).findViewById(R.id.voir_code).performClick();
		return shadowOf(c).getNextStartedActivity();
	}

	private static void supprimer(Activity c, int r, int bouton) {
		rang(c, r).findViewById(R.id.supprimer_code).performClick();
		// The delete button only opens a dialog, and bouton picks which dialog button to press.
		// Idling the looper runs any work that click posted before the caller reads the file or
		// the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void voirCodesListeLesCodesEnregistres() throws Exception {
		MyCodes c = mesCodes();
		assertEquals(3, ((ListView) c.findViewById(R.id.listviewperso2)).getCount());
		assertEquals("2", texte(rang(c, 2), R.id.num_ligne));
		assertEquals("Sport & Forme Étoile", texte(rang(c, 2), R.id.nom_boutik_code));
		assertEquals("Chaussures légères", texte(rang(c, 2), R.id.description_promo_code));
	}

	@Test
	public void sansCodeOuFichierVideUnToast() throws Exception {
		obmelor(null);
		assertEquals("Aucun code promo", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// An empty file must behave like a missing one: no activity is started and the same toast
		// appears.
		assertNull(shadowOf(obmelor("")).getNextStartedActivity());
		assertEquals("Aucun code promo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "fr")
	public void voirOuvreLeCodeOuLeCodeDeSondage() throws Exception {
		MyCodes c = mesCodes();
		Activity p = Robolectric.buildActivity(ShowPromoCode.class, voir(c, 2)).setup().get();
		assertEquals("Sport & Forme Étoile", texte(p, R.id.text_nom_boutique));
		assertEquals("Valable à : \n3 place de l'Étoile\n 1000 Bruxelles\n ", texte(p, R.id.text_detail_code_promo));
		assertEquals("Valable jusqu'au 28/02/2027", texte(p, R.id.text_date));
		assertEquals("Montant : 30%", texte(p, R.id.text_montant_reduc));
		ImageView logo = (ImageView) p.findViewById(R.id.logo_boutique), bc = (ImageView) p.findViewById(R.id.image_code_promo);
		// Logo and barcode load off the main thread from the test server. The product of the two
		// request counts is 1 only if each path was fetched exactly once.
		attendre(() -> logo.getDrawable() != null && bc.getDrawable() != null);
		assertEquals(1, serveur.recus("images/logos/sport.png").size() * serveur.recus("_tracabilite/bc201.png").size());
		Intent s = voir(c, 3);
		assertEquals(ShowPromoCodeSondage.class.getName(), s.getComponent().getClassName());
		Activity ps = Robolectric.buildActivity(ShowPromoCodeSondage.class, s).setup().get();
		assertEquals("Merci d’avoir répondu", texte(ps, R.id.text_description));
		assertEquals("Valable jusqu'au 31/03/2027", texte(ps, R.id.text_date));
		// Here the logo field already holds a path, and the request must use it unchanged.
		attendre(() -> serveur.recus("images/logos/cafe.png").size() == 1);
	}

	@Test
	public void supprimerApresConfirmationSeulement() throws Exception {
		MyCodes c = mesCodes();
		File f = new File(c.getFilesDir(), "svg_code_promo.txt");
		supprimer(c, 2, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(L1, L2, L3), Files.readAllLines(f.toPath()));
		supprimer(c, 2, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(L1, L3), Files.readAllLines(f.toPath()));
		assertEquals(2, ((ListView) c.findViewById(R.id.listviewperso2)).getCount());
		// Rows are renumbered after a deletion, so the former third code now shows 2.
		assertEquals("2", texte(rang(c, 2), R.id.num_ligne));
		assertEquals("Café du Coin", texte(rang(c, 2), R.id.nom_boutik_code));
		// The code screen receives the line's fields as an array, so row 2 must now hand over L3's
		// fields.
		assertArrayEquals(L3.split("_#_#_"), voir(c, 2).getStringArrayExtra("result_array"));
	}

	@Test
	public void leLogoDuHautRameneALEcranPrincipal() throws Exception {
		GeoLoc geo = Robolectric.buildActivity(GeoLoc.class).setup().get();
		geo.findViewById(R.id.geoloc).performClick();
		Activity m = Robolectric.buildActivity(MyObmelor.class, shadowOf(geo).getNextStartedActivity()).setup().get();
		// The header layout works as a link back to GeoLoc.
		m.findViewById(R.id.linearLayout001).performClick();
		assertEquals(GeoLoc.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entitesAllerRetourSurDesTextesFrancais() {
		String t = "Bûche « Noël » à 5 € & œufs <frais> \"maison\" l’été, ça ÿ";
		assertEquals("B&ucirc;che &amp; caf&eacute;", HTMLEntities.htmlentities("Bûche & café"));
		// The round trip covers guillemets, the euro sign, œ, angle brackets, quotes, a
		// typographic apostrophe and ÿ.
		assertEquals(t, HTMLEntities.unhtmlentities(HTMLEntities.htmlentities(t)));
		// Named, decimal and hexadecimal references decode alike. An unknown name and a lone & are
		// left as written.
		assertEquals("é é é & &bogus; &", HTMLEntities.unhtmlentities("&eacute; &#233; &#xE9; &amp; &bogus; &"));
	}
}
