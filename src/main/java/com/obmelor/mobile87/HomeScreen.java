/*
 * Acts as a launch redirect: on creation it finishes itself and opens the geolocation screen, so
 * no layout is set here. It also has a login check that posts form-encoded credentials and turns
 * the JSON reply into a greeting or an error text. A result handler copies an email and password
 * sent back by another screen into the form fields.
 */
package com.obmelor.mobile87;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;
import com.obmelor.mobile87.utils.stringUtils.HTMLEntities;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeScreen extends Activity 
{
	EditText email, password;
	Button create, connect;
	ProgressBar progress;
	String result;
	/**
	 * Request code that onActivityResult checks; a result is applied only when it arrives with
	 * this code and non-null data.
	 */
	private static final int GET_CODE = 1000;
	final String serverUrl = Connexion.conVar, page = "checkMobileConnection.php";
	Intent intent;
	
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		Intent myIntent2;
		myIntent2 = new Intent();
		myIntent2.setClass(this, GeoLoc.class);
		// finish is called before startActivity; the new screen still starts, and this one leaves
		// the back stack, so Back does not return here.
		this.finish();
		this.startActivity(myIntent2);
		
	}
	
	public String tryConnection(String email, String pwd) {
		String s = "";
		// matches("") is true only for an empty string, so a value made of spaces still goes to
		// the server.
		if (email.matches("") || pwd.matches("")) {
			s = "L' adresse email et le mot de passe ne peuvent pas être nuls";
		} else {
			InputStream is;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// Each value is HTML-entity encoded first, then URL-encoded as UTF-8 so it fits
				// the form body built below.
				email = URLEncoder.encode(HTMLEntities.htmlentities(email), "UTF-8");
				pwd = URLEncoder.encode(HTMLEntities.htmlentities(pwd), "UTF-8");
				HttpPost httppost = new HttpPost(serverUrl + page);
				StringEntity se = new StringEntity("email=" + email + "&pwd=" + pwd);
				se.setContentType("application/x-www-form-urlencoded");
				httppost.setEntity(se);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			    // Once the stream is open, the result becomes this generic error text, which is
			    // returned if reading fails and kept if the reply is not valid JSON.
			    s = "erreur ";
			} catch (Exception e) { return e.toString(); }
		    try{
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8192);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		                sb.append(line + "\n");
		    }
		    is.close();
		    result = sb.toString();
		    System.out.print(result);
		    }catch(Exception e){try{is.close();}catch(Exception e2){} return s;}
		    try {
			    	JSONObject json = new JSONObject(result);
			    	// msg must equal exactly "ok"; then the first and last names are joined and
			    	// entity-decoded into the greeting. A missing key throws JSONException and
			    	// leaves the error text.
			    	s =  (json.getString("msg").matches("ok"))? "Bienvenue " + HTMLEntities.unhtmlentities(json.getString("prenom") + " " + json.getString("nom")) : "Email ou mot de passe invalides";
		    } catch (JSONException e) {}
		}
		return s;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == GET_CODE && data != null){
	        String email_user = data.getStringExtra("email");
	        String mdp_user = data.getStringExtra("mdp");
	        email.setText(email_user);
	        password.setText(mdp_user);
	        
	    }
	}
}
