package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obmelor.mobile87.Connexion;
import com.obmelor.mobile87.partager.BaseDialogListener;
import com.obmelor.mobile87.partager.Login;
import com.obmelor.mobile87.partager.twitter.TwitterActivity;
import com.facebook.android.Facebook;
import com.facebook.android.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ListBoutiques extends Activity
{

	private Button bCarte, bPromo;
	private ListView maListViewPerso;
	
    private String result;
    final String serverUrl = Connexion.conVar;

    
	// CONNEXION FACEBOOK ET TWITTER
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	
	private double latitude, longitude;
	private ArrayList<Boutique> liste = new ArrayList<Boutique>();
	
	private ArrayList<Promotion> liste_promo = new ArrayList<Promotion>();
	
	private String[] maBoutique = new String[8];
	
    protected ProgressDialog mProgressDialog = null;
    
    private String email_user = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);

		Intent listing = getIntent();
		Bundle extras = listing.getExtras();
		
		latitude = extras.getDouble("latitude");
		longitude = extras.getDouble("longitude");
				
		liste = listing.getParcelableArrayListExtra("listeBoutiques");
		
		setContentView(R.layout.list_item);
				
		// On applique les événements aux boutons twitter et facebook
		onClickBtFckbAndTwitter();
		
		//On ramène à l'application principale si on clic sur le logo du haut
		onClicTop();
		
		// Changer le titre en liste des boutiques
		TextView titre=(TextView)findViewById(R.id.text_titre_liste_boutiques);
		titre.setText(R.string.liste_boutiques);
		
		// Je realise un controle pour savoir si des erreurs sont survenues lors du listing
		if( gestionErreurs(liste).matches("ok") || gestionErreurs(liste).matches(getString(R.string.no_boutiques_proches)))
		{
			
			
			if ( gestionErreurs(liste).matches(getString(R.string.no_boutiques_proches)) == false)
			{
				String filename = "connection_datas.txt";
				
				
				try {
			         InputStream instream = openFileInput(filename);
			 
			         if (instream != null) {
			            // prepare the file for reading
			            InputStreamReader inputreader = new 
			                                   InputStreamReader(instream);
			            BufferedReader buffreader = new BufferedReader(inputreader);
			                                    
			            String line;
			 
			            // read every line of the file into the line-variable, on line at the time
			            do {
			              line = buffreader.readLine();
			              if (line != null)
			              {
			            	  String[] datas_connexion = line.split("_#_#_");
			            	  if (datas_connexion.length > 0)
			            	  {
			            		  email_user = datas_connexion[0];
			            	  }
			              }
			            } while (line != null);
			 
			      }  
			                 
			      //close the file again       
			      instream.close();
				
			  }catch (FileNotFoundException e)
			  {
				  
			  }catch (IOException e)
			  {
			      e.printStackTrace();
			  }
			  
			
				int i;
				
				// On complète le champ "distance" avec les coordonnées GPS qu'on vient de récupérer
				for(i=0; i< liste.size(); i++)
				{
					double dist =  calculDist(latitude, longitude, Double.parseDouble(liste.get(i).latitudeB), Double.parseDouble(liste.get(i).longitudeB));
					liste.get(i).distance = dist;
				}
				
				maListViewPerso = (ListView) findViewById(R.id.listviewperso);
				bCarte = (Button) findViewById(R.id.voir_sur_carte);
				bPromo = (Button) findViewById(R.id.voir_promo);
	
				//Création d'une ArrayList qui nous permettra de remplir la listView
				ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
			
				//On déclare la HashMap qui contiendra les informations pour un item
				for(i=0; i< liste.size(); i++)
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("idBoutique", liste.get(i).getIdBoutique());
					map.put("nomBoutique", liste.get(i).getNomBoutique());
					map.put("nomEntreprise", liste.get(i).getNomEntreprise());
					// En dessous d'un kilomètre, on affiche la distance en mètres
					NumberFormat format = NumberFormat.getInstance();
					String unite = " km";
					int multiplicateur = 1;
					if (liste.get(i).proximite / 1000.0 < 1.0)
					{
						unite = " m";
						multiplicateur = 1000;
						format.setMaximumFractionDigits(0);
					}
					else
					{
						format.setMaximumFractionDigits(2);
					}
					String arrondi = format.format(multiplicateur * liste.get(i).proximite / 1000.0);
					map.put("voir_sur_carte", " " + arrondi + unite);
					map.put("voir_promo", getString(R.string.offres));
					
	
					listItem.add(map);
				}
				
	
				//Création d'un SimpleAdapter qui se chargera de mettre les items présents dans notre list (listItem) dans la vue affichageitem
				SimpleAdapter adapter = new SimpleAdapter (this, listItem, R.layout.affichageitem,
				       new String[] {"idBoutique", "nomBoutique", "nomEntreprise", "voir_promo", "voir_sur_carte"}, new int[] {R.id.idBoutique, R.id.nomBoutique,R.id.nomEntreprise,R.id.voir_promo, R.id.voir_sur_carte});
	
				//On attribut à notre listView l'adapter que l'on vient de créer
				maListViewPerso.setAdapter(adapter);
			}else
			{
				// Pas de boutique à proximité, on ne lance pas la base de données
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(getString(R.string.boutiques_proches));
				adb.setMessage(getString(R.string.no_boutiques_proches));
				adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ListBoutiques.this.finish();
					}
				});
				adb.show();
			}
		}
		else
		{
			// On ne lance pas la base de données car une erreur est survenue
			Toast.makeText(this, gestionErreurs(liste), Toast.LENGTH_LONG).show();
			//On arrête l'activité
			ListBoutiques.this.finish();
			
		}
		
	}
	
	//On ramène à l'application principale si on clic sur le logo du haut
	private void onClicTop()
	{
		View linear = findViewById(R.id.linearLayout001);
		linear.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			//Onclick du logo en haut à gauche (retour à l'applicaiton principale
			public void onClick(View v) {
				Intent intent = new Intent(ListBoutiques.this, GeoLoc.class);
				startActivity(intent);
			}
			
		});
		
	}


	public void myClickHandler(View v)
	{
		LinearLayout vwParentRow1 = (LinearLayout) v.getParent();
		LinearLayout vwParentRow2 = (LinearLayout) vwParentRow1.getParent() ;

		TextView myId= (TextView) vwParentRow2.getChildAt(0);

		String idB = (String) myId.getText(); 

		int i=0;

		while(i<liste.size() && liste.get(i).getIdBoutique().equals(idB) == false)
		{
			i++;
		}

		Intent showMap = new Intent();
		showMap.setClass(ListBoutiques.this, ViewCarte.class);
		showMap.putExtra("Latitude", Double.parseDouble(liste.get(i).latitudeB));
		showMap.putExtra("Longitude", Double.parseDouble(liste.get(i).longitudeB));
		showMap.putExtra("Latitude2", latitude);
		showMap.putExtra("Longitude2", longitude);
		showMap.putExtra("Adresse", liste.get(i).getAdresse() + "\ntel : " + liste.get(i).getPhoneNumber() + "\n");
		startActivity(showMap);

	}

	public void myClickHandlerPromo(final View v)
	{
		// Avec un ProgressDialog
		final ProgressDialog dialog = ProgressDialog.show(v.getContext(), "", 
                getString(R.string.chargement), true);
		new Thread(new Runnable() {
			public void run() {
				
				LinearLayout vwParentRow1 = (LinearLayout) v.getParent();
				LinearLayout vwParentRow2 = (LinearLayout) vwParentRow1.getParent() ;

				TextView myId= (TextView) vwParentRow2.getChildAt(0);

				String idB = (String) myId.getText(); 

				int i=0;

				while(i<liste.size() && liste.get(i).getIdBoutique().equals(idB) == false)
				{
					i++;
				}
				
				//On envoie les datas pour les stats
				envoiStat(email_user, liste.get(i).idBoutique);
				
				Intent showBoutique = new Intent(ListBoutiques.this, PromoFrame.class);
				showBoutique.putExtra("id", liste.get(i).getIdBoutique());
				DBAccess searchPromo = new DBAccess(liste.get(i).getIdBoutique());
				liste_promo = searchPromo.animList;
				showBoutique.putExtra("nom_boutique", liste.get(i).getNomBoutique());
				showBoutique.putParcelableArrayListExtra("liste_promo", liste_promo);
				
				if (dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				startActivity(showBoutique);
	    		}
		}).start();
		
	}

	public double calculDist(double maLat, double maLong, double bLat, double bLong)
	{

		double nouvLongEnDeg, nouvLatEnDeg, longKm, nouvLatKm;
		String machaine =  "";
		int i, j;
		double distance=0;

		nouvLongEnDeg = Math.abs(maLong - bLong);
		nouvLatEnDeg = Math.abs(maLat - bLat);

		// Conversion des écarts en degrés vers des kilomètres
		longKm = nouvLongEnDeg * 111.127 * Math.cos(Math.toRadians((maLat + bLat) / 2));
		nouvLatKm = nouvLatEnDeg * 111.195;

		distance = Math.sqrt(longKm*longKm + nouvLatKm*nouvLatKm);

		// On ne garde que deux décimales
		String machaine2 = String.format(Locale.ROOT, "%f", distance);
		i=0;

		while(machaine2.charAt(i) != '.')
		{
			machaine += machaine2.charAt(i) ;
			i++;
		}

		for(j=i; j<machaine2.length(); j++)
		{
			if(j<i+3)
				machaine+=machaine2.charAt(j);
		}

		return Double.parseDouble(machaine);

	}

	private  ArrayList<Boutique> tri(ArrayList<Boutique> liste)
	{

		boolean permut;

		Boutique temp;

		do
		{
			permut = false;
			for(int i=0; i< liste.size()-1; i++)
			{
				if(liste.get(i).distance > liste.get(i+1).distance)
				{
					temp= liste.get(i);
					liste.set(i, liste.get(i+1));
					liste.set(i+1, temp);
					permut = true;
				}
			}
		}while(permut == true);

		return liste;
	}
	
	private String gestionErreurs(ArrayList<Boutique> boutique_liste)
	{
		String ret = "";
				
		if (boutique_liste.get(0).idBoutique.startsWith("error")) {
			// Le dernier caractère donne le code d'erreur
			int indice_erreur = Integer.parseInt(boutique_liste.get(0).idBoutique.substring(boutique_liste.get(0).idBoutique.length()-1));
            switch (indice_erreur){
                case 1: 
                	// Erreur lors du chargement de la liste
                	ret = getString(R.string.erreur_reseau);
                	break;
                case 2:
                    // Erreur de lecture
                    ret = getString(R.string.erreur_lecture);
                    break;
                case 3:
                    // Pas de boutiques à proximité
                    ret =  getString(R.string.no_boutiques_proches);
                    break;
               default:
            	    ret = "ok";
            }
        }else
        {
        	ret = "ok";
        }
		
		return ret;
	}
	
	private boolean envoiStat(String _email, String idBoutique)
    {
    	//on crée un ArrayList de parametres
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
     	nameValuePairs.add(new BasicNameValuePair("email", ""+_email));
     	nameValuePairs.add(new BasicNameValuePair("id_boutique", ""+ idBoutique));
     	
     	InputStream is = null;
     	
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
            HttpPost httppost = new HttpPost(serverUrl+"StatMobile.php");
            //passage du tableau de parametres
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        }catch (Exception e) {}
         //conversion en chaine exploitable
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            
            result = sb.toString();
        }catch (Exception e) {}
        // closes the connection, the stream with it, even when the reading failed
        httpclient.getConnectionManager().shutdown();
        
        // Pas de réponse du serveur, on passe à la suite
        if (result == null)
        {
        	return true;
        }
        
        // Lecture du json
		try
		{	
			JSONArray jArray = new JSONArray(result);
			
			for (int i = 0; i < jArray.length(); i++)
			{
	      		jArray.getJSONObject(i);
	      		// On passe à la suite
			}
			return true;
		}
		catch(JSONException e)
		{
			// On passe à la suite
			return true;
		}
    }
	
	private void onClickBtFckbAndTwitter()
	{
		//***Ajout facebook***
		findViewById(R.id.bt_fcbk).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				ListBoutiques.this.goFcbk();
				
			}
			
		});

		findViewById(R.id.bt_twitter).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListBoutiques.this, TwitterActivity.class);
				startActivity(intent);
				
			}
			
		});
		
	}
	
	public void goFcbk()
	{
		Login login = new Login();
		Bundle parameters = new Bundle();
		parameters.putString("picture", "http://www.shop-app.example/icon.png");
		parameters.putString("link", "https://market.android.com/details?id=com.obmelor.mobile87.google.zxing.client.android");
		parameters.putString("name", this.getString(R.string.fcbk_txt_name));
		parameters.putString("caption", this.getString(R.string.fcbk_txt_caption));
		parameters.putString("description", String.format(this.getString(R.string.fcbk_txt_description), "https://market.android.com/details?id=com.obmelor.mobile87.google.zxing.client.android"));
		
		login.init(this, facebook, parameters);
	}
	
	//***Facebook***
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	//Facebook
	public class PostDialogListener extends BaseDialogListener {
		@Override
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId == null){
				Log.e("Facebook-Example", "No wall post made");
			}
		}
	}

}
