/*
 * Builds a two-level picker in which choosing a business sector in the first spinner refills the
 * second spinner with that sector's products, and the button shows both choices in a long toast.
 * The products come from a fixed sector-to-products map that generateData fills before the
 * spinners are wired up. The selection listener reads the sector name from liste_activites by
 * position and passes it to fillComboProduits, which swaps in a new adapter on the product
 * spinner.
 */
package com.obmelor.mobile87;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.android.R;

import java.util.HashMap;

public class SearchProduct extends Activity{
	
	
	/**
	 * Gives the first spinner's items in order; the listener maps a selected position straight
	 * back into this array, and each name must also be a key of hm_produits.
	 */
	String[] liste_activites={"Commerce","Banque", "Service", "Restauration"};
	
	Spinner spinner_activite, spinner_produit;
	Button valider;
	
	//liste de produits, correspondance :
	//secteur d'activité ---> Liste de produits
	HashMap<String, String[]> hm_produits=new HashMap<String, String[]>(); 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // The layout must be set before findViewById is called below, or the spinner and button
        // lookups return null.
        setContentView(R.layout.search_product);
        
        //on remplit le hashmap avect toutes les infos
        generateData();
        
        
        
        
        // Both spinners and the button are stored in fields so the anonymous listeners and
        // fillComboProduits can reach them later.
        spinner_activite=(Spinner) this.findViewById(R.id.spinner_search_product_activite);
        spinner_produit=(Spinner) this.findViewById(R.id.spinner_search_product_produit);
        valider=(Button) this.findViewById(R.id.search_product_valid);
        
        valider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Reads whatever both spinners show at the moment of the click, so the product
				// reflects the last sector chosen.
				String activite_choisie=spinner_activite.getSelectedItem().toString();
				String produit_choisi=spinner_produit.getSelectedItem().toString();
				
				Toast.makeText(v.getContext() ,"Vous avez choisi "+produit_choisi+" de l'activit\ufffd "+activite_choisie, Toast.LENGTH_LONG).show();
			}
		});
      
       

        
        //Secteurs d'activité
        ArrayAdapter<String> aa;
        // The adapter is backed by liste_activites itself, so spinner position n is
        // liste_activites[n].
        aa=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, liste_activites);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Setting the adapter lets the spinner select its first item, which in turn fires the
        // listener below and fills the product list for "Commerce".
        spinner_activite.setAdapter(aa);  //1er spinner rempli
        
        
        
        //spinner qui se remplie en fonction de la valeur selectionnee dans spinner 1
        
        //Filtrage evenementiel de spinner 2
        spinner_activite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

      

			public void onItemSelected(AdapterView<?> parent, View view,
					int pos_listener, long id) {
				
				String activite=liste_activites[pos_listener];
				
				fillComboProduits(activite);
				
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
           
       });
        
        
        
    }
	
	/**
	 * Maps each sector name to its fixed product names; it must run before any selection so that
	 * fillComboProduits finds the keys.
	 */
	private void generateData(){
		
		//données en dur
		
		//secteur d'activité ==> liste Produits
		hm_produits.put("Commerce", new String[]{"sup\ufffdrette","boulangerie", "articles de sport"});
		hm_produits.put("Banque", new String[]{"Distributeur automatique"});
		hm_produits.put("Service", new String[]{"Taxi","Colis d\ufffdpot", "Coiffeur"});
		hm_produits.put("Restauration", new String[]{"Fast-food","Pizzeria", "Gastronomique"});
	}
	
	
	/**
	 * A sector missing from the map makes get return null, and building an ArrayAdapter from a
	 * null array throws NullPointerException, which the catch turns into an empty product list.
	 */
	protected void fillComboProduits(String activite){
		
		ArrayAdapter<String> aa ;
		

		try{
			
			String[] produits=hm_produits.get(activite);
	
			aa=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, produits); 
		}
		catch(NullPointerException e){
			//activité inconnue : liste vide
			aa=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {});
			
		}
		
	
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Replacing the adapter discards the previous sector's products and the previous product
		// selection.
		spinner_produit.setAdapter(aa);  
		
	}



}
