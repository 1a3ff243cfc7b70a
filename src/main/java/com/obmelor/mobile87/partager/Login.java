package com.obmelor.mobile87.partager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

// Partage sur Facebook : connexion si la session n'est pas valide, puis dialogue "feed" avec le bundle de l'écran
public class Login {

	public void init(final Activity activity, final Facebook facebook, final Bundle bundle) {
		if (facebook.isSessionValid()) {
			facebook.dialog(activity, "feed", bundle, new PostListener());
		} else {
			facebook.authorize(activity, new BaseDialogListener() {
				public void onComplete(Bundle values) {
					facebook.dialog(activity, "feed", bundle, new PostListener());
				}
			});
		}
	}

	// Réponse de la publication (les PostDialogListener des écrans sont internes : il leur faut l'écran)
	static class PostListener extends BaseDialogListener {
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId == null)
				Log.e("Facebook", "Aucune publication");
			else
				Log.i("Facebook", "Publié : " + postId);
		}
	}
}
