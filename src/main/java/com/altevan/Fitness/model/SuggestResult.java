package com.altevan.Fitness.model;

/**
 * 意见反馈
 */
public class SuggestResult {
}
