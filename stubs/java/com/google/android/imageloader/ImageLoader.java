// Small working replacement for the image loader library (not served). Skeleton: binding
// arrives with issue 5.
package com.google.android.imageloader;

import android.widget.ImageView;

public class ImageLoader {

	public interface Callback {
		void onImageLoaded(ImageView view, String url);

		void onImageError(ImageView view, String url, Throwable error);
	}

	public void bind(ImageView view, String url, Callback callback) {
	}
}
