// Server stand-in pages for the shops and offers: shops near a position, a shop's offers,
// a product's images, videos and documents, and the visit statistics, computed from donnees.json.
// Texts go out with HTML entities, paths relative to the server's base address.
package com.obmelor.serveur;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesBoutiques {

	public static void enregistrer(ServeurStandIn s) {
		JSONObject d = s.donnees;
		// latitude, longitude, distance_max (m): the shops within that distance, nearest first
		s.enregistrer("getBoutiques.php", r -> {
			double lat = Double.parseDouble(r.champs.get("latitude")), lng = Double.parseDouble(r.champs.get("longitude"));
			double max = Double.parseDouble(r.champs.getOrDefault("distance_max", "10000"));
			List<JSONObject> proches = new ArrayList<JSONObject>();
			JSONArray boutiques = d.getJSONArray("boutiques");
			for (int i = 0; i < boutiques.length(); i++) {
				JSONObject b = boutiques.getJSONObject(i);
				double distance = ServeurStandIn.distance(lat, lng, b.getDouble("lat"), b.getDouble("lng"));
				if (distance <= max)
					proches.add(new JSONObject().put("idBoutique", b.getString("id"))
							.put("nomEntreprise", ServeurStandIn.entites(nomEntreprise(s, b.getInt("idEntreprise"))))
							.put("nomBoutique", ServeurStandIn.entites(b.getString("nom")))
							.put("adresse", ServeurStandIn.entites(b.getString("adresse") + ", " + b.getString("cp") + " " + b.getString("ville")))
							.put("telephone", b.getString("tel")).put("pageweb", b.getString("web"))
							.put("latitude", b.getDouble("lat")).put("longitude", b.getDouble("lng")).put("distance", Math.round(distance)));
			}
			proches.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
			return ServeurStandIn.Reponse.texte(new JSONArray(proches).toString());
		});
		// id_boutique: the shop's offers
		s.enregistrer("getAnimations.php", r -> {
			JSONArray offres = new JSONArray(), animations = d.getJSONArray("animations");
			for (int i = 0; i < animations.length(); i++) {
				JSONObject a = animations.getJSONObject(i);
				if (!a.getString("idBoutique").equals(r.champs.get("id_boutique")))
					continue;
				JSONObject o = new JSONObject();
				for (String champ : new String[] { "id", "idProduit", "marque", "libelle", "type", "prixInit", "remise", "dateDebut", "dateFin", "descriptionProduit", "description" })
					o.put(champ, ServeurStandIn.entites(a.getString(champ)));
				offres.put(o);
			}
			return ServeurStandIn.Reponse.texte(offres.toString());
		});
		// id_produit: the product's images, videos, documents
		s.enregistrer("getImagesProduit.php", r -> liens(d, r, "images"));
		s.enregistrer("getVideosProduit.php", r -> liens(d, r, "videos"));
		s.enregistrer("getDocumentsProduit.php", r -> liens(d, r, "documents"));
		// email, id_boutique: the visit is kept in s.recus; the answer counts the shop's visits
		s.enregistrer("StatMobile.php", r -> {
			int visites = 0;
			for (ServeurStandIn.Requete v : s.recus("StatMobile.php"))
				if (String.valueOf(v.champs.get("id_boutique")).equals(r.champs.get("id_boutique")))
					visites++;
			return ServeurStandIn.Reponse.texte(new JSONArray().put(new JSONObject().put("id_boutique", r.champs.get("id_boutique")).put("visites", visites)).toString());
		});
	}

	private static ServeurStandIn.Reponse liens(JSONObject d, ServeurStandIn.Requete r, String sorte) throws Exception {
		JSONArray liens = new JSONArray();
		JSONObject produit = d.getJSONObject("produits").optJSONObject(String.valueOf(r.champs.get("id_produit")));
		JSONArray tous = produit == null ? new JSONArray() : produit.getJSONArray(sorte);
		for (int i = 0; i < tous.length(); i++) {
			JSONObject doc = tous.optJSONObject(i);
			liens.put(doc == null ? new JSONObject().put("url", tous.getString(i))
					: new JSONObject().put("nom", ServeurStandIn.entites(doc.getString("nom"))).put("url", doc.getString("url")));
		}
		return ServeurStandIn.Reponse.texte(liens.toString());
	}

	private static String nomEntreprise(ServeurStandIn s, int id) throws Exception {
		JSONObject entreprise = s.trouver("entreprises", "id", id);
		return entreprise == null ? "" : entreprise.getString("nom");
	}
}
