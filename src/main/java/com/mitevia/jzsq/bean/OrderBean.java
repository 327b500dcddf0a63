/*
 * Mutable payment details for a shop order: order spec, signature and sign type, payment number,
 * total, subject and payment id, all strings except the double total.
 */
package com.mitevia.jzsq.bean;

/**
 * 商城订单支付信息
 */
public class OrderBean {
	private String orderSpec = "";
	private String sign = "";
	private String signType = "";
	private String paymentNo = "";
	/**
	 * A double cannot hold values like 0.1 exactly, so sums or printed totals may show small
	 * rounding differences.
	 */
	private double payTotal;
	private String subject = "";
	private String paymentId = "";

	public String getOrderSpec() {
		return orderSpec;
	}

	public void setOrderSpec(String orderSpec) {
		this.orderSpec = orderSpec;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * signType has a setter but no getter, so its value cannot be read back through this class.
	 */
	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getPaymentNo() {
		return paymentNo;
	}

	public void setPaymentNo(String paymentNo) {
		this.paymentNo = paymentNo;
	}

	public double getPayTotal() {
		return payTotal;
	}

	public void setPayTotal(double payTotal) {
		this.payTotal = payTotal;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
}
