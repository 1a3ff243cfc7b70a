// Small working replacement of the app's own server, which can't be had here: plain HTTP on
// 127.0.0.1, answering the pages that the app calls (Connexion.conVar + page) from the data file
// donnees.json and from what the app posts, which it keeps in memory. Each group of pages stands in
// its own class and registers here. Start alone: see the README.
package com.obmelor.serveur;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeurStandIn {

	/** A page: computes the answer's bytes from the request. */
	public interface Page {
		Reponse traiter(Requete requete) throws Exception;
	}

	public static class Requete {
		public final String chemin;
		/** Query fields, decoded as UTF-8, and form fields (application/x-www-form-urlencoded), in the body's charset. */
		public final Map<String, String> champs = new HashMap<String, String>();
		/** The body, read in the charset that its Content-Type names, UTF-8 where it names none (the app posts JSON in some pages). */
		public final String corps;
		/** The Authorization header, where OAuth requests carry their signature. */
		public String autorisation;

		Requete(String chemin, String requete, String corps, boolean formulaire, Charset charset) {
			this.chemin = chemin;
			this.corps = corps;
			lireChamps(requete, StandardCharsets.UTF_8);
			if (formulaire)
				lireChamps(corps, charset);
		}

		private void lireChamps(String texte, Charset charset) {
			if (texte == null || texte.isEmpty())
				return;
			for (String paire : texte.split("&")) {
				int egal = paire.indexOf('=');
				String nom = egal < 0 ? paire : paire.substring(0, egal);
				String valeur = egal < 0 ? "" : paire.substring(egal + 1);
				champs.put(URLDecoder.decode(nom, charset), URLDecoder.decode(valeur, charset));
			}
		}
	}

	public static class Reponse {
		final int statut;
		final String type;
		final byte[] octets;

		public Reponse(int statut, String type, byte[] octets) {
			this.statut = statut;
			this.type = type;
			this.octets = octets;
		}

		/** Text in ISO-8859-1, the encoding most of the app's readers use. */
		public static Reponse texte(String texte) {
			return new Reponse(200, "text/html; charset=ISO-8859-1", texte.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	public final JSONObject donnees;
	/** What the app sent, page by page, in arrival order. */
	public final Map<String, List<Requete>> recus = Collections.synchronizedMap(new HashMap<String, List<Requete>>());
	final Map<String, Page> pages = new HashMap<String, Page>();
	private final HttpServer serveur;
	private final byte[] image;

	public ServeurStandIn(int port) throws Exception {
		donnees = new JSONObject(new String(lire(ServeurStandIn.class.getResourceAsStream("/donnees.json")), StandardCharsets.UTF_8));
		image = lire(ServeurStandIn.class.getResourceAsStream("/image.png"));
		serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serveur.createContext("/", this::repondre);
		// each group of pages registers here, one line a class
		PagesTwitter.enregistrer(this);
		PagesCompte.enregistrer(this);
		PagesPosition.enregistrer(this);
		PagesSondage.enregistrer(this);
		PagesBoutiques.enregistrer(this);
		serveur.start();
	}

	public void enregistrer(String chemin, Page page) {
		pages.put(chemin, page);
	}

	/** The base address, as Connexion.conVar holds it: http://127.0.0.1:port/ */
	public String url() {
		return "http://127.0.0.1:" + serveur.getAddress().getPort() + "/";
	}

	public void arreter() {
		serveur.stop(0);
	}

	public List<Requete> recus(String chemin) {
		List<Requete> liste = recus.get(chemin);
		return liste == null ? new ArrayList<Requete>() : new ArrayList<Requete>(liste);
	}

	private void repondre(HttpExchange echange) throws IOException {
		Reponse reponse;
		try {
			String chemin = echange.getRequestURI().getPath().substring(1);
			String type = echange.getRequestHeaders().getFirst("Content-Type");
			Charset nomme = type == null ? null : ContentType.parse(type).getCharset();
			Charset charset = nomme == null ? StandardCharsets.UTF_8 : nomme;
			Requete requete = new Requete(chemin, echange.getRequestURI().getRawQuery(),
					new String(lire(echange.getRequestBody()), charset),
					type != null && type.startsWith("application/x-www-form-urlencoded"), charset);
			requete.autorisation = echange.getRequestHeaders().getFirst("Authorization");
			recus.computeIfAbsent(chemin, c -> Collections.synchronizedList(new ArrayList<Requete>())).add(requete);
			Page page = pages.get(chemin);
			if (page != null)
				reponse = page.traiter(requete);
			else if (chemin.matches(".*\\.(png|jpg|jpeg|gif)"))
				reponse = new Reponse(200, "image/png", image);
			else
				reponse = new Reponse(404, "text/plain", "introuvable".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			reponse = new Reponse(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		echange.getResponseHeaders().set("Content-Type", reponse.type);
		echange.sendResponseHeaders(reponse.statut, reponse.octets.length);
		try (OutputStream sortie = echange.getResponseBody()) {
			sortie.write(reponse.octets);
		}
	}

	static byte[] lire(InputStream entree) throws IOException {
		ByteArrayOutputStream tampon = new ByteArrayOutputStream();
		entree.transferTo(tampon);
		entree.close();
		return tampon.toByteArray();
	}

	/** Writes every non-ASCII character and HTML's special ones as entities, as the real server did. */
	public static String entites(String texte) {
		StringBuilder sb = new StringBuilder();
		for (char c : texte.toCharArray()) {
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '"')
				sb.append("&quot;");
			else if (c > 127)
				sb.append("&#").append((int) c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** The element of the data file's array whose integer key has that value, or null. */
	public JSONObject trouver(String tableau, String cle, int valeur) throws JSONException {
		JSONArray elements = donnees.getJSONArray(tableau);
		for (int i = 0; i < elements.length(); i++)
			if (elements.getJSONObject(i).getInt(cle) == valeur)
				return elements.getJSONObject(i);
		return null;
	}

	/** Distance in metres between two positions (haversine). */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** java ... ServeurStandIn [port]: serves until the process ends (port 0 or none: a free one). */
	public static void main(String[] args) throws Exception {
		ServeurStandIn serveur = new ServeurStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Serveur de remplacement : " + serveur.url());
	}
}
