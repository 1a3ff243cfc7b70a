/*
 * Each constructor or method builds form parameters and passes them to envoyer, which posts to one
 * server page and returns the parsed JSON array. envoyer also leaves a code in erreur. The caller
 * reads that code right after the call and puts the results into one of the public fields. Every
 * request blocks until the server answers.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.util.Log;

import com.obmelor.mobile87.Connexion;
import com.obmelor.mobile87.utils.stringUtils.StringHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Accès au serveur : les boutiques proches, les offres d'une boutique, les images, vidéos et documents d'un produit.
// En cas d'erreur, le premier élément porte le code : "error1" pas de réponse, "error2" réponse illisible, "error3" rien trouvé.
public class DBAccess {

	/**
	 * Filled by the position constructor; after an error it holds one Boutique whose id is the
	 * error code.
	 */
	public ArrayList<Boutique> boutiqueList = new ArrayList<Boutique>();
	/**
	 * Filled by the shop constructor; after an error it holds one Promotion whose id is the error
	 * code.
	 */
	public ArrayList<Promotion> animList = new ArrayList<Promotion>();
	/**
	 * Set by urlImgProd to full addresses, or to a one-element array holding the error code.
	 */
	public String[] liensImg;
	public String[] liensVid;
	public ArrayList<DocumentProd> docList = new ArrayList<DocumentProd>();

	final String serverUrl = Connexion.conVar;
	private static final long DIST_MAX = 10000;
	/**
	 * Describes only the last request: envoyer clears it first, so one object can make several
	 * requests in turn.
	 */
	private String erreur;

	public DBAccess() {
	}

	// Les boutiques autour de la position, avec leur distance en mètres
	public DBAccess(double latitude, double longitude) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("latitude", "" + latitude));
		nameValuePairs.add(new BasicNameValuePair("longitude", "" + longitude));
		nameValuePairs.add(new BasicNameValuePair("distance_max", "" + DIST_MAX));
		// jArray is null after error1 or error2, which the loop guard covers; after error3 it is
		// empty and the loop adds nothing.
		JSONArray jArray = envoyer("getBoutiques.php", nameValuePairs);
		try {
			for (int i = 0; jArray != null && i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				boutiqueList.add(new Boutique(json_data.getString("idBoutique"), texte(json_data, "nomEntreprise"), texte(json_data, "nomBoutique"),
						texte(json_data, "adresse"), texte(json_data, "telephone"), json_data.getString("pageweb"), json_data.getString("latitude"),
						json_data.getString("longitude"), json_data.getDouble("distance")));
			}
		} catch (JSONException e) {
			// A missing or mistyped field stops the loop, and any shops already added are dropped
			// below.
			erreur = "error2";
		}
		// Any code, whether from envoyer or from the parsing above, replaces the list with a
		// single placeholder whose coordinates are "0". Callers therefore check the first id.
		if (erreur != null) {
			boutiqueList.clear();
			boutiqueList.add(new Boutique(erreur, "", "", "", "", "", "0", "0", 0));
		}
	}

	// Les offres de la boutique
	public DBAccess(String idBoutique) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// A null idBoutique is sent as the text "null".
		nameValuePairs.add(new BasicNameValuePair("id_boutique", "" + idBoutique));
		JSONArray jArray = envoyer("getAnimations.php", nameValuePairs);
		try {
			for (int i = 0; jArray != null && i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				animList.add(new Promotion(json_data.getString("id"), texte(json_data, "marque"), texte(json_data, "libelle"), texte(json_data, "type"),
						json_data.getString("prixInit"), "", json_data.getString("remise"), json_data.getString("dateDebut"), json_data.getString("dateFin"),
						texte(json_data, "descriptionProduit"), texte(json_data, "description"), json_data.getString("idProduit")));
			}
		} catch (JSONException e) {
			erreur = "error2";
		}
		// Works the same way as the shop list: one placeholder Promotion whose id is the code.
		if (erreur != null) {
			animList.clear();
			animList.add(new Promotion(erreur, "", "", "", "", "", "", "", "", "", "", ""));
		}
	}

	public void urlImgProd(String idProduit) {
		liensImg = liens("getImagesProduit.php", idProduit);
	}

	public void urlVidProd(String idProduit) {
		liensVid = liens("getVideosProduit.php", idProduit);
	}

	// Les documents du produit ; aucun en cas d'erreur
	public void urlDocProd(String idProduit) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id_produit", "" + idProduit));
		JSONArray jArray = envoyer("getDocumentsProduit.php", nameValuePairs);
		// A new list on each call drops the documents of an earlier product. Unlike the other
		// lookups, an error here gives an empty list, not a code.
		docList = new ArrayList<DocumentProd>();
		try {
			for (int i = 0; jArray != null && i < jArray.length(); i++)
				docList.add(new DocumentProd(texte(jArray.getJSONObject(i), "nom"), serverUrl + jArray.getJSONObject(i).getString("url")));
		} catch (JSONException e) {
			docList.clear();
		}
	}

	// Les adresses complètes des images ou des vidéos du produit, ou le code d'erreur seul
	private String[] liens(String page, String idProduit) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id_produit", "" + idProduit));
		JSONArray jArray = envoyer(page, nameValuePairs);
		// A non-null erreur covers a null array (error1, error2) and an empty one (error3), so
		// past this point jArray is non-null and has at least one entry.
		if (erreur != null)
			return new String[] { erreur };
		String[] liens = new String[jArray.length()];
		try {
			for (int i = 0; i < jArray.length(); i++)
				liens[i] = serverUrl + jArray.getJSONObject(i).getString("url");
		} catch (JSONException e) {
			return new String[] { "error2" };
		}
		return liens;
	}

	private String texte(JSONObject json_data, String nom) throws JSONException {
		// Display text has its HTML entities decoded, so "Zo&eacute;" becomes "Zoé"; ids, prices
		// and dates are read without decoding.
		return StringHelper.unescapeHTML(json_data.getString(nom));
	}

	// Poste les paramètres à la page et lit le tableau JSON de la réponse ; null et erreur renseignée sinon
	private JSONArray envoyer(String page, ArrayList<NameValuePair> nameValuePairs) {
		// Cleared first so that a code from an earlier request does not stick to this one.
		erreur = null;
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(serverUrl + page);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			// Any failure to connect or send gives error1. The HTTP status is not checked, so an
			// error page reaches the parser below and gives error2.
			Log.e("DBAccess", "Pas de réponse de " + page + " : " + e.toString());
			erreur = "error1";
			return null;
		}
		try {
			// The body is always decoded as ISO-8859-1, whatever the response headers say.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			// The whole body must be one JSON array; an object or an HTML page throws and gives
			// error2.
			JSONArray jArray = new JSONArray(sb.toString());
			// An empty array is still returned, not null, with error3 set.
			if (jArray.length() == 0)
				erreur = "error3";
			return jArray;
		} catch (Exception e) {
			Log.e("DBAccess", "Réponse illisible de " + page + " : " + e.toString());
			erreur = "error2";
			return null;
		} finally {
			// closes the connection, the stream with it, even when the reading failed
			httpclient.getConnectionManager().shutdown();
		}
	}
}
