// Stand-in for the Facebook SDK (a sign-in service that can't be reached here): only the members
// the app calls. Skeleton: the sign-in and the feed dialog arrive with issue 6.
package com.facebook.android;

import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
