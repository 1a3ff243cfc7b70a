/*
 * Value object for one shop promotion, built either directly or from a Parcel so it can travel
 * between activities in an intent's parcelable list. For the "Promotion" and "Vente Flash" types,
 * the constructor computes the discounted price string prixTTC from the initial price and the
 * discount percentage. getPrixTTC turns a missing or "NC" price into "0". writeToParcel and
 * CREATOR.createFromParcel must handle the twelve strings in the same order.
 */
package com.obmelor.mobile87.tutomobile.android.geolocalisation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.StringTokenizer;

public class Promotion implements Parcelable {

	/********************************************************************************/
	/** Champ de classe * */
	/*****************************************************************************/

	String type, libelle, description, id, dateDebut, dateFin, descriptionProd, remise, prixIni, prixTTC, marqueProduit, idProduit;
	double prix_init;

	/********************************************************************************************/
	/** Constructeurs * */
	/********************************************************************************************/

	public Promotion(String idAnim, String marqueProduitPromo, String libelleProd, String typeAnim, String prixinit, String prixApresRemise, String remisePromo, String dateDebutPromo, String dateFinPromo,
			String descriptionProd, String descriptionPromo, String idProduit) {
		this.id = idAnim;
		this.marqueProduit = marqueProduitPromo;
		this.libelle = libelleProd;
		this.type = typeAnim;
		// Only these two types get a price; for any other type prixTTC stays null, which
		// getPrixTTC reports as "0".
		if ((typeAnim.equals("Promotion")) || (typeAnim.equals("Vente Flash"))) {

			// An unknown initial price marked "NC" is kept as "NC" instead of being parsed.
			if (prixinit.matches("NC"))
				this.prixTTC = "NC";
			else if (remisePromo != null && !remisePromo.equals("")) {
				// Example: prixinit "50" and remisePromo "20" give 50 - (50 * 20) / 100 = 40.0,
				// stored as "40.0"; a null or empty discount keeps the initial price as is.
				double prix = Double.parseDouble(prixinit) - ((Double.parseDouble(prixinit) * Double.parseDouble(remisePromo)) / 100);
				this.prixTTC = "" + prix;
			} else
				this.prixTTC = prixinit;
		}
		this.prixIni = prixinit;
		this.remise = remisePromo;
		this.dateDebut = dateDebutPromo;
		this.dateFin = dateFinPromo;
		this.descriptionProd = descriptionProd;
		this.description = descriptionPromo;
		this.idProduit = idProduit;
	}

	/** Accesseurs de classe * */

	public String getId() {
		return this.id;
	}

	public String getMarqueProduit() {
		return this.marqueProduit;
	}

	public String getLibelle() {
		return this.libelle;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Returns "0" in place of null or "NC", which lets PromoFrame pass the value straight to
	 * Double.parseDouble for those cases.
	 */
	public String getPrixTTC() {
		if ((this.prixTTC == null) || (this.prixTTC).equals("NC"))
			return "0";
		else
			return this.prixTTC;
	}

	public String getPrixIni() {
		return this.prixIni;
	}

	public String getRemise() {
		return this.remise;
	}

	public String getDateDebut() {
		return this.dateDebut;
	}

	public String getDateFin() {
		return this.dateFin;
	}

	public String getDescriptionProd() {
		return this.descriptionProd;
	}

	public String getDescription() {
		return this.description;
	}

	public String getIdProduit() {
		return this.idProduit;
	}

	public void setIdProduit(String idProduit) {
		this.idProduit = idProduit;
	}

	/**
	 * Rewrites a dash-separated year-month-day string as day/month/year, so "yyyy-mm-dd" becomes
	 * "dd/mm/yyyy"; with fewer than three tokens, nextToken throws.
	 */
	private String toFrenchFormat(String entree) {
		StringTokenizer st1 = new StringTokenizer(entree, "-");

		String annee = st1.nextToken();
		String mois = st1.nextToken();
		String jour = st1.nextToken();

		String sortie = jour + '/' + mois + '/' + annee;
		return sortie;
	}

	/** POUR LE PARCELABLE **/

	public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
		public Promotion createFromParcel(Parcel in) {

			String idAnim, marqueProduitPromo, libelleProd, typeAnim, prixinit, prixApresRemise, remisePromo, dateDebutPromo, dateFinPromo, descriptionProd, descriptionPromo, idProduit;

			// Fields are read in exactly the order writeToParcel writes them, then passed through
			// the constructor, which recomputes prixTTC from the initial price and the discount.
			idAnim = in.readString();
			marqueProduitPromo = in.readString();
			libelleProd = in.readString();
			typeAnim = in.readString();
			prixinit = in.readString();
			prixApresRemise = in.readString();
			remisePromo = in.readString();
			dateDebutPromo = in.readString();
			dateFinPromo = in.readString();
			descriptionProd = in.readString();
			descriptionPromo = in.readString();
			idProduit = in.readString();

			return new Promotion(idAnim, marqueProduitPromo, libelleProd, typeAnim, prixinit, prixApresRemise, remisePromo, dateDebutPromo, dateFinPromo, descriptionProd, descriptionPromo, idProduit);
		}

		public Promotion[] newArray(int size) {
			return new Promotion[size];
		}

	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here defines the Parcel layout that createFromParcel reads back; the
		// sixth slot holds the computed price.
		dest.writeString(this.id);
		dest.writeString(this.marqueProduit);
		dest.writeString(this.libelle);
		dest.writeString(this.type);
		dest.writeString(this.prixIni);
		dest.writeString(this.prixTTC);
		dest.writeString(this.remise);
		dest.writeString(this.dateDebut);
		dest.writeString(this.dateFin);
		dest.writeString(this.descriptionProd);
		dest.writeString(this.description);
		dest.writeString(this.idProduit);
	}

}
