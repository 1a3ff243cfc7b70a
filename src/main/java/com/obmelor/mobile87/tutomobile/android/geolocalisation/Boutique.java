/*
 * Holds one shop record (company and shop names, address, phone, web page, coordinates and a
 * proximite value) so it can travel between Android components as a Parcelable. writeToParcel
 * writes eight strings and then one double. CREATOR.createFromParcel reads them back in the same
 * order and rebuilds the object through the constructor. Both methods must change together,
 * because the parcel carries no field names.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.os.Parcel;
import android.os.Parcelable;

public class Boutique implements Parcelable{

	public String idBoutique;
	public String nomEntreprise;
	public String nomBoutique;
	public String adresse;
	public String telephone;
	public String pageweb;
	/**
	 * Coordinates are kept as strings, so callers must parse them before doing any arithmetic.
	 */
	public String latitudeB;
	public String longitudeB;
	public double proximite;
	public double distance;

	/**
	 * The constructor does not assign distance, so it stays 0.0 until a caller sets the public
	 * field.
	 */
	public Boutique(String idBoutique, String nomEntreprise,String nomBoutique, String adresse, String telephone, String pageweb, String latitudeB, String longitudeB, double proximite){
		this.idBoutique = idBoutique;
		this.nomEntreprise = nomEntreprise;
		this.nomBoutique = nomBoutique;
		this.adresse = adresse;
		this.telephone = telephone;
		this.pageweb = pageweb;
		this.latitudeB = latitudeB;
		this.longitudeB = longitudeB;
		this.proximite = proximite;

	}

	public double getproximite(){return proximite;}

	public void setproximite(double proximite){this.proximite = proximite;}

	public String getIdBoutique() {
		return this.idBoutique;
	}

	public String getNomEntreprise(){
		return this.nomEntreprise;
	}

	public String getNomBoutique() {
		return this.nomBoutique;
	}

	public String getAdresse() {
		return this.adresse;
	}

	public String getPhoneNumber() {
		return this.telephone;
	}

	public String getPageWeb() {
		return this.pageweb;
	}

	public String getLatitude() {
		return this.latitudeB;
	}

	public String getLongitude() {
		return this.longitudeB;
	}

	/**
	 * Returning 0 declares that the parcel contents hold no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	/**
	 * The flags argument is ignored. The write order here is the contract that createFromParcel
	 * relies on.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idBoutique);
		dest.writeString(nomEntreprise);
		dest.writeString(nomBoutique);
		dest.writeString(adresse);
		dest.writeString(telephone);
		dest.writeString(pageweb);
		dest.writeString(latitudeB);
		dest.writeString(longitudeB);
		dest.writeDouble(proximite);

	}

	public static final Parcelable.Creator<Boutique> CREATOR = new Parcelable.Creator<Boutique>() {
		public Boutique createFromParcel(Parcel in) {
			// Every value but the last is a string, so swapping two reads would quietly swap field
			// values rather than fail.
			String idBoutique = in.readString();
			String nomEntreprise = in.readString();
			String nomBoutique = in.readString();
			String adresse = in.readString();
			String telephone = in.readString();
			String pageweb = in.readString();
			String latitudeB = in.readString();
			String longitudeB = in.readString();
			double proximite = in.readDouble();
			return 	new Boutique(idBoutique, nomEntreprise, nomBoutique, adresse, telephone, pageweb, latitudeB, longitudeB, proximite);
		}

		// Used by the framework when unparcelling arrays; the new array starts with null elements.
		public Boutique[] newArray(int size) {
			return new Boutique[size];
		}
	};
}
