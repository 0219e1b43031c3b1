/*
 * Groups two Project lists (projects and orderbys), a latestversion string and a list of open City
 * entries. Each is exposed through a plain getter and setter with no checks or defaults, so unset
 * fields stay null.
 */
package com.altevan.Fitness.model;

import java.util.List;

public class ProjectData {
	private List<Project> projects;
	private List<Project> orderbys;
    private String latestversion;
    private List<City>citysopen;

	public List<Project> getProjects() {
		return projects;
	}

	public void setProjects(List<Project> projects) {
		this.projects = projects;
	}

	public List<Project> getOrderbys() {
		return orderbys;
	}

	public void setOrderbys(List<Project> orderbys) {
		this.orderbys = orderbys;
	}

	public String getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(String latestversion) {
		this.latestversion = latestversion;
	}

	public List<City> getCitysopen() {
		return citysopen;
	}

	public void setCitysopen(List<City> citysopen) {
		this.citysopen = citysopen;
	}
    
	

}
