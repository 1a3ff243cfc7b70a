package com.obmelor.mobile87.partager.twitter;

import android.content.SharedPreferences;

// Squelette : l'envoi arrive avec l'issue 6
public class TwitterUtils {

	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
	}
}
