/*
 * Shows the screen displayed after a poll, reading the latitude, longitude and company id from the
 * launching intent's extras. It also fetches the notification service and locks the screen in
 * portrait orientation. Nothing else is done with these values in this class.
 */
package com.obmelor.mobile87.google.zxing.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

public class ShowAfterSondage  extends Activity {
    
	private static final int NOTIF_CONNECTED = 100;
	public static String NOTIF_TITLE = "Obmelor";

	private double latitude;
	private double longitude;
	private int idEntreprise;

	NotificationManager mNotificationManager;
	final int NOTIF_GPS = 1;
	Notification notification;
	
	
	private AlertDialog alertDialog;
	final Handler mHandler=new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_after_sondage);
        
    	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	
    	
    	Intent myIntent = getIntent();
		// The intent must carry extras or the next lines throw; keys that are absent read as 0.0
		// or 0.
		Bundle b = myIntent.getExtras();
		

		this.latitude=b.getDouble("latitude");
		this.longitude=b.getDouble("longitude");
		this.idEntreprise = b.getInt("idEntreprise");
		
		//orientation bloquée en portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
    }
   
   
}
