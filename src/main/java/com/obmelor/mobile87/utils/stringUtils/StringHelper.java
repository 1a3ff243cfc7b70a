/*
 * Checks e-mail addresses against one precompiled pattern and hands HTML unescaping to
 * HTMLEntities.
 */
package com.obmelor.mobile87.utils.stringUtils;

import java.util.regex.Pattern;

public class StringHelper {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isValidEmailAddress(String adresse) {
		return adresse != null && EMAIL.matcher(adresse.trim()).matches();
	}

	public static String unescapeHTML(String texte) {
		return HTMLEntities.unhtmlentities(texte);
	}
}
