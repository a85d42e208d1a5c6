/*
 * Holds the parameters for a web store page and turns them into a URL query string, with the
 * products array sent as JSON. toString gives a readable log line of the same values.
 */
package com.ixravel.rocketvpn.entities;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

public class WebStoreQueryParams {
	
	private static final String TAG = WebStoreQueryParams.class.getSimpleName();
	
	private String currency;
	
	private String source;
	
	private String language;
	
	private String base_amount;
	
	private WebStoreProduct[] products;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public WebStoreProduct[] getProducts() {
		return products;
	}

	public void setProducts(WebStoreProduct[] products) {
		this.products = products;
	}

	public String getBase_amount() {
		return base_amount;
	}

	public void setBase_amount(String base_amount) {
		this.base_amount = base_amount;
	}
	
	@Override
	public String toString() {
		Gson gson = new Gson();
		
		return String.format("[Source: %s] [Language: %s] [BaseAmount: %s] [Currency: %s] [Products: %s]", 
				source, language, base_amount, currency, gson.toJson(getProducts()));
	}

	/**
	 * Products are serialized with Gson and URL-encoded as UTF-8 first. If that throws, the result
	 * is the empty string, because "?" is only added afterwards. The other values are appended as
	 * they are, and a null one appears as the text null. For example, language en and source app
	 * give "?language=en&source=app&base_amount=...&products=...&currency=...".
	 */
	public String toQueryString() {
		String queryString = "";
		
		Gson gson = new Gson();
		
		try {
			String productsJson = URLEncoder.encode(gson.toJson(getProducts()), "UTF-8");
			queryString = "?";
			queryString += "language=" + getLanguage();
			queryString += "&source=" + getSource();
			queryString += "&base_amount=" + getBase_amount();
			queryString += "&products=" + productsJson;
			queryString += "&currency=" + getCurrency();
		} catch (Exception e) {
			Log.d(TAG, "toQueryString() - Exception occurred while encoding Json products array");
		}
		
		return queryString;
	}
}
