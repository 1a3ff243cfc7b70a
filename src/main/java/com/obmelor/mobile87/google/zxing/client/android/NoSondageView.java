/*
 * Shows the screen displayed when no poll is available and holds no logic.
 */
package com.obmelor.mobile87.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class NoSondageView extends Activity {
    

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.no_sondage);
       
     
    
    }
    
}
