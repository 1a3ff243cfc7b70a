/*
 * Registers a new account. On a button press it checks that the password matches its confirmation
 * and has at least four characters, then validates the email, and only then sends the form as JSON
 * from a background thread. A reply containing OK ends the screen with RESULT_OK and an intent
 * carrying the email and typed password for the caller. Any other reply is shown in a dialog, and
 * a thrown exception gives a network-error toast.
 */
package com.obmelor.mobile87;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obmelor.mobile87.utils.stringUtils.HTMLEntities;
import com.obmelor.mobile87.utils.stringUtils.StringHelper;
import com.facebook.android.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public final class InscriptionScreen extends Activity {
	EditText nom, prenom, email, tel, mdp;
	Button valider;
	AlertDialog alertDialog;
	final String serverUrl = Connexion.conVar, page = "InscriptionMobile.php";
	/**
	 * deviceId holds the ANDROID_ID setting and is sent with the form; tel_auto and imei are read
	 * from the telephony service during onCreate.
	 */
	String deviceId, tel_auto, imei;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.inscription_screen);
		
		// Initialisation des objets  //
		nom = (EditText) findViewById(R.id.input_nom);
		prenom = (EditText) findViewById(R.id.input_prenom);
		email = (EditText) findViewById(R.id.input_email);
		tel = (EditText) findViewById(R.id.input_phone);
		tel_auto = getMyPhoneNumber();
		imei = getIMEI();
		
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		valider = (Button) findViewById(R.id.valider_inscription);
		valider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				EditText mdp = (EditText) findViewById(R.id.input_mdp);
				EditText mdp_conf = (EditText) findViewById(R.id.input_mdp_conf);
				// Kept as a final local so the result intent sent after success carries the
				// password as typed, not entity-encoded.
				final String mdp_user = mdp.getText().toString();
				
				// Example: "abc" typed twice fails on length, while "abcd" and "abce" fail the
				// match; both cases show the same retype dialog.
				if(// Validation du mot de passe
						!(mdp_user).equals(mdp_conf.getText().toString()) || !(mdp.getText().toString().length() >= 4)){
					alertDialog = new AlertDialog.Builder(v.getContext()).create();
					alertDialog.setTitle(getString(R.string.erreur));
					alertDialog.setMessage(getString(R.string.ressaisir_mdp));
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) { } });

					alertDialog.show();
				}else if(//Vérification du mail
						!StringHelper.isValidEmailAddress(email.getText().toString())){
					alertDialog = new AlertDialog.Builder(v.getContext()).create();
					alertDialog.setTitle(getString(R.string.erreur));
					alertDialog.setMessage(getString(R.string.email_invalide));
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) { } });

					alertDialog.show();
				}else{
					Thread t = new Thread() {
						public void run() {
							// A Looper is prepared on this worker thread so the Toast and
							// AlertDialog calls below have a message queue on this thread.
							Looper.prepare();
							HttpClient client;
							HttpResponse response;
							client = new DefaultHttpClient();
							// Connection timeout of 10000 ms, that is ten seconds; a timeout lands
							// in the catch block as a network-error toast.
							HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout Limit
							JSONObject json = new JSONObject();
							try {
								HttpPost post = new HttpPost(serverUrl + page);
								// Every field is HTML-entity encoded before it goes into the JSON
								// object.
								json.put("nom", HTMLEntities.htmlentities(nom.getText().toString()));
								json.put("prenom", HTMLEntities.htmlentities(prenom.getText().toString()));
								json.put("email", HTMLEntities.htmlentities(email.getText().toString()));
								json.put("phone", HTMLEntities.htmlentities(tel.getText().toString()));
								json.put("mdp", HTMLEntities.htmlentities(mdp.getText().toString()));
								json.put("deviceId", HTMLEntities.htmlentities(deviceId));
								StringEntity se = new StringEntity(json.toString());
								se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
								post.setEntity(se);
								response = client.execute(post);
								/* Checking response */
								if (response != null) {
									InputStream in = response.getEntity().getContent(); //Get the data in the entity
									BufferedReader r = new BufferedReader(new InputStreamReader(in));
									        StringBuilder total = new StringBuilder();
									        String line;
									        // Lines are joined without separators, so a multi-line
									        // reply becomes one string before HTML unescaping.
									        while ((line = r.readLine()) != null) {
									            total.append(line);
									        }
									r.close();
									String result = StringHelper.unescapeHTML(total.toString());
									
									
									// Any reply containing OK anywhere counts as success; the
									// check is case-sensitive.
									if (result.contains("OK")) {
										Toast.makeText(InscriptionScreen.this,
												getString(R.string.compte_cree),
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										intent.putExtra("email", email.getText().toString());
										intent.putExtra("mdp", mdp_user);
										
				                        // The result is set before finish so the calling screen
				                        // receives the email and password in onActivityResult.
				                        setResult(RESULT_OK, intent);
				                        finish();
									} else {
										alertDialog = new AlertDialog.Builder(InscriptionScreen.this).create();
										alertDialog.setTitle(getString(R.string.erreur_smple));
										alertDialog.setMessage(result);
										alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog, int which) { } });
			
										alertDialog.show();
									}
								} 
							} catch (Exception e) {
			
								e.printStackTrace();
								Toast.makeText(InscriptionScreen.this, getString(R.string.erreur_reseau), Toast.LENGTH_SHORT).show();
							}
							// Looper.loop blocks here, processing this thread's message queue,
							// which keeps the thread alive after the request ends.
							Looper.loop(); //Loop in the message queue                      
						}
					};
			
					t.start();
				}
			}
		});
	}
	
	private String getMyPhoneNumber(){
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager)
	        getSystemService(Context.TELEPHONY_SERVICE); 
	    return mTelephonyMgr.getLine1Number();
	}
	/**
	 * Returns TelephonyManager.getDeviceId for this device.
	 */
	private String getIMEI(){
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager)
	        getSystemService(Context.TELEPHONY_SERVICE); 
	    return mTelephonyMgr.getDeviceId();
	}
}
