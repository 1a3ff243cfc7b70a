/*
 * Shows the product name from the "Ref" extra and a gallery of the addresses in the "URLs" extra.
 * These arrive in the shape DBAccess.liens returns, so an error code in the first entry means no
 * images. ImageAdapter serves those addresses to the gallery and starts a download for each cell
 * it builds. A tap downloads the chosen address again into the large image view.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelor.mobile87.ImageDownloader;
import com.facebook.android.R;

// La galerie des images du produit ; l'image choisie s'affiche en grand
public class DisplayViews extends Activity {

	private String[] urls;
	/**
	 * Each download call starts a new thread and caches nothing, so the same image is fetched once
	 * for its thumbnail and again on a tap.
	 */
	ImageDownloader imgDownloader = new ImageDownloader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagegalerie);
		((TextView) findViewById(R.id.nomProdTV)).setText(getIntent().getStringExtra("Ref"));
		urls = getIntent().getStringArrayExtra("URLs");
		// Un code d'erreur à la place des adresses : pas d'image
		if (urls == null || urls.length == 0 || urls[0].startsWith("error"))
			urls = new String[0];

		// With an empty array the gallery shows no cells, and no tap can index into urls.
		Gallery gallery = (Gallery) findViewById(R.id.gallery1);
		gallery.setAdapter(new ImageAdapter());
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The large view keeps its previous image until the new bitmap arrives, and keeps
				// it for good if the download fails.
				imgDownloader.download(urls[position], (ImageView) findViewById(R.id.image1));
			}
		});
	}

	private class ImageAdapter extends BaseAdapter {
		private int mGalleryItemBackground;

		ImageAdapter() {
			// galleryItemBackground gives each cell the theme's gallery frame; recycle releases
			// the TypedArray once the id is read.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {
			return urls.length;
		}

		public Object getItem(int position) {
			return urls[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so each call builds a new view and starts a new
			// download, and scrolling back fetches the image again.
			ImageView i = new ImageView(DisplayViews.this);
			imgDownloader.download(urls[position], i);
			// Cells are 150 by 100 pixels, and FIT_XY stretches the image to that size without
			// keeping its proportions.
			i.setLayoutParams(new Gallery.LayoutParams(150, 100));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}
}
