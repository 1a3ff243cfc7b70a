/*
 * Plays a video from a fixed web address in a VideoView with media controls as soon as the screen
 * is created. A warning toast is shown instead only when path holds the "no" marker.
 */
package com.obmelor.mobile87;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.android.R;

public class VideoViewDemo extends Activity {
    private VideoView mVideoView;

    /**
     * Holds an empty string, not "no", so onCreate takes the playback branch.
     */
    private String path = "";
       

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.regardervideo);
       
        
        mVideoView = (VideoView) findViewById(R.id.videoView1);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        if (path == "no") {
            // Tell the user to provide a media file URL.
            Toast.makeText(this,
                            "Please edit VideoViewDemo Activity, and set path" + " variable to your media file URL/path",
                            Toast.LENGTH_LONG).show();

        } else
        {

            // Focus lets the media controller receive touch and key events.
            mVideoView.requestFocus();
        
            // Playback source is a hard-coded web address parsed into a Uri.
            mVideoView.setVideoURI(Uri.parse("http://www.youtube.com/watch?v=JlvhQSheXZQ"));
            
            mVideoView.setMediaController(new MediaController(this));
            // Starts playback immediately; the VideoView prepares the stream asynchronously first.
            mVideoView.start();
        }

    }
}
