package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.obmelor.mobile87.WatchYoutubeVideo;
import com.facebook.android.R;

public class PromoDetail extends TabActivity {
	
	private String[] myAnimation = new String[13];
	String[] imagesUrl = new String[20];
	String[] docUrl = new String[20];
	private String videoUrl;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promoframe);
        Intent cetteAnimation = getIntent();
        
        //Recuperation des images et de la video dans l'intent
        imagesUrl = cetteAnimation.getStringArrayExtra("liens_img");
        videoUrl = cetteAnimation.getStringExtra("lien_video");
        
        // On recupere cette promo
        myAnimation = cetteAnimation.getStringArrayExtra("mon_anim");
        
        // On remplace les urls des images en mode mobile
        if (imagesUrl != null)
        {
        	for (int i=0; i<imagesUrl.length; i++)
            {
            	imagesUrl[i] = imagesUrl[i].replace("/images/", "/images_mobile/");
            }
        }
        
        
        Resources res = getResources();
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        
        // On établit le lien d'accès à l'image dans la case toujours vide
        myAnimation[12]=(imagesUrl != null && imagesUrl.length > 0) ? imagesUrl[0] : null;
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, AnimationActivity.class);
        // On envoie myAnimation à AnimationActivity (pour construire le widget)
        intent.putExtra("Animation", myAnimation);
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("promos").setIndicator("Animation",
                          res.getDrawable(R.drawable.ic_tab_promo))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, DisplayViews.class);
        intent.putExtra("URLs", imagesUrl);
        intent.putExtra("Ref", myAnimation[1] + " : " + myAnimation[2]);
        spec = tabHost.newTabSpec("images").setIndicator("Images",
                          res.getDrawable(R.drawable.ic_tab_image))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, WatchYoutubeVideo.class);
        intent.putExtra("urlVideo", videoUrl);
        spec = tabHost.newTabSpec("video").setIndicator("Video",
                          res.getDrawable(R.drawable.ic_tab_vid))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // On ouvre l'activité sur le premier onglet
        tabHost.setCurrentTab(0);

	}
	
}
