/*
 * The activity has no screen of its own, and every branch ends with finish. A new consumer and
 * provider are built on each onCreate, so the request token has to live in the shared preferences
 * between the launch that opens the browser and the later launch that receives the callback. Once
 * an access token is saved, later shares skip the browser entirely.
 */
package com.obmelor.mobile87.partager.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.R;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

// Partage sur Twitter : avec un jeton dans les préférences, publie twitter_txt tout de suite ; sinon demande un jeton,
// ouvre la page d'autorisation dans le navigateur, et au retour (CALLBACK_URL, filtre du manifeste) lance RetrieveAccessTokenTask
public class TwitterActivity extends Activity {

	public static final String CALLBACK_URL = "x-obmelor-oauth-twitter://callback";
	final String TAG = getClass().getName();
	private SharedPreferences prefs;
	private OAuthConsumer consumer;
	private OAuthProvider provider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String msg = getString(R.string.twitter_txt);
		consumer = new CommonsHttpOAuthConsumer(TwitterUtils.consumerKey, TwitterUtils.consumerSecret);
		provider = new CommonsHttpOAuthProvider(TwitterUtils.adresse("oauth/request_token"),
				TwitterUtils.adresse("oauth/access_token"), TwitterUtils.adresse("oauth/authorize"));
		// In OAuth 1.0a the access-token step needs the verifier that the callback returns.
		provider.setOAuth10a(true);

		Uri uri = getIntent().getData();
		// The callback is recognised by its prefix, because the token and the verifier come after
		// it as query parameters.
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
			// Le jeton de requête, gardé avant d'ouvrir le navigateur
			consumer.setTokenWithSecret(prefs.getString("request_token", ""), prefs.getString("request_token_secret", ""));
			// The exchange runs in the task off the main thread, and the activity closes at once
			// without waiting for it.
			new RetrieveAccessTokenTask(this, consumer, provider, prefs, msg).execute(uri);
			finish();
		} else if (prefs.contains(OAuth.OAUTH_TOKEN)) {
			// The send is network work, so it runs on its own thread. A failure is only logged,
			// and the user sees no result either way.
			new Thread() {
				public void run() {
					try {
						TwitterUtils.sendTweet(prefs, msg);
					} catch (Exception e) {
						Log.e(TAG, "OAuth - Error sending to Twitter", e);
					}
				}
			}.start();
			finish();
		} else {
			new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void... params) {
					try {
						// On success the consumer now holds the request token, and the returned
						// address is the authorization page carrying it.
						String url = provider.retrieveRequestToken(consumer, CALLBACK_URL);
						// The token is saved before the browser opens, because the callback
						// reaches a new onCreate whose fresh consumer must be given the same
						// token.
						prefs.edit().putString("request_token", consumer.getToken())
								.putString("request_token_secret", consumer.getTokenSecret()).commit();
						return url;
					} catch (Exception e) {
						Log.e(TAG, "OAuth - Request Token Error", e);
						return null;
					}
				}

				protected void onPostExecute(String url) {
					// NO_HISTORY keeps the authorization page out of the back stack. With no
					// address after an error, the activity just closes.
					if (url != null)
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
					finish();
				}
			}.execute();
		}
	}
}
