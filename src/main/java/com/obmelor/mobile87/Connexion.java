/*
 * Holds the base server address that screens append PHP page names to.
 */
package com.obmelor.mobile87;

public class Connexion 
{
	public static String conVar = "http://www.promo-app.example/";
}
