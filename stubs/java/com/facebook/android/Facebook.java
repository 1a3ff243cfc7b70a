// Stand-in for the Facebook SDK (a sign-in service that can't be reached here): only the members
// the app calls. Sign-in succeeds at once, without a page; the "feed" dialog shows the post it is
// given in a plain AlertDialog: OK publishes it (kept in `publies`, answered with a post_id), cancel
// calls onCancel.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	/** The posts published through the feed dialog, in order. */
	public final List<Bundle> publies = new ArrayList<Bundle>();

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, DialogListener listener) {
		accessToken = appId + "-" + System.currentTimeMillis();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		StringBuilder texte = new StringBuilder();
		for (String cle : new String[] { "name", "caption", "description", "link", "picture" })
			if (parameters.getString(cle) != null)
				texte.append(parameters.getString(cle)).append('\n');
		new AlertDialog.Builder(context).setTitle(action).setMessage(texte.toString().trim())
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						publies.add(parameters);
						Bundle values = new Bundle();
						values.putString("post_id", appId + "_" + publies.size());
						listener.onComplete(values);
					}
				}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
