/*
 * Plays the first level of the tile game opened from GeoLoc's jeu button. voir reads back the
 * level label, the remaining points and each tile's drawable as 1 for lit, k for solved, 0 for off
 * or ? otherwise. The expected strings show that a tap toggles a tile and its four neighbours at
 * the cost of one point. They also show the level starting over when the points run out, and a 4x4
 * level 2 following a solved grid.
 */
package com.obmelor.mobile87.jeu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.GeoLoc;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JeuTest {

	Jeu jeu;

	@Test
	public void niveauxEtPoints() {
		GeoLoc geo = Robolectric.buildActivity(GeoLoc.class).setup().get();
		geo.findViewById(R.id.jeu).performClick();
		jeu = Robolectric.buildActivity(Jeu.class, shadowOf(geo).getNextStartedActivity()).setup().get();
		voir("Niveau 1 Points restants : 9 000 000 000");
		taper(1, 1);
		// Tapping the centre lights it and its four neighbours, and the points drop from 9 to 8.
		voir("Niveau 1 Points restants : 8 010 111 010");
		// Nine taps in all use up every point, and the level must then start over.
		for (int i = 0; i < 8; i++)
			taper(1, 1);
		voir("Niveau 1 Points restants : 9 000 000 000");
		// Taps 0 to 3 hit the corners, each toggling itself and two edges, so every edge ends off.
		// Tap 4 hits the centre and lights it with the four edges. Nine lit tiles after five taps
		// leave 9 - 5 = 4 points.
		for (int i = 0; i < 5; i++)
			taper(i == 4 ? 1 : i / 2 * 2, i == 4 ? 1 : i % 2 * 2);
		voir("Niveau 1 Points restants : 4 kkk kkk kkk");
		// Level 2 comes from a step delayed on the main looper, run here by idling one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		voir("Niveau 2 Points restants : 16 0000 0000 0000 0000");
	}

	void taper(int l, int c) {
		((ViewGroup) ((ViewGroup) jeu.findViewById(R.id.table)).getChildAt(l)).getChildAt(c).performClick();
	}

	void voir(String attendu) {
		String vu = ((TextView) jeu.findViewById(R.id.niveau)).getText() + " " + ((TextView) jeu.findViewById(R.id.points_restant)).getText();
		ViewGroup table = jeu.findViewById(R.id.table);
		for (int l = 0; l < table.getChildCount(); l++) {
			vu += " ";
			ViewGroup ligne = (ViewGroup) table.getChildAt(l);
			for (int c = 0; c < ligne.getChildCount(); c++) {
				// getCreatedFromResId tells which drawable resource the tile currently shows.
				int id = shadowOf(((ImageView) ligne.getChildAt(c)).getDrawable()).getCreatedFromResId();
				vu += id == R.drawable.carreau_on ? "1" : id == R.drawable.carreau_ok ? "k" : id == R.drawable.carreau_off ? "0" : "?";
			}
		}
		assertEquals(attendu, vu);
	}
}
