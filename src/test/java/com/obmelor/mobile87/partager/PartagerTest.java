/*
 * Tests sharing to Facebook and Twitter from MyObmelor and ListBoutiques. For Facebook, bt_fcbk
 * shows a dialog. OK must publish once and cancel must add nothing, which is checked through the
 * Facebook object's publies list and its log tag. For Twitter, bt_twitter starts TwitterActivity,
 * which opens the authorisation page through a browser intent. The test fetches that page, follows
 * the chosen link back through the manifest's intent filter, and checks the stored token and the
 * posted statuses.
 */
package com.obmelor.mobile87.partager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.facebook.android.Facebook;
import com.facebook.android.R;
import com.obmelor.mobile87.AvecServeur;
import com.obmelor.mobile87.MyObmelor;
import com.obmelor.mobile87.partager.twitter.RetrieveAccessTokenTask;
import com.obmelor.mobile87.partager.twitter.TwitterActivity;
import com.obmelor.mobile87.partager.twitter.TwitterUtils;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.Boutique;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.ListBoutiques;
import com.obmelor.serveur.PagesTwitter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.OAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PartagerTest extends AvecServeur {

	static final String LIEN = "https://market.android.com/details?id=com.obmelor.mobile87.google.zxing.client.android";

	@Before
	public void clesTwitter() {
		// TwitterUtils keeps its consumer key and secret in static fields, so they are set before
		// each test.
		TwitterUtils.consumerKey = PagesTwitter.CLE;
		TwitterUtils.consumerSecret = PagesTwitter.SECRET;
	}

	/** bt_fcbk on MyObmelor, then on ListBoutiques: sign-in, the feed dialog; OK publishes, cancel doesn't. */
	@Test
	public void partageFacebook() {
		// ListBoutiques is started with a position and a parcelable list of one shop.
		Intent liste = new Intent().putExtra("latitude", 45.83).putExtra("longitude", 1.26).putParcelableArrayListExtra("listeBoutiques",
				new ArrayList<>(List.of(new Boutique("1", "Obmelor", "Centre", "1 rue Jean Jaurès", "0555", "", "45.83", "1.26", 300))));
		for (Activity ecran : new Activity[] { monObmelor(),
				Robolectric.buildActivity(ListBoutiques.class, liste).setup().get() }) {
			// The Facebook object is read from the screen's private facebook field so its
			// publications can be counted.
			Facebook facebook = ReflectionHelpers.getField(ecran, "facebook");
			ecran.findViewById(R.id.bt_fcbk).performClick();
			AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
			// The message must start with the name, the caption and the description formatted with
			// LIEN, one per line.
			assertTrue(shadowOf(dialogue).getMessage().toString().startsWith(ecran.getString(R.string.fcbk_txt_name) + "\n"
					+ ecran.getString(R.string.fcbk_txt_caption) + "\n" + String.format(ecran.getString(R.string.fcbk_txt_description), LIEN)));
			dialogue.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			attendre(() -> facebook.publies.size() == 1);
			ecran.findViewById(R.id.bt_fcbk).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// After cancelling, the test waits for the dialog to close, and the count must still
			// be 1.
			attendre(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals(1, facebook.publies.size());
		}
		// Each of the two screens publishes once and cancels once, which gives this log pair
		// twice.
		assertEquals("[Publié : YOUR_FACEBOOK_APP_ID_1, Publication annulée, Publié : YOUR_FACEBOOK_APP_ID_1, Publication annulée]",
				ShadowLog.getLogsForTag("Facebook").stream().map(l -> l.msg).toList().toString());
	}

	/** bt_twitter -> authorisation in the browser -> callback -> token kept, status posted; then at once. */
	@Test
	public void partageTwitter() throws Exception {
		Activity ecran = monObmelor();
		navigateur(ecran, "Autoriser");
		attendre(() -> PagesTwitter.statuts.size() == 1);
		assertEquals(ecran.getString(R.string.twitter_txt), PagesTwitter.statuts.get(0));
		// The access token kept after the callback must be one the Twitter pages issued, which
		// start with acc-.
		assertTrue(prefs(ecran).getString(OAuth.OAUTH_TOKEN, "").startsWith("acc-"));

		// The second share must reuse the stored token. No new request token is asked for, and no
		// browser intent is started.
		ecran.findViewById(R.id.bt_twitter).performClick();
		Robolectric.buildActivity(TwitterActivity.class, shadowOf(ecran).getNextStartedActivity()).setup();
		attendre(() -> PagesTwitter.statuts.size() == 2);
		assertEquals(1, serveur.recus("twitter/oauth/request_token").size());
		assertNull(shadowOf(ecran).getNextStartedActivity());
	}

	/** Refused on the authorisation page: no token kept, nothing posted; a token Twitter refuses makes sendTweet fail. */
	@Test
	public void refusTwitter() throws Exception {
		Activity ecran = monObmelor();
		navigateur(ecran, "Refuser");
		// The access-token task is expected to log after the refusal, and no token may be stored.
		attendre(() -> !ShadowLog.getLogsForTag(RetrieveAccessTokenTask.class.getName()).isEmpty());
		assertFalse(prefs(ecran).contains(OAuth.OAUTH_TOKEN));
		// A token Twitter rejects must make sendTweet throw, and nothing is posted.
		prefs(ecran).edit().putString(OAuth.OAUTH_TOKEN, "acc-perime").putString(OAuth.OAUTH_TOKEN_SECRET, "s").commit();
		assertThrows(Exception.class, () -> TwitterUtils.sendTweet(prefs(ecran), "x"));
		assertTrue(PagesTwitter.statuts.isEmpty());
	}

	/** The main screen's geoloc button opens MyObmelor. */
	static Activity monObmelor() {
		Activity geoloc = Robolectric.buildActivity(GeoLoc.class).setup().get();
		geoloc.findViewById(R.id.geoloc).performClick();
		return Robolectric.buildActivity(MyObmelor.class, shadowOf(geoloc).getNextStartedActivity()).setup().get();
	}

	static SharedPreferences prefs(Activity ecran) {
		return PreferenceManager.getDefaultSharedPreferences(ecran);
	}

	/** bt_twitter, then the browser: the authorisation page, the link named `lien`, handed back through the manifest's filter. */
	static void navigateur(Activity ecran, String lien) throws Exception {
		ecran.findViewById(R.id.bt_twitter).performClick();
		Robolectric.buildActivity(TwitterActivity.class, shadowOf(ecran).getNextStartedActivity()).setup();
		attendre(() -> shadowOf(ecran).peekNextStartedActivity() != null);
		Intent page = shadowOf(ecran).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page is fetched over HTTP. The href of the anchor whose text starts with lien
		// becomes the callback.
		Matcher m = Pattern.compile("href=\"([^\"]*)\">" + lien).matcher(new String(new URL(page.getDataString()).openStream().readAllBytes(), "UTF-8"));
		assertTrue(m.find());
		Intent rappel = new Intent(Intent.ACTION_VIEW, Uri.parse(m.group(1))).addCategory(Intent.CATEGORY_BROWSABLE);
		// The callback is resolved as a browsable VIEW intent, which checks that the manifest
		// routes it to TwitterActivity.
		assertEquals(TwitterActivity.class.getName(), ecran.getPackageManager().resolveActivity(rappel, 0).activityInfo.name);
		// A new TwitterActivity is built from the callback, as the browser would launch it.
		Robolectric.buildActivity(TwitterActivity.class, rappel).setup();
	}
}
