/*
 * Records one free-text answer to a poll question, holding the view id, the question id, and the
 * entered text.
 */
package com.obmelor.mobile87.google.zxing.client.android;

public class ResultSondageText {
	private int idView;
	private int idQ;
	private String text;
	public ResultSondageText(int idView, int idQ, String text){
		this.idView=idView;
		this.idQ=idQ;
		this.text=text;
	}
	public int getIdView() {
		return idView;
	}
	public void setIdView(int idView) {
		this.idView = idView;
	}
	public int getIdQ() {
		return idQ;
	}
	public void setIdQ(int idQ) {
		this.idQ = idQ;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	

}
