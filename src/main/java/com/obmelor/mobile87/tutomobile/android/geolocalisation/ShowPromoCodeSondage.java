/*
 * Shows a promo code in the survey layout, using the same "result_array" intent extra as the shop
 * screen. It reads the shop name, code image path, logo path, limit date and description. It loads
 * both images from the server and fills the description, date, "offered by" and shop name texts.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelor.mobile87.Connexion;
import com.obmelor.mobile87.ImageDownloader;
import com.obmelor.mobile87.utils.stringUtils.HTMLEntities;
import com.facebook.android.R;

import java.util.Locale;

public class ShowPromoCodeSondage extends Activity {

	String langue;
	final String serverUrl = Connexion.conVar;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.langue = Locale.getDefault().getLanguage();
		this.setContentView(R.layout.show_promo_code_sondage);
		Intent intent = getIntent();
		// Indices 0, 7, 9, 10 and 12 are read, so the array needs at least 13 entries.
		String[] result_array = intent.getStringArrayExtra("result_array");
		String nom_boutique = HTMLEntities.unhtmlentities(result_array[0]);
		String urlCodePromo = result_array[7];
		String logo_b = result_array[9];
		String date_limite = result_array[10];
		String descr = HTMLEntities.unhtmlentities(result_array[12]);

		ImageDownloader imgDownloader = new ImageDownloader();
		ImageView imageView = (ImageView) findViewById(R.id.image_code_promo);
		ImageView logo = (ImageView) findViewById(R.id.logo_boutique);
		imgDownloader.download(serverUrl + "_tracabilite/" + urlCodePromo, imageView);
		// Unlike the shop screen, the logo path is appended to the server address with no fixed
		// folder.
		imgDownloader.download(serverUrl + logo_b, logo);
		
		TextView date = (TextView) findViewById(R.id.text_date);
		TextView view = (TextView) findViewById(R.id.text_detail_code_promo);
		TextView nom_boutik = (TextView) findViewById(R.id.text_nom_boutique);
		TextView description = (TextView) findViewById(R.id.text_description);
		TextView code_offert = (TextView) findViewById(R.id.text_code_offert);
		
		description.setText(descr);
		date.setText(getString(R.string.duree_validite) + " " + affiche_date(date_limite));
		code_offert.setText(getString(R.string.offert_par));
		nom_boutik.setText(nom_boutique);
	}

	/**
	 * Reorders the date to day/month/year only when the device language contains "fr"; otherwise
	 * the incoming format is kept.
	 */
	private String affiche_date(String date_limite) {
		if (langue.contains("fr")) {
			String[] tmp = date_limite.split("-");
			String y = tmp[0];
			String m = tmp[1];
			String d = tmp[2];
			date_limite = d + "/" + m + "/" + y;
		}
		return date_limite;
	}
}
