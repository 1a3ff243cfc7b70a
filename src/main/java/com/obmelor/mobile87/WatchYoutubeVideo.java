/*
 * Opens a web page in a WebView, taking its address from the "urlVideo" extra of the launching
 * intent.
 */
package com.obmelor.mobile87;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.android.R;

public class WatchYoutubeVideo extends Activity {

	   
	    @Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        
	        
	        Intent cetteBoutique = getIntent();

			// The launching intent must carry extras; without them getExtras returns null and this
			// line throws.
			String urlV = cetteBoutique.getExtras().getString("urlVideo");
	      
	        setContentView(R.layout.regarder_video_webview);
	        
	        WebView myWebView = (WebView) findViewById(R.id.WebViewVideo);
	        myWebView.loadUrl(urlV);
	    }
	}
