/*
 * Holds one group of poll questions: its title, id, a question count and the list of Question
 * objects, all in public fields with setters. The count in nbQuestions is set on its own and is
 * not kept in step with the size of the list.
 */
package com.obmelor.mobile87.google.zxing.client.android;

import java.util.ArrayList;

public class PollGroup {

	public String groupTitle;
	public int nbQuestions;
	public int idGroup;
	public ArrayList<Question> questions = new ArrayList<Question>();

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public void setNbQuestions(int nbQuestions) {
		this.nbQuestions = nbQuestions;
	}

	public int getNbQuestions() {
		return this.nbQuestions;
	}

	public void setIdGroup(int idGroup) {
		this.idGroup = idGroup;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up here.
	 */
	public void setQuestions(ArrayList<Question> questions) {
		this.questions = questions;
	}

	public ArrayList<Question> getQuestions() {
		return this.questions;
	}
}
