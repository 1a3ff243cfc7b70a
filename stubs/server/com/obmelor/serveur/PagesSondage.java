// The server stand-in's survey pages: a company's survey as GetSondage reads it, and the answers
// that ShowSondage posts, kept with the devices that gave them, each answer earning a promo code.
package com.obmelor.serveur;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesSondage {

	public static void enregistrer(ServeurStandIn s) {
		// the answers kept, as posted, and "idPoll/device id" for each device that has answered
		List<JSONObject> reponses = new ArrayList<JSONObject>();
		Set<String> repondu = new HashSet<String>();
		// a company's survey (the single-survey page), or the one that idPoll names (getSondage.php)
		ServeurStandIn.Page pageSondage = requete -> {
			JSONObject sondage = requete.chemin.equals("getSondage.php") ? s.trouver("sondages", "idPoll", Integer.parseInt(requete.champs.get("idPoll")))
					: s.trouver("sondages", "idEntreprise", Integer.parseInt(requete.champs.get("idEntreprise")));
			if (sondage == null)
				return ServeurStandIn.Reponse.texte("{}");
			if (repondu.contains(sondage.getInt("idPoll") + "/" + requete.champs.get("destinataire")))
				return ServeurStandIn.Reponse.texte("{\"namePoll\":\"error1\"}");
			JSONObject entreprise = s.trouver("entreprises", "id", sondage.getInt("idEntreprise"));
			JSONObject r = new JSONObject();
			r.put("namePoll", ServeurStandIn.entites(sondage.getString("titre")));
			r.put("idPoll", String.valueOf(sondage.getInt("idPoll")));
			r.put("logo", entreprise.getString("logo"));
			r.put("nomEntreprise", entreprise.getString("nom"));
			JSONArray boutiques = s.donnees.getJSONArray("boutiques");
			for (int i = 0, n = 1; i < boutiques.length(); i++)
				if (boutiques.getJSONObject(i).getInt("idEntreprise") == entreprise.getInt("id")) {
					r.put("nom_boutique" + n, boutiques.getJSONObject(i).getString("nom"));
					r.put("id_boutique" + n++, boutiques.getJSONObject(i).getString("id"));
				}
			JSONArray groupes = sondage.getJSONArray("groupes");
			for (int g = 0; g < groupes.length(); g++) {
				JSONObject groupe = groupes.getJSONObject(g), gr = new JSONObject();
				JSONArray questions = groupe.getJSONArray("questions");
				gr.put("name", ServeurStandIn.entites(groupe.getString("nom")));
				gr.put("idGroup", groupe.getInt("idGroup"));
				gr.put("nbQuestion", questions.length());
				for (int q = 1; q <= questions.length(); q++) {
					JSONObject question = questions.getJSONObject(q - 1), reply = new JSONObject();
					gr.put("idQuestion" + q, question.getInt("id"));
					gr.put("textQuestion" + q, ServeurStandIn.entites(question.getString("texte")));
					gr.put("typeQuestion" + q, question.getString("type"));
					gr.put("isQCMPlus" + q, question.optString("autre", "non"));
					JSONArray choix = question.optJSONArray("reponses");
					for (int k = 1; choix != null && k <= choix.length(); k++) {
						reply.put("idReply" + k, choix.getJSONObject(k - 1).getInt("id"));
						reply.put("textReply" + k, ServeurStandIn.entites(choix.getJSONObject(k - 1).getString("texte")));
					}
					gr.put("reply" + q, reply);
				}
				r.put("group" + (g + 1), gr);
			}
			return ServeurStandIn.Reponse.texte(r.toString());
		};
		s.enregistrer("WebservicesKiala/getSondageUniqueIphoneCK.php", pageSondage);
		s.enregistrer("getSondage.php", pageSondage);
		s.enregistrer("WebservicesKiala/recupResultSondageUniqueAndroidCK.php", requete -> {
			JSONObject envoi = new JSONObject(requete.corps);
			JSONObject sondage = s.trouver("sondages", "idPoll", envoi.getInt("idPoll"));
			// an unknown survey, or a device that has already answered it, earns no code
			if (sondage == null || !repondu.add(sondage.getInt("idPoll") + "/" + envoi.optString("destinataire")))
				return ServeurStandIn.Reponse.texte("[]");
			envoi.put("box", new JSONObject(envoi.getString("box")));
			envoi.put("text", new JSONObject(envoi.getString("text")));
			reponses.add(envoi);
			JSONObject entreprise = s.trouver("entreprises", "id", sondage.getInt("idEntreprise"));
			JSONObject recompense = sondage.getJSONObject("recompense"), code = new JSONObject();
			int numero = reponses.size();
			code.put("nom", ServeurStandIn.entites(envoi.optString("nom_boutique")));
			code.put("id_entreprise", String.valueOf(entreprise.getInt("id")));
			code.put("id_reseau", sondage.getString("idReseau"));
			code.put("nom_animation", ServeurStandIn.entites(recompense.getString("nom")));
			code.put("id_poll", String.valueOf(sondage.getInt("idPoll")));
			code.put("bc", "bc_sondage" + sondage.getInt("idPoll") + "_" + numero + ".png");
			code.put("code", recompense.getString("code") + "-" + numero);
			code.put("logo_entreprise", "images/logos/" + entreprise.getString("logo"));
			code.put("date_fin", recompense.getString("dateFin"));
			code.put("remise", recompense.getString("remise"));
			code.put("description_animation", ServeurStandIn.entites(recompense.getString("description")));
			return ServeurStandIn.Reponse.texte(new JSONArray().put(code).toString());
		});
	}
}
