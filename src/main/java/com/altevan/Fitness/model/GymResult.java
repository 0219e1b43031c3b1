/*
 * Wraps a list of Gym products and, unlike the other replies, carries no return code.
 */
package com.altevan.Fitness.model;

import java.util.List;

/**
 * 场馆产品列表
 */
public class GymResult {
	/** 产品 */
	private List<Gym> data;

	public List<Gym> getData() {
		return data;
	}
}
