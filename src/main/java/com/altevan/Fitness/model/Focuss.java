/*
 * Holds a list of Focus items in the field fcous, with a getter and a setter.
 */
package com.altevan.Fitness.model;

import java.util.List;

public class Focuss {
	 private List<Focus> fcous;

	public List<Focus> getFcous() {
		return fcous;
	}

	public void setFcous(List<Focus> fcous) {
		this.fcous = fcous;
	}
	
	
}
