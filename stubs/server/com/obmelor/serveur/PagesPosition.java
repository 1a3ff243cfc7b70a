// Stand-in for the server's getUserLocation.php: the offers of the shops within distance_max
// metres of the posted position, from donnees.json, in the columns that GeoLoc reads.
package com.obmelor.serveur;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesPosition {

	public static void enregistrer(ServeurStandIn s) {
		s.enregistrer("getUserLocation.php", requete -> {
			double lat = Double.parseDouble(requete.champs.get("latitude"));
			double lng = Double.parseDouble(requete.champs.get("longitude"));
			double max = Double.parseDouble(requete.champs.get("distance_max"));
			JSONArray boutiques = s.donnees.getJSONArray("boutiques");
			JSONArray animations = s.donnees.getJSONArray("animations");
			JSONArray offres = new JSONArray();
			for (int i = 0; i < boutiques.length(); i++) {
				JSONObject b = boutiques.getJSONObject(i);
				if (ServeurStandIn.distance(lat, lng, b.getDouble("lat"), b.getDouble("lng")) > max)
					continue;
				for (int j = 0; j < animations.length(); j++) {
					JSONObject a = animations.getJSONObject(j);
					if (!a.getString("idBoutique").equals(b.getString("id")))
						continue;
					offres.put(new JSONObject()
							.put("nom_structure", ServeurStandIn.entites(b.getString("nom")))
							.put("adresse", b.getString("adresse"))
							.put("cp_boutique", b.getString("cp"))
							.put("ville_boutique", b.getString("ville"))
							.put("tel_responsable", b.getString("tel"))
							.put("coord_boutique_Y", String.valueOf(b.getDouble("lat")))
							.put("coord_boutique_X", String.valueOf(b.getDouble("lng")))
							.put("bc", a.getString("bc"))
							.put("code", a.getString("code"))
							.put("logo", logo(s, b.getInt("idEntreprise")))
							.put("date_fin", a.getString("dateFin"))
							.put("remise", a.getString("remise"))
							.put("description", ServeurStandIn.entites(a.getString("description"))));
				}
			}
			return ServeurStandIn.Reponse.texte(offres.toString());
		});
	}

	private static String logo(ServeurStandIn s, int idEntreprise) throws Exception {
		JSONObject entreprise = s.trouver("entreprises", "id", idEntreprise);
		return entreprise == null ? "" : entreprise.getString("logo");
	}
}
