/*
 * A product document as DBAccess.urlDocProd builds it: a display name and a full address, both
 * fixed at construction.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

public class DocumentProd {

	private String nom;
	private String url;

	public DocumentProd(String nom, String url) {
		this.nom = nom;
		this.url = url;
	}

	public String getNom() {
		return this.nom;
	}

	public String getUrl() {
		return this.url;
	}
}
