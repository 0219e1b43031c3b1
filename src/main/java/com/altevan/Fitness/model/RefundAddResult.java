package com.altevan.Fitness.model;

/**
 * 申请退款
 */
public class RefundAddResult {
}
