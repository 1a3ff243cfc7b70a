/*
 * Records one checkbox answer to a poll question, holding the view id, the question id, the reply
 * id as a string, and whether the box is ticked, through plain getters and setters.
 */
package com.obmelor.mobile87.google.zxing.client.android;

public class ResultSondageCb {
	private int idView;
	private int idQ;
	/**
	 * Here the reply id is a String, while the radio-button record stores it as an int.
	 */
	private String idR;
	private boolean checked;
	public ResultSondageCb(int idView,int idQ, String idR, boolean checked){
		this.idView=idView;
		this.idQ=idQ;
		this.idR=idR;
		this.checked=checked;
	}
	public int getIdQ() {
		return idQ;
	}
	public void setIdQ(int idQ) {
		this.idQ = idQ;
	}
	public String getIdR() {
		return idR;
	}
	public void setIdR(String idR) {
		this.idR = idR;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public int getIdView() {
		return idView;
	}
	public void setIdView(int idView) {
		this.idView = idView;
	}
	

}
