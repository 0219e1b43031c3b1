/*
 * Parses gym-list text into GymResult, returning null for null or empty input without calling
 * GsonUtils.
 */
package com.altevan.Fitness.model;

import com.altevan.Fitness.util.GsonUtils;

public class GymAnalysisJson {
	/*健身房列表*/
	public static GymResult anysislyGymList(String result){
		GymResult gymList=null;
		if (result != null && !"".equals(result)) {
			gymList = GsonUtils.getBean(result, GymResult.class);
		}
		return gymList;
	}
}
