package com.obmelor.mobile87;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

// Télécharge l'image hors du fil d'affichage, puis la pose sur la vue ; un échec laisse la vue telle quelle
public class ImageDownloader {

	public void download(final String url, final ImageView imageView) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap != null)
						handler.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
				} catch (Exception e) {
					Log.w("ImageDownloader", "Image non chargée : " + url, e);
				}
			}
		}).start();
	}
}
