/*
 * A static block fills two maps once, and both conversions only read them. htmlentities turns
 * characters into named entities, or into decimal references when no name exists. unhtmlentities
 * reads named, decimal and hexadecimal references back, and copies anything it cannot read
 * unchanged. The names come from the four markup characters, OElig, oelig, euro and the LATIN1
 * table.
 */
package com.obmelor.mobile87.utils.stringUtils;

import java.util.HashMap;

public class HTMLEntities {

	// Noms des entités HTML de &nbsp; (160) à &yuml; (255), dans l'ordre des caractères
	private static final String[] LATIN1 = {"nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
			"deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
			"Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
			"ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
			"agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
			"eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"};

	/**
	 * Keys are characters and values are complete entities, such as '&' mapped to "&amp;".
	 */
	private static final HashMap<Character, String> versEntite = new HashMap<Character, String>();
	/**
	 * Keys are bare names without '&' or ';', such as "amp".
	 */
	private static final HashMap<String, Character> versCaractere = new HashMap<String, Character>();

	static {
		ajoute('&', "amp");
		ajoute('<', "lt");
		ajoute('>', "gt");
		ajoute('"', "quot");
		ajoute('\u0152', "OElig");
		ajoute('\u0153', "oelig");
		ajoute('\u20ac', "euro");
		// Entry i stands for character 160 + i, so the 96 names cover codes 160 to 255.
		for (int i = 0; i < LATIN1.length; i++)
			ajoute((char) (160 + i), LATIN1[i]);
		// apos is only in the decoding map: "&apos;" decodes to an apostrophe, but encoding leaves
		// apostrophes as they are.
		versCaractere.put("apos", '\'');
	}

	private static void ajoute(char c, String nom) {
		versEntite.put(c, "&" + nom + ";");
		versCaractere.put(nom, c);
	}

	public static String htmlentities(String texte) {
		if (texte == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < texte.length(); i++) {
			char c = texte.charAt(i);
			String entite = versEntite.get(c);
			// Named entities come first, so é (233) gives "&eacute;". Other characters above 127
			// become decimal references, so code 257 gives "&#257;". ASCII characters with no name
			// are copied as they are.
			if (entite != null)
				sb.append(entite);
			else if (c > 127)
				sb.append("&#").append((int) c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String unhtmlentities(String texte) {
		if (texte == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < texte.length()) {
			char c = texte.charAt(i);
			int fin = texte.indexOf(';', i);
			// A reference needs '&', a name of 1 to 9 characters and then ';'. In "&eacute;" the
			// ';' sits 7 places after '&', so the name "eacute" is read.
			if (c == '&' && fin > i + 1 && fin - i <= 10) {
				String nom = texte.substring(i + 1, fin);
				Character lu = versCaractere.get(nom);
				try {
					// Names missing from the map are tried as numbers: "&#xE9;" and "&#233;" both
					// give é.
					if (lu == null && nom.startsWith("#x"))
						lu = (char) Integer.parseInt(nom.substring(2), 16);
					else if (lu == null && nom.startsWith("#"))
						lu = (char) Integer.parseInt(nom.substring(1));
				} catch (NumberFormatException e) {
					// A malformed number such as "&#zz;" is treated as unknown and left as text.
					lu = null;
				}
				if (lu != null) {
					sb.append(lu.charValue());
					i = fin + 1;
					continue;
				}
			}
			// For an unknown reference, only the '&' is copied and the scan moves one character
			// on, so "&nope;" comes out unchanged.
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
