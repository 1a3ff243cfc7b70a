// Small working replacement for the image loader library (not served): bind fetches the image off
// the UI thread, then, on the UI thread, sets it on the view and calls onImageLoaded, or calls
// onImageError with the cause.
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	public interface Callback {
		void onImageLoaded(ImageView view, String url);

		void onImageError(ImageView view, String url, Throwable error);
	}

	public void bind(final ImageView view, final String url, final Callback callback) {
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Bitmap image = null;
				Throwable erreur = null;
				try {
					InputStream is = new URL(url).openStream();
					image = BitmapFactory.decodeStream(is);
					is.close();
					if (image == null)
						erreur = new IOException("not an image: " + url);
				} catch (Exception e) {
					erreur = e;
				}
				final Bitmap lue = image;
				final Throwable cause = erreur;
				ui.post(new Runnable() {
					public void run() {
						if (cause != null) {
							callback.onImageError(view, url, cause);
						} else {
							view.setImageBitmap(lue);
							callback.onImageLoaded(view, url);
						}
					}
				});
			}
		}).start();
	}
}
