package com.obmelor.mobile87.partager.twitter;

import android.app.Activity;

// Squelette : le partage arrive avec l'issue 6
public class TwitterActivity extends Activity {
}
