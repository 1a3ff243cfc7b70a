/*
 * Holds a parsed poll: its title, id, question groups, shop names, logo address and company name.
 * The one-string constructor carries only an error code as the title, for example "error2".
 */
package com.obmelor.mobile87.google.zxing.client.android;

import java.util.ArrayList;

public class Sondage {
	
	public String title;
	public int idPoll;
	public ArrayList<PollGroup>pollGroup;
	public ArrayList<String> boutiques;
	public String logoUrl;
	public String nomEntreprise;
	
	public Sondage(String titre, int id,ArrayList<PollGroup>group, ArrayList<String> boutiques,String logoUrl){
		this.title=titre;
		this.idPoll=id;
		this.pollGroup=group;
		this.boutiques=boutiques;
		this.logoUrl=logoUrl;
	}
	
	public Sondage(String titre, int id){
		this.title=titre;
		this.idPoll=id;
	}
	public Sondage(){
		
	}

	public Sondage(String string) {
		this.title=string;
	}
	
	/**
	 * Only valid for polls built with the five-argument constructor; the other constructors leave
	 * pollGroup null, so this call throws.
	 */
	public int getNbGroups(){
		return this.pollGroup.size();
	}
	
	
}
