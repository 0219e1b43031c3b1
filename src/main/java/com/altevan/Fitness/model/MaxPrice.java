/*
 * Holds a single max_price string behind a getter and setter.
 */
package com.altevan.Fitness.model;

public class MaxPrice {
	private String max_price;

	public String getMax_price() {
		return max_price;
	}

	public void setMax_price(String max_price) {
		this.max_price = max_price;
	}

}
