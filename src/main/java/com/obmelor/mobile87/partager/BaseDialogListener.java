/*
 * Errors raised by the Facebook SDK or by the dialog, and a cancel, are only written to the log
 * under the Facebook tag. Nothing is shown to the user and nothing is retried.
 */
package com.obmelor.mobile87.partager;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

// Base des PostDialogListener des écrans : onComplete reste à leur charge
public abstract class BaseDialogListener implements DialogListener {

	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", "Erreur Facebook", e);
	}

	public void onError(DialogError e) {
		Log.e("Facebook", "Erreur de dialogue", e);
	}

	public void onCancel() {
		Log.i("Facebook", "Publication annulée");
	}
}
