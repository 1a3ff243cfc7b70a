package com.obmelor.mobile87.partager;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook;

// Squelette : la connexion arrive avec l'issue 6
public class Login {

	public void init(Activity activity, Facebook facebook, Bundle bundle) {
	}
}
