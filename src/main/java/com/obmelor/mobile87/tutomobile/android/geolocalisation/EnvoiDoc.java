/*
 * The button checks both typed addresses with StringHelper.isValidEmailAddress. If either one
 * fails, an alert appears and the form stays open. Otherwise a send intent carries the document
 * link from the "url" extra as the message body, and the screen closes.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obmelor.mobile87.utils.stringUtils.StringHelper;
import com.facebook.android.R;

// Envoi du lien d'un document à un ami par l'application de mail, moi en copie
public class EnvoiDoc extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.envoidocmail);
		findViewById(R.id.validerEnvoi).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Both fields are trimmed, so stray spaces neither fail the check nor reach the mail app.
		String monMail = ((EditText) findViewById(R.id.monMailET)).getText().toString().trim();
		String sonMail = ((EditText) findViewById(R.id.sonMailET)).getText().toString().trim();
		if (!StringHelper.isValidEmailAddress(monMail) || !StringHelper.isValidEmailAddress(sonMail)) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.erreur));
			alertDialog.setMessage(getString(R.string.email_invalide));
			// The button's listener does nothing, so OK only dismisses the alert and the typed
			// text stays for correction.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { } });
			alertDialog.show();
		} else {
			Intent mail = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the handlers offered to mail apps.
			mail.setType("message/rfc822");
			mail.putExtra(Intent.EXTRA_EMAIL, new String[] { sonMail });
			mail.putExtra(Intent.EXTRA_CC, new String[] { monMail });
			mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.documents));
			mail.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("url"));
			startActivity(mail);
			// Closing right after the hand-off means Back from the mail app returns to the screen
			// before this form.
			finish();
		}
	}
}
