package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.Activity;

// Squelette : l'écran arrive avec l'issue 3
public class ViewCarte extends Activity {
}
