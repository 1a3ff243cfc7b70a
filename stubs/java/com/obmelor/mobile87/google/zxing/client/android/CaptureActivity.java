// Small working replacement for the scanner screen that this package embedded: it opens the
// camera, decodes the QR code of each preview frame with zxing's core and opens ShowSondage for
// the company whose id the code holds.
package com.obmelor.mobile87.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obmelor.mobile87.Connexion;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	// the company id: the whole text, or the idEntreprise parameter of a link
	private static final Pattern ID_ENTREPRISE = Pattern.compile("(^|[?&]idEntreprise=)(\\d+)($|&)");

	private Camera camera;
	private SurfaceHolder holder;
	private boolean surfacePrete;
	private TextView statusView;
	private final QRCodeReader lecteur = new QRCodeReader();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);
		statusView = (TextView) findViewById(R.id.status_view);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // needed for a camera preview before Android 3.0
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (surfacePrete)
			demarrerApercu();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void surfaceCreated(SurfaceHolder h) {
		surfacePrete = true;
		demarrerApercu();
	}

	public void surfaceChanged(SurfaceHolder h, int format, int largeur, int hauteur) {
	}

	public void surfaceDestroyed(SurfaceHolder h) {
		surfacePrete = false;
	}

	private void demarrerApercu() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			statusView.setText(e.toString());
		}
	}

	/** A frame in the camera's default NV21 format: its first width x height bytes are the luminance. */
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size taille = cam.getParameters().getPreviewSize();
		String texte;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, taille.width, taille.height, 0, 0,
					taille.width, taille.height, false);
			texte = lecteur.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return; // no code in this frame: wait for the next one
		} finally {
			lecteur.reset();
		}
		Matcher m = ID_ENTREPRISE.matcher(texte);
		if (!m.find()) {
			statusView.setText(texte);
			return;
		}
		cam.setPreviewCallback(null);
		Intent sondage = new Intent(this, ShowSondage.class);
		sondage.putExtra("idEntreprise", Integer.parseInt(m.group(2)));
		sondage.putExtra("idPoll", -100);
		LocationManager lManager = GeoLoc.getlManager();
		Location position = lManager == null || GeoLoc.getBestProvider() == null ? null
				: lManager.getLastKnownLocation(GeoLoc.getBestProvider());
		if (position != null) {
			sondage.putExtra("latitude", position.getLatitude());
			sondage.putExtra("longitude", position.getLongitude());
		}
		sondage.putExtra("langue", Locale.getDefault().getLanguage());
		sondage.putExtra("url", Connexion.conVar);
		sondage.putExtra("login", emailUtilisateur());
		startActivity(sondage);
	}

	/** The user's e-mail, first field of connection_datas.txt as ListBoutiques reads it, else "". */
	private String emailUtilisateur() {
		String email = "";
		try {
			BufferedReader lecture = new BufferedReader(new InputStreamReader(openFileInput("connection_datas.txt")));
			String ligne;
			while ((ligne = lecture.readLine()) != null)
				email = ligne.split("_#_#_")[0];
			lecture.close();
		} catch (IOException e) {
			// no connection data: no e-mail
		}
		return email;
	}
}
