/*
 * Finishes an OAuth sign-in off the UI thread and then posts a message. It reads the verifier from
 * the callback Uri and has the signpost provider exchange it for an access token through the
 * consumer. The token and secret are saved in the shared preferences and loaded back into the
 * consumer. Finally the message given to the constructor goes to TwitterUtils.sendTweet.
 */
package com.obmelor.mobile87.partager.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Void> {

    final String TAG = getClass().getName();
    private OAuthProvider provider;
    private OAuthConsumer consumer;
    private SharedPreferences prefs;
    private String msg;

    public RetrieveAccessTokenTask(Context context, OAuthConsumer consumer,
            OAuthProvider provider, SharedPreferences prefs,String msg) {
        this.consumer = consumer;
        this.provider = provider;
        this.prefs = prefs;
        this.msg=msg;
    }

    /**
     * Retrieve the oauth_verifier, and store the oauth_token and oauth_token_secret
     * for future API calls.
     */
    @Override
    protected Void doInBackground(Uri... params) {
        // Only the first Uri is used, so execute must be given at least one, or this index throws.
        final Uri uri = params[0];
        final String oauth_verifier = uri
                .getQueryParameter(OAuth.OAUTH_VERIFIER);

        try {
            // On success the consumer holds the new access token and secret, which the next lines
            // store.
            provider.retrieveAccessToken(consumer, oauth_verifier);

            final Editor edit = prefs.edit();
            edit.putString(OAuth.OAUTH_TOKEN, consumer.getToken());
            edit.putString(OAuth.OAUTH_TOKEN_SECRET,
                    consumer.getTokenSecret());
            // commit writes synchronously, so the values are saved before the tweet step reads the
            // preferences.
            edit.commit();

            // An empty string is the fallback if a key is somehow missing.
            String token = prefs.getString(OAuth.OAUTH_TOKEN, "");
            String secret = prefs.getString(OAuth.OAUTH_TOKEN_SECRET, "");

            consumer.setTokenWithSecret(token, secret);

            executeAfterAccessTokenRetrieval(msg);

            Log.i(TAG, "OAuth - Access Token Retrieved");

        } catch (Exception e) {
            // Any failure in the exchange or the saving is only logged; the tweet is then not
            // attempted, and the task returns null either way.
            Log.e(TAG, "OAuth - Access Token Retrieval Error", e);
        }

        return null;
    }

    private void executeAfterAccessTokenRetrieval(String msg) {
        try {
            // Send errors get their own catch, so they are not logged as token-retrieval errors.
            TwitterUtils.sendTweet(prefs, msg);
           
        } catch (Exception e) {
            Log.e(TAG, "OAuth - Error sending to Twitter", e);
        }
    }
}
