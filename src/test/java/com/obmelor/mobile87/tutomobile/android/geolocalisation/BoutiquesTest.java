/*
 * Walks the shop screens through Robolectric, against the server held in serveur. Each helper
 * triggers a click, catches the intent it starts and builds the next activity from it, so calls
 * nest as in detail(offres(boutiques(), 1), 0). Rows and panels are checked as one string built by
 * textes. Tests share the location manager's last known position, files in the app's storage and
 * the server's data, which some tests change before rebuilding a screen, so the order of steps
 * inside a test matters.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.google.android.maps.MapView;
import com.obmelor.mobile87.AvecServeur;
import com.obmelor.mobile87.WatchYoutubeVideo;
import com.obmelor.serveur.ServeurStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shops, the map, offers, details, documents and the way back, from the main screen's spots button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoutiquesTest extends AvecServeur {

	/** The intent that depuis starts next. */
	static Intent lancee(Activity depuis) {
		// A one-element array lets the lambda keep the intent it finds, since a lambda cannot
		// assign a local variable.
		Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so this one call both checks for
		// the intent and keeps it; calling it again would give the following intent or null.
		attendre(() -> (i[0] = shadowOf(depuis).getNextStartedActivity()) != null);
		return i[0];
	}

	/** The activity that depuis starts next, created and shown. */
	static <T extends Activity> T suivante(Activity depuis, Class<T> classe) {
		Intent i = lancee(depuis);
		// Checking the target class first makes a wrong screen fail here, not later with an
		// unrelated error.
		assertEquals(classe.getName(), i.getComponent().getClassName());
		// The intent is passed on so the new activity gets its extras; setup runs create, start
		// and resume before the activity is returned.
		return Robolectric.buildActivity(classe, i).setup().get();
	}

	/** Spots on the main screen, at the last known position if given (else GeoLoc's fallback, in Brussels). */
	static ListBoutiques boutiques(double... position) {
		// With no argument the location manager keeps whatever position it already holds; with a
		// single value, position[1] throws, so pass the latitude and then the longitude.
		if (position.length > 0) {
			Location l = new Location("gps");
			l.setLatitude(position[0]);
			l.setLongitude(position[1]);
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
		}
		// GeoLoc is built afresh on each call, so each call yields a new ListBoutiques that loads
		// its shops again, which offres relies on after changing the server's data.
		GeoLoc geo = Robolectric.buildActivity(GeoLoc.class).setup().get();
		geo.findViewById(R.id.spots).performClick();
		return suivante(geo, ListBoutiques.class);
	}

	/**
	 * getChildAt counts only the rows laid out on screen, so i is a position among the visible
	 * rows and gives null past them.
	 */
	static View ligne(Activity a, int liste, int i) {
		return ((ListView) a.findViewById(liste)).getChildAt(i);
	}

	static PromoFrame offres(ListBoutiques l, int i) {
		ligne(l, R.id.listviewperso, i).findViewById(R.id.voir_promo).performClick();
		return suivante(l, PromoFrame.class);
	}

	/**
	 * Clicks offer row i, giving i as both position and id; the click starts PromoDetail.
	 */
	static PromoDetail detail(PromoFrame p, int i) {
		((ListView) p.findViewById(R.id.listviewpromo)).performItemClick(ligne(p, R.id.listviewpromo, i), i, i);
		return suivante(p, PromoDetail.class);
	}

	/** The tab the user picks, started as the host starts a tab's activity. */
	static <T extends Activity> T onglet(PromoDetail d, int n, Class<T> classe) {
		// Selecting the tab first makes its spec the current one, whose content intent is then
		// read through the shadow of the host and then that of the spec.
		d.getTabHost().setCurrentTab(n);
		return Robolectric.buildActivity(classe, shadowOf(shadowOf(d.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
	}

	static String textes(View v) {
		// Depth first, each TextView adds its text and a "|", buttons included since they are
		// TextViews; an empty text still adds "|", as in "0 €||-10%|", and a view with no text
		// adds nothing.
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += textes(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static String message() {
		// Reads the test's latest dialog; with none shown, getLatestAlertDialog gives null and
		// this throws.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void boutiquesProches() {
		ListBoutiques l = boutiques();
		// The first request the server got for the shop list; champs holds the fields the app
		// sent.
		ServeurStandIn.Requete r = serveur.recus("getBoutiques.php").get(0);
		assertEquals("50.854076 4.351959", r.champs.get("latitude") + " " + r.champs.get("longitude"));
		// Three shops come back nearest first, with distances in metres below a kilometre and in
		// kilometres with two decimals above, as the expected strings show.
		assertEquals(3, ((ListView) l.findViewById(R.id.listviewperso)).getChildCount());
		assertEquals("21|Sport & Forme Étoile|Sport & Forme| 660 m|Offres|", textes(ligne(l, R.id.listviewperso, 0)));
		assertEquals("11|Martin Grand-Place|Boulangerie Martin| 821 m|Offres|", textes(ligne(l, R.id.listviewperso, 1)));
		assertEquals("12|Martin Louise|Boulangerie Martin| 2.35 km|Offres|", textes(ligne(l, R.id.listviewperso, 2)));
	}

	/** Geocodes the user's position only (the data's fallback one). */
	@Implements(Geocoder.class)
	public static class Geo {
		/**
		 * Any other position gets an empty list; the exact comparison matches, as the user's
		 * address in the expected map text shows.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			List<Address> l = new ArrayList<Address>();
			Address a = new Address(Locale.FRANCE);
			a.setAddressLine(0, "Rue Royale 2");
			a.setPostalCode("1000");
			a.setLocality("Bruxelles");
			if (lat == 50.854076 && lng == 4.351959)
				l.add(a);
			return l;
		}
	}

	@Test
	@Config(shadows = Geo.class)
	public void carte() {
		ListBoutiques l = boutiques();
		// Row 1 is the shop with id 11, as boutiquesProches and offres show; its map button opens
		// ViewCarte.
		ligne(l, R.id.listviewperso, 1).findViewById(R.id.voir_sur_carte).performClick();
		ViewCarte c = suivante(l, ViewCarte.class);
		MapView m = c.findViewById(R.id.mapview);
		// The centre is kept in micro-degrees, so dividing by 1E6 and allowing 1E-6 tolerates one
		// unit of rounding.
		assertEquals(50.8467, m.getMapCenter().getLatitudeE6() / 1E6, 1E-6);
		assertEquals(4.3525, m.getMapCenter().getLongitudeE6() / 1E6, 1E-6);
		assertEquals(14, m.getZoomLevel());
		assertEquals(2, m.getOverlays().size());
		// The parent of the address view holds both lines: the shop's address and phone, then the
		// user's address given by Geo.
		assertEquals("La boutique : 5 rue de la Colline, 1000 Bruxelles\ntel : 02 511 11 11\n|Vous êtes ici : Rue Royale 2, 1000 Bruxelles|",
				textes((View) c.findViewById(R.id.adresse).getParent()));
	}

	@Test
	public void offres() throws Exception {
		// The connection data is one line whose first field, before "_#_#_", is the e-mail the app
		// sends; mode 0 is MODE_PRIVATE and replaces any earlier file.
		RuntimeEnvironment.getApplication().openFileOutput("connection_datas.txt", 0).write("moi@exemple.be_#_#_secret\n".getBytes());
		PromoFrame p = offres(boutiques(), 1);
		// Opening a shop's offers records a visit carrying the user's e-mail and the shop id.
		ServeurStandIn.Requete visite = serveur.recus("StatMobile.php").get(0);
		assertEquals("moi@exemple.be 11", visite.champs.get("email") + " " + visite.champs.get("id_boutique"));
		assertEquals("Promotions de Martin Grand-Place", ((TextView) p.findViewById(R.id.texte_titre_promo_boutique)).getText().toString());
		// The sale price is the initial price less the discount, written with a decimal comma:
		// 1.30 less 20 % gives 1,04 €, and 24 less 15 % gives 20,40 € on the next row.
		assertEquals("101|Martin : |Baguette tradition|1,04 €| au lieu de 1.30 €|-20%|", textes(ligne(p, R.id.listviewpromo, 0)));
		assertEquals("102|Martin : |Bûche de Noël|20,40 €| au lieu de 24 €|-15%|", textes(ligne(p, R.id.listviewpromo, 1)));
		// Only the second offer has an indicator image; the first leaves indiqVF empty.
		assertNull(((ImageView) ligne(p, R.id.listviewpromo, 0).findViewById(R.id.indiqVF)).getDrawable());
		assertNotNull(((ImageView) ligne(p, R.id.listviewpromo, 1).findViewById(R.id.indiqVF)).getDrawable());
		serveur.trouver("animations", "id", 102).put("remise", ""); // no discount: the initial price
		// The shop list and the offers are built again, so the changed record is fetched anew; the
		// percentage then shows as "-%".
		assertEquals("102|Martin : |Bûche de Noël|24 €| au lieu de 24 €|-%|", textes(ligne(offres(boutiques(), 1), R.id.listviewpromo, 1)));
	}

	@Test
	@Config(qualifiers = "fr")
	public void detailOffre() {
		// The French qualifier selects the French resources for the texts checked below.
		PromoDetail d = detail(offres(boutiques(), 1), 0);
		AnimationActivity a = onglet(d, 0, AnimationActivity.class);
		assertEquals("Promotion|Martin : Baguette tradition|Pain au levain, cuit sur place|20 % sur la baguette tradition|Du 01/12/2026 au 31/01/2027|1,04 €|au lieu de 1.30€ |Documents|",
				textes((View) a.findViewById(R.id.Type_Promo).getParent()));
		ImageView produit = a.findViewById(R.id.imgProd);
		// The product image arrives after the activity is built, so the test waits for it instead
		// of checking at once.
		attendre(() -> produit.getDrawable() != null);

		DisplayViews v = onglet(d, 1, DisplayViews.class);
		assertEquals("Martin : Baguette tradition", ((TextView) v.findViewById(R.id.nomProdTV)).getText().toString());
		Gallery g = v.findViewById(R.id.gallery1);
		// The offer has two images, and each gallery item gets a background.
		assertEquals(2, g.getChildCount());
		assertNotNull(g.getChildAt(1).getBackground());
		// Picking the second image shows it in the large view, fetched from the server as
		// 501-2.png.
		g.performItemClick(g.getChildAt(1), 1, 1);
		ImageView grande = v.findViewById(R.id.image1);
		attendre(() -> grande.getDrawable() != null);
		assertFalse(serveur.recus("images_mobile/produits/501-2.png").isEmpty());

		WatchYoutubeVideo w = onglet(d, 2, WatchYoutubeVideo.class);
		// The video tab loads a page from the server named after the product id.
		assertEquals(serveur.url() + "videos/501.html", shadowOf((WebView) w.findViewById(R.id.WebViewVideo)).getLastLoadedUrl());
	}

	@Test
	public void documents() {
		AnimationActivity a = onglet(detail(offres(boutiques(), 1), 0), 0, AnimationActivity.class);
		// The documents button shows a choice list, whose item 1 is the allergen sheet.
		a.findViewById(R.id.voir_Infos).performClick();
		AlertDialog choix = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Allergènes", choix.getListView().getAdapter().getItem(1));
		shadowOf(choix).clickOnItem(1);
		// With an item picked, the positive button leads to EnvoiDoc to send the document by
		// e-mail; the negative one, used later in this test, opens it for viewing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		EnvoiDoc e = suivante(a, EnvoiDoc.class);
		((EditText) e.findViewById(R.id.monMailET)).setText("moi@exemple.be");
		((EditText) e.findViewById(R.id.sonMailET)).setText("ami@exemple");
		// The first recipient address is refused: an alert shows and no activity is started.
		e.findViewById(R.id.validerEnvoi).performClick();
		assertEquals("L'adresse email n'est pas valide", message());
		assertNull(shadowOf(e).getNextStartedActivity());
		((EditText) e.findViewById(R.id.sonMailET)).setText("ami@exemple.be");
		e.findViewById(R.id.validerEnvoi).performClick();
		// The send intent addresses the recipient, copies the user and carries the document link
		// as its text.
		Intent mail = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "ami@exemple.be" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "moi@exemple.be" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals(serveur.url() + "documents/501-allergenes.pdf", mail.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.voir_Infos).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Item 0 with the negative button opens the document itself, as an ACTION_VIEW intent on
		// its link.
		Intent vue = lancee(a);
		assertEquals(Intent.ACTION_VIEW + " " + serveur.url() + "documents/501.pdf", vue.getAction() + " " + vue.getDataString());
	}

	@Test
	public void logoRameneAuMenu() {
		ListBoutiques l = boutiques();
		// The logo area in the header sends the user back to GeoLoc.
		l.findViewById(R.id.linearLayout001).performClick();
		assertEquals(GeoLoc.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serveurIllisibleOuArrete() {
		// A reply that is not the expected data makes ListBoutiques finish at once with a
		// read-error toast; a stopped server gives a network-error toast instead.
		serveur.enregistrer("getBoutiques.php", r -> ServeurStandIn.Reponse.texte("<html>panne</html>"));
		assertTrue(boutiques().isFinishing());
		assertEquals("Erreur de lecture des données", ShadowToast.getTextOfLatestToast());
		serveur.arreter();
		assertTrue(boutiques().isFinishing());
		assertEquals("Erreur réseau : le serveur ne répond pas", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rienTrouve() {
		// The shop in row 2 has no offers, so the offers screen shows an alert instead of a list.
		offres(boutiques(), 2);
		assertEquals("Aucune promotion dans cette boutique", message());
		// A position with no shop near gives an alert on the list screen.
		boutiques(48.8566, 2.3522);
		assertEquals("Aucune boutique à proximité", message());
		// Liège: its coffee has no price given (NC) and no documents
		PromoFrame p = offres(boutiques(50.6412, 5.5718), 0);
		// With no price, the sale price shows as 0 € and the initial-price text is empty.
		assertEquals("301|Café du Coin : |Café crème|0 €||-10%|", textes(ligne(p, R.id.listviewpromo, 0)));
		AnimationActivity a = onglet(detail(p, 0), 0, AnimationActivity.class);
		assertEquals("0 €", ((TextView) a.findViewById(R.id.prixVente)).getText().toString());
		a.findViewById(R.id.voir_Infos).performClick();
		// The documents button on a product with no documents shows an alert instead of the choice
		// list.
		assertEquals("Aucun document pour ce produit", message());
		((ListView) p.findViewById(R.id.listviewpromo)).performItemClick(ligne(p, R.id.listviewpromo, 0), 0, 0);
		// The row click above starts PromoDetail again; its intent is taken and rebuilt with an
		// empty image list, so the gallery tab is checked with zero images.
		PromoDetail vide = Robolectric.buildActivity(PromoDetail.class, lancee(p).putExtra("liens_img", new String[0])).setup().get(); // an empty image list
		assertEquals(0, ((Gallery) onglet(vide, 1, DisplayViews.class).findViewById(R.id.gallery1)).getChildCount());
	}
}
