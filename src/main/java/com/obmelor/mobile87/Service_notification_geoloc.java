/*
 * Runs as a started, non-bindable service that on creation builds a status-bar notification
 * announcing that GPS is on, whose tap opens the GeoLoc activity. Whether that notification is
 * posted or cancelled is decided once, in onCreate, from a source string. onStartCommand and
 * onDestroy only defer to the base Service.
 */
package com.obmelor.mobile87;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.facebook.android.R;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;

public class Service_notification_geoloc extends Service {

	
	NotificationManager mNotificationManager;
	/**
	 * One id is shared by notify and cancel, so a cancel removes exactly the notification posted
	 * here.
	 */
	final int NOTIF_GPS = 1;


	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		

		// What happens when the notification item is clicked
		Intent contentIntent=new Intent(getApplicationContext(), GeoLoc.class);
		
		// Instantiate the notification
		CharSequence tickerText = "GPS activ\ufffd";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.ic_status_bar_gps,tickerText, when);
		
		
		// Request code 0 and no flags; tapping the notification launches GeoLoc through this
		// intent.
		PendingIntent pendIntent=PendingIntent.getActivity(getApplicationContext(), 0, contentIntent, 0);
		CharSequence contentTitle = "GPS activ\ufffd";
		CharSequence contentText = "vous utilisez actuellement le gps";
		
		notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, pendIntent);

		//choix affichage de la notification
		String choix_source="choix_source";
		
		
		
		// Posts the notification only when the source string contains "gps"; otherwise it removes
		// any notification already shown under NOTIF_GPS.
		if(!choix_source.contains("gps")){
			mNotificationManager.cancel(NOTIF_GPS);
		}
		else{
			mNotificationManager.notify(NOTIF_GPS, notification);
		}

		
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Keeps the base class's default restart behaviour for the returned start mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	

}
