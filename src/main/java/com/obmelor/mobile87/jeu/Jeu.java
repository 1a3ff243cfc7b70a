/*
 * commencer builds the grid for the current level and resets the shared state: the allume flags
 * and the carreaux views, both indexed [row][column]. Each tile's tag carries its position, so
 * onClick can spend a point, toggle the cross through basculer, and then decide between
 * continuing, restarting the level or moving on. Level changes go through the handler, so the next
 * grid is built one second after a win.
 */
package com.obmelor.mobile87.jeu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.android.R;

/**
 * Le jeu : au niveau n, une grille de (n+2) x (n+2) carreaux éteints et (n+2)² points. Un appui
 * coûte un point et bascule le carreau et ses quatre voisins ; tout allumé, le niveau suivant
 * commence ; sans points avant, le niveau recommence.
 */
public class Jeu extends Activity implements View.OnClickListener {

	private int niveau = 1;
	private int points;
	private int taille;
	private boolean[][] allume;
	private ImageView[][] carreaux;
	private TableLayout table;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jeu_layout);
		table = (TableLayout) findViewById(R.id.table);
		commencer();
	}

	private void commencer() {
		// Level 1 gives a 3x3 grid and 9 points, and level 2 gives a 4x4 grid and 16 points.
		taille = niveau + 2;
		points = taille * taille;
		allume = new boolean[taille][taille];
		carreaux = new ImageView[taille][taille];
		// commencer also runs on a restart and on each new level, so the old rows must go before
		// the new ones are added.
		table.removeAllViews();
		for (int l = 0; l < taille; l++) {
			TableRow ligne = new TableRow(this);
			for (int c = 0; c < taille; c++) {
				ImageView carreau = new ImageView(this);
				carreau.setImageResource(R.drawable.carreau_off);
				// The {row, column} pair lets onClick find the tile at once without searching the
				// arrays.
				carreau.setTag(new int[] { l, c });
				carreau.setOnClickListener(this);
				carreaux[l][c] = carreau;
				ligne.addView(carreau);
			}
			table.addView(ligne);
		}
		afficher();
	}

	private void afficher() {
		((TextView) findViewById(R.id.niveau)).setText("Niveau " + niveau);
		((TextView) findViewById(R.id.points_restant)).setText("Points restants : " + points);
	}

	public void onClick(View v) {
		int[] position = (int[]) v.getTag();
		int l = position[0], c = position[1];
		// The point is spent before the check, so a click that uses the last point and lights
		// every tile still counts as a win.
		points--;
		basculer(l, c);
		basculer(l - 1, c);
		basculer(l + 1, c);
		basculer(l, c - 1);
		basculer(l, c + 1);
		afficher();
		// Any tile still off ends the click here, and if no points are left, the same level starts
		// again with fresh points.
		for (boolean[] ligne : allume)
			for (boolean b : ligne)
				if (!b) {
					if (points == 0)
						commencer();
					return;
				}
		// Every tile is lit, so the tiles show the ok image and lose their listener, which keeps
		// clicks from changing the grid during the pause.
		for (ImageView[] ligne : carreaux)
			for (ImageView carreau : ligne) {
				carreau.setImageResource(R.drawable.carreau_ok);
				carreau.setOnClickListener(null);
			}
		// niveau is raised inside the delayed task, so the text keeps the old level until the new
		// grid appears.
		handler.postDelayed(new Runnable() {
			public void run() {
				niveau++;
				commencer();
			}
		}, 1000);
	}

	private void basculer(int l, int c) {
		// Neighbours outside the grid are skipped, so a corner click toggles 3 tiles, an edge
		// click 4 and an inner click 5.
		if (l < 0 || c < 0 || l >= taille || c >= taille)
			return;
		allume[l][c] = !allume[l][c];
		carreaux[l][c].setImageResource(allume[l][c] ? R.drawable.carreau_on : R.drawable.carreau_off);
	}
}
