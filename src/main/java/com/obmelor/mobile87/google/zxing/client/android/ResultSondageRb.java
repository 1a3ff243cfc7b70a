/*
 * Records one radio-button answer to a poll question, holding the view id, the question id, the
 * numeric reply id, and whether it is selected, through plain getters and setters.
 */
package com.obmelor.mobile87.google.zxing.client.android;

public class ResultSondageRb {
	private int idView;
	private int idQ;
	private int idR;
	private boolean checked;
	public ResultSondageRb(int idView, int idQ, int idR, boolean checked){
		this.idView=idView;
		this.idQ=idQ;
		this.idR=idR;
		this.checked=checked;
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
	public int getIdR() {
		return idR;
	}
	public void setIdR(int idR) {
		this.idR = idR;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
