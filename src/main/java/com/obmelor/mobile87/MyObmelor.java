/*
 * Shows the account hub: a button loads saved promo codes and opens the codes list, a header
 * returns to the geolocation screen, and share buttons lead to Facebook and the Twitter screen.
 * The codes button reads svg_code_promo.txt line by line and splits each line on _#_#_ into a
 * string array. It passes the arrays and their count as intent extras that MyCodes reads back by
 * the same keys. Facebook authorization results reach the SDK through onActivityResult.
 */
package com.obmelor.mobile87;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obmelor.mobile87.partager.BaseDialogListener;
import com.obmelor.mobile87.partager.Login;
import com.obmelor.mobile87.partager.twitter.TwitterActivity;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;
import com.facebook.android.Facebook;
import com.facebook.android.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyObmelor extends Activity implements View.OnClickListener {
	Intent mesCodesPromo;
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.my_obmelor);

		onClickBtFckbAndTwitter();
		
		TextView titre = (TextView) findViewById(R.id.texte_titre_my_obmelor);
		titre.setText(getString(R.string.titre_my_obmelor));
		
		Button voir_codes = (Button) findViewById(R.id.voir_codes);
		voir_codes.setOnClickListener(this);
		
		onClicTop();
	}
	
	private void onClicTop() {
		findViewById(R.id.linearLayout001).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyObmelor.this, GeoLoc.class);				
				startActivity(intent);
			}
		});
	}
		

	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.voir_codes:
					try {
						String FILENAME = "svg_code_promo.txt";
						mesCodesPromo = new Intent();
						mesCodesPromo.setClass(this, MyCodes.class);
						
						// openFileInput reads from this app's private files directory; a missing
						// file throws FileNotFoundException, which is handled below as having no
						// codes.
						InputStream fis = openFileInput(FILENAME);
						
						if (fis != null) {
						      //Lecture du fichier
						      InputStreamReader inputreader = new InputStreamReader(fis);
						      BufferedReader buffreader = new BufferedReader(inputreader);
						      String line = "";
						      int lineNumber=1;
						      while (( line = buffreader.readLine()) != null) {
						    	  // Each field keeps its position, so MyCodes reads index 0 as
						    	  // shop name and index 12 as description; split drops trailing
						    	  // empty fields, which can shorten the array.
						    	  String [] datas_code_promo = line.split("_#_#_");
						    	  mesCodesPromo.putExtra("code" + lineNumber, datas_code_promo);
						    	  lineNumber++;
						      } 
						      // The loop leaves lineNumber one past the last line read; example: a
						      // 3-line file exits with 4, so 3 is stored.
						      lineNumber--;
						      mesCodesPromo.putExtra("nombre_lignes", lineNumber);
						      // An existing but empty file also counts as no codes, so MyCodes is
						      // not opened with zero rows from here.
						      if(lineNumber==0){
						    	  Toast.makeText(v.getContext(), "Aucun code promo", Toast.LENGTH_LONG).show();
						      }else{
						    	  startActivity(mesCodesPromo);
						      }
						    }else
						    	Toast.makeText(v.getContext(), "Aucun code promo", Toast.LENGTH_LONG).show();
						      
						    fis.close();
					} catch (FileNotFoundException e) 
					{Toast.makeText(v.getContext(), "Aucun code promo", Toast.LENGTH_LONG).show(); e.printStackTrace();
					} catch (IOException e) {e.printStackTrace();}
				
			break;
			default:
			break;
		}
	}
		

	private void onClickBtFckbAndTwitter() {
		findViewById(R.id.bt_fcbk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goFcbk();
			}
		});
		
		findViewById(R.id.bt_twitter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyObmelor.this, TwitterActivity.class);				
				startActivity(intent);
			}
		});
	}


	public void goFcbk() {
			// Builds the feed post fields (picture, link, name, caption and a description
			// formatted with the store link) and hands them, with the shared Facebook instance, to
			// Login.init.
			Login login = new Login();
			
			Bundle bundle = new Bundle();
			bundle.putString("picture", "http://www.promo-app.example/icone_app.png");
			bundle.putString("link", "https://market.android.com/details?id=com.obmelor.mobile87.google.zxing.client.android");
			bundle.putString("name", getString(R.string.fcbk_txt_name));
			bundle.putString("caption", getString(R.string.fcbk_txt_caption));
			bundle.putString("description", String.format(getString(R.string.fcbk_txt_description), "https://market.android.com/details?id=com.obmelor.mobile87.google.zxing.client.android"));
			
			login.init(this, facebook, bundle);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to authorizeCallback so the Facebook SDK can finish an
		// authorization flow started from this activity.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public class PostDialogListener extends BaseDialogListener {
		@Override
		public void onComplete(Bundle values) {
			// A null post_id in the completed dialog's values means no wall post was made, which
			// is only logged.
			final String postId = values.getString("post_id");
			if (postId == null) {
				Log.e("Facebook-Example", "No wall post made");

			}
		}
	}
}
