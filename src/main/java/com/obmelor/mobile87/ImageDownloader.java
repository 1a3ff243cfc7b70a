package com.obmelor.mobile87;

import android.widget.ImageView;

// Squelette : le téléchargement arrive avec l'issue 3
public class ImageDownloader {

	public void download(String url, ImageView imageView) {
	}
}
