/*
 * Holds one FAQ category name together with its list of questions. The constructor and setters
 * store the values as given, and the getters hand back that same list.
 */
package com.ixravel.rocketvpn.entities;

import java.util.List;

public class FaqCategory {
	
	private String mCategory;
	
	private List<FaqQuestion> mQuestions;
	
	public List<FaqQuestion> getQuestions() {
		return mQuestions;
	}

	public void setQuestions(List<FaqQuestion> questions) {
		mQuestions = questions;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public FaqCategory(String category, List<FaqQuestion> questions) {
		super();
		mCategory = category;
		mQuestions = questions;
	}
	
}
