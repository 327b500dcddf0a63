/*
 * Mutable payment-order entry with int payment id, type and integral use, and string subject,
 * amount and creation time; strings start empty.
 */
package com.mitevia.jzsq.bean;

/**
 * 缴费订单（GetFeePaymentList 的 List 元素）
 */
public class PayBean {
	private int PaymentId;
	private int Type;
	private int UseIntegral;
	private String Subject = "";
	/**
	 * The amount is kept as text, so any arithmetic on it needs parsing first, and parsing fails
	 * on non-numeric text.
	 */
	private String Amount = "";
	private String CreateTime = "";

	public int getPaymentId() {
		return PaymentId;
	}

	public void setPaymentId(int paymentId) {
		PaymentId = paymentId;
	}

	/**
	 * The Type field is exposed through getPayType and setPayType rather than accessors named
	 * after the field.
	 */
	public int getPayType() {
		return Type;
	}

	public void setPayType(int type) {
		Type = type;
	}

	public int getUseIntegral() {
		return UseIntegral;
	}

	public void setUseIntegral(int useIntegral) {
		UseIntegral = useIntegral;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
