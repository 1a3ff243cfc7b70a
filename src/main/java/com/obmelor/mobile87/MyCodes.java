/*
 * Lists saved promo codes passed in by the launching intent: a count under nombre_lignes and one
 * string array per code under code1, code2 and so on. Each row shows its number, field 0 as shop
 * name and field 12 as description. Row buttons either open a code's detail screen, picking the
 * survey variant when field 1 is __sondage__, or delete the code after confirmation. Deletion
 * removes the matching line from the saved file, then renumbers the list and shifts the intent
 * extras, so row numbers, file line numbers and extra keys stay aligned.
 */
package com.obmelor.mobile87;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obmelor.mobile87.tutomobile.android.geolocalisation.ShowPromoCode;
import com.obmelor.mobile87.tutomobile.android.geolocalisation.ShowPromoCodeSondage;
import com.obmelor.mobile87.utils.stringUtils.HTMLEntities;
import com.facebook.android.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class MyCodes extends Activity {
	
	private ListView maListViewPerso2;
	ArrayList<HashMap<String, String>> listItem;
	HashMap<String, String> map;
	SimpleAdapter adapter;
	TextView my_codes_tv;
	Intent recup_codes;
	/**
	 * Number of codes currently held in the intent extras; it drops by one on each delete.
	 */
	int nb_lignes;
	Button voirCode, supprimerCode;
	boolean suppression = false;
	/**
	 * Row number from the last delete press, kept in a field so the dialog's positive button can
	 * read it later.
	 */
	Integer numL;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.my_codes);
		my_codes_tv = (TextView) findViewById(R.id.texte_titre_my_codes);
		my_codes_tv.setText(R.string.mes_codes);
		maListViewPerso2 = (ListView) findViewById(R.id.listviewperso2);
		voirCode = (Button) findViewById(R.id.voir_code);
		supprimerCode = (Button) findViewById(R.id.supprimer_code);
		/*************************************************************  LA LISTVIEW  DES CODES PROMOS  *************************************************************/
		listItem = new ArrayList<HashMap<String, String>>();
		recup_codes = getIntent();
		nb_lignes = recup_codes.getIntExtra("nombre_lignes", 0);
		
		if(nb_lignes>0){
			for(int i=1; i<=nb_lignes; i++){
				map = new HashMap<String, String>();
				
				String [] code = recup_codes.getStringArrayExtra("code" + i);
				map.put("numLigne", i+"");
				map.put("nomBoutique", HTMLEntities.unhtmlentities(code[0]));
				// Each array needs at least 13 fields, since index 12 is read for the description.
				map.put("descriptionPromo", HTMLEntities.unhtmlentities(code[12]));
				listItem.add(map);
			}
			
			adapter = new SimpleAdapter (this, listItem, R.layout.affichage_list_codes_promos,                
					new String[] {"numLigne", "nomBoutique", "descriptionPromo"}, new int[] {R.id.num_ligne,R.id.nom_boutik_code, R.id.description_promo_code});
			maListViewPerso2.setAdapter(adapter);
			 
		}
	
	}
	
	public void voirCode(View v){
		// Walks up from the pressed button to its row, then to the row's first child layout, whose
		// first TextView holds the 1-based row number set by the adapter.
		LinearLayout vwParentRow = (LinearLayout)v.getParent();
		LinearLayout myLayout = (LinearLayout) vwParentRow.getChildAt(0);
		TextView myNum = (TextView) myLayout.getChildAt(0);
		String numL = (String) myNum.getText();
		
		// The row number maps straight to the extra key, which holds because execute_delete
		// renumbers both together.
		String[] datas = recup_codes.getStringArrayExtra("code" + numL);
		Intent visualise_Code= new Intent();
		if(!datas[1].matches("__sondage__"))
			visualise_Code.setClass(this, ShowPromoCode.class);
		else
			visualise_Code.setClass(this, ShowPromoCodeSondage.class);
		visualise_Code.putExtra("result_array", datas);
		this.startActivity(visualise_Code);
	}
	
	public void supprimerCode(View v){
		LinearLayout vwParentRow = (LinearLayout)v.getParent();
		LinearLayout myLayout = (LinearLayout) vwParentRow.getChildAt(0);
		TextView myNum = (TextView) myLayout.getChildAt(0);
		numL = Integer.parseInt(myNum.getText().toString());
		//confirmation boite de dialogue ok ou annuler
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.etes_vous_sur));
		adb.setPositiveButton(getString(R.string.oui), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				execute_delete(numL);
			}
		});
		adb.setNegativeButton(getString(R.string.annuler), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}});
		adb.show();

	}
	
	public void execute_delete(int _numL){
		// Returns without touching the list if the file could not be rewritten, so the screen and
		// the file stay in step.
		if(!deleteLine(super.getFilesDir() + "/svg_code_promo.txt", _numL)) return;
		listItem.clear();
		
		// Rebuilds the list from the old extras, skipping the deleted row and numbering later rows
		// one lower; this must run before the extras are shifted below.
		for(int i=1; i<=nb_lignes; i++){
			if(i<_numL){
				map = new HashMap<String, String>();
				
				String [] code = recup_codes.getStringArrayExtra("code" + i);
				map.put("numLigne", i+"");
				map.put("nomBoutique", HTMLEntities.unhtmlentities(code[0]));
				map.put("descriptionPromo", HTMLEntities.unhtmlentities(code[12]));
				listItem.add(map);
			}else if(i>_numL){
				int k = i-1;
				map = new HashMap<String, String>();
				String [] code = recup_codes.getStringArrayExtra("code" + i);
				map.put("numLigne", k+"");
				map.put("nomBoutique", HTMLEntities.unhtmlentities(code[0]));
				map.put("descriptionPromo", HTMLEntities.unhtmlentities(code[12]));
				listItem.add(map);
			}
		}
		
		// Décale les codes suivants pour suivre la nouvelle numérotation
		for(int i=_numL; i<nb_lignes; i++){
			recup_codes.putExtra("code" + i, recup_codes.getStringArrayExtra("code" + (i+1)));
		}
		// The loop has copied each later code one key down, so the last key is now a duplicate.
		// Example: with 3 codes and row 2 deleted, code2 takes old code3, code3 is removed here
		// and nb_lignes becomes 2.
		recup_codes.removeExtra("code" + nb_lignes);
		
		nb_lignes--;
		
		adapter = new SimpleAdapter (this, listItem, R.layout.affichage_list_codes_promos,                
				new String[] {"numLigne", "nomBoutique", "descriptionPromo"}, new int[] {R.id.num_ligne,R.id.nom_boutik_code, R.id.description_promo_code});
		maListViewPerso2.setAdapter(adapter);

	}
	
	/**
	 * Rewrites the file without its 1-based line lineNumber, ending every kept line with a
	 * newline. A number below 1 or past the end rewrites the same lines and still returns true;
	 * any exception, such as a missing file, returns false.
	 */
	public static boolean deleteLine(String fileName, int lineNumber) {
	    try {
	        BufferedReader reader = new BufferedReader(
	                new InputStreamReader(new FileInputStream(fileName)));
	        StringBuffer sb = new StringBuffer();
	        String line;
	        int nbLinesRead = 1;
	        while ((line = reader.readLine()) != null) {
	            if (nbLinesRead != lineNumber)
	                sb.append(line + "\n");
	            nbLinesRead++;
	        }
	        reader.close();

	        // FileWriter truncates the file, which is why the whole content is buffered in memory
	        // first.
	        BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
	        out.write(sb.toString());
	        out.close();
	        return true;
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	/**
	 * Copies every line whose trimmed text is not lineToRemove into a .tmp file beside the
	 * original, then deletes the original and renames the copy into its place. Lines are written
	 * untrimmed and every matching line is dropped. If the path is not a regular file nothing
	 * happens, and I/O errors are only printed.
	 */
	public void removeLineFromFile(String file, String lineToRemove) {

	    try {

	      File inFile = new File(file);

	      if (!inFile.isFile()) {
	        return;
	      }

	      //Construct the new file that will later be renamed to the original filename. 
	      File tempFile = new File(inFile.getAbsolutePath() + ".tmp");

	      BufferedReader br = new BufferedReader(new FileReader(file));
	      PrintWriter pw = new PrintWriter(new FileWriter(tempFile));

	      String line = null;

	      //Read from the original file and write to the new 
	      //unless content matches data to be removed.
	      while ((line = br.readLine()) != null) {

	        if (!line.trim().equals(lineToRemove)) {

	          pw.println(line);
	          pw.flush();
	        }
	      }
	      pw.close();
	      br.close();

	      //Delete the original file
	      if (!inFile.delete()) {
	        System.out.println("Could not delete file");
	        return;
	      }

	      //Rename the new file to the filename the original file had.
	      if (!tempFile.renameTo(inFile))
	        System.out.println("Could not rename file");

	    }
	    catch (FileNotFoundException ex) {
	      ex.printStackTrace();
	    }
	    catch (IOException ex) {
	      ex.printStackTrace();
	    }

	  }
}
