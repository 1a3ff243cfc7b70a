/*
 * Tracks the device position through the platform LocationManager and, on each update from a
 * non-GPS provider, posts the coordinates to a server and turns the returned shop offers into
 * status-bar notifications. onResume picks an enabled coarse-accuracy provider, seeds latitude and
 * longitude from its last known fix, and registers one of two inner listeners through
 * obtenirPosition; onStop unregisters both. The listeners write into the shared latitude,
 * longitude, altitude and location fields, which the home buttons read when opening other screens.
 * Server work runs on a background thread that stores its result in resultCodePromo and posts
 * mUpdateResults to mHandler, so notifications are built on the UI thread, and each offer is also
 * appended to a local file by saveCodePromo.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.obmelor.mobile87.Connexion;
import com.obmelor.mobile87.HomeScreen;
import com.obmelor.mobile87.ImageDownloader;
import com.obmelor.mobile87.MyObmelor;
import com.obmelor.mobile87.google.zxing.client.android.CaptureActivity;
import com.obmelor.mobile87.jeu.Jeu;
import com.obmelor.mobile87.utils.stringUtils.HTMLEntities;
import com.facebook.android.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONObject;

public class GeoLoc extends Activity implements View.OnClickListener, LocationListener{

	/**
	 * Current position in degrees, written by onResume and the listeners and read by the spots
	 * thread and the server post; it stays 0 until onResume runs.
	 */
	public double latitude = 0;
	public double longitude = 0;
	public double altitude = 0;
	/**
	 * Static so the static getters can expose it, which means every GeoLoc instance shares one
	 * manager; onResume and both listeners' onProviderEnabled reassign it.
	 */
	private static LocationManager lManager;
	/**
	 * Provider name in use, empty until onResume copies bestProvider into it or the user picks one
	 * in choisirSource; a substring test for "gps" on it decides whether the GPS notice is posted
	 * or cancelled.
	 */
	private static String choix_source = "";
	private AlertDialog alertDialog; 
	AlertDialog.Builder builder;
	private Location location;
	private static String bestProvider;
	private String code;
	private String bc;
	private int idEntreprise;
	Notification notification;
	NotificationManager mNotificationManager;
	ProgressDialog mProgressDialog;
	private ArrayList<Boutique> liste = new ArrayList<Boutique>();
	/**
	 * Minimum time between updates: 1000 ms × 60 = 60000 ms, one minute.
	 */
	private static final long TIME_MIN = 1000 * 60;
	/**
	 * Minimum movement in metres before the platform delivers another update.
	 */
	private static final long DIST_MIN = 10;
	/**
	 * Sent unchanged as the distance_max form field with every position post.
	 */
	private static final long DIST_MAX = 10000;
	/**
	 * Request code for the scan started from the options menu; the scan button starts the same
	 * activity without asking for a result.
	 */
	private static final int ACTIVITY_CREATE=1234;
	/**
	 * Notification id of the GPS-active notice, posted in choisirSource and cancelled on back, on
	 * exit, or when a non-GPS source is picked.
	 */
	final int NOTIF_GPS = 1;
	
	/**
	 * Kept as fields so onStop can remove exactly the listener objects that obtenirPosition
	 * registered.
	 */
	MyGpsLocationListener myGpsLocationListener = new MyGpsLocationListener();
	MyLocationListener myLocationListener = new MyLocationListener();
	
	public static LocationManager getlManager() {
		return lManager;
	}

	/**
	 * Instance setter that writes a static field, so the change is seen by every instance.
	 */
	public void setlManager(LocationManager locationManager) {
		lManager = locationManager;
	}

	public static String getChoix_source() {
		return choix_source;
	}

	public void setChoix_source(String choix_source) {
		GeoLoc.choix_source = choix_source;
	}

	public static String getBestProvider() {
		return bestProvider;
	}

	public void setBestProvider(String bestProvider) {
		GeoLoc.bestProvider = bestProvider;
	}
	
	/**
	 * Title used only by showNotification; public and non-final, so other code can change it.
	 */
	public static String NOTIF_TITLE = "Obmelor";
	/**
	 * Id for showNotification, so each call replaces the previous generic notice instead of
	 * stacking a new one.
	 */
	private static final int NOTIF_CONNECTED = 100;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or the platform throws; this
		// enables the spinner toggled later through setProgressBarIndeterminateVisibility.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main_new);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        ImageButton scan = (ImageButton)this.findViewById(R.id.scan);
        ImageButton geoloc = (ImageButton)this.findViewById(R.id.geoloc);
        ImageButton spots = (ImageButton)this.findViewById(R.id.spots);
        ImageButton jeu = (ImageButton)this.findViewById(R.id.jeu);
        // All four buttons share onClick, which dispatches on the view id.
        scan.setOnClickListener(this);
        geoloc.setOnClickListener(this);
        spots.setOnClickListener(this);
        jeu.setOnClickListener(this);
        if (savedInstanceState == null) notif_publish(getIntent().getStringArrayExtra("code_promo_sondage"));
	}
	
	
	
    /**
     * Publishes one survey promo notification under the fixed id 12 with request code 11, so a
     * later call replaces the earlier notice and FLAG_UPDATE_CURRENT refreshes its intent extras.
     * Element 0 is passed both as the URL extra and inside the full array, and the array is then
     * appended to the save file.
     */
    private void notif_publish(String[] cp_sondage) {
    	int icon = 0;
    	CharSequence tickerText = "";
    		// Element 0 must be non-null when the array is non-null, since contains is called on
    		// it directly.
    		if((cp_sondage != null)&&!(cp_sondage[0].contains("error"))){
        		// Get the NotificationManager via the Context
        		String ns = Context.NOTIFICATION_SERVICE;
        		mNotificationManager =
        		    (NotificationManager) getSystemService(ns);
        		
        		icon = R.drawable.promos;
 			   	tickerText = getString(R.string.msg_notif_code_promo_sondage); 
        		
        		long when = System.currentTimeMillis(); 
        		 notification = new Notification(icon, tickerText, when);
        		 
        		// use a RemoteViews object for a custom Notification in the Status Bar
        		RemoteViews contentView = new RemoteViews(getPackageName(), 
        		R.layout.custom_notification_layout);
        		// set icon to image view
        		contentView.setImageViewResource(R.id.image, R.drawable.promos);

        		// set text to text view  
        		contentView.setTextViewText(R.id.text, tickerText);

        		// Auto-cancel removes the notification once the user taps it.
        		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        		notification.contentView = contentView;
        		
        		// Set sound notification
        		notification.defaults |= Notification.DEFAULT_SOUND;
        		notification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
        		notification.defaults |= Notification.DEFAULT_VIBRATE;

        		Intent notificationIntent = new Intent(this, ShowPromoCodeSondage.class);
        		notificationIntent.putExtra("UrlCodePromo",cp_sondage[0]);
        		notificationIntent.putExtra("result_array", cp_sondage);
        		
        		PendingIntent my_contentIntent = PendingIntent.getActivity(this, 11, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        		notification.contentIntent = my_contentIntent;    		
        		// Send the notification to the status bar.
        		mNotificationManager.notify(12, notification);
                // Every code that is published is also kept on disk through saveCodePromo.
                saveCodePromo(cp_sondage);
			
    		}
    	}

	
	protected void onResume(){
		super.onResume();
		// Fetched again on every resume, so the static manager is current even after a listener or
		// another instance has replaced it.
		lManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		// Recherche du meilleur provider disponible
		Criteria crit = new Criteria();
		// Coarse accuracy lets network-based providers qualify; getBestProvider with true returns
		// only enabled providers and null when none is, which leads to the noGeoloc dialog with no
		// updates registered.
		crit.setAccuracy(Criteria.ACCURACY_COARSE);
		bestProvider = lManager.getBestProvider(crit, true);
		if (bestProvider == null){
			noGeoloc();
		} else {
			// Recherche de la position initiale
			location = lManager.getLastKnownLocation(bestProvider);
			// No cached fix yet, so fixed fallback coordinates are used and the spots button still
			// has a position to send.
			if (location == null){
				// Coordonnées de Bruxelles
				latitude = 50.854076;
				longitude = 4.351959;
			} else {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			
			// The selection is reset to the best provider on every resume, which replaces any
			// earlier manual pick made in choisirSource.
			choix_source = bestProvider;
			obtenirPosition();
		}
		verif_gps(lManager);
	}

	private void verif_gps(LocationManager lManager){
		if(!lManager.isProviderEnabled("gps")){
			
		}
	}
	
	protected void onPause(){
		super.onPause();
	}
	
	/**
	 * Updates are stopped on stop rather than on pause, so they keep arriving while a dialog or a
	 * partly covering screen is shown; onResume registers them again.
	 */
	protected void onStop(){
		super.onStop();
		// On arrête la récupération des coordonnées quand on quitte l'activité.
		lManager.removeUpdates(myGpsLocationListener);
		lManager.removeUpdates(myLocationListener);
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_principal, menu);
		return true;
	}
	
	/**
	 * Returns false for every item, including the ones it handles.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.item_exit:
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.Sur_de_quitter))
				       .setCancelable(false)
				       .setPositiveButton(getString(R.string.oui), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           	// Only the GPS notice is cancelled before the kill, because it is only
				           	// posted when the source name contains "gps".
				           	if(GeoLoc.getChoix_source().contains("gps")){
				        		mNotificationManager.cancel(NOTIF_GPS);
				        	}
							// Killing the process ends every activity and thread of the app at
							// once, not only this screen.
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
				           }
				       })
				       .setNegativeButton(getString(R.string.non), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case R.id.item_scan :
				Intent gotoScan = new Intent();
				gotoScan.setClass(this, CaptureActivity.class);
				startActivityForResult(gotoScan,ACTIVITY_CREATE); 
				break;
			// Logout deletes the stored connection data file from internal storage, then closes
			// this screen and opens the home screen.
			case R.id.item_logout:
				String filename = "connection_datas.txt";
			    File dir = getFilesDir();
			    File file = new File(dir, filename);
			    file.delete();
				Intent home = new Intent();
				home.setClass(this, HomeScreen.class);
				finish();
				startActivity(home);
				break;
			case R.id.item_source_gps :
				// Uses the separate instance field locationManager, not the static lManager.
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			    boolean active = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			    // With GPS off the alert offers the settings screen or the provider chooser; with
			    // GPS on the chooser opens directly. Either way control then falls through to the
			    // default case, which only breaks.
			    if(!active){
			    	createGpsDisabledAlert();
			    }else{
			    	choisirSource();	
			    }

			default :
				break;
		}
		return false;
	}

	/**
	 * The spots path shows a blocking progress dialog, then on a worker thread builds a DBAccess
	 * from the current coordinates, takes its boutiqueList, dismisses the dialog and starts
	 * ListBoutiques with the coordinates and the list as extras.
	 */
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.spots :
			 mProgressDialog = ProgressDialog.show(GeoLoc.this, getString(R.string.Veuillez_patienter), getString(R.string.Recherche_bons_plans), true);
		   	 new Thread(new Runnable(){
		   	     public void run() {
		   	    	 Intent showListe=new Intent();
		  	  		showListe.setClass(GeoLoc.this, ListBoutiques.class);
		  	  		// latitude and longitude are read when the thread runs, so a listener update
		  	  		// that lands in between is what gets sent.
		  	  		showListe.putExtra("latitude", latitude);
		  	  		showListe.putExtra("longitude", longitude);

		  	  		DBAccess bd = new DBAccess(latitude, longitude);
		  	  		// Replaces the activity's liste field; putParcelableArrayListExtra requires
		  	  		// the elements to be Parcelable, so Boutique must stay Parcelable.
		  	  		liste = bd.boutiqueList;
		  	  		if(mProgressDialog.isShowing()) mProgressDialog.dismiss(); 
		  	  		showListe.putParcelableArrayListExtra("listeBoutiques", liste);
		  	  		startActivity(showListe);      	    	 
		   	     }
		   	 }).start();
			break;
		case R.id.geoloc :
			Intent monconfianceo = new Intent();
			monconfianceo.setClass(this, MyObmelor.class);
			startActivity(monconfianceo);
			break;
		case R.id.scan :
			Intent gotoScan = new Intent();
			gotoScan.setClass(this, CaptureActivity.class);
			// Unlike the menu entry, the button starts the scanner without a request code, so no
			// result comes back here.
			startActivity(gotoScan);
			break;
		case R.id.jeu :
			Intent intent = new Intent();
			intent.setClass(this, Jeu.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Lists the enabled providers in a dialog; a pick re-enables the spots and geoloc buttons,
	 * stores the name in choix_source and posts or cancels the GPS notice. obtenirPosition is not
	 * called here, so the listeners already registered keep their current provider.
	 */
	private void choisirSource(){
		// Final so the click handler can map the clicked index back to a name; sources is filled
		// in the same order, so index which points at the same provider in both.
		final List<String> liste = lManager.getProviders(true);
		String[] sources = new String[liste.size()];
		int i = 0;
		
		for(String source : liste){
			sources[i++] = source;
		}

		AlertDialog alertDial =
					new AlertDialog.Builder(this).setItems(sources,
		  			  new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int which) {
		  					findViewById(R.id.spots).setEnabled(true);
		  					findViewById(R.id.geoloc).setEnabled(true);
		  					choix_source = liste.get(which);
		  				// Get the NotificationManager via the Context
		  						String ns = Context.NOTIFICATION_SERVICE;
		  						mNotificationManager =
		  						    (NotificationManager) getSystemService(ns);
		  						
		  						int icon = R.drawable.ic_status_bar_gps;
		  						CharSequence tickerText = getString(R.string.gps_active);
		  						long when = System.currentTimeMillis(); 
		  						notification = new Notification(icon, tickerText, when);
		  						
		  						Context context = getApplicationContext();
		  						CharSequence contentTitle = getString(R.string.gps_active);
		  						CharSequence contentText = getString(R.string.text_gps_active);
		  						Intent notificationIntent = new Intent(getApplicationContext(), GeoLoc.class);
		  						PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
		  						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		  						// This is a substring test, so any provider name containing "gps"
		  						// counts as GPS.
		  						if(!choix_source.contains("gps")){
		  							mNotificationManager.cancel(NOTIF_GPS);
		  						}else{
		  							mNotificationManager.notify(NOTIF_GPS, notification);
		  						}

		  				}
		  			  }
					).create();
			
			alertDial.show();
	}
	
	/**
	 * Obtient la position du téléphone selon la source choisie.
	 */
	public void obtenirPosition(){
		// The GPS listener is used only when GPS is enabled and the chosen name contains "gps";
		// otherwise choix_source goes to the generic listener, the only one that posts to the
		// server. choix_source must therefore hold a real provider name when this runs.
		if(lManager.isProviderEnabled("gps") && choix_source.contains("gps")){
			lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_MIN, DIST_MIN, myGpsLocationListener);
		}else
			lManager.requestLocationUpdates(choix_source, TIME_MIN, DIST_MIN, myLocationListener);    
	}
	
	/**
	 * Reads the platform's cached last fix for choix_source, or keeps the Location handed to the
	 * callback when that source has none, and copies its latitude, longitude and altitude into the fields.
	 */
	private void obtenirLocation(){
		Location derniere = lManager.getLastKnownLocation(choix_source);
		if (derniere != null) location = derniere;
		latitude = location.getLatitude() ;
      	longitude =location.getLongitude() ;
      	altitude = location.getAltitude();
	}
	
	/**
	 * Obtient l'adresse correspondant à la position qui a été déterminée
	 * par le provider.
	 */
	private String afficherAdresse(){
		// The spinner stays visible while the geocoder lookup runs, which happens on the calling
		// thread.
		setProgressBarIndeterminateVisibility(true);
		String myaddress = "";
		Geocoder geo = new Geocoder(this);
		try {
			List<Address> adresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			// Only exactly one result is formatted; no result or an IOException leaves the empty
			// string.
			if (adresses != null && adresses.size() == 1){
				Address adresse = adresses.get(0);
				// Gives "first address line, postal code locality", for example "1 Main St, 1000
				// Town".
				myaddress =  String.format(
						"%s, %s %s",
						adresse.getAddressLine(0),
						adresse.getPostalCode(),
						adresse.getLocality());
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setProgressBarIndeterminateVisibility(false);
		return myaddress;
	}
	
 /**
  * Instance manager used only by the options menu to check whether GPS is enabled.
  */
 LocationManager locationManager;

// implemented for the UI locationListener.
public void onLocationChanged(Location loc) {
	// Stores the fix, refreshes the fields from the cached last fix, then unregisters this
	// activity so it takes a single update.
	Log.i("Tuto géolocalisation", "La position a changé.");
	setProgressBarIndeterminateVisibility(false);
	location = loc;
	obtenirLocation();
	// On arrête la mise à jour de la position.
	lManager.removeUpdates(this);
}

@Override
public void onProviderDisabled(String provider) {
	// A disabled provider ends this listener's updates and hides the spinner.
	lManager.removeUpdates(this);
     setProgressBarIndeterminateVisibility(false);
}
 
@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * Yes opens the location settings; no falls back to the chooser, which lists only providers
	 * that are currently enabled.
	 */
	private void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.alert_gps_inactif))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.oui), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				showGpsOptions();                        
			}
		});
		builder.setNegativeButton(getString(R.string.non), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				choisirSource();  
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void showGpsOptions() {                  
		// After the user returns from settings, onResume runs again and repeats provider
		// selection.
		Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);           
		startActivity(gpsOptionsIntent);
	}
	
	/**
	 * Shown when no enabled provider matches the criteria; answering no leaves the activity with
	 * no location updates.
	 */
	private void noGeoloc() {                  
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.alert_pas_de_localisation))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.oui), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				showGpsOptions();                        
			}
		});
		builder.setNegativeButton(getString(R.string.non), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	public void onBackPressed() {
	    // The GPS notice is cancelled before leaving, and finish is called directly instead of
	    // super.onBackPressed.
	    if(GeoLoc.getChoix_source().contains("gps")){
	    		mNotificationManager.cancel(NOTIF_GPS);
	    }
	    finish();
	    return;
	}
	
	  /**
	   * Same 10 × 13 shape as a parsed server reply; the worker thread replaces it before posting
	   * mUpdateResults, which reads it on the UI thread.
	   */
	  String[][] resultCodePromo = new String[10][13];
		
		
		/**
		 * Listener for the GPS provider: it updates the shared fields but never contacts the
		 * server, and unlike the activity's own callback it stays registered until onStop.
		 */
		private class MyGpsLocationListener implements LocationListener{

			// implemented for the GPS locationListener.
			public void onLocationChanged(Location loc) {

				
				// These values are overwritten right after by obtenirLocation, which reads the
				// cached fix for choix_source (this one when it has none).
				latitude = loc.getLatitude() ;
              	longitude =loc.getLongitude() ;
              	altitude = loc.getAltitude();
              	
				Log.i("Tuto géolocalisation", "La position a changé.");
				setProgressBarIndeterminateVisibility(false);
				location = loc;
				obtenirLocation();
			}

			public void onProviderDisabled(String provider) {	
				Log.i("Tuto géolocalisation", "La source a été désactivé");
				lManager.removeUpdates(this);
		         setProgressBarIndeterminateVisibility(false);
			}

			/**
			 * Recomputes the best coarse provider and reseeds the coordinates from its last fix, if
			 * it has one, but this listener stays on the provider it was registered with and choix_source is
			 * left unchanged.
			 */
			public void onProviderEnabled(String provider) {
				Log.i("Tuto géolocalisation", "La source a été activé.");
				 lManager = (LocationManager)getSystemService(LOCATION_SERVICE);
				// Recherche du meilleur provider disponible
				Criteria crit = new Criteria();
				crit.setAccuracy(Criteria.ACCURACY_COARSE);
				bestProvider = lManager.getBestProvider(crit, true);
				// Recherche de la position initiale
				if (bestProvider != null) location = lManager.getLastKnownLocation(bestProvider);
				if (location != null){
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
		}
		
		/**
		 * Listener for non-GPS providers: each fix starts a worker that posts the coordinates and,
		 * when the first returned row holds no error, schedules the notification pass on the UI
		 * thread.
		 */
		private class MyLocationListener implements LocationListener{

			// implemented for the other providers' locationListener.
			public void onLocationChanged(Location loc) {

				
				latitude = loc.getLatitude() ;
				longitude =loc.getLongitude() ;
				altitude = loc.getAltitude();
				
				/** Protocol HTTP/POST check code Promo. */
				new Thread(new Runnable(){
					public void run() {
						// prepare gives the worker its own message queue, and loop then runs that
						// queue until it is quit.
						Looper.prepare();
						
						// The fields are read when the worker runs, so they may already hold a
						// later fix.
						resultCodePromo = sendLocationToServer(latitude, longitude);
						
						// Envoi effectif de la notification
						// S'il n'y a pas d'erreur.
						if(resultCodePromo[0][0] != null && !resultCodePromo[0][0].contains("error"))
							mHandler.post(mUpdateResults);
						Looper.myLooper().quit(); // nothing is posted to this worker: its loop ends at once
						Looper.loop();
						
					}
				}).start();
				
				Log.i("Tuto géolocalisation", "La position a changé.");
				setProgressBarIndeterminateVisibility(false);
				location = loc;
				obtenirLocation();
			}

			public void onProviderDisabled(String provider) {	
				Log.i("Tuto géolocalisation", "La source a été désactivé");
				lManager.removeUpdates(this);
				setProgressBarIndeterminateVisibility(false);
			}

			public void onProviderEnabled(String provider) {
				Log.i("Tuto géolocalisation", "La source a été activé.");
				lManager = (LocationManager)getSystemService(LOCATION_SERVICE);
				// Recherche du meilleur provider disponible
				Criteria crit = new Criteria();
				crit.setAccuracy(Criteria.ACCURACY_COARSE);
				bestProvider = lManager.getBestProvider(crit, true);
				// Recherche de la position initiale
				if (bestProvider != null) location = lManager.getLastKnownLocation(bestProvider);
				if (location != null){
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
		}
		
		/**
		 * Base URL taken from Connexion; page is appended to it for the post.
		 */
		final String serverUrl = Connexion.conVar;
		private final String page = "getUserLocation.php";
		
		private final String logo_path = "images/logos/";
		/**
		 * Created during field initialisation on the thread that builds the activity, the main
		 * thread, so posted runnables run on the UI thread.
		 */
		final Handler mHandler = new Handler();
		
		/************** Sondage **************/
	    private String[] code_promo_sondage= new String[13];

	    ImageDownloader imgDownloader = new ImageDownloader();

		
		// envoi la localisation au serveur
		// et récupère une réponse.
		private String[][] sendLocationToServer(double latitude, double longitude){
			
			// Form body sent as URL-encoded fields: latitude, longitude, distance_max (10000) and
			// deviceId, the ANDROID_ID setting. Numbers pass through string concatenation, so they
			// keep Double.toString form such as "50.854076".
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("latitude",""+latitude));
			nameValuePairs.add(new BasicNameValuePair("longitude",""+longitude));
			nameValuePairs.add(new BasicNameValuePair("distance_max",""+DIST_MAX));
			nameValuePairs.add(new BasicNameValuePair("deviceId",""+Settings.Secure.getString(this.getContentResolver(), 
	                Settings.Secure.ANDROID_ID)));
			InputStream is = null;
	        // Error replies are always 1 × 10 with "error1" (request failed) or "error2" (read or
	        // parse failed) in [0][0] and empty strings elsewhere; success is 10 × 13.
	        String[][] serverResponse = new String[1][10];
	        
			// http post
			  
			try{
				HttpClient httpclient = new DefaultHttpClient();    
				HttpPost httppost = new HttpPost(serverUrl+page);
				 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
				 // The HTTP status code is never checked, so an error page from the server is read
				 // and then ends up as error2 when JSON parsing fails.
				 HttpResponse response = httpclient.execute(httppost);
				 HttpEntity entity = response.getEntity();
				 is = entity.getContent();
				       
			}catch(Exception e){
				serverResponse[0][0] = "error1";
				serverResponse[0][1] = "";
				serverResponse[0][2] = "";
				serverResponse[0][3] = "";
				serverResponse[0][4] = "";
				serverResponse[0][5] = "";
				serverResponse[0][6] = "";
				serverResponse[0][7] = "";
				serverResponse[0][8] = "";
				serverResponse[0][9] = "";
				return serverResponse;
			}
			
			 //convert response to string
	        try{
	        	
	                // Decodes the body as ISO-8859-1; a newline is appended to every line, which
	                // does not affect JSON parsing.
	                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                while ((line = reader.readLine()) != null) {
	                    sb.append(line + "\n");
	                }
	                is.close();
	                // The raw body is parked in [0][0] until it is parsed below.
	                serverResponse[0][0] = sb.toString();
	                Log.e("BOUTIK",serverResponse[0][0]);
	        }catch(Exception e){
	                Log.e("log_tag", "Error converting result "+e.toString());
	                serverResponse[0][0] = "error2";
	                serverResponse[0][1] = "";
	                serverResponse[0][2] = "";
	                serverResponse[0][3] = "";
	                serverResponse[0][4] = "";
	                serverResponse[0][5] = "";
	                serverResponse[0][6] = "";
	                serverResponse[0][7] = "";
	                serverResponse[0][8] = "";
	                serverResponse[0][9] = "";
	                return serverResponse;
	        }   
	        
	        //parse json data
	        String s = serverResponse[0][0];
	        // At most 10 shops are kept and further array elements are ignored; rows past the
	        // reply length stay null, which is what updateResultsInUi tests. Example: a reply of 3
	        // objects fills rows 0 to 2 and leaves rows 3 to 9 null.
	        serverResponse = new String[10][13];
	        try{
	                JSONArray jArray = new JSONArray(s);
	                Log.e("JSONARRAY", jArray.toString());
	                for(int i = 0; i < jArray.length() && i < serverResponse.length; i++) {
	                        JSONObject json_data = jArray.getJSONObject(i);
	                        
	                        Log.e("BOUTIK"+i, json_data.toString());
							// Columns: 0 name, 1 address, 2 postcode, 3 town, 4 phone, 5 Y
							// coordinate, 6 X coordinate, 7 bc, 8 code, 9 logo, 10 end date, 11
							// discount, 12 description. A missing key throws JSONException and
							// discards every row, even ones already parsed.
							serverResponse[i][0] = json_data.getString("nom_structure");
				            serverResponse[i][1] = json_data.getString("adresse");
				            serverResponse[i][2] = json_data.getString("cp_boutique");
				            serverResponse[i][3] = json_data.getString("ville_boutique");
				            serverResponse[i][4] = json_data.getString("tel_responsable");
				            serverResponse[i][5] = json_data.getString("coord_boutique_Y");
				            serverResponse[i][6] = json_data.getString("coord_boutique_X");
				            serverResponse[i][7] = json_data.getString("bc");
				            serverResponse[i][8] = json_data.getString("code");
				            serverResponse[i][9] = json_data.getString("logo");
				            serverResponse[i][10] = json_data.getString("date_fin");
				            serverResponse[i][11] = json_data.getString("remise");
				            serverResponse[i][12] = json_data.getString("description");
				                       
	                }
	                
	        }catch(JSONException e1){
	                Log.e("log_tag", "Error parsing data "+e1.toString());
	                // Parse failures reuse "error2", so callers cannot tell them apart from read
	                // failures.
	                serverResponse = new String[1][10];
	                serverResponse[0][0] = "error2";
	                serverResponse[0][1] = "";
	                serverResponse[0][2] = "";
	                serverResponse[0][3] = "";
	                serverResponse[0][4] = "";
	                serverResponse[0][5] = "";
	                serverResponse[0][6] = "";
	                serverResponse[0][7] = "";
	                serverResponse[0][8] = "";
	                serverResponse[0][9] = "";
	        }
			
		    return serverResponse;
		    
		}


		/**
		 * Maps an "errorN" string by its last character: "error1" gives the network message,
		 * "error2" the read message, "error3" the no-shops message, any other digit "ok". Strings
		 * not starting with "error" also give "ok"; a non-digit final character makes parseInt
		 * throw.
		 */
		private String gestionErreurs(String result){
			String message = "ok";		
			if(result.startsWith("error")){
				int numeroErreur = Integer.parseInt(result.substring(result.length()-1)); 
				switch(numeroErreur){
					case 1 :
						message = getString(R.string.erreur_reseau);
						break;
					case 2 :
						message = getString(R.string.erreur_lecture);
						break;
					case 3 : 
						message = getString(R.string.no_boutiques_proches);
						break;	
					default :
						message = "ok";
						break;
				}
			}
			return message;
		}
		

		
		/** Permet d'afficher les notifications dans la barre de notification Android */
		private void showNotification(String texte){
			
			// A generic notice with lights, auto-cancel and all defaults under the fixed id
			// NOTIF_CONNECTED, so each call replaces the last one.
			Notification n = new Notification();
	
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;
	
			n.defaults = Notification.DEFAULT_ALL;
	
			n.icon = R.drawable.ic_tab_promo ;
			n.when = System.currentTimeMillis();
	
			PendingIntent pi = PendingIntent.getActivity(this, 0,
				null,0);
	
			n.setLatestEventInfo(this, NOTIF_TITLE,
					texte, pi);
	
			mNotificationManager.notify(NOTIF_CONNECTED, n);
		}
		
		
		 // Create runnable for posting
	    final Runnable mUpdateResults = new Runnable() {
	        // Posted through mHandler, so the notification pass runs on the UI thread rather than
	        // on the worker.
	        public void run() {
	            updateResultsInUi();
	        }
	    };
	    
	    /**
	     * Builds one notification per non-null row, using id i+1 (1 to 10) and request code i, so
	     * each shop gets its own notice and its own pending intent; each row is then appended to
	     * the save file.
	     */
	    protected void updateResultsInUi() {

	    	    	  // [0][0] is non-null here because the worker only posts after checking it.
	    	    	  if((resultCodePromo != null)&&!(resultCodePromo[0][0].contains("error"))){

	    	    		for(int i = 0; i < resultCodePromo.length; i++){
	    	    		    	if(resultCodePromo[i][0] != null){
	    	    		    		// Get the NotificationManager via the Context
	    	    		    		String ns = Context.NOTIFICATION_SERVICE;
	    	    		    		mNotificationManager =
	    	    		    		    (NotificationManager) getSystemService(ns);
	    	    		    		
	    	    		    		int icon = R.drawable.promos;
	    	    						// Ticker text joins the shop name (column 0), its address
	    	    						// (column 1) and the code (column 8).
	    	    						CharSequence tickerText = getString(R.string.la_boutique)+" "+HTMLEntities.unhtmlentities(resultCodePromo[i][0])+" "+getString(R.string.situee)+" "+resultCodePromo[i][1]+"\n"+getString(R.string.envoie_code)+" ("+resultCodePromo[i][8]+")";
	    	    		    		long when = System.currentTimeMillis(); 
	    	    		    		notification = new Notification(icon, tickerText, when);
	    	    		    		
	    	    		    		// use a RemoteViews object for a custom Notification in the Status Bar
	    	    		            RemoteViews contentView = new RemoteViews(getPackageName(), 
	    	    		            R.layout.custom_notification_layout);
	    	    		            // set icon to image view
	    	    		            contentView.setImageViewResource(R.id.image, R.drawable.promos);

	    	    		            // set text to text view  
	    	    		            contentView.setTextViewText(R.id.text, tickerText);

	    	    		            notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    	    		            notification.contentView = contentView;
	    	    		    		
	    	    		    		// Set sound notification
	    	    		    		notification.defaults |= Notification.DEFAULT_SOUND;
	    	    		    		notification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
	    	    		    		notification.defaults |= Notification.DEFAULT_VIBRATE;

	    	    		    		Intent notificationIntent = new Intent(this, ShowPromoCode.class);
	    	    		    		// The URL extra is column 7, the bc field, and the whole row
	    	    		    		// goes along as result_array.
	    	    		    		notificationIntent.putExtra("UrlCodePromo",resultCodePromo[i][7]);
	    	    		            notificationIntent.putExtra("result_array", resultCodePromo[i]);
	    	    		            
	    	    		    		// Distinct request codes keep the pending intents separate;
	    	    		    		// FLAG_UPDATE_CURRENT refreshes the extras when the same row
	    	    		    		// index is reused on a later update.
	    	    		    		PendingIntent my_contentIntent = PendingIntent.getActivity(this, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	    		    		notification.contentIntent = my_contentIntent;    		
	    	    		    		// Send the notification to the status bar.
	    	    		    		mNotificationManager.notify(i+1 , notification);
	    	    		                saveCodePromo(resultCodePromo[i]);
	    	    		    	}
	    	    		    }
	    	    	}
	    	    } 
	    
	    /**
	     * Joins the elements with the 5-character separator "_#_#_", drops the trailing separator,
	     * adds a newline and appends the result. Example: {"a","b"} gives "a_#_#_b_#_#_", then
	     * "a_#_#_b\n"; a null element is written as "null". The array must be non-empty, because
	     * substring with an end of -5 throws, and that call is outside the try.
	     */
	    private void saveCodePromo(String[] array){

	        String FILENAME = "svg_code_promo.txt";
	        String string = "";

	        for(int i = 0; i < array.length; i++){
	            string += array[i]+"_#_#_";
	        }

	        string = string.substring(0, string.length()-5);
	        string += "\n";

	        try {
	            // MODE_APPEND keeps earlier entries in the private file; getBytes uses the
	            // platform's default charset.
	            FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_APPEND);
	            fos.write(string.getBytes());
	            fos.close();        
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    


}
