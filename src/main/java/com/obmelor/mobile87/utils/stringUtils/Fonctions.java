package com.obmelor.mobile87.utils.stringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Fonctions {

	// aaaa-mm-jj devient jj/mm/aaaa en français ; la date reste telle quelle sinon
	public static String affiche_date(String date, String langue) {
		if (date != null && langue != null && langue.contains("fr")) {
			String[] tmp = date.split("-");
			if (tmp.length == 3)
				return tmp[2] + "/" + tmp[1] + "/" + tmp[0];
		}
		return date;
	}

	// au plus max et au moins min décimales
	public static String arrondi(double valeur, int max, int min) {
		DecimalFormat format = new DecimalFormat("0", new DecimalFormatSymbols(Locale.FRANCE));
		format.setMaximumFractionDigits(max);
		format.setMinimumFractionDigits(min);
		return format.format(valeur);
	}

	// 12,00 devient 12 ; 12,50 reste 12,50
	public static String verifEntier(String nombre) {
		return nombre.replaceFirst("[.,]0+$", "");
	}
}
