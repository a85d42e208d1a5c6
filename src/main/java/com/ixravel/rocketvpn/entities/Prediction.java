/*
 * Mutable pair of a URL and its keyword, both set in the constructor and changeable through
 * setters.
 */
package com.ixravel.rocketvpn.entities;

public class Prediction {
	
	private String mUrl;
	
	private String mKeyword;
	
	public Prediction(String url, String keyword) {
		mUrl = url;
		mKeyword = keyword;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setKeyword(String keyword) {
		mKeyword = keyword;
	}
	
	public String getKeyword() {
		return mKeyword;
	}
	
}
