/*
 * Wraps a list of Gym objects in the field Gyms, with a getter and a setter.
 */
package com.altevan.Fitness.model;

import java.util.List;

public class Gyms {

	private List<Gym> Gyms;

	public List<Gym> getGyms() {
		return Gyms;
	}

	public void setGyms(List<Gym> gyms) {
		Gyms = gyms;
	}
	
	
}
