package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import java.util.ArrayList;

// Squelette : l'accès au serveur arrive avec l'issue 3
public class DBAccess {

	public ArrayList<Boutique> boutiqueList = new ArrayList<Boutique>();
	public ArrayList<Promotion> animList = new ArrayList<Promotion>();
	public String[] liensImg = new String[1];
	public String[] liensVid = new String[1];
	public ArrayList<DocumentProd> docList = new ArrayList<DocumentProd>();

	public DBAccess() {
	}

	public DBAccess(double latitude, double longitude) {
	}

	public DBAccess(String idBoutique) {
	}

	public void urlImgProd(String idProduit) {
	}

	public void urlVidProd(String idProduit) {
	}

	public void urlDocProd(String idProduit) {
	}
}
