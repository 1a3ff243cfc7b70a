package com.obmelor.mobile87.jeu;

import android.app.Activity;

// Squelette : le jeu arrive avec l'issue 8
public class Jeu extends Activity {
}
