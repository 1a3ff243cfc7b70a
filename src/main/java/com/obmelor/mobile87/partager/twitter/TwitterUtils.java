/*
 * Keeps the Twitter settings in static fields and signs and sends status updates. adresse builds
 * every Twitter URL, so the OAuth endpoints used by TwitterActivity and the status address used by
 * sendTweet share one base. That base is read on each call, so changing twitterVar or
 * Connexion.conVar takes effect at once.
 */
package com.obmelor.mobile87.partager.twitter;

import android.content.SharedPreferences;

import com.obmelor.mobile87.Connexion;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class TwitterUtils {

	// Réglages de Twitter, comme Connexion.conVar : adresse de base (null : Connexion.conVar + "twitter/") et clés de l'application
	public static String twitterVar = null;
	public static String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	public static String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

	static String adresse(String page) {
		// With twitterVar null, the page "oauth/authorize" gives Connexion.conVar followed by
		// "twitter/oauth/authorize".
		return (twitterVar != null ? twitterVar : Connexion.conVar + "twitter/") + page;
	}

	// Publie msg comme statut avec le jeton et le secret enregistrés, signé par signpost
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		// A missing token or secret falls back to an empty string rather than failing here.
		consumer.setTokenWithSecret(prefs.getString(OAuth.OAUTH_TOKEN, ""), prefs.getString(OAuth.OAUTH_TOKEN_SECRET, ""));

		HttpPost post = new HttpPost(adresse("1.1/statuses/update.json"));
		List<NameValuePair> champs = new ArrayList<NameValuePair>();
		champs.add(new BasicNameValuePair("status", msg));
		// The form body is set before signing, so the status parameter is part of what signpost
		// signs.
		post.setEntity(new UrlEncodedFormEntity(champs, "UTF-8"));
		consumer.sign(post);

		HttpResponse reponse = new DefaultHttpClient().execute(post);
		// Any status other than 200 becomes an exception carrying the status line, which
		// TwitterActivity logs.
		if (reponse.getStatusLine().getStatusCode() != 200)
			throw new Exception("Twitter : " + reponse.getStatusLine());
	}
}
