/*
 * Drives the survey flow end to end. HomeScreen, GeoLoc and its scan button lead to
 * CaptureActivity, which is fed one camera preview frame holding a QR code. The decoded text
 * decides whether ShowSondage opens, and with which company, position, language and login. Other
 * tests answer a survey and check the JSON sent, the notification carrying the reward code, the
 * saved code line and the refusal of a second answer from the same device. They also cover a code
 * without a valid company, a company without a survey and a network failure. sondage builds on
 * scanner, and each scan runs the full navigation from a fresh HomeScreen.
 */
package com.obmelor.mobile87;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.facebook.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obmelor.mobile87.google.zxing.client.android.*;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.*;

import java.io.FileOutputStream;
import java.nio.file.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scanning a survey code from the main screen, answering the survey. */
@RunWith(RobolectricTestRunner.class)
public class SondageTest extends AvecServeur {

	/**
	 * The application context, used for files, system services and strings outside any activity.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	/** Main screen -> scan -> the scanner, which is shown a preview frame holding a QR code of texte (none if null). */
	CaptureActivity scanner(String texte) throws Exception {
		Activity home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		Activity geo = Robolectric.buildActivity(GeoLoc.class, shadowOf(home).getNextStartedActivity()).setup().get();
		geo.findViewById(R.id.scan).performClick();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(geo).getNextStartedActivity()).setup().get();
		byte[] nv21 = new byte[640 * 480 * 3 / 2]; // the shadow camera's preview: 640x480, NV21
		// Every byte gets a light value, and the dark modules are then written as 0, so the code
		// shows dark on light.
		Arrays.fill(nv21, (byte) 220);
		// A 1x1 matrix with nothing set draws nothing, giving a frame with no code when texte is
		// null.
		BitMatrix qr = texte == null ? new BitMatrix(1) : new QRCodeWriter().encode(texte, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < qr.getHeight(); y++)
			for (int x = 0; x < qr.getWidth(); x++)
				if (qr.get(x, y))
					nv21[(90 + y) * 640 + 170 + x] = 0;
		// The camera comes from CaptureActivity's private camera field. invokePreviewCallback
		// hands the frame to the callback that activity registered, as a real preview would.
		shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).invokePreviewCallback(nv21);
		return capture;
	}

	/** Scans the company's code and opens the survey screen it leads to. */
	ShowSondage sondage(int idEntreprise) throws Exception {
		Intent i = shadowOf(scanner("http://obmelor.example/sondage?idEntreprise=" + idEntreprise)).getNextStartedActivity();
		return Robolectric.buildActivity(ShowSondage.class, i).setup().get();
	}

	@Test
	public void scanOuvreLeSondageDeLEntreprise() throws Exception {
		// The connection file holds login and password joined by _#_#_. The login is expected back
		// in the survey intent.
		try (FileOutputStream f = app.openFileOutput("connection_datas.txt", 0)) {
			f.write("lea@exemple.be_#_#_secret\n".getBytes());
		}
		Location fix = new Location("network");
		fix.setLatitude(50.8333);
		fix.setLongitude(4.358);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers get the same fix, so the extras match whichever one the scanner reads.
		shadowOf(lm).setLastKnownLocation("network", fix);
		shadowOf(lm).setLastKnownLocation("gps", fix);

		// A frame without a code must neither start an activity nor write a status.
		CaptureActivity vide = scanner(null);
		assertNull(shadowOf(vide).getNextStartedActivity());
		assertEquals("", ((TextView) vide.findViewById(R.id.status_view)).getText().toString());

		// A query parameter after idEntreprise must not disturb it: idEntreprise=2&x=1 still gives
		// company 2.
		Intent i = shadowOf(scanner("http://obmelor.example/sondage?idEntreprise=2&x=1")).getNextStartedActivity();
		assertEquals(ShowSondage.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("idEntreprise", 0));
		assertEquals(-100, i.getIntExtra("idPoll", 0));
		assertEquals(50.8333, i.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(4.358, i.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals(Locale.getDefault().getLanguage(), i.getStringExtra("langue"));
		assertEquals(Connexion.conVar, i.getStringExtra("url"));
		assertEquals("lea@exemple.be", i.getStringExtra("login"));
	}

	/** The views of type t under v, in screen order. */
	static <T extends View> List<T> vues(View v, Class<T> t) {
		List<T> l = new ArrayList<T>();
		if (v.getClass() == t)
			l.add(t.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			l.addAll(vues(((ViewGroup) v).getChildAt(i), t));
		return l;
	}

	@Test
	public void repondreAuSondage() throws Exception {
		// A fixed ANDROID_ID, which the submission must send as destinataire. The second scan
		// below relies on the same device identity.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "appareil-1");
		serveur.trouver("boutiques", "id", 12).put("nom", "Crèmerie Zoé Croix-Rousse"); // accents on the way there and back
		// A QR code holding only a number is expected to be accepted as the company id.
		Intent i = shadowOf(scanner("1")).getNextStartedActivity();
		// Only create runs at first, and it must already set the welcome title. start, resume and
		// visible then finish the lifecycle and attach the window, so the views can be walked.
		org.robolectric.android.controller.ActivityController<ShowSondage> c = Robolectric.buildActivity(ShowSondage.class, i).create();
		ShowSondage sondage = c.get();
		assertEquals("Bienvenue dans le sondage Votre avis sur nos pains", ((TextView) sondage.findViewById(R.id.tv)).getText().toString());
		c.start().resume().visible();
		attendre(() -> sondage.findViewById(R.id.logo) == null); // the logo's host can't be reached: the questions
		View ecran = sondage.getWindow().getDecorView();
		String textes = "";
		// Only exact TextView instances are collected. The two leading empty entries are TextViews
		// with no text.
		for (TextView t : vues(ecran, TextView.class))
			textes += t.getText() + "|";
		assertEquals("||Choisissez le Relais Partenaire|Martin Grand-Place|Votre visite|1. Comment nous avez-vous connus ?|"
				+ "2. Qu'achetez-vous chez nous ?|Vos idées|3. Que pourrions-nous améliorer ?|", textes);
		Spinner boutiques = vues(ecran, Spinner.class).get(0);
		assertEquals(2, boutiques.getCount());
		// Index 1 is the second shop, whose renamed value must reach the submission.
		boutiques.setSelection(1);
		// Radio button 1 and check boxes 0 and 2 become the box answers checked below: 71 maps to
		// 712, and 72 maps to 721 and 723 joined by a hyphen.
		vues(ecran, RadioButton.class).get(1).performClick();
		List<CheckBox> cases = vues(ecran, CheckBox.class);
		cases.get(0).performClick();
		cases.get(2).performClick();
		// Field 0 is the free-text option of question 2, and field 1 answers question 3. They are
		// sent as text entries 72 and 73.
		List<EditText> champs = vues(ecran, EditText.class);
		assertEquals("Autre raison", champs.get(0).getHint());
		champs.get(0).setText("Tomme fermière");
		champs.get(1).setText("Du beurre cru salé");
		List<Button> boutons = vues(ecran, Button.class);
		boutons.get(boutons.size() - 1).performClick(); // valider
		// The submission runs off the main thread. The test waits until it starts the next
		// activity, which is GeoLoc.
		attendre(() -> shadowOf(sondage).peekNextStartedActivity() != null);

		// The body of the first request to the results page is parsed as JSON. The accented shop
		// name shows the encoding survived both ways.
		JSONObject envoi = new JSONObject(serveur.recus("WebservicesKiala/recupResultSondageUniqueAndroidCK.php").get(0).corps);
		assertEquals("Crèmerie Zoé Croix-Rousse", envoi.getString("nom_boutique"));
		assertEquals("appareil-1", envoi.getString("destinataire"));
		assertEquals("{\"71\":\"712\",\"72\":\"721-723\"}", envoi.getString("box"));
		assertEquals("{\"72\":\"Tomme fermière\",\"73\":\"Du beurre cru salé\"}", envoi.getString("text"));

		org.robolectric.android.controller.ActivityController<GeoLoc> g = Robolectric.buildActivity(GeoLoc.class, shadowOf(sondage).getNextStartedActivity()).setup();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Setting up GeoLoc from that intent must post notification 12. Its content intent opens
		// the survey code screen, with the reward code at index 8 of result_array.
		Intent code = shadowOf(shadowOf(nm).getNotification(12).contentIntent).getSavedIntent();
		assertEquals(ShowPromoCodeSondage.class.getName(), code.getComponent().getClassName());
		assertEquals("AVIS10-1", code.getStringArrayExtra("result_array")[8]);
		Activity ecranCode = Robolectric.buildActivity(ShowPromoCodeSondage.class, code).setup().get();
		assertEquals("Crèmerie Zoé Croix-Rousse", ((TextView) ecranCode.findViewById(R.id.text_nom_boutique)).getText().toString());
		Activity geo = g.recreate().get(); // the phone turned: the same intent, no second code
		// After the recreate, the file must still hold exactly one line, so handling the same
		// intent twice must not save the code twice.
		List<String> lignes = Files.readAllLines(app.getFileStreamPath("svg_code_promo.txt").toPath());
		assertEquals(1, lignes.size());
		assertTrue(lignes.get(0).contains("_#_#_AVIS10-1_#_#_"));
		geo.findViewById(R.id.geoloc).performClick();
		Activity mes = Robolectric.buildActivity(MyObmelor.class, shadowOf(geo).getNextStartedActivity()).setup().get();
		mes.findViewById(R.id.voir_codes).performClick();
		Activity codes = Robolectric.buildActivity(MyCodes.class, shadowOf(mes).getNextStartedActivity()).setup().get();
		// The list adapter's items are maps. nomBoutique of item 0 shows that the saved line
		// reaches MyCodes.
		assertEquals("Crèmerie Zoé Croix-Rousse", ((Map<?, ?>) ((ListView) codes.findViewById(R.id.listviewperso2)).getItemAtPosition(0)).get("nomBoutique"));

		ShowSondage encore = sondage(1); // the same device again
		assertTrue(encore.isFinishing());
		// This toast uses a custom view, so its message is read from that view's text field.
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(app.getString(R.string.deja_repondu), message.getText().toString());
	}

	@Test
	public void codeSansEntrepriseEtEntrepriseSansSondage() throws Exception {
		// A company id that is not a number opens nothing, and the decoded text is shown in
		// status_view instead.
		CaptureActivity capture = scanner("http://obmelor.example/?idEntreprise=x12");
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertEquals("http://obmelor.example/?idEntreprise=x12", ((TextView) capture.findViewById(R.id.status_view)).getText().toString());
		// Company 3 has no survey, so ShowSondage is expected to forward to NoSondageView.
		Intent aucun = shadowOf(sondage(3)).getNextStartedActivity();
		assertEquals(NoSondageView.class.getName(), aucun.getComponent().getClassName());
		// This must stay last in the test, since every later request fails once the server is
		// stopped.
		serveur.arreter(); // no server: the network error, and the screen closes
		assertTrue(sondage(1).isFinishing());
		assertEquals(app.getString(R.string.erreur_reseau), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sondageOuvertParSonNumero() {
		// The survey is opened by number with no scan. The idPoll extra must be sent as the idPoll
		// form field of getSondage.php.
		Intent i = new Intent(app, ShowSondage.class).putExtra("idPoll", 7).putExtra("idEntreprise", 1).putExtra("login", "lea@exemple.be");
		ShowSondage sondage = Robolectric.buildActivity(ShowSondage.class, i).create().get();
		assertEquals("Bienvenue dans le sondage Votre avis sur nos pains", ((TextView) sondage.findViewById(R.id.tv)).getText().toString());
		assertEquals("7", serveur.recus("getSondage.php").get(0).champs.get("idPoll"));
	}
}
