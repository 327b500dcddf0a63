/*
 * Two mutable static fields act as process-wide state, starting as not payable with an empty
 * reason.
 */
package com.mitevia.jzsq.bean;

/**
 * 当前房屋是否可以预缴（由 GetTollItemList 的返回设置）
 */
public class EstateBean {
	public static boolean canpay = false;
	public static String reason = "";
}
