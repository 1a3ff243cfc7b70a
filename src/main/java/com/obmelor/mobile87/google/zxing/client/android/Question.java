/*
 * Holds one poll question: its id, text, type, the isQCMPlus value as a String, and its answer
 * choices as Reponses. getNbReplys counts the current list on each call, so it follows setReponses
 * and any change to the list.
 */
package com.obmelor.mobile87.google.zxing.client.android;

import java.util.ArrayList;

public class Question {

	public int id;
	public String text;
	public String type;
	public String isQCMPlus;
	public ArrayList<Reponses> reponses = new ArrayList<Reponses>();

	public void setId(int id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setIsQCMPlus(String isQCMPlus) {
		this.isQCMPlus = isQCMPlus;
	}

	public String getIsQCMPlus() {
		return this.isQCMPlus;
	}

	public void setReponses(ArrayList<Reponses> reponses) {
		this.reponses = reponses;
	}

	public ArrayList<Reponses> getReponses() {
		return this.reponses;
	}

	public int getNbReplys() {
		return this.reponses.size();
	}
}
