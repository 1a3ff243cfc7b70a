// Plain stand-in for Twitter (a sign-in service that can't be reached here), in the server stand-in:
// its OAuth 1.0a steps (request token, authorisation page, access token) and its status update, each
// signed request checked (HMAC-SHA1) against the one application it knows (CLE, SECRET). It keeps the
// statuses it accepts in `statuts`.
package com.obmelor.serveur;

import com.obmelor.serveur.ServeurStandIn.Reponse;
import com.obmelor.serveur.ServeurStandIn.Requete;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PagesTwitter {

	public static final String CLE = "cle-appli", SECRET = "secret-appli";
	/** The statuses accepted since the last stand-in started, in order. */
	public static final List<String> statuts = Collections.synchronizedList(new ArrayList<String>());

	public static void enregistrer(final ServeurStandIn s) {
		statuts.clear();
		final Map<String, String> secrets = new ConcurrentHashMap<String, String>(); // every token -> its secret
		final Map<String, String> rappels = new ConcurrentHashMap<String, String>(); // request token -> callback
		final Map<String, String> verifieurs = new ConcurrentHashMap<String, String>(); // request token -> verifier
		final Map<String, String> acces = new ConcurrentHashMap<String, String>(); // access token -> screen name

		s.enregistrer("twitter/oauth/request_token", r -> {
			Map<String, String> oauth = signee(s, r, secrets);
			if (oauth == null || oauth.get("oauth_token") != null || oauth.get("oauth_callback") == null)
				return refus();
			String jeton = nouveau("req", secrets);
			rappels.put(jeton, oauth.get("oauth_callback"));
			return Reponse.texte("oauth_token=" + jeton + "&oauth_token_secret=" + secrets.get(jeton) + "&oauth_callback_confirmed=true");
		});
		s.enregistrer("twitter/oauth/authorize", r -> {
			String jeton = r.champs.get("oauth_token");
			if (jeton == null || !rappels.containsKey(jeton))
				return refus();
			String rappel = rappels.get(jeton) + (rappels.get(jeton).contains("?") ? "&" : "?");
			verifieurs.putIfAbsent(jeton, UUID.randomUUID().toString());
			// Approval takes one click with no sign-in in this stub, unlike Twitter, which asks
			// the user to log in first.
			return Reponse.texte("<html><body><a href=\"" + rappel + "oauth_token=" + jeton + "&oauth_verifier=" + verifieurs.get(jeton)
					+ "\">Autoriser</a> <a href=\"" + rappel + "denied=" + jeton + "\">Refuser</a></body></html>");
		});
		s.enregistrer("twitter/oauth/access_token", r -> {
			Map<String, String> oauth = signee(s, r, secrets);
			String jeton = oauth == null ? null : oauth.get("oauth_token");
			if (jeton == null || verifieurs.get(jeton) == null || !verifieurs.get(jeton).equals(oauth.get("oauth_verifier")))
				return refus();
			rappels.remove(jeton);
			verifieurs.remove(jeton);
			secrets.remove(jeton);
			String nouveau = nouveau("acc", secrets);
			// Every access token gets the same fixed screen name and no user_id, unlike Twitter,
			// which returns those of the account that authorised.
			acces.put(nouveau, "obmelor");
			return Reponse.texte("oauth_token=" + nouveau + "&oauth_token_secret=" + secrets.get(nouveau) + "&screen_name=obmelor");
		});
		s.enregistrer("twitter/1.1/statuses/update.json", r -> {
			Map<String, String> oauth = signee(s, r, secrets);
			String statut = r.champs.get("status");
			if (oauth == null || !acces.containsKey(String.valueOf(oauth.get("oauth_token"))) || statut == null)
				return refus();
			// Repeated statuses are accepted here, whereas Twitter refuses a duplicate of a recent
			// status.
			statuts.add(statut);
			return new Reponse(200, "application/json",
					new JSONObject().put("id", statuts.size()).put("text", statut).toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	/** A new token with its secret. */
	private static String nouveau(String sorte, Map<String, String> secrets) {
		String jeton = sorte + "-" + UUID.randomUUID();
		secrets.put(jeton, UUID.randomUUID().toString());
		return jeton;
	}

	private static Reponse refus() {
		return new Reponse(401, "text/plain", "refus".getBytes(StandardCharsets.UTF_8));
	}

	/** The OAuth parameters of a POST signed with the application's secret and the token's, else null. */
	private static Map<String, String> signee(ServeurStandIn s, Requete r, Map<String, String> secrets) throws Exception {
		if (r.autorisation == null || !r.autorisation.startsWith("OAuth "))
			return null;
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(r.autorisation);
		while (m.find())
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		String signature = oauth.remove("oauth_signature");
		oauth.remove("realm");
		String jeton = oauth.get("oauth_token");
		String secretJeton = jeton == null ? "" : secrets.get(jeton);
		// Neither oauth_timestamp nor oauth_nonce is checked in this stub, unlike Twitter, which
		// rejects stale timestamps and reused nonces.
		if (!CLE.equals(oauth.get("oauth_consumer_key")) || signature == null || secretJeton == null)
			return null;
		Map<String, String> tous = new TreeMap<String, String>();
		for (Map<String, String> champs : List.of(r.champs, oauth))
			for (Map.Entry<String, String> e : champs.entrySet())
				tous.put(encode(e.getKey()), encode(e.getValue()));
		StringBuilder parametres = new StringBuilder();
		for (Map.Entry<String, String> e : tous.entrySet())
			parametres.append(parametres.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		// The base string always starts with POST here, whatever the request's method, whereas
		// OAuth and Twitter use the request's own method.
		String base = "POST&" + encode(s.url() + r.chemin) + "&" + encode(parametres.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(SECRET) + "&" + encode(secretJeton)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String attendue = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		return attendue.equals(signature) ? oauth : null;
	}

	private static String encode(String texte) {
		return URLEncoder.encode(texte, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
