/*
 * Shows one promotion passed in the launching Intent as the "Animation" string array. Fields of
 * that array fill the text views, Fonctions formats the dates and the price, and ImageDownloader
 * loads the product image. DBAccess builds the document list from element 11. Tapping voir_Infos
 * opens a list of document names. Picking one opens a second dialog that either sends the document
 * URL to EnvoiDoc or opens it with ACTION_VIEW. The field k carries the chosen index from the
 * first dialog to the buttons of the second.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelor.mobile87.ImageDownloader;
import com.obmelor.mobile87.utils.stringUtils.Fonctions;
import com.facebook.android.R;

import java.util.ArrayList;
import java.util.Locale;

public class AnimationActivity extends Activity implements View.OnClickListener{
	
	/**
	 * The index in docList of the picked document. It is set in the name dialog and read later by
	 * the buttons of the follow-up dialog.
	 */
	private int k;
	private WebView imageView;
	private ImageView myImgView;
	private String[] myAnimation = new String[12];
	private ArrayList<DocumentProd> docList = new ArrayList<DocumentProd>();;
	ImageDownloader imgDownloader = new ImageDownloader();
	String langue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Locale mylocale = Locale.getDefault();
		langue=mylocale.getLanguage();
        Intent cetteAnim = getIntent();
        // getExtras would be null without extras. The array must hold at least 13 elements,
        // because element 12 is read as the image URL.
        myAnimation=cetteAnim.getExtras().getStringArray("Animation"); 
		setContentView(R.layout.myanimation);
		findViewById(R.id.voir_Infos).setOnClickListener(this);
		
		// docList is read right after urlDocProd returns, so whatever it holds at that moment is
		// the list the dialogs use.
		DBAccess myDocs = new DBAccess();
		myDocs.urlDocProd(myAnimation[11]);
		docList=myDocs.docList;
		
		

		((TextView) findViewById(R.id.Type_Promo)).setText(myAnimation[3]);
		((TextView) findViewById(R.id.marque_modele)).setText(myAnimation[1]+" : "+myAnimation[2]);
		((TextView) findViewById(R.id.descrp_produit)).setText(myAnimation[9]);
		((TextView) findViewById(R.id.descrp_promo)).setText(myAnimation[10]);
		
	
		((TextView) findViewById(R.id.dates)).setText(getString(R.string.du)+" "+Fonctions.affiche_date(myAnimation[7], langue)+" "+getString(R.string.au)+" "+Fonctions.affiche_date(myAnimation[8], langue));
		// A missing price becomes "0", because Double.parseDouble throws NullPointerException on
		// null. A non-numeric string would still throw NumberFormatException.
		if (myAnimation[4]==null){
			myAnimation[4]="0";
		}
		String nombre_arrondi = Fonctions.arrondi(Double.parseDouble(myAnimation[4]),2,2);
    	nombre_arrondi=Fonctions.verifEntier(nombre_arrondi);
		
		
		((TextView) findViewById(R.id.prixVente)).setText(nombre_arrondi+" \u20AC");
		((TextView) findViewById(R.id.prixInit)).setText(getString(R.string.au_lieu_de)+" "+myAnimation[5]+""+"\u20AC ");

		myImgView = (ImageView) findViewById(R.id.imgProd);
		String url_img = myAnimation[12];
		// FIT_XY stretches the image to fill the view and ignores its aspect ratio.
		myImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgDownloader.download(url_img, myImgView);

	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voir_Infos:
			choisirDoc();
			break;
		default:
			break;
		}
	}
	
	private void choisirDoc(){
		
		
		
		
		// An empty list shows an information dialog instead of the picker.
		if (docList.size()!=0){
			// k is reset here so the name search starts from the first document each time the
			// picker opens.
			k=0;
			// The names are copied in docList order, so position which in sources matches the same
			// position in docList.
			final String[] sources = new String[docList.size()];
			for(int j=0;j<docList.size();j++){
				sources[j]=docList.get(j).getNom();
			}
			AlertDialog.Builder builderDocs = new AlertDialog.Builder(AnimationActivity.this)
	        .setItems(sources, new DialogInterface.OnClickListener() {
	            // The loop moves k forward from its current value until a name equals the tapped
	            // label. With duplicate names, the first match found from k onward wins.
	            public void onClick(DialogInterface dialog, int which) {

		        // find the index of the chosen document by its name
		        while (docList.get(k).getNom().equals(sources[which])==false){
		        	k++;
		        }
		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(AnimationActivity.this);
		        builder.setMessage(getString(R.string.que_faire))
		               .setCancelable(true)
		               .setPositiveButton(getString(R.string.envoyer_ami), new DialogInterface.OnClickListener()  {
		                   public void onClick(DialogInterface dialog, int id) {
				        	  
				        	    Intent sendDocument = new Intent(AnimationActivity.this, EnvoiDoc.class);
				        	    // EnvoiDoc receives the document URL under the extra key "url".
				        	    sendDocument.putExtra("url", docList.get(k).getUrl());
				        	    startActivity(sendDocument);
		                   }
		               })
		               .setNegativeButton(getString(R.string.consulter), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        // The URL opens in whatever app handles ACTION_VIEW. If none does,
		                        // startActivity throws ActivityNotFoundException.
		                        Uri uri = Uri.parse(docList.get(k).getUrl());
		                		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                		startActivity(intent);
		                		
		                   }
		               });
		        AlertDialog alert = builder.create();
                alert.show();
		        
		        }
		    });
			
			AlertDialog alert = builderDocs.create();
            alert.show();
            
		}else{
            AlertDialog.Builder adb = new AlertDialog.Builder(AnimationActivity.this);
            adb.setTitle(getString(R.string.documents));
            adb.setMessage(getString(R.string.no_documents));
            // A null listener means the button just dismisses the dialog.
            adb.setPositiveButton("Ok", null);
            adb.show();
		}

	}
}
