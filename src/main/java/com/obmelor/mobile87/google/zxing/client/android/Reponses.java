/*
 * One answer choice of a question, with its id and text set once in the constructor.
 */
package com.obmelor.mobile87.google.zxing.client.android;

public class Reponses {

	public int id;
	public String text;

	public Reponses(int id, String text) {
		this.id = id;
		this.text = text;
	}
}
