// Stand-in pages for the accounts (sign-up and sign-in check): accounts are kept in memory, with
// their fields as the app encodes them (HTML entities), so the app's own decoding applies on return.
// The stand-in serves one request at a time (no executor), so the map needs no lock.
package com.obmelor.serveur;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PagesCompte {

	public static void enregistrer(ServeurStandIn s) {
		Map<String, JSONObject> comptes = new HashMap<String, JSONObject>();
		s.enregistrer("InscriptionMobile.php", requete -> {
			JSONObject compte = new JSONObject(requete.corps);
			if (comptes.containsKey(compte.getString("email")))
				return ServeurStandIn.Reponse.texte(ServeurStandIn.entites("Cette adresse email est déjà enregistrée"));
			comptes.put(compte.getString("email"), compte);
			return ServeurStandIn.Reponse.texte("OK");
		});
		s.enregistrer("checkMobileConnection.php", requete -> {
			JSONObject compte = comptes.get(requete.champs.get("email"));
			JSONObject reponse = new JSONObject();
			if (compte != null && compte.getString("mdp").equals(requete.champs.get("pwd")))
				reponse.put("msg", "ok").put("prenom", compte.getString("prenom")).put("nom", compte.getString("nom"));
			else
				reponse.put("msg", "invalide");
			return ServeurStandIn.Reponse.texte(reponse.toString());
		});
	}
}
