/*
 * Shows the promotions of one shop, passed in by intent, as a clickable list and opens a detail
 * screen for the chosen one. onCreate reads the shop name and the Promotion list from the intent.
 * It then runs gestionErreurs on the list to choose one of three paths: build the list, show an
 * alert that closes the screen, or show a toast and finish. A click copies the chosen promotion's
 * fields into myAnimation, fetches image and video links through DBAccess on a background thread,
 * then starts PromoDetail with all three as extras. myAnimation, imagesUrl, videoUrl and dialog
 * are shared between the click handler and that thread.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obmelor.mobile87.utils.stringUtils.Fonctions;
import com.facebook.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PromoFrame extends Activity {
	/**
	 * An empty progress dialog is made in onCreate, replaced by the shown one on each click, and
	 * dismissed by the background thread before the detail screen starts.
	 */
	ProgressDialog dialog;
	private ArrayList<Promotion> liste = new ArrayList<Promotion>();
	/**
	 * Holds the chosen promotion's twelve fields at indices 0 to 11, in the order PromoDetail
	 * receives them as "mon_anim"; index 11 is the product id used for the media lookups.
	 */
	private String[] myAnimation = new String[13];
	private String[] imagesUrl = new String[20];
	private ListView maListViewPromo;
	private String videoUrl;
	private String idB;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent cetteBoutique = getIntent();
		// récupération de l'affichage de la boutique

		setContentView(R.layout.fenetreboutique);
		TextView titre = (TextView) findViewById(R.id.texte_titre_promo_boutique);
		String nom_boutique = cetteBoutique.getStringExtra("nom_boutique");
		titre.setText(getString(R.string.liste_promo) + " " + nom_boutique);

		// The list must hold at least one Promotion, because gestionErreurs reads its first
		// element.
		liste = cetteBoutique.getParcelableArrayListExtra("liste_promo");
		dialog = new ProgressDialog(this);

		// Three outcomes: "ok" builds the list, the no-promo message shows an alert, and any other
		// message is toasted before the activity finishes.
		if (gestionErreurs(liste).matches("ok") || gestionErreurs(liste).matches(getString(R.string.no_promo))) {
			if(!gestionErreurs(liste).matches(getString(R.string.no_promo))){
			// Utilisation maListViewPromo
			maListViewPromo = (ListView) findViewById(R.id.listviewpromo);
			ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

			// Each promotion becomes one map whose keys match the column names given to the
			// SimpleAdapter below, in the same order as the view ids.
			for (int i = 0; i < liste.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("textMarque", liste.get(i).getMarqueProduit() + " : ");
				map.put("textModele", liste.get(i).getLibelle());

				String val = liste.get(i).getPrixTTC();
				// getPrixTTC already returns "0" for a missing or "NC" price, so such prices are
				// shown as 0.
				if (val == null)
					val = "0";
				String nombre_arrondi = Fonctions.arrondi(Double.parseDouble(val), 2, 2);
				nombre_arrondi = Fonctions.verifEntier(nombre_arrondi);
				map.put("textPrixTTC", nombre_arrondi + " \u20ac");

				// An initial price of "NC" leaves the "instead of" price text empty.
				if (!liste.get(i).getPrixIni().equals("NC"))
					map.put("textPrixInit", " au lieu de " + liste.get(i).getPrixIni() + " \u20ac");
				else
					map.put("textPrixInit", "");

				// Only flash sales get an indiqVF entry; it holds the drawable id as text so the
				// adapter can show the flash-sale icon.
				if (liste.get(i).getType().equals("Vente Flash"))
					map.put("indiqVF", String.valueOf(R.drawable.vente_flash));
				map.put("textRemise", "-" + liste.get(i).getRemise() + "%");

				// The promotion id is stored so a click can map the clicked row back to its
				// Promotion.
				map.put("idPromo", liste.get(i).getId());

				listItem.add(map);
			}

			// Cree un SimpleAdapter qui se chargera de mettre les items
			// presents dans notre list (listItem) dans la vue
			// viewitempromo
			SimpleAdapter adapter = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.viewitempromo, new String[] { "textMarque", "textModele", "textPrixTTC",
					"textPrixInit", "textRemise", "indiqVF", "idPromo" }, new int[] { R.id.textMarque, R.id.textModele, R.id.textPrixTTC, R.id.textPrixInit,
					R.id.textRemise, R.id.indiqVF, R.id.idPromo });
			// Definie notre SimpleAdapter comme adapter de la ListView
			maListViewPromo.setAdapter(adapter);

			maListViewPromo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					int i = 0;
					HashMap<String, String> map = (HashMap<String, String>) maListViewPromo.getItemAtPosition(position);
					// Linear search for the Promotion whose id equals the clicked row's idPromo;
					// if ids repeat, the first match wins.
					while ((i < liste.size()) && (!liste.get(i).getId().equals(map.get("idPromo"))))
						i++;

					// on récupere les infos de la promotion
					myAnimation[0] = liste.get(i).id;
					myAnimation[1] = liste.get(i).marqueProduit;
					myAnimation[2] = liste.get(i).libelle;
					myAnimation[3] = liste.get(i).type;
					myAnimation[4] = liste.get(i).getPrixTTC();
					myAnimation[5] = liste.get(i).prixIni;
					myAnimation[6] = liste.get(i).remise;
					myAnimation[7] = liste.get(i).dateDebut;
					myAnimation[8] = liste.get(i).dateFin;
					myAnimation[9] = liste.get(i).descriptionProd;
					myAnimation[10] = liste.get(i).description;
					myAnimation[11] = liste.get(i).getIdProduit();

					// Shows an indeterminate loading dialog while the media links are fetched.
					dialog = ProgressDialog.show(v.getContext(), "", getString(R.string.chargement), true);

					// on lance un thread pour afficher le détail de la promotion
					new Thread(new Runnable() {
						// Runs off the UI thread: two DBAccess lookups with the product id fill
						// liensImg and liensVid, and only the first video link is passed on.
						public void run() {
							Intent showPromo = new Intent();

							showPromo.setClass(PromoFrame.this, PromoDetail.class);

							// on reccupere les urls des images
							DBAccess myImages = new DBAccess();

							myImages.urlImgProd(myAnimation[11]);

							imagesUrl = myImages.liensImg;

							// on reccupere les url des videos
							DBAccess myVideo = new DBAccess();

							myVideo.urlVidProd(myAnimation[11]);

							videoUrl = myVideo.liensVid[0];

							showPromo.putExtra("liens_img", imagesUrl);
							showPromo.putExtra("lien_video", videoUrl);
							showPromo.putExtra("mon_anim", myAnimation);
							// The dialog is dismissed only if it is still showing, and before the
							// detail activity starts.
							if (dialog.isShowing())
								dialog.dismiss();
							// on demarre l'activité et l'affichage du détail de la promotion
							startActivity(showPromo);

						}
					}).start();
				}
			});
		}else{
			// When no promotion is reported, an alert explains it and its Ok button closes this
			// screen.
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(getString(R.string.promo));
			adb.setMessage(getString(R.string.no_promo));
			adb.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							PromoFrame.this.finish();
						}
					});
			adb.show();
		}
	} else {
		Toast.makeText(this, gestionErreurs(liste), Toast.LENGTH_LONG).show();
		this.finish();
	}
}

	/**
	 * Maps an error marker in the first promotion's id to a message. An id starting with "error"
	 * has its last character parsed as the error number, so "error1" gives the network error,
	 * "error2" the reading error and "error3" the no-promo text. Any other number, or an ordinary
	 * id, leaves "ok".
	 */
	private String gestionErreurs(ArrayList<Promotion> promo) {
		String msg = "ok";
		if(promo.get(0).id.startsWith("error")){
			int numErreur = Integer.parseInt(promo.get(0).id.substring(promo.get(0).id.length()-1));
			switch(numErreur){
			case 1  : msg = getString(R.string.erreur_reseau); break;
			case 2  : msg = getString(R.string.erreur_lecture); break;
			case 3  : msg = getString(R.string.no_promo); break;
			}
		}
		return msg;
	}

}
